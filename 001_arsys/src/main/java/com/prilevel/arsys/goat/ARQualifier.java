/*
 * Produces a QualifierInfo ready to run, in one of two ways. It can ask the server login to parse
 * qualification text against two field lists. Or it can rewrite an existing tree, walking AND, OR
 * and NOT nodes and relational operations, descending into arithmetic operands, and replacing each
 * current-field operand whose id is in the entry with a value operand. Changed nodes are rebuilt
 * rather than altered, so the input tree stays as it was, and unknown node kinds are returned
 * unchanged.
 */
package com.prilevel.arsys.goat;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ArithmeticOperationInfo;
import com.zaldetra.arsys.api.ArithmeticOrRelationalOperand;
import com.zaldetra.arsys.api.Entry;
import com.zaldetra.arsys.api.Field;
import com.zaldetra.arsys.api.OperandType;
import com.zaldetra.arsys.api.QualifierInfo;
import com.zaldetra.arsys.api.RelationalOperationInfo;
import com.prilevel.arsys.stubs.ServerLogin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * A qualification made ready to run: parsed from text against a form and the form on screen, or
 * with the values of the fields on screen put in place of their references.
 */
public class ARQualifier {

	private final QualifierInfo mQualInfo;

	/**
	 * Puts the value each field of the entry has in place of its $field$ reference.
	 */
	public ARQualifier(QualifierInfo qualInfo, Entry values) {
		mQualInfo = substitute(qualInfo, values);
	}

	/**
	 * Parses qualification text: 'field' names a field of the searched form (remoteFields),
	 * $field$ one of the form on screen (localFields).
	 */
	@SuppressWarnings("unchecked")
	public ARQualifier(ServerLogin context, String qual, Map<?, ?> remoteFields, Map<?, ?> localFields, int mode)
			throws GoatException {
		try {
			// Both maps must hold Field values, as a CachedFieldMap does. Their values are copied
			// into new lists for the parser.
			mQualInfo = context.parseQualification(qual, new ArrayList<Field>((Collection<Field>) remoteFields.values()),
					new ArrayList<Field>((Collection<Field>) localFields.values()), mode);
		} catch (ARException e) {
			throw new GoatException(e);
		}
	}

	public QualifierInfo getQualInfo() {
		return mQualInfo;
	}

	private static QualifierInfo substitute(QualifierInfo q, Entry values) {
		// A null tree, or no values to insert, returns the input itself, so an empty screen leaves
		// the qualification untouched.
		if (q == null || values == null || values.isEmpty()) {
			return q;
		}
		switch (q.getOperation()) {
		case QualifierInfo.AR_COND_OP_AND:
		case QualifierInfo.AR_COND_OP_OR:
			return new QualifierInfo(q.getOperation(), substitute(q.getLeftOperand(), values),
					substitute(q.getRightOperand(), values));
		case QualifierInfo.AR_COND_OP_NOT:
			// NOT has one operand, which is rebuilt and passed as the first operand.
			return new QualifierInfo(q.getOperation(), substitute(q.getNotOperand(), values), null);
		case QualifierInfo.AR_COND_OP_REL_OP:
			RelationalOperationInfo rel = q.getRelationalOperationInfo();
			return new QualifierInfo(new RelationalOperationInfo(rel.getOperation(),
					substitute(rel.getLeftOperand(), values), substitute(rel.getRightOperand(), values)));
		default:
			return q;
		}
	}

	private static ArithmeticOrRelationalOperand substitute(ArithmeticOrRelationalOperand op, Entry values) {
		if (op == null) {
			return null;
		}
		// A reference whose id is not in the entry stays a reference. For example, with values for
		// field 7 only, $7$ becomes its value while $8$ is kept.
		if (op.getType() == OperandType.CURRENT_FIELD && values.containsKey(op.getValue())) {
			return new ArithmeticOrRelationalOperand(values.get(op.getValue()));
		}
		// Arithmetic operands are rebuilt so that references nested in an expression such as $7$ +
		// 1 are replaced too.
		if (op.getType() == OperandType.ARITHMETIC_OP) {
			ArithmeticOperationInfo a = (ArithmeticOperationInfo) op.getValue();
			return new ArithmeticOrRelationalOperand(new ArithmeticOperationInfo(a.getOperation(),
					substitute(a.getLeftOperand(), values), substitute(a.getRightOperand(), values)));
		}
		return op;
	}
}
