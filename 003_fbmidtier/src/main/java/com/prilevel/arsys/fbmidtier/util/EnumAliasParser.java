/*
 * Turns a backslash-separated alias string into an unmodifiable map from number strings to alias
 * text. If any number repeats, it returns an empty map instead. parse is the only entry point, and
 * it builds a fresh parser for each call, so no aliases carry over between calls.
 */
package com.prilevel.arsys.fbmidtier.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class EnumAliasParser
{
   private Map aliasMap = new HashMap();

   private EnumAliasParser() {}
   private boolean importValue( String value )
   {
      List pieces = splitString( value, "\\");
      int numPieces = pieces.size();
      // After the first piece, the pieces alternate: each odd index holds a number and the next
      // index holds its alias. The leading piece is never read.
      for ( int j= 1;  j < numPieces; j += 2)
      {
         // Passing the number through Long normalizes the key, so "01" and "1" both become "1". A
         // non-numeric piece throws NumberFormatException.
         Long l = new Long((String)pieces.get(j));
         aliasMap.put(l.toString(), (String)pieces.get(j+1));

      }

      // Expecting value\1\English\2\French ..
      int expectedNumberOfAliases = (numPieces - 1)/2;
      // A repeated number overwrites its earlier entry, so the map ends up smaller than expected.
      // For example, "v\1\A\1\B" expects 2 entries but holds 1, so parse returns the empty map.
      if (expectedNumberOfAliases != aliasMap.size())
         {  return  false; }
      else {   return  true;}
   }

   private List splitString(String str, String fieldSeparator){
      ArrayList list = new ArrayList(20);
      // StringTokenizer skips empty tokens, so a doubled backslash does not produce an empty piece
      // or shift the positions that follow.
      StringTokenizer tokenizer = new StringTokenizer(str, fieldSeparator);
      while(tokenizer.hasMoreTokens()){
         list.add(tokenizer.nextToken());
         }
      return list;
   }

   private Map getAliases()
   {
      return Collections.unmodifiableMap(aliasMap);
   }

   public static final Map parse(String aliases)
   {
      EnumAliasParser parser = new EnumAliasParser();
      if (!parser.importValue(aliases))
         return Collections.EMPTY_MAP;
      return parser.getAliases();
   }
}
