package com.prilevel.arsys.fbmidtier.render.extensions;

import com.prilevel.arsys.fbmidtier.servlet.StatisticValueInfo;

import java.io.Serializable;
import java.util.Locale;

import org.jfree.chart.tooltips.CategoryToolTipGenerator;
import org.jfree.data.CategoryDataset;

/**
 * <code>CustomCategoryToolTipGenerator</code>
 * @extend com.prilevel.arsys.fbmidtier.render.extensions.CustomToolTipGenerator
 * @implement org.jfree.chart.tooltips.CategoryToolTipGenerator, java.io.Serializable
 *
 */
public class CustomCategoryToolTipGenerator extends CustomToolTipGenerator implements CategoryToolTipGenerator, Serializable
{

    /**
     * Constructor
     * @param locale java.util.Locale
     */
    public CustomCategoryToolTipGenerator(Locale locale) {
        super(locale);
    }

    /**
     * Implementation of the <code>generateToolTip()</code>
     * @param data CategoryDataset
     * @param series int
     * @param category int
     * @return String
     */
    public String generateToolTip(CategoryDataset data, int series, int category) {
        // A null value, or a value equal to StatisticValueInfo.NO_VALUE, yields an empty tooltip.
        Number value = data.getValue(series, category);

        if (value != null) {

            // plain values are labelled with the dataset keys
            if (!(value instanceof StatisticValueInfo)) {
                return generateString(value,
                                      data.getRowKey(series),
                                      data.getColumnKey(category));
            }

            // Statistic values are labelled with their group aliases instead of the dataset row
            // and column keys.
            StatisticValueInfo svi = (StatisticValueInfo)value;

            // NO_VALUE means there is no data for this point
            if (svi != StatisticValueInfo.NO_VALUE) {
                return generateString(value, svi.getPrimaryGroupAlias(), svi.getSecondaryGroupAlias());
            }
        }

        return "";
    } // End generateToolTip

    /**
     * Helper to build the string used for the tooltip
     * @param value Number
     * @param seriesKey Comparable
     * @param categoryKey Comparable
     * @return String
     */
    private String generateString(Number value, Comparable seriesKey, Comparable categoryKey) {
        StringBuilder result = new StringBuilder();

        String seriesName, categoryName;

        // A null series becomes "", but a null category stays null. Either way an empty name drops
        // its part and the separator.
        if (seriesKey == null) {
            seriesName = "";
        }
        else {
            seriesName = seriesKey.toString();
        }

        if (categoryKey == null) {
            categoryName = null;
        }
        else {
            categoryName = categoryKey.toString();
        }

        String valueString = this.numberFormat.format(value);

        // Format is series[, category] = value
        result.append(seriesName);

        if (categoryName != null && categoryName.length() > 0) {

            if (seriesName.length() > 0) {
                result.append(", ");
            }

            result.append(categoryName);
        }

        result.append(" = ");
        result.append(valueString);
        return result.toString();
    }
}
