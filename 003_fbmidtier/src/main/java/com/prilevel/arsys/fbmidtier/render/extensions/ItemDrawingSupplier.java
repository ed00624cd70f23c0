/*
 * Per-item drawing callbacks: renderers ask it for fill paint (given the item's shape bounds),
 * stroke, outline stroke and outline paint, and use their own settings whenever it returns null.
 */
package com.prilevel.arsys.fbmidtier.render.extensions;

import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

import org.jfree.data.Dataset;

public interface ItemDrawingSupplier extends Serializable {

    public Paint getItemPaint(Dataset data, int series, int item, Rectangle2D bounds);

    public Stroke getItemStroke(Dataset data, int series, int item);

    public Stroke getItemOutlineStroke(Dataset data, int series, int item);

    public Paint getItemOutlinePaint(Dataset data, int series, int item);

}
