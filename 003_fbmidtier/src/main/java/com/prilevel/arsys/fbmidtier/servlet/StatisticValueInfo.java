/*
 * Holds one aggregated statistic as a Number, along with the group-by field ids, group values and
 * aliases it was computed for, and the flashboard variable that supplies its server, form, view,
 * event type, name and query. The constructor reads the result and up to two group-by values from
 * a StatisticsResultInfo, and treats a missing or untyped result as 0. When there is no variable,
 * the getters fall back to empty strings, a 1 = 1 qualifier or null. addDoubleValue lets callers
 * add further amounts to the held value.
 */
package com.prilevel.arsys.fbmidtier.servlet;

import com.zaldetra.arsys.api.ArithmeticOrRelationalOperand;
import com.zaldetra.arsys.api.QualifierInfo;
import com.zaldetra.arsys.api.RelationalOperationInfo;
import com.zaldetra.arsys.api.StatisticsResultInfo;
import com.zaldetra.arsys.api.Value;

public class StatisticValueInfo extends Number {

  private static final Double ZERO = new Double(0);
  private FlashboardVariable variable = null;
  private int primaryGroupId;
  private Value primaryGroupValue = null;
  private int secondaryGroupId;
  private Value secondaryGroupValue = null;
  private String primaryGroupAlias;
  private String secondaryGroupAlias;
  private String primaryGroupAliasNoPrefix;
  private String secondaryGroupAliasNoPrefix;

  /**
   * Set to a non-null Double by every constructor path. All Number conversions and addDoubleValue
   * read it through getDoubleVal.
   */
  protected Double doubleVal;

  /**
   * Shared placeholder with no variable, both group ids 0 and value 0. Its getters return empty
   * names, the 1 = 1 qualifier and a null legend value.
   */
  public static final StatisticValueInfo NO_VALUE = new StatisticValueInfo(null, 0, 0, null);

  /**
   * Only this constructor sets the four aliases; the four-argument constructor leaves them null.
   */
  public StatisticValueInfo(FlashboardVariable variable, int primaryFID, int secondaryFID,
      StatisticsResultInfo sri, String primaryGroupAlias, String primaryGroupAliasNoPrefix,
      String secondaryGroupAlias, String secondaryGroupAliasNoPrefix) {
    this(variable, primaryFID, secondaryFID, sri);
    this.primaryGroupAlias = primaryGroupAlias;
    this.secondaryGroupAlias = secondaryGroupAlias;
    this.primaryGroupAliasNoPrefix = primaryGroupAliasNoPrefix;
    this.secondaryGroupAliasNoPrefix = secondaryGroupAliasNoPrefix;
  }

  public StatisticValueInfo(FlashboardVariable variable, int primaryFID, int secondaryFID,
      StatisticsResultInfo sri) {
    this.variable = variable;
    primaryGroupId = primaryFID;
    secondaryGroupId = secondaryFID;

    if (sri != null) {
      Value rv = sri.getResult();

      //
      // When the result is missing or has no data type,
      // just set the result to 0.
      //
      if ((rv == null) || (rv.getDataType().toInt() == 0)) {
        doubleVal = ZERO;
      } else {
        assert rv.getValue() != null;
        // A typed result must hold a Double, which is stored as it is.
        doubleVal = (Double) rv.getValue();
      }


      // The first group-by value belongs to the primary field and the second, if present, to the
      // secondary field. Any further values are ignored.
      Value[] groupings = sri.getGroupByValues().toArray(new Value[0]);
      //
      // Only have grouping info if grouping by some field.
      //
      if (groupings != null && groupings.length > 0) {
        primaryGroupValue = groupings[0];

        if (groupings.length > 1) {
          secondaryGroupValue = groupings[1];
        }
      }
    } else {
      // Without a result object the value is 0 and both group values stay null.
      doubleVal = ZERO;
    }
  }

  public String getServerName() {
    if (variable != null)
      return variable.getServer();
    else
      return "";
  }

  public String getFormName() {
    if (variable != null)
      return variable.getForm();
    else
      return "";
  }

  public String getFormViewName() {
    if (variable != null) {
      return variable.getFormView();
    } else
      return "";
  }

  /**
   * Unlike the other variable getters, this returns null rather than an empty string when there is
   * no variable.
   */
  public String getEventType() {
    if (variable != null) {
      return variable.getEventType();
    }
    return null;
  }

  public String getVariableName() {
    if (variable != null)
      return variable.getName();
    else
      return "";
  }

  // Always-true qualifier (1 = 1) used when there is no variable.
  private static final QualifierInfo EMPTY_QUAL_INFO =
      new QualifierInfo(new RelationalOperationInfo(RelationalOperationInfo.AR_REL_OP_EQUAL,
          new ArithmeticOrRelationalOperand(new Value(1)),
          new ArithmeticOrRelationalOperand(new Value(1))));



  public QualifierInfo getQualObj() {
    if (variable != null) {
      return variable.getQueryAsQualObj();
    } else
      return EMPTY_QUAL_INFO;
  }


  public int getPrimaryGroupId() {
    return primaryGroupId;
  }

  public Value getPrimaryGroupValue() {
    return primaryGroupValue;
  }

  public String getPrimaryGroupAlias() {
    return primaryGroupAlias;
  }

  public String getPrimaryGroupAliasNoPrefix() {
    return primaryGroupAliasNoPrefix;
  }

  public int getSecondaryGroupId() {
    return secondaryGroupId;
  }

  public String getSecondaryGroupAlias() {
    return secondaryGroupAlias;
  }

  public String getSecondaryGroupAliasNoPrefix() {
    return secondaryGroupAliasNoPrefix;
  }

  public Value getSecondaryGroupValue() {
    return secondaryGroupValue;
  }

  /**
   * The finer grouping wins. A nonzero secondary id yields the secondary value; otherwise a
   * nonzero primary id yields the primary value. For example, primary id 8 with secondary id 0
   * gives the primary value, and both ids 0 give null.
   */
  public Value getLegendValue() {
    if (secondaryGroupId != 0) {
      return secondaryGroupValue;
    } else if (primaryGroupId != 0) {
      return primaryGroupValue;
    }

    return null;
  }

  public double getDoubleResultValue() {
    return getDoubleVal().doubleValue();
  }

  private Double getDoubleVal() {
    assert doubleVal != null;
    return doubleVal;
  }

  /* Methods implementing Number */

  public double doubleValue() {
    return getDoubleVal().doubleValue();
  }

  public float floatValue() {
    return getDoubleVal().floatValue();
  }

  /**
   * Conversions narrow the held double the way Double does, so 2.9 gives 2 here.
   */
  public int intValue() {
    return getDoubleVal().intValue();
  }

  public long longValue() {
    return getDoubleVal().longValue();
  }

  public byte byteValue() {
    return getDoubleVal().byteValue();
  }

  public short shortValue() {
    return getDoubleVal().shortValue();
  }
  
  /**
   * Replaces the held Double with the sum, so repeated calls accumulate. For example, 2.0 plus 3.5
   * leaves 5.5.
   */
  public void addDoubleValue(double value){
    double curvalue= getDoubleVal().doubleValue();
    curvalue+=value;
    doubleVal= new Double (curvalue);
  }
  

}
