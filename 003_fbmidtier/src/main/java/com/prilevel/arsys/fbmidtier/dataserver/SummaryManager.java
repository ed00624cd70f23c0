/*
 * Runs flashboard variable queries against the summary form, as a singleton RequestManager.
 * createRequest builds one SummaryRequest per variable. Its qualifier requires active status, a
 * matching variable ID and a matching primary group-by field, plus any custom summary
 * qualification, and it groups by the four gbFields. getResults runs each request through
 * executeQuery, in request order, under one server context chosen once per call.
 */
package com.prilevel.arsys.fbmidtier.dataserver;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.ArithmeticOrRelationalOperand;
import com.zaldetra.arsys.api.CoreFieldId;
import com.zaldetra.arsys.api.DataType;
import com.zaldetra.arsys.api.Field;
import com.zaldetra.arsys.api.QualifierInfo;
import com.zaldetra.arsys.api.RelationalOperationInfo;
import com.zaldetra.arsys.api.StatisticsResultInfo;
import com.zaldetra.arsys.api.Value;
import com.prilevel.arsys.fbmidtier.servlet.FBRequestContext;
import com.prilevel.arsys.fbmidtier.servlet.FlashboardVariable;
import com.prilevel.arsys.fbmidtier.util.FormConstants;
import com.prilevel.arsys.fbmidtier.util.QualifierInfoFactory;
import com.prilevel.arsys.goat.GoatException;
import com.prilevel.arsys.support.SchemaKeyFactory;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// singleton
public class SummaryManager extends RequestManager
{

    /**
     * Created on first use; getInstance is synchronized, so concurrent first calls still create
     * only one instance.
     */
    private static SummaryManager instance = null;

    private SummaryManager()
    {
    }


    // getter
    public static synchronized SummaryManager getInstance()
    {
        if( instance == null ) {
            instance = new SummaryManager();
        }
        return instance;
    }



    // RequestManager(template) method
    protected Request createRequest(FBRequestContext frc, FlashboardVariable var)
        throws GoatException
    {
        // The ARException from resolving the schema key or parsing the custom qualification is
        // wrapped, so callers only ever see GoatException.
        try {
            return new SummaryRequest( frc, var );
        } catch (ARException are) {
            throw new GoatException( are );
        }
    }



    // RequestManager method
    protected ResultSet[] getResults(FBRequestContext frc, List requests)
        throws GoatException
    {
        // A null or empty request list gives an empty array, not null.
        if ((requests != null) && (requests.size() != 0)) {
            ARServerUser user = null;
            // When isPre75 holds, queries run under the admin context; otherwise they run under
            // the requesting user's context.
            if( frc.isPre75() ) {
                user = frc.getAdminContext();
            } else {
                user = frc.getUserContext();
            }
            // results[i] belongs to the i-th request, and a failed query leaves null in its slot
            // because executeQuery returns null on ARException.
            final ResultSet[] results = new ResultSet[requests.size()];
            int ii = 0;
            for (final Iterator iter = requests.iterator(); iter.hasNext(); ) {
                final SummaryRequest summaryRequest = (SummaryRequest)iter.next();
                results[ii] = executeQuery( summaryRequest, user );
                ii++;
            }
            return results;
        }
        return new ResultSet[0];
    }



    // where the client side request(after proper construction) is
    // actually executed
    protected ResultSet executeQuery(SummaryRequest request,
                                     ARServerUser user )
    {
        SummaryResultSet summaryResults = null;
        try {
            int operation = request.getOperation();
            // summarized counts are added up
            if( operation == 1 ) {
                operation = 2;
            }
            // The statistic is computed over the summary value field and grouped by the request's
            // fields; the returned List is copied into an array for SummaryResultSet.
            final Object obj = user.getEntryStatistics(request.getForm(),
                                                       request.getQualifier(),
                                                       SUMMARY_VALUE_OPERAND,
                                                       operation,
                                                       request.getFields());
            StatisticsResultInfo[] stats = (StatisticsResultInfo[])((List) obj).toArray(new StatisticsResultInfo[0]);
            summaryResults = new SummaryResultSet( stats, request.getFlashboardVariable());
        } catch (ARException e) {
            // The error is logged and null is returned, so one failing variable does not stop
            // getResults from running the others.
            mLog.log(Level.SEVERE, "getSummary call returned ARException", e);
        }
        return summaryResults;
    }



    // the Summary code is the equivalent of the History store route
    private static final ArithmeticOrRelationalOperand SUMMARY_VALUE_OPERAND =
        new ArithmeticOrRelationalOperand(FormConstants.HS_VALUE_FIELD_ID);
    /**
     * Operand for the field holding the variable ID, which createQualifier compares with
     * var.getID() as CHAR text.
     */
    private static final ArithmeticOrRelationalOperand SUMMARY_SYS_VAR_FIELD_OP =
        new ArithmeticOrRelationalOperand(FormConstants.HS_VARIABLE_ID_FIELD_ID);

    private static final ArithmeticOrRelationalOperand ACTIVE_VALUE_OP =
        new ArithmeticOrRelationalOperand(new Value(FormConstants.HISTORY_FORM_ACTIVE.intValue()));
    private static final ArithmeticOrRelationalOperand STATUS_OP =
        new ArithmeticOrRelationalOperand(CoreFieldId.Status.getFieldId());
    /**
     * Shared, prebuilt qualifier requiring the Status core field to equal the active history
     * value; it is reused by every request.
     */
    private static final QualifierInfo STATUS_EQUALS_ACTIVE_QUAL =
        new QualifierInfo(new RelationalOperationInfo(RelationalOperationInfo.AR_REL_OP_EQUAL,
                                                      STATUS_OP,
                                                      ACTIVE_VALUE_OP));

    private static final ArithmeticOrRelationalOperand NULL_VALUE_OP =
        new ArithmeticOrRelationalOperand(new Value());
    private static final ArithmeticOrRelationalOperand SUMMARY_PRIM_GRP_FLD_OP =
        new ArithmeticOrRelationalOperand(FormConstants.HS_FIELD_ID_FIRST_FIELD_ID);
    private static final RelationalOperationInfo SUMMARY_PRIM_GRP_EQ_NULL_OP =
        new RelationalOperationInfo(RelationalOperationInfo.AR_REL_OP_EQUAL,
                                    SUMMARY_PRIM_GRP_FLD_OP,
                                    NULL_VALUE_OP);

    /**
     * Used when the variable has no fields: the primary group-by field must then be NULL.
     */
    private static final QualifierInfo SUMMARY_PRIM_GRP_EQ_NULL =
        new QualifierInfo(SUMMARY_PRIM_GRP_EQ_NULL_OP);

    // group by fields of the summary form
    private static int[] gbFields =
    {FormConstants.HS_SUMMARY_PERIOD_START_DATE_FIELD_ID,
     FormConstants.HS_SUMMARY_PERIOD_END_DATE_FIELD_ID,
     FormConstants.HS_FIELD_ID_FIRST_FIELD_ID,
     FormConstants.HS_LABEL_GROUP_FIRST_FIELD_ID};

    /**
     * Form key list used to resolve the summary form's schema key, both for parsing custom
     * qualifications and for building requests.
     */
    private static int[] HS_ID = {FormConstants.HS_FORM_UNIQUE_ID};
    /**
     * Matches one of five symbolic names in single quotes; exactly one of groups 2 to 6 is set per
     * match, and getCustomQual maps that group to a quoted field ID.
     */
    private static Pattern KNOWN_FIELD_NAMES = Pattern.compile("'((Value)|(PeriodStartTime)|(PeriodEndTime)|(PrimaryGBVal)|(SecondaryGBVal))'");


    /**
     * The parsed qualifier is cached on the variable, so parsing happens at most once per
     * variable; with no summary qualification the method returns null and nothing is cached.
     */
    private static QualifierInfo getCustomQual(FBRequestContext frc, FlashboardVariable var)
        throws GoatException, ARException
    {
        QualifierInfo retval = var.getSummaryQualObj();
        if( retval == null ) {
            // summaryQual is in terms of symbolic names, need to convert to qualstring in terms of
            // the summary form field IDs
            final String custom = var.getSummaryQual();
            if( custom != null ) {
                // first pick out known fields
                final Matcher mat = KNOWN_FIELD_NAMES.matcher(custom);
                // Text between matches is copied unchanged by appendReplacement and appendTail, so
                // 'Value' > 5 becomes '40301' > 5; the replacements hold no $ or backslash, which
                // appendReplacement would treat specially.
                final StringBuffer sb = new StringBuffer(custom.length());
                while( mat.find() ) {
                    final String replace;
                    if( mat.group(2) != null ) {
                        replace = "'40301'";
                    } else if( mat.group(3) != null ) {
                        replace = "'40306'";
                    } else if( mat.group(4) != null ) {
                        replace = "'40307'";
                    } else if( mat.group(5) != null ) {
                        replace = "'40303'";
                    } else if( mat.group(6) != null ) {
                        replace = "'40305'";
                    } else {
                        replace = "";
                        // Unreachable as long as the pattern admits only the five alternatives
                        // handled above.
                        assert false;
                    }
                    mat.appendReplacement(sb, replace);
                }
                mat.appendTail(sb);

                // parse the converted qualification against the summary form, as admin
                retval = QualifierInfoFactory.getFactory().
                           createQualifierInfo(frc.getAdminContext(),
                                               SchemaKeyFactory.getInstance().
                                                   getSchemaKey(frc.getAdminContext(), HS_ID),
                                               sb.toString());
                var.setSummaryQualObj(retval);
            }
        }
        return retval;
    }


    /**
     * Builds sysVarEquals AND (active status AND primary group-by), then ANDs the custom qualifier
     * onto the right when one exists.
     */
    private static QualifierInfo createQualifier(FBRequestContext frc, FlashboardVariable var)
        throws GoatException, ARException
    {
        // custom qualifier of the variable
        final QualifierInfo custom = getCustomQual(frc, var);

        ArithmeticOrRelationalOperand sysVarVal =
            new ArithmeticOrRelationalOperand(
                                 new Value(var.getID(), DataType.CHAR));

        RelationalOperationInfo relOp =
            new RelationalOperationInfo(RelationalOperationInfo.AR_REL_OP_EQUAL,
                                        SUMMARY_SYS_VAR_FIELD_OP,
                                        sysVarVal);

        final QualifierInfo sysVarEquals = new QualifierInfo(relOp);

        final QualifierInfo primGrpEquals;
        final Field[] fields = var.getFieldObjectList();
        // With no fields the primary group-by must be NULL; otherwise it must equal the ID of the
        // variable's first field.
        if( (fields == null) || (fields.length == 0) ) {
            primGrpEquals = SUMMARY_PRIM_GRP_EQ_NULL;
        } else {
            final int idVal = fields[0].getFieldID();
            final ArithmeticOrRelationalOperand primGrpVal =
                new ArithmeticOrRelationalOperand(new Value(idVal));

            relOp =
                new RelationalOperationInfo(RelationalOperationInfo.AR_REL_OP_EQUAL,
                                            SUMMARY_PRIM_GRP_FLD_OP,
                                            primGrpVal);
            primGrpEquals = new QualifierInfo(relOp);
        }

        QualifierInfo retval =
            new QualifierInfo(QualifierInfo.AR_COND_OP_AND,
                              STATUS_EQUALS_ACTIVE_QUAL,
                              primGrpEquals);

        retval =
            new QualifierInfo(QualifierInfo.AR_COND_OP_AND,
                              sysVarEquals,
                              retval);

        if( custom != null ) {
            retval =
                new QualifierInfo(QualifierInfo.AR_COND_OP_AND,
                                  retval,
                                  custom);
        }
        return retval;
    }



    // Request object against the summary form for a flashboard variable
    private class SummaryRequest extends Request
    {
        public SummaryRequest(FBRequestContext frc,
                              FlashboardVariable var )
            throws ARException, GoatException
        {
            // The schema key is resolved with the admin context, and the qualifier is built while
            // the base constructor arguments are evaluated, so a parsing failure makes
            // construction throw.
            super(SchemaKeyFactory.getInstance().getSchemaKey(frc.getAdminContext(), HS_ID),
                  var,
                  createQualifier(frc,var),
                  gbFields );
        }
    }

}
