package com.prilevel.arsys.fbmidtier.render.extensions;

import java.awt.Paint;

import org.jfree.chart.renderer.DrawingSupplier;
import org.jfree.chart.renderer.PaintTable;

/**
 * Helper class that returns a paint per section, taken once from a drawing supplier.
 */
public class CustomPaintInfo
{
    /**
     * Each section keeps the paint it was first given. The supplier advances only on a section's
     * first request, so the order of first requests decides the assignment. Asking for section 3
     * before section 0 gives section 3 the first paint.
     */
    private DrawingSupplier mSupplier = null;
    private PaintTable      mPaintTable = null;

    /**
     * Our constructor.
     *
     * @param s the drawing supplier.
     */
    CustomPaintInfo(DrawingSupplier s)
    {
        this.mSupplier = s;
        this.mPaintTable = new PaintTable();
    }


    /**
     * Returns the paint for a section, or null if there is no drawing supplier.
     *
     * @param section The section index.
     * @return The paint.
     */
    public Paint getPaint(int section)
    {
        // Without a supplier nothing is cached, and every call returns null.
        if (this.mSupplier == null) {
            return null;
        }

        Paint result = null;

        // All sections are stored in row 0 of the table, indexed by section.
        final int SERIES = 0;
        result = this.mPaintTable.getPaint(SERIES, section);

        if (result == null) {
            // If the supplier returns null, that null is stored, and the next call for the section
            // asks the supplier again.
            result = this.mSupplier.getNextPaint();
            this.mPaintTable.setPaint(SERIES, section, result);
        }

        return result;
    }
}
