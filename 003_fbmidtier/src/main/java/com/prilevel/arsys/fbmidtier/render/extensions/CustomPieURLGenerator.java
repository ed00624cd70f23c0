package com.prilevel.arsys.fbmidtier.render.extensions;

import com.prilevel.arsys.fbmidtier.servlet.StatisticValueInfo;

import java.io.Serializable;

import org.jfree.chart.urls.PieURLGenerator;
import org.jfree.data.CategoryDataset;
import org.jfree.data.PieDataset;

/**
 * <code>CustomPieURLGenerator<code>
 * @extend com.prilevel.arsys.fbmidtier.render.extensions.CustomURLGenerator
 * @implement org.jfree.chart.urls.PieURLGenerator, java.io.Serializable
 *
 */
public class CustomPieURLGenerator extends CustomURLGenerator implements PieURLGenerator, Serializable
{
    // Required since PieDataset has only one value per pie section, but
    // the URLGenerator works on pie sections rather than values.
    private CategoryDataset categoryDataset;

    /**
     * Constructor
     * @param evtDispatcher String
     * @param categoryDataset CategoryDataset
     */
    public CustomPieURLGenerator(String evtDispatcher, CategoryDataset categoryDataset) {
        super(evtDispatcher);
        this.categoryDataset = categoryDataset;
    }

    /**
     * Implementation of the <code>generateURL()</code>
     * @param data PieDataset
     * @param key Comparable
     * @param pieIndex int
     * @return String
     */
    public String generateURL(PieDataset data, Comparable key, int pieIndex) {
        String url = "";

        // Without a category dataset, or with pieIndex at or beyond its column count, the URL is
        // empty.
        if ((this.categoryDataset != null) &&
            (pieIndex < this.categoryDataset.getColumnCount())) {
            Comparable colKey = this.categoryDataset.getColumnKey(pieIndex);
            // The section key is used as the row and the pie's column key as the column. The link
            // comes from the category dataset's value, not from the pie dataset's value.
            Number val = this.categoryDataset.getValue(key, colKey);

            // Only StatisticValueInfo values produce a link; any other value leaves the URL empty.
            if (val instanceof StatisticValueInfo) {
                StatisticValueInfo svi = (StatisticValueInfo)val;

                url = generateURL(svi);
            }
        }

        return url;
    }
}
