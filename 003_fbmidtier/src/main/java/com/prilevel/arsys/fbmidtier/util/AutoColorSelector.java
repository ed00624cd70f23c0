/*
 * Hands out colors from a fixed palette of eleven, in order, and wraps back to the first after the
 * last. Each instance keeps its own position in the palette.
 */
package com.prilevel.arsys.fbmidtier.util;

import java.awt.Color;
import java.util.Arrays;

public class AutoColorSelector
{
   private int nextColorIndex;

   private static final Color[] COLOR_ARRAY = new Color[] {
      Color.red,
      Color.blue,
      Color.green,
      Color.yellow,
      Color.orange,
      Color.magenta,
      Color.cyan,
      Color.pink,
      Color.lightGray,
      new Color(0x66, 0x99, 0xcc),
      new Color(0xcc, 0x33, 0x66)
   };

   public AutoColorSelector()
   {
      nextColorIndex = 0;
   }

   public Color getNextAutoColor()
   {
      // The index equals the array length only right after the eleventh color has been returned,
      // so the twelfth call starts again at red.
      if (nextColorIndex == COLOR_ARRAY.length) {
         nextColorIndex = 0;
      }
      return COLOR_ARRAY[nextColorIndex++];
   }

   public int getNumberOfColors()
   {
      return COLOR_ARRAY.length;
   }

   public String toString()
   {
      return Arrays.asList(COLOR_ARRAY).toString();
   }
}
