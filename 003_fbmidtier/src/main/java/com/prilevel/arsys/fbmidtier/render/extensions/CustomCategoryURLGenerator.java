package com.prilevel.arsys.fbmidtier.render.extensions;

import com.prilevel.arsys.fbmidtier.servlet.StatisticValueInfo;

import java.io.Serializable;

import org.jfree.chart.urls.CategoryURLGenerator;
import org.jfree.data.CategoryDataset;

/**
 * <code>CustomCategoryURLGenerator<code>
 * @extend com.prilevel.arsys.fbmidtier.render.extensions.CustomURLGenerator
 * @implement org.jfree.chart.urls.CategoryURLGenerator, java.io.Serializable
 *
 */
public class CustomCategoryURLGenerator extends CustomURLGenerator implements CategoryURLGenerator, Serializable
{
    /**
     * Constructor
     * @param evtDispatcher String
     */
    public CustomCategoryURLGenerator(String evtDispatcher) {
        super(evtDispatcher);
    }

    /**
     * Implementation of the <code>generateURL()</code>
     * @param data CategoryDataset
     * @param series int
     * @param category int
     * @return String
     */
    public String generateURL(CategoryDataset data, int series, int category) {
        String url = "";
        // Only StatisticValueInfo values get a link. Plain numbers and nulls (instanceof is false
        // for null) return an empty string, so the caller always receives a non-null URL.
        Number val = data.getValue(series, category);

        if (val instanceof StatisticValueInfo) {
            StatisticValueInfo svi = (StatisticValueInfo)val;

            url = generateURL(svi);
        }

        return url;
    }
}
