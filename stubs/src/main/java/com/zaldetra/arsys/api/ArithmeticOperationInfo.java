/* Stand-in for the server client API (not available here), backed by the in-memory server in memserver. */
package com.zaldetra.arsys.api;

/** Arithmetic: 1 +, 2 -, 3 *, 4 /, 5 modulo, 6 negate (unary: the left operand is unused). */
public class ArithmeticOperationInfo {

    private final int operation;
    private final ArithmeticOrRelationalOperand leftOperand;
    private final ArithmeticOrRelationalOperand rightOperand;

    public ArithmeticOperationInfo(int operation, ArithmeticOrRelationalOperand leftOperand,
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
