package com.prilevel.arsys.fbmidtier.servlet;

import com.zaldetra.arsys.api.Value;
import com.prilevel.arsys.fbmidtier.render.FBColor;
import com.prilevel.arsys.log.Log;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VariableColors implements Cloneable {

  private String    mVarName;

  private HashMap   mGBValToColor;
  
  /** The default color for the variable. Non-null value means that it has been
   *  parsed successfully. */
  private FBColor   mVariableColor;

  private static final Log mLog = Log.get(4);
  private static final Integer NO_GB_VAL = new Integer(0);
  private static final Integer SINGLE_GB_VAL = new Integer(1);
  private static final Integer DOUBLE_GB_VAL = new Integer(2);

  VariableColors(String varName, String colorStr, String varGBColors) {

    FBColor defColor;

    try {
      // A null or empty string means no default color. An unparsable one is logged and also gives
      // null.
      defColor = (colorStr != null && colorStr.length() > 0) ? FBColor.parseColorStr(colorStr) : null;
    } catch (IllegalArgumentException ilae) {
      mLog.log(Level.WARNING, "The default color string for variable " + varName 
                + " is the following invalid string " + colorStr, ilae);
      defColor = null;
    }
    
    mVarName = varName;
    // In case initialization of FBColor fails, this value will be null.
    mVariableColor = defColor;
    parseGBValColors(varGBColors);
  }

  public String getVarName() {
    return mVarName;
  }

  public FBColor getDefaultColor() {
    return mVariableColor;
  }

  /**
   * The clone is shallow and shares the immutable default color. The group-by map is copied, so
   * colors added for the copy never reach this object. New pairs override existing ones with the
   * same value key.
   */
  public VariableColors customize(String varGBColors) {
    // The customized objects share the default color
    // (FBColor is an immutable object).
    
    try {
      VariableColors retval = (VariableColors) this.clone();
      if (mGBValToColor != null)
        retval.mGBValToColor = (HashMap) this.mGBValToColor.clone();
      retval.parseGBValColors(varGBColors);
      return retval;
    } catch (CloneNotSupportedException ignore) {
      assert false; /* The class Object supports cloning. */
      return null;
    }
  }

  /** Get the color that should be used to render the value passed in.
   *  
   *  @param svi Statistic whose legend value is checked for a customized color.
   *  @return The color that should be used to render it.
   *          <b>NOTE: This may be <code>null</code>, which consumers
   *          will probably interpret as automatic color.</b>
   */
  public FBColor getColorForValue(StatisticValueInfo svi) {

    assert (svi != null);

    Value val = svi.getLegendValue();

    // When a legend value exists but no pairs were ever parsed, null is returned rather than the
    // default color. Values with no mapping fall back to the default.
    if (val != null)
    {
      if (mGBValToColor == null)
        return null;
  
      FBColor retval = (FBColor)mGBValToColor.get(val.toString());      
      if (retval != null)
        return retval;
    }
    return mVariableColor;
  }
  
  /*
   * Matches "value-color" pairs separated by '-', e.g.
   * somestring-66ffff-other-ff0000. Group 1 is the group by value,
   * group 4 the color string.
   */
 private static final Pattern GBVALCOL_PAT  =  Pattern.compile("(([^-]|(\\\\-))*)-([^-{2,}?][0-9A-Za-z]+)(-|$)");

  private void parseGBValColors(String gbColors) 
  {
    if (gbColors != null && gbColors.length() > 0) 
    {
      if ( mGBValToColor == null )
        mGBValToColor = new HashMap();
      
      Matcher mt = GBVALCOL_PAT.matcher(gbColors);
      // A pair whose color fails to parse is logged and skipped, and the remaining pairs are still
      // read. A later pair with the same value replaces an earlier one.
      while(mt.find()){
        String value = mt.group(1);
        String colorStr = mt.group(4);
        try {
          if (colorStr != null && colorStr.length() > 0)
              mGBValToColor.put(value, FBColor.parseColorStr(colorStr));
        } catch (IllegalArgumentException ilae) {
          mLog.log(Level.WARNING, "Incorrect color string format " + colorStr 
                    + " for the group by value " + value + " for the variable " 
                    + mVarName + ".", ilae);
       }
      }
    }
  }

}
