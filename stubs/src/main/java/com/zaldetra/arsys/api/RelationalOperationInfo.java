/* Stand-in for the server client API (not available here), backed by the in-memory server in memserver. */
package com.zaldetra.arsys.api;

/** A comparison: 1 =, 2 >, 3 >=, 4 <, 5 <=, 6 !=, 7 LIKE. */
public class RelationalOperationInfo {

    public static final int AR_REL_OP_EQUAL = 1;
    public static final int AR_REL_OP_GREATER = 2;

    private final int operation;
    private final ArithmeticOrRelationalOperand leftOperand;
    private final ArithmeticOrRelationalOperand rightOperand;

    public RelationalOperationInfo(int operation, ArithmeticOrRelationalOperand leftOperand,
            ArithmeticOrRelationalOperand rightOperand) {
        this.operation = operation;
        this.leftOperand = leftOperand;
        this.rightOperand = rightOperand;
    }

    public int getOperation() {
        return operation;
    }

    public ArithmeticOrRelationalOperand getLeftOperand() {
        return leftOperand;
    }

    public ArithmeticOrRelationalOperand getRightOperand() {
        return rightOperand;
    }
}
