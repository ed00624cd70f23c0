/*
 * Provides one shared RequestManager that computes entry statistics. createRequest builds a
 * StatisticRequest, and that step resolves the variable's qualifier at once through
 * getStatQualifier. getStatQualifier parses the query with the admin context, replaces the USER
 * keyword with the requesting user and caches the result on the variable. getResults picks a
 * server context and runs getStatistic for each request in order. getStatistic optionally turns
 * the expression into an operand, calls getEntryStatistics, and wraps the results in a
 * StatisticResultSet with its meta data. A failure there is logged and leaves a null result in
 * that slot.
 */
package com.prilevel.arsys.fbmidtier.dataserver;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.ArithmeticOperationInfo;
import com.zaldetra.arsys.api.ArithmeticOrRelationalOperand;
import com.zaldetra.arsys.api.DataType;
import com.zaldetra.arsys.api.Field;
import com.zaldetra.arsys.api.Keyword;
import com.zaldetra.arsys.api.OperandType;
import com.zaldetra.arsys.api.QualifierInfo;
import com.zaldetra.arsys.api.RelationalOperationInfo;
import com.zaldetra.arsys.api.StatisticsResultInfo;
import com.zaldetra.arsys.api.Value;
import com.prilevel.arsys.fbmidtier.servlet.FBRequestContext;
import com.prilevel.arsys.fbmidtier.servlet.FlashboardVariable;
import com.prilevel.arsys.fbmidtier.util.QualifierInfoFactory;
import com.prilevel.arsys.goat.GoatException;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

public class StatisticManager extends RequestManager
{
    private static StatisticManager instance = null;

    protected StatisticManager()
    {
    }

    /**
     * Lazy creation is synchronized on the class, so concurrent first callers share one instance.
     */
    public static synchronized StatisticManager getInstance()
    {
        if (instance == null) {
            instance = new StatisticManager();
        }
        return instance;
    }


    protected Request createRequest(FBRequestContext frc,
                                     FlashboardVariable var)
        throws GoatException
    {
        return new StatisticRequest(frc, var);
    }

    protected ResultSet[] getResults(FBRequestContext frc,
                                     List requests)
        throws GoatException
    {
        // Runs only when assertions are enabled; RequestManager.getResults already calls this only
        // with a non-empty list.
        assert(requests != null && requests.size() > 0);
        ARServerUser user = null;

        // pre-7.5 servers are queried with the admin context
        if (frc.isPre75()) {
            user = frc.getAdminContext();
        }
        else {
            user = frc.getUserContext();
        }

        // The results line up with the requests in list order; a slot is null when its statistic
        // failed.
        ResultSet[] resultSets = new ResultSet[requests.size()];
        int ii = 0;
        for (Iterator iter = requests.iterator(); iter.hasNext(); ) {
            StatisticRequest request = (StatisticRequest)iter.next();
            resultSets[ii] = getStatistic(request, user);
            ii++;
        }
        return resultSets;
    }

    protected ResultSet getStatistic(StatisticRequest request,
                                     ARServerUser user)
    {
        StatisticsResultInfo[] stats = null;
        ResultSet results = null;
        try {
            QualifierInfo qualifier = request.getQualifier();
            String exprBuf = request.getExpression();
            ArithmeticOrRelationalOperand expression = null;

            // Without an expression, null is passed and the server computes the statistic without
            // an arithmetic operand.
            if (exprBuf != null) {
                QualifierInfo resolved = null;
                // The expression is first parsed as a full qualifier; e.g. "'Amount' * 2" fails
                // and is retried as "0 = 'Amount' * 2". A second GoatException falls to the outer
                // catch.
                try {
                    resolved = QualifierInfoFactory.getFactory()
                                       .createQualifierInfo(user,
                                                            request.getForm(),
                                                            exprBuf);
                }
                catch (GoatException are) {
                    // retry as the right side of a relational expression
                    exprBuf = "0 = " + exprBuf;
                    resolved = QualifierInfoFactory.getFactory()
                                       .createQualifierInfo(user,
                                                            request.getForm(),
                                                            exprBuf);
                }
                // Only the right operand of the parsed relational operation is kept, which for the
                // retried text is the original expression.
                if (resolved != null) {
                    expression =  resolved.getRelationalOperationInfo()
                                          .getRightOperand();
                }
            }

            // Statistics are grouped by the request's field IDs, and the returned collection is
            // turned into an array.
            stats =
                   user.getEntryStatistics(
                    request.getForm(),
                    qualifier,
                    expression,
                   request.getOperation(),
                   request.getFields()).toArray(new StatisticsResultInfo[0]);

            results =
                new StatisticResultSet(stats, request.getFlashboardVariable());

            /* create the result meta data */
            int[] fieldIDs = request.getFields();
            String[] fieldNames = request.getFieldNames();
                // Meta data comes from the first statistic's group-by values and is null when no
                // statistics came back.
                results.setMetaData(
                    ResultSetMetaDataFactory.newInstance(
                         stats, fieldIDs, fieldNames));

        }
        catch (ARException e) {
            // Errors are logged and not rethrown, so this method returns null and one bad variable
            // does not stop the rest.
            mLog.log(Level.SEVERE,
                     "getStatistic call returned ARException", e);
        }
        catch (GoatException e) {
            mLog.log(Level.SEVERE,
                     "getStatistic call returned Exception", e);
        }
        return results;
    }

    /**
     * Shared empty result for createFieldNames when no fields are requested.
     */
    private static final String[] EMPTY_NAMEID_ARRAY = new String[0];

    /**
     * Reuses the qualifier cached on the variable unless none is cached or the query contains the
     * USER keyword. A query with the USER keyword is parsed again on every call because its
     * substituted value depends on the requesting user. Escaped markers are turned back into query
     * syntax before parsing, e.g. "'Status' $lt 3" becomes "'Status' < 3".
     */
    private static QualifierInfo getStatQualifier(FBRequestContext frc,
                                                  FlashboardVariable variable)
        throws GoatException
    {
        ARServerUser admin = frc.getAdminContext();
        QualifierInfo qualifier;

        // Short-circuit evaluation means the cached qualifier is read only when the variable has
        // no user keyword.
        if (variable.hasUserKeyword() || (qualifier = variable.getQueryAsQualObj())==null) {
            // substitute the valid query syntax for some invalid input
            String query = variable.getQuery();
            query = query.replaceAll("\\$quot","'");
            query = query.replaceAll("%24quot","'");
            query = query.replaceAll("\\$lt","<");
            query = query.replaceAll("%24lt","<");
            query = query.replaceAll("\\$gt",">");
            query = query.replaceAll("%24gt",">");

            qualifier = QualifierInfoFactory
                                .getFactory().
                                    createQualifierInfo(admin,
                                                    variable.getForm(),
                                                    query);
            // Substitution happens before caching and sets hasUserKeyword, which forces this
            // branch on later calls.
            populateQualKeywords(qualifier, frc, variable);
            variable.setQueryAsQualObj(qualifier);
        }

        return qualifier;
    }
    /**
     * Walks the qualifier tree in place: AND and OR visit both sides, NOT visits its single
     * operand, and relational operations visit their operands; any other operation is left
     * unchanged.
     */
    private static void populateQualKeywords(QualifierInfo qual,
                                        FBRequestContext frc,
                                        FlashboardVariable var)
    {
        if (qual == null) {
            return;
        }
        switch (qual.getOperation()) {
            // AND, OR
            case QualifierInfo.AR_COND_OP_AND:
            case QualifierInfo.AR_COND_OP_OR: {
                populateQualKeywords(
                    qual.getLeftOperand(),
                    frc, var);
                populateQualKeywords(
                    qual.getRightOperand(),
                    frc, var);
                return;
            }
            // NOT
            case QualifierInfo.AR_COND_OP_NOT: {
                populateQualKeywords(
                    qual.getNotOperand(),
                    frc, var);
                return;
            }
            // relational operation
            case QualifierInfo.AR_COND_OP_REL_OP: {
                populateRelOpKeywords(qual.getRelationalOperationInfo(),
                                      frc, var);
                return;
            }
            default:
                return;
        }
    }

    private static void populateRelOpKeywords(RelationalOperationInfo relOp,
                                        FBRequestContext frc,
                                        FlashboardVariable var)
    {
        if (relOp != null) {
            populateOperandKeywords(
                relOp.getLeftOperand(),
                frc, var);
            populateOperandKeywords(
                relOp.getRightOperand(),
                frc, var);
        }
    }

    /**
     * VALUE operands are replaced through setValue, arithmetic operands are searched recursively,
     * and value-set elements are replaced inside the same array; other operand types are left as
     * they are.
     */
    private static void populateOperandKeywords(
                                          ArithmeticOrRelationalOperand op,
                                          FBRequestContext frc,
                                          FlashboardVariable var)
    {
        if (op == null) {
            return;
        }
        OperandType opType = op.getType();
        if (OperandType.VALUE.equals(opType)) {
            Value val = getSubstitutedValue(
                                            (Value)op.getValue(),
                                            frc,
                                            var);
            op.setValue(val);
        }
        else if (OperandType.ARITHMETIC_OP.equals(opType)) {
            ArithmeticOperationInfo arInf = (ArithmeticOperationInfo)
                                                                        op.getValue();
            populateArithOpKeywords(arInf, frc, var);
        }
        else if (OperandType.VALUE_SET.equals(opType)) {
            Value[] valSet = (Value[])op.getValue();
            populateValSetKeywords(valSet, frc, var);
        }
    }

    private static void populateArithOpKeywords(
                                            ArithmeticOperationInfo arInf,
                                            FBRequestContext frc,
                                            FlashboardVariable var)
    {
        if (arInf != null) {
            int operation = arInf.getOperation();
            switch (operation) {
                // operation 6 skips the left operand
                case 6:
                    break;
                default:
                    populateOperandKeywords(
                                         arInf.getLeftOperand(),
                                         frc, var);
            }

            // The right operand is visited for every arithmetic operation.
            populateOperandKeywords(
                                     arInf.getRightOperand(),
                                     frc, var);
        }
    }

    /**
     * Only a USER keyword value changes; it becomes a new Value holding frc.getUser() and flags
     * the variable. All other values, including other keywords, are returned unchanged.
     */
    private static Value getSubstitutedValue(Value val,
                                             FBRequestContext frc,
                                             FlashboardVariable var)
    {
        Value retval = val;
        if (val != null && DataType.KEYWORD.equals(val.getDataType())) {
            Keyword kw = (Keyword)val.getValue();
            if (Keyword.AR_KEYWORD_USER.equals(kw)) {
                var.setHasUserKeyword(true);
                retval = new Value(frc.getUser());
            }
        }
        return retval;
    }

    private static void populateValSetKeywords(Value[] valSet,
                                          FBRequestContext frc,
                                          FlashboardVariable var)
    {
        if (valSet != null) {
            for (int ii = valSet.length - 1; ii >= 0; ii--) {
                valSet[ii] = getSubstitutedValue(valSet[ii], frc, var);
            }
        }
    }

    /**
     * Request with the extra data statistics need: the arithmetic expression text and the names of
     * the group-by fields.
     */
    private class StatisticRequest extends Request
    {
        private String expression;
        private String[] fieldNames;

        public StatisticRequest(FBRequestContext frc,
                                 FlashboardVariable var)
            throws GoatException
        {
            // The qualifier is resolved here, so a parse GoatException leaves createRequest and
            // aborts the whole getResults call, unlike failures inside getStatistic.
            super(var.getForm(),
                  var,
                  StatisticManager.getStatQualifier(frc, var),
                  var.getFieldList());
            this.expression = var.getExpression();
            this.fieldNames = createFieldNames(var);
        }

        public String getExpression()
        {
            return this.expression;
        }

        public String[] getFieldNames()
        {
            return this.fieldNames;
        }

        /**
         * Names come from the variable's Field objects and are sized by that list; the factory
         * reads them at the same positions as the field IDs.
         */
        private String[] createFieldNames(FlashboardVariable var)
        {
            String[] fieldNames;
            int[] fieldIDs = getFields();
            if (fieldIDs.length > 0) {
                Field[] fields = var.getFieldObjectList();
                fieldNames = new String[fields.length];
                for (int ii = fields.length - 1; ii >= 0; ii--) {
                    fieldNames[ii] = fields[ii].getName();
                }
            }
            else {
                fieldNames = EMPTY_NAMEID_ARRAY;
            }
            return fieldNames;
        }
    }
}
