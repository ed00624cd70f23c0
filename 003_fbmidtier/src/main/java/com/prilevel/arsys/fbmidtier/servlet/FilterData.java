package com.prilevel.arsys.fbmidtier.servlet;

import com.zaldetra.arsys.api.ArithmeticOrRelationalOperand;
import com.zaldetra.arsys.api.DataType;
import com.zaldetra.arsys.api.QualifierInfo;
import com.zaldetra.arsys.api.RelationalOperationInfo;
import com.zaldetra.arsys.api.Value;
import com.prilevel.arsys.fbmidtier.dataserver.ColumnMetaData;
import com.prilevel.arsys.fbmidtier.dataserver.ResultSet;
import com.prilevel.arsys.fbmidtier.dataserver.ResultSetMetaData;
import com.prilevel.arsys.log.Log;

import java.util.logging.Level;

/**
 * This is the control of the filters and manager for the series sets
 */
public class FilterData {

    private static Log mLog = Log.get(4);

    private static final String BADRECORD = "A record with an invalid format has been dropped from the result set";

    private QualifierInfo qualifierInfo;

    /**
     * The current index into the data.
     */
    private ResultSet resultSet;

    private ResultSetMetaData metaData = null;

    private boolean first = true;

    private FlashboardVariable variable = null;

    private boolean ignoreGroupBy = false;

    /**
     * This contructor does not ignore the presence of the group by column.
     * 
     * @param params
     * @param resultSet
     * @param filter
     * 
     */
    public FilterData(FlashletParameters params, ResultSet resultSet, String filter, FBRequestContext frc)
            throws QueryParserException {
        // The filter is parsed before the result set is attached, so a parse error throws before
        // the result set is rewound.
        setFilter(filter, params, frc);
        setResultSet(resultSet);
    }

    /**
     * This contructor allows you to indicate if you should ignore the presence of the group by column or not.
     * 
     * @param params
     * @param resultSet
     * @param filter
     * @param ignoreGroupBy
     */
    public FilterData(FlashletParameters params, ResultSet resultSet, String filter, FBRequestContext frc,
            boolean ignoreGroupBy) throws QueryParserException {

        this(params, resultSet, filter, frc);
        // Set after the delegated constructor has run. This is safe because only hasGroupField
        // reads it, and that runs later, from hasNext.
        this.ignoreGroupBy = ignoreGroupBy;
    }

    /**
     * Set the initial filter
     * @param filter
     * @param params
     * @param frc
     * @throws QueryParserException
     */
    private void setFilter(String filter, FlashletParameters params, FBRequestContext frc)
            throws QueryParserException {
        // A null filter is parsed as an empty one. If the parser then yields no qualifier,
        // checkRecord accepts every record that passes the group-field check.
        if (filter == null) {
            filter = "";
        }

        QueryParser parser = new QueryParser(frc,filter);
        try {
            qualifierInfo = parser.getQualifier();
        } catch (QueryParserException lpe) {
            // Logged and rethrown, so the constructor fails and the caller sees the parse error.
            mLog.log(Level.SEVERE, "", lpe);
            throw lpe;
        }

    }

    private void setResultSet(ResultSet rs) {
        // Cannot proceed if resultSet is null.
        if (rs == null) {
            // With a null result set, metaData stays null and nothing is rewound. first, last,
            // next and hasNext all need a result set.
            return;
        }
        resultSet = rs;
        // Save reference to variable.
        variable = resultSet.getVariable();
        // Cache the meta data.
        metaData = resultSet.getMetaData();
        // Rewinds so that the first hasNext checks the current record in place instead of skipping
        // it.
        first();
    }

    /**
     * Signal that we are back in front of the first record
     * 
     */
    public void first() {
        // give the resultSet a chance to do any necessary initialization works
        resultSet.first();
        first = true;
    }

    /**
     * Set our position at the last record.
     */
    public void last() {
        resultSet.last();
        first = false;
    }

    /**
     * return the current value
     */
    public Object next() {
        return resultSet.getValue();
    }

    /**
     * Moves to the next record that passes checkRecord and reports whether one was found. Once the
     * cursor reaches the last record it returns false, whether or not that record matched.
     */
    public boolean hasNext() {
        boolean rc = true;
        boolean recOK = false;

        // Only the first call after first() checks the current record. Later calls always advance
        // first, because the current record has already been handed out.
        if (first) {
            recOK = checkRecord(qualifierInfo);
            first = false;
        }

        if (!recOK) {
            do {
                resultSet.next();
                // If we reached end of result set then return false.
                // Note that even if we successfully checked a record, we
                // will still return false for the last record.
                if (resultSet.isLast()) {
                    break;
                }
                recOK = checkRecord(qualifierInfo);
            } while (!recOK);
        }

        // Tested after the loop because the loop also stops on the last record without checking
        // it.
        if (resultSet.isLast()) {
            rc = false;
        }

        return rc;
    }

    /**
     * return the current entry
     */
    public Object getEntry() {
        return resultSet.getEntry();
    }

    /**
     * Helper method to determine whether or not the resultset contains the optional
     * group by column display name.
     * @return A boolean if the group by column field is present
     */
    protected boolean hasGroupField() {
        // If metadata is null, then nothing is contained by this query
        if (metaData == null) {
            return false;
        }
        // Fewer than three columns means there is no group-by column (column 2). When ignoreGroupBy
        // is set, the count is not checked and column 2 is read anyway.
        if (metaData.getColumnCount() < 3 && !ignoreGroupBy) {
            return false;
        }

        // check if it actually has a value
        Object groupField = resultSet.getObject(2);

        return ( groupField != null );

    }

    /**
     * Checks if the current record matches the qualifier
     * 
     * @param qualifier
     * @return true if the record matches the qualifier else false
     */
    private boolean checkRecord(QualifierInfo qualifier) {
        // Evaluated recursively over the qualifier tree. A record with no group field never
        // matches, even when there is no qualifier.
        boolean rtn = false;
        boolean leftCond = true;
        boolean rightCond = true;
        boolean thisCond = true;

        // Tested before the null-qualifier case, so an empty filter still drops records that have
        // no group field.
        if (!hasGroupField()) {
            return false;
        }

        if (null == qualifier) {
            return true;
        }

        // 4: relational operation; 1: and, 2: or, 3: not
        if (qualifier.getOperation() != QualifierInfo.AR_COND_OP_REL_OP) {
            // Both operands are always evaluated, with no short-circuit. For NOT the right operand
            // is null, so rightCond stays true and is ignored.
            leftCond = checkRecord(qualifier.getLeftOperand());
            QualifierInfo rightQualifier;
            if ((rightQualifier = qualifier.getRightOperand()) != null) {
                rightCond = checkRecord(rightQualifier);
            }

            switch (qualifier.getOperation()) {
                case QualifierInfo.AR_COND_OP_AND:
                    rtn = (leftCond && rightCond);
                    break;
                case QualifierInfo.AR_COND_OP_OR:
                    rtn = (leftCond || rightCond);
                    break;
                case QualifierInfo.AR_COND_OP_NOT:
                    rtn = !leftCond;
                    break;
                default:
                    // An unknown operation yields thisCond, which is always true.
                    rtn = thisCond;
            }
        } else {

            String strField = "";
            RelationalOperationInfo relOpInfo = qualifier.getRelationalOperationInfo();

            ArithmeticOrRelationalOperand leftOperand = relOpInfo.getLeftOperand();
            // The left operand must hold a String. getColumn matches it against both the field ID
            // and the field name.
            String fieldName = (String) (((Value) leftOperand.getValue()).getValue());
            ArithmeticOrRelationalOperand rightOperand = relOpInfo.getRightOperand();
            Value opValue = (Value) rightOperand.getValue();
            int relOperation = relOpInfo.getOperation();

            // Retrieve the record of the field
            int column = getColumn(fieldName);
            // A field that is not in the result set makes the record fail.
            if (column == -1) {
                return false;
            }

            Object fieldObj = resultSet.getObject(column);
            strField = (fieldObj == null) ? null : fieldObj.toString();
            long leftLongVal;
            long rightLongVal;

            if ((strField != null) && (opValue.getValue() != null)) {
                /*
                 * For REAL values the long values of the operands are compared using == != <=...
                 */
                if (DataType.REAL.equals(opValue.getDataType())) {
                    // A record whose strField does not parse as a double is dropped. Both sides are
                    // truncated to long, so 2.9 = 2.1 matches (2 == 2) and 2.9 > 2.1 does not.
                    Double leftOp;
                    try {
                        leftOp = new Double(strField);
                    } catch (NumberFormatException nfe) {
                        mLog.log(Level.WARNING, BADRECORD, nfe);
                        return false;
                    }
                    Double rightOp = (Double) opValue.getValue();
                    leftLongVal = leftOp.longValue();
                    rightLongVal = rightOp.longValue();
                } else {
                    leftLongVal = 1;
                    rightLongVal = 0;
                    // For non-REAL types the right value must be a String.
                    String value = new String(( String ) opValue.getValue());
                    // If the qualification is "like *"
                    if (value.compareTo("*") == 0) {
                        return true;
                    }
                    // 7: like
                    if (relOperation == 7) {
                        // "Like" is decided here and never reaches the switch.
                        return compareLike(strField, value);
                    }
                    // The sign of compareTo is compared against 0. For example, "abc" against
                    // "abd" gives -1, so "<" matches and "=" does not.
                    leftLongVal = strField.compareTo(value);
                }
            } else {
                // If exactly one side is null, the comparison is 1 against 0, so "!=", ">" and
                // ">=" match. If both are null, it is 0 against 0, so "=", ">=" and "<=" match.
                leftLongVal = 1;
                rightLongVal = 0;
                if ((strField == null) && (opValue.getValue() == null)) {
                    leftLongVal = 0;
                }
            }

            // 1: =, 2: >, 3: >=, 4: <, 5: <=, 6: !=
            switch (relOperation) {
                case 1:
                    rtn = (leftLongVal == rightLongVal);
                    break;
                case 2:
                    rtn = (leftLongVal > rightLongVal);
                    break;
                case 3:
                    rtn = (leftLongVal >= rightLongVal);
                    break;
                case 4:
                    rtn = (leftLongVal < rightLongVal);
                    break;
                case 5:
                    rtn = (leftLongVal <= rightLongVal);
                    break;
                case 6:
                    rtn = (leftLongVal != rightLongVal);
                    break;

                default:
                    // Unknown operators never match. This includes "like" on a REAL value, which
                    // reaches this switch.
                    rtn = false;
            }
        }

        return rtn;

    }

    /**
     * 
     * @param field -
     *                the field
     * @param pattern -
     *                the pattern to compare to
     * @return -- true if the field matches the pattern false otherwise
     */
    private boolean compareLike(String field, String pattern) {
        // Only a leading or trailing '%' acts as a wildcard; a '%' anywhere else is compared
        // literally. An empty pattern matches only an empty field, and "%" alone matches any
        // non-empty field. "%err%" matches "server error"; "a%b" is compared with equals.
        if (pattern.length() == 0)
            return field.length() == 0;

        final boolean startWildCard = pattern.charAt(0) == '%';
        if (pattern.length() == 1 && startWildCard)
            return field.length() != 0;
        final int lastCharIndex = pattern.length() - 1;
        final boolean endWildCard = pattern.charAt(lastCharIndex) == '%';

        if (startWildCard && endWildCard) {
            String patternText = pattern.substring(1, lastCharIndex);
            return field.indexOf(patternText) != -1;
        } else if (startWildCard) {
            String patternText = pattern.substring(1);
            return field.endsWith(patternText);
        } else if (endWildCard) {
            String patternText = pattern.substring(0, lastCharIndex);
            return field.startsWith(patternText);
        } else {
            return field.equals(pattern);
        }
    }

    /**
     * Find the column number for the fieldID.
     * @param <code>int</code>fieldID The field ID to query on.
     * @return The column number.
     */
    private int getColumn(int fieldID) {
        return getColumn(fieldID);
    }

    /**
     * Find the column number for the columnID.
     * @param columnID The field ID or field name to query on.
     * @return The column number.
     */
    protected int getColumn(String columnID) {
        // Returns the first column whose field ID, or failing that whose field name, equals
        // columnID. Returns -1 when there is no match or no metadata.
        int column = -1;
        if (metaData == null) {
            return column;
        }
        int metaDataColumnCount = metaData.getColumnCount();
        if (metaDataColumnCount > 0) {
            for (int i = 0; i < metaDataColumnCount; i++) {
                ColumnMetaData columnInfo = metaData.getColumnInfo(i);
                if (columnInfo.getFieldID().equals(columnID)) {
                    column = i;
                    break;
                } else if (columnInfo.getFieldName() != null && columnInfo.getFieldName().equals(columnID)) {
                    column = i;
                    break;
                }
            }
        }
        return column;
    }
}
