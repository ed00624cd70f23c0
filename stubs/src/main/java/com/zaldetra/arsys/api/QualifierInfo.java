/* Stand-in for the server client API (not available here), backed by the in-memory server in memserver. */
package com.zaldetra.arsys.api;

/** A node of a qualification: 0 none (matches all), 1 AND, 2 OR, 3 NOT, 4 relational. */
public class QualifierInfo {

    public static final int AR_COND_OP_NONE = 0;
    public static final int AR_COND_OP_AND = 1;
    public static final int AR_COND_OP_OR = 2;
    public static final int AR_COND_OP_NOT = 3;
    public static final int AR_COND_OP_REL_OP = 4;

    private final int operation;
    private final QualifierInfo leftOperand;
    private final QualifierInfo rightOperand;
    private final RelationalOperationInfo relationalOperationInfo;

    public QualifierInfo() {
        this(AR_COND_OP_NONE, null, null, null);
    }

    public QualifierInfo(RelationalOperationInfo relationalOperationInfo) {
        this(AR_COND_OP_REL_OP, null, null, relationalOperationInfo);
    }

    /** For NOT the operand is the left one and right is null. */
    public QualifierInfo(int operation, QualifierInfo leftOperand, QualifierInfo rightOperand) {
        this(operation, leftOperand, rightOperand, null);
    }

    private QualifierInfo(int operation, QualifierInfo left, QualifierInfo right, RelationalOperationInfo rel) {
        this.operation = operation;
        this.leftOperand = left;
        this.rightOperand = right;
        this.relationalOperationInfo = rel;
    }

    public int getOperation() {
        return operation;
    }

    public QualifierInfo getLeftOperand() {
        return leftOperand;
    }

    public QualifierInfo getRightOperand() {
        return rightOperand;
    }

    public QualifierInfo getNotOperand() {
        return leftOperand;
    }

    public RelationalOperationInfo getRelationalOperationInfo() {
        return relationalOperationInfo;
    }
}
