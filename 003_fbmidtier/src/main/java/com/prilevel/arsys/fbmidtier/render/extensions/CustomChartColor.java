/*
 * Defines a fixed palette of 32 named colors and builds the default paint sequence from them in a
 * set order. createDefaultPaintArray returns a new array on each call, and that array lists every
 * constant exactly once. The constants are plain java.awt.Color instances, so only the constructor
 * makes CustomChartColor objects.
 */
package com.prilevel.arsys.fbmidtier.render.extensions;

import java.awt.Color;
import java.awt.Paint;

/**
 * <code>CustomChartColor</code>
 * @extend java.awt.Color
 *
 * It is used to generate the color to be used in the Flash Client
 */
public class CustomChartColor extends Color
{

    /**
     * Constructor
     * @param r int red component
     * @param g int green component
     * @param b int blue component
     */
    public CustomChartColor(int r, int g, int b) {
        // Each component must be in 0-255; java.awt.Color throws IllegalArgumentException for any
        // value outside that range.
        super(r,g,b);
    }

    /**
     * Color(int rgb) reads the low 24 bits as 0xRRGGBB with alpha fixed at 255, so every palette
     * entry is fully opaque.
     */
    public static final Color VERY_DARK_BLUE = new Color(0x543B73);
    public static final Color LEMON_YELLOW =  new Color(0xCCCC00);
    public static final Color VERY_DARK_GREEN  = new Color(0x426F70);
    public static final Color VERY_DARK_ORANGE = new Color(0xD35749);
    public static final Color LIGHT_NAVY_BLUE  = new Color(0x0069A5);
    public static final Color BRIGHT_YELLOW  = new Color(0xE8CB07);
    public static final Color DARK_GREEN  = new Color(0x6C8A28);
    public static final Color ORANGE  = new Color(0xE3741D);
    public static final Color PURPLE  = new Color(0x87759D);
    public static final Color LIGHT_LEMON_YELLOW = new Color(0xDBDB4C);
    public static final Color PALE_BLUE = new Color(0x7A9A9B);
    public static final Color BRIGHT_PINK = new Color(0xE0897F);
    public static final Color BRIGHT_BLUE = new Color(0x4C96C0);
    public static final Color MEDIUM_YELLOW = new Color(0xEFDA51);
    public static final Color MEDIUM_GREEN = new Color(0x98AD68);
    public static final Color MEDIUM_ORANGE = new Color(0xEB9D60);
    public static final Color BROWN_BLACK  = new Color(0x322345);
    public static final Color MEDIUM_DARK_GREEN = new Color(0x7A7A00);
    public static final Color DARK_DARK_GREEN = new Color(0x284343);
    public static final Color DARK_BROWN  = new Color(0x7F342C);
    public static final Color DARK_DARK_BLUE  = new Color(0x003F63);
    public static final Color LIGHT_MEDIUM_GREEN = new Color(0x8B7A04);
    public static final Color DARK_MEDIUM_GREEN  = new Color(0x415318);
    public static final Color MEDIUM_BROWN = new Color(0x884611);
    /**
     * Lowercase hex digits give the same values as uppercase, so the change of case from here on
     * has no effect on the color.
     */
    public static final Color LIGHT_PURPLE  = new Color(0xbbb1c7);
    public static final Color LIGHT_MEDIUM_YELLOW  = new Color(0xebeb99);
    public static final Color LIGHT_CYAN  = new Color(0xb3c5c6);
    public static final Color LIGHT_PINK = new Color(0xedbcb6);
    public static final Color SKY_BLUE  = new Color(0x99c3db);
    public static final Color MEDIUM_PALE_YELLOW  = new Color(0xf6ea9c);
    public static final Color PISTA  = new Color(0xc4d0a9);
    public static final Color LIGHT_ORANGE = new Color(0xf4c7a5);


    /**
     * Creates the default paint sequence.
     */
    public static Paint[] createDefaultPaintArray() {
        // Array order is the sequence in which consumers receive paints: 32 entries in rows of
        // six, with the last row holding two. A fresh array is built per call, so a caller may
        // reorder or replace entries without changing what other callers get.
        return new Paint[] {VERY_DARK_BLUE, LEMON_YELLOW, VERY_DARK_GREEN, VERY_DARK_ORANGE, LIGHT_NAVY_BLUE, BRIGHT_YELLOW,
                DARK_GREEN, ORANGE, PURPLE, LIGHT_LEMON_YELLOW, PALE_BLUE, BRIGHT_PINK,
                BRIGHT_BLUE, MEDIUM_YELLOW, MEDIUM_GREEN, MEDIUM_ORANGE, BROWN_BLACK, MEDIUM_DARK_GREEN,
                DARK_DARK_GREEN, DARK_BROWN, DARK_DARK_BLUE, LIGHT_MEDIUM_GREEN, DARK_MEDIUM_GREEN, MEDIUM_BROWN,
                LIGHT_PURPLE, LIGHT_MEDIUM_YELLOW, LIGHT_CYAN, LIGHT_PINK, SKY_BLUE, MEDIUM_PALE_YELLOW,
                PISTA, LIGHT_ORANGE
                };
    }
}
