/*
 * Builds pie-section tooltips of the form "category, section = value". The category is the column
 * key of a separately supplied CategoryDataset at the pie's index, and the value is formatted with
 * the inherited numberFormat.
 */
package com.prilevel.arsys.fbmidtier.render.extensions;

import java.io.Serializable;
import java.util.Locale;

import org.jfree.chart.tooltips.PieToolTipGenerator;
import org.jfree.data.CategoryDataset;
import org.jfree.data.PieDataset;

/**
 * <code>CustomPieToolTipGenerator</code>
 * @extend com.prilevel.arsys.fbmidtier.render.extensions.CustomToolTipGenerator
 * @implement org.jfree.chart.tooltips.PieToolTipGenerator, java.io.Serializable
 *
 */
public class CustomPieToolTipGenerator extends CustomToolTipGenerator implements PieToolTipGenerator, Serializable
{
    /**
     * Optional: when it is null or has no column at the pie index, the category prefix is left
     * out.
     */
    private CategoryDataset categoryDataset;

    /**
     * Constructor
     * @param locale Locale
     * @param categoryDataset CategoryDataset
     */
    public CustomPieToolTipGenerator(Locale locale, CategoryDataset categoryDataset) {
        super(locale);
        this.categoryDataset = categoryDataset;
    }

    /**
     * Implementation of the <code>generateToolTip()</code>
     * @param data PieDataset
     * @param key Comparable
     * @param pieIndex int
     * @return String
     */
    public String generateToolTip(PieDataset data, Comparable key, int pieIndex) {
        // Format is [category, ]section = value

        StringBuilder result = new StringBuilder();
        Number value = data.getValue(key);

        if (value != null) {
            String sectionLabel = key.toString();

            // The bounds check stops getColumnKey from being asked past the last column; for
            // example, pie index 3 with 3 columns gives no prefix.
            if ((this.categoryDataset != null) &&
                (pieIndex < this.categoryDataset.getColumnCount())) {
                Comparable colKey = this.categoryDataset.getColumnKey(pieIndex);
                if (colKey != null) {
                    String colKeyStr = colKey.toString();
                    if (colKeyStr != null && colKeyStr.length() > 0) {
                        // Category
                        result.append(colKeyStr);
                        result.append(", ");
                    }
                }
            }

            // The "section = value" part is left out only when there is no prefix, the key text is
            // empty and the value is zero. An unlabeled zero section therefore gets an empty
            // tooltip, as does a null value.
            if (result.length() > 0 || sectionLabel.length() > 0 || value.doubleValue()!=0) {
                // section = value
                result.append(sectionLabel);
                result.append(" = ");
                result.append(this.numberFormat.format(value));
            }
        }

        return result.toString();
    }

}
