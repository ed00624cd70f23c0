/*
 * Converts the API's qualification and operand trees into one serializable tree of Expression
 * nodes. from(QualifierInfo) handles AND, OR, NOT and relational nodes, and
 * from(ArithmeticOrRelationalOperand) handles leaves, arithmetic and value sets; each one recurses
 * into the other for its operands. A node is either an operator with its operand list, or a leaf
 * holding one of field id, current field id, keyword or value. collectFieldReferences walks a
 * finished tree, and toString prints it back as qualification text.
 */
package com.prilevel.arsys.goat.action;

import com.zaldetra.arsys.api.ArithmeticOperationInfo;
import com.zaldetra.arsys.api.ArithmeticOrRelationalOperand;
import com.zaldetra.arsys.api.Keyword;
import com.zaldetra.arsys.api.OperandType;
import com.zaldetra.arsys.api.QualifierInfo;
import com.zaldetra.arsys.api.RelationalOperationInfo;
import com.zaldetra.arsys.api.Value;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A qualification or an assigned expression as the client runs it: an operator with its operands,
 * or a leaf: a field of the form it reads ('field'), a field of the form on screen ($field$), a
 * keyword or a value.
 */
public class Expression implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The API's operation codes index these tables directly, with slot 0 unused; a code beyond the
	 * end of a table throws ArrayIndexOutOfBoundsException.
	 */
	private static final String[] CONDITIONS = { null, "AND", "OR", "NOT" };
	private static final String[] RELATIONS = { null, "=", ">", ">=", "<", "<=", "!=", "LIKE" };
	private static final String[] ARITHMETIC = { null, "+", "-", "*", "/", "%", "NEGATE" };

	private String mOperator;
	private List<Expression> mOperands;
	private Integer mFieldId;
	private Integer mCurrentFieldId;
	private String mKeyword;
	private Object mValue;

	/**
	 * The expression of a qualification, or null when it is empty.
	 */
	public static Expression from(QualifierInfo qual) {
		// A null qualification and the "no operation" code both give null, which callers such as
		// ActionPushFields test for.
		if (qual == null || qual.getOperation() == QualifierInfo.AR_COND_OP_NONE) {
			return null;
		}
		Expression e = new Expression();
		if (qual.getOperation() == QualifierInfo.AR_COND_OP_REL_OP) {
			RelationalOperationInfo rel = qual.getRelationalOperationInfo();
			e.operator(RELATIONS[rel.getOperation()], from(rel.getLeftOperand()), from(rel.getRightOperand()));
		} else {
			// When a side is null, operator() leaves it out, so a one-sided condition ends up with
			// one operand and prints as a prefix.
			e.operator(CONDITIONS[qual.getOperation()], from(qual.getLeftOperand()), from(qual.getRightOperand()));
		}
		return e;
	}

	public static Expression from(ArithmeticOrRelationalOperand operand) {
		if (operand == null) {
			return null;
		}
		Expression e = new Expression();
		if (operand.getType() == OperandType.FIELDID) {
			// Field and current-field operands carry an Integer id as their value; the cast throws
			// if the value is any other type.
			e.mFieldId = (Integer) operand.getValue();
		} else if (operand.getType() == OperandType.CURRENT_FIELD) {
			e.mCurrentFieldId = (Integer) operand.getValue();
		} else if (operand.getType() == OperandType.ARITHMETIC_OP) {
			ArithmeticOperationInfo a = (ArithmeticOperationInfo) operand.getValue();
			e.operator(ARITHMETIC[a.getOperation()], from(a.getLeftOperand()), from(a.getRightOperand()));
		} else if (operand.getType() == OperandType.VALUE_SET) {
			// A value set becomes a "SET" node with one leaf per value; each leaf is made by
			// wrapping the Value in a new operand and recursing.
			e.mOperator = "SET";
			e.mOperands = new ArrayList<Expression>();
			for (Value v : (Value[]) operand.getValue()) {
				e.mOperands.add(from(new ArithmeticOrRelationalOperand(v)));
			}
		} else {
			Value v = (Value) operand.getValue();
			if (v.getValue() instanceof Keyword) {
				e.mKeyword = ((Keyword) v.getValue()).getName();
			} else {
				// A keyword keeps only its name. A null or Number value is kept as it is, and any
				// other value is stored as its toString.
				e.mValue = v.getValue() == null || v.getValue() instanceof Number ? v.getValue() : v.toString();
			}
		}
		return e;
	}

	private void operator(String operator, Expression left, Expression right) {
		mOperator = operator;
		mOperands = new ArrayList<Expression>();
		// Null operands are skipped, so an operator node can hold zero, one or two operands.
		if (left != null) {
			mOperands.add(left);
		}
		if (right != null) {
			mOperands.add(right);
		}
	}

	/**
	 * Adds the ids of the fields the expression reads: those of the form it reads to qualFieldIds,
	 * those of the form on screen to externalFieldIds.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void collectFieldReferences(Set qualFieldIds, Set externalFieldIds) {
		// Every node of the tree is visited; a field referenced several times is added only once
		// when the caller passes ordinary sets.
		if (mFieldId != null) {
			qualFieldIds.add(mFieldId);
		}
		if (mCurrentFieldId != null) {
			externalFieldIds.add(mCurrentFieldId);
		}
		if (mOperands != null) {
			for (Expression e : mOperands) {
				e.collectFieldReferences(qualFieldIds, externalFieldIds);
			}
		}
	}

	public String getOperator() {
		return mOperator;
	}

	public List<Expression> getOperands() {
		return mOperands;
	}

	public Integer getFieldId() {
		return mFieldId;
	}

	public Integer getCurrentFieldId() {
		return mCurrentFieldId;
	}

	public String getKeyword() {
		return mKeyword;
	}

	public Object getValue() {
		return mValue;
	}

	@Override
	public String toString() {
		// For example: field 7 prints '7', current field 7 prints $7$, a keyword prints its name
		// between dollars, and a null value prints $NULL$. Text is quoted with inner quotes
		// doubled, so ab"c prints "ab""c".
		if (mFieldId != null) {
			return "'" + mFieldId + "'";
		} else if (mCurrentFieldId != null) {
			return "$" + mCurrentFieldId + "$";
		} else if (mKeyword != null) {
			return "$" + mKeyword + "$";
		} else if (mOperator == null) {
			return mValue == null ? "$NULL$" : mValue instanceof Number ? mValue.toString()
					: "\"" + mValue.toString().replace("\"", "\"\"") + "\"";
		} else if (mOperands.size() == 1) {
			// A single operand prints as a prefix: NEGATE becomes "-", and other operators print
			// with a trailing space, so NOT over ('7' = 1) prints NOT ('7' = 1).
			return (mOperator.equals("NEGATE") ? "-" : mOperator + " ") + mOperands.get(0);
		}
		// Two or more operands print in parentheses, joined by the operator or, for SET, by
		// commas, as in ('7' = 1) or (1, 2, 3); an operator node with no operands prints ().
		StringBuilder text = new StringBuilder("(");
		for (int i = 0; i < mOperands.size(); i++) {
			text.append(i == 0 ? "" : mOperator.equals("SET") ? ", " : " " + mOperator + " ").append(mOperands.get(i));
		}
		return text.append(")").toString();
	}
}
