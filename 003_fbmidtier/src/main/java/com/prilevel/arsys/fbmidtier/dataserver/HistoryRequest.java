/*
 * Builds the request that reads stored samples for one flashboard variable from the history form.
 * Static helpers compute the form's schema key, a qualifier and a fixed group-by field list, and
 * these are passed to the Request superclass. The qualifier limits rows to this variable's ID, the
 * active status and the variable's first group-by field ID (or a null one). It is optionally
 * narrowed by a user-written history qualification whose quoted field names are rewritten to field
 * IDs, and the parsed result is cached on the FlashboardVariable.
 */
package com.prilevel.arsys.fbmidtier.dataserver;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ArithmeticOrRelationalOperand;
import com.zaldetra.arsys.api.CoreFieldId;
import com.zaldetra.arsys.api.DataType;
import com.zaldetra.arsys.api.QualifierInfo;
import com.zaldetra.arsys.api.RelationalOperationInfo;
import com.zaldetra.arsys.api.Value;
import com.prilevel.arsys.fbmidtier.servlet.FBRequestContext;
import com.prilevel.arsys.fbmidtier.servlet.FlashboardVariable;
import com.prilevel.arsys.fbmidtier.util.FormConstants;
import com.prilevel.arsys.fbmidtier.util.QualifierInfoFactory;
import com.prilevel.arsys.goat.GoatException;
import com.prilevel.arsys.support.SchemaKeyFactory;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HistoryRequest extends Request {
	public HistoryRequest(FBRequestContext frc, FlashboardVariable variable)
			throws GoatException, ARException {
		// The schema key is resolved with the admin context, whichever user later runs the
		// statistics call.
		super(SchemaKeyFactory.getInstance().getSchemaKey(
				frc.getAdminContext(), HISTORY_ID), 
				variable, createQualifier(frc, variable),
				gbFields);
	}

	private static QualifierInfo getCustomQual(FBRequestContext frc,
			FlashboardVariable var) throws GoatException, ARException {
		// A qualifier already cached on the variable is reused without parsing again. A variable
		// with neither a cached object nor text returns null and adds no custom condition.
		QualifierInfo retval = var.getHistoryQualObj();
		String custom;
		if (retval == null && (custom = var.getHistoryQual()) != null) {
			Matcher mat = KNOWN_FIELD_NAMES.matcher(custom);
			StringBuffer sb = new StringBuffer(custom.length());
			// Each quoted known name is replaced by a quoted field ID, so 'Value' > 10 becomes
			// '40101' > 10. appendReplacement and appendTail copy the text between matches
			// unchanged.
			while (mat.find()) {
				// here's where we decide whether it's the value, time or group
				String replace;
				if (mat.group(2) != null) { // Value
					replace = "'40101'";
				} else if (mat.group(3) != null) { // SampleTime
					replace = "'40102'";
				} else if (mat.group(4) != null) { // PrimaryGBVal
					replace = "'40103'";
				} else if (mat.group(5) != null) { // SecondaryGBVal
					replace = "'40105'";
				} else {
					// Only reached if a match sets none of groups 2 to 5, which the pattern's four
					// alternatives rule out.
					replace = "";
					assert false;
				}
				mat.appendReplacement(sb, replace);
			}
			mat.appendTail(sb);
			frc.getPluginContext().getLocaleService().getLocale();
			
			// The rewritten text is parsed against the history form. If parsing throws, the
			// exception propagates before anything is cached.
			retval = QualifierInfoFactory.getFactory()
				.createQualifierInfo(
						frc.getAdminContext(),
						SchemaKeyFactory.getInstance().getSchemaKey(
								frc.getAdminContext(), HISTORY_ID), sb.toString());

			// Cached so that later requests for the same variable skip the rewrite and the parse.
			var.setHistoryQualObj(retval);
		}
		return retval;
	}

	private static QualifierInfo createQualifier(FBRequestContext frc,
			FlashboardVariable var) throws GoatException, ARException {
		QualifierInfo customQual = getCustomQual(frc, var);
		// base qualification:
		// <sysVar> = <var id> AND <status> = <active> AND <gb> = <gbval1 or null>
		// <customQual> = additional qualifier condition on the historical data
		
		// <sysvar>
		ArithmeticOrRelationalOperand sysVarVal = new ArithmeticOrRelationalOperand(
				new Value(var.getID(), DataType.CHAR));
		RelationalOperationInfo relOp = new RelationalOperationInfo(
				RelationalOperationInfo.AR_REL_OP_EQUAL,
				HISTORY_SYS_VAR_FIELD_OP, sysVarVal);

		QualifierInfo sysVarEquals = new QualifierInfo(
				relOp);

		// <gb1val>
		int[] fields = var.getFieldList();
		QualifierInfo primGrpEquals; // can be set to the value or null
		// Without group-by fields, rows whose primary group-by value is null match. Otherwise only
		// fields[0] is used, so for fields {7, 8} the rows with value 7 match.
		if (fields == null || fields.length == 0) {
			primGrpEquals = HISTORY_PRIM_GRP_EQ_NULL;
		} else {
			int idVal = fields[0];
			ArithmeticOrRelationalOperand primGrpVal = 
				new ArithmeticOrRelationalOperand(
					new Value(idVal));
			relOp = new RelationalOperationInfo(
					RelationalOperationInfo.AR_REL_OP_EQUAL,
					HISTORY_PRIM_GRP_FLD_OP, primGrpVal);
			primGrpEquals = new 
			QualifierInfo(relOp);
		}

		QualifierInfo retval = new QualifierInfo(
				QualifierInfo.AR_COND_OP_AND, STATUS_EQUALS_ACTIVE_QUAL,
				primGrpEquals); // <status> = <active> AND <gb> = <gbval1 or null>
		retval = new QualifierInfo(
				QualifierInfo.AR_COND_OP_AND, sysVarEquals, retval); // <sysvar> = <var id> AND <status> = <active>
											// AND <gb> = <gbval1 or null>
		if (customQual != null)
			retval = new QualifierInfo(
					QualifierInfo.AR_COND_OP_AND, retval, customQual);

		// When a custom condition is present, it is ANDed outside the base qualification, so it
		// can only narrow the rows.
		return retval;
	}

	/**
	 * Static initializers run top to bottom, so each constant below must follow the operands it
	 * references; moving one above a dependency would build it from a null operand.
	 */
	private static final ArithmeticOrRelationalOperand NULL_VALUE_OP = new ArithmeticOrRelationalOperand(
				new Value());

	// used in qualifications:
	private static final ArithmeticOrRelationalOperand HISTORY_SYS_VAR_FIELD_OP = new ArithmeticOrRelationalOperand(
			FormConstants.HISTORY_FORM_VARIABLE_ID_FIELD_ID);
	private static final ArithmeticOrRelationalOperand ACTIVE_VALUE_OP = new ArithmeticOrRelationalOperand(
			new Value(FormConstants.HISTORY_FORM_ACTIVE.intValue()));
	private static final ArithmeticOrRelationalOperand HISTORY_PRIM_GRP_FLD_OP = new ArithmeticOrRelationalOperand(
			FormConstants.HISTORY_FORM_FIELD_ID_FIRST);

	// qualifications:
	// <History:Values>.<Primary Group By Value> = null:
	private static final RelationalOperationInfo HISTORY_PRIM_GRP_EQ_NULL_OP = new RelationalOperationInfo(
			RelationalOperationInfo.AR_REL_OP_EQUAL,
			HISTORY_PRIM_GRP_FLD_OP, NULL_VALUE_OP);
	private static final QualifierInfo HISTORY_PRIM_GRP_EQ_NULL = 
		new QualifierInfo(
			HISTORY_PRIM_GRP_EQ_NULL_OP);
	
	private static final ArithmeticOrRelationalOperand STATUS_OP = new ArithmeticOrRelationalOperand(
			CoreFieldId.Status.getFieldId());
	
	// <History:Values>.<Status> = <active>
	private static final QualifierInfo STATUS_EQUALS_ACTIVE_QUAL = new 
	QualifierInfo(
			new RelationalOperationInfo(
					RelationalOperationInfo.AR_REL_OP_EQUAL,
					STATUS_OP, ACTIVE_VALUE_OP));

	/**
	 * Group-by fields for every history request: sample date, first group-by field ID and first
	 * label.
	 */
	private static final int[] gbFields = new int[] {
			FormConstants.HISTORY_FORM_SAMPLE_DATE_FIELD_ID,
			FormConstants.HISTORY_FORM_FIELD_ID_FIRST,
			FormConstants.HISTORY_FORM_LABEL_FIRST_FIELD_ID
	};
	
	private static final int[] HISTORY_ID = new int[] {
		FormConstants.HISTORY_FORM_UNIQUE_FIELD_ID
	};

	/**
	 * Matches only the four names wrapped in single quotes. Group 1 is the whole name, and groups
	 * 2 to 5 show which name matched.
	 */
	private static final Pattern KNOWN_FIELD_NAMES = Pattern
			.compile("'((Value)|(SampleTime)|(PrimaryGBVal)|(SecondaryGBVal))'");

}
