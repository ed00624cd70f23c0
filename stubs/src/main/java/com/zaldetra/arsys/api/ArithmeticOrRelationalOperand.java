/* Stand-in for the server client API (not available here), backed by the in-memory server in memserver. */
package com.zaldetra.arsys.api;

/**
 * An operand: a field (FIELDID or CURRENT_FIELD, value an Integer id), a literal VALUE, an ARITHMETIC_OP
 * (ArithmeticOperationInfo) or a VALUE_SET (Value[]).
 */
public class ArithmeticOrRelationalOperand {

    private final OperandType type;
    private Object value;

    public ArithmeticOrRelationalOperand(int fieldId) {
        this(OperandType.FIELDID, fieldId);
    }

    public ArithmeticOrRelationalOperand(OperandType type, int fieldId) {
        this.type = type;
        this.value = fieldId;
    }

    public ArithmeticOrRelationalOperand(Value value) {
        this.type = OperandType.VALUE;
        this.value = value;
    }

    public ArithmeticOrRelationalOperand(ArithmeticOperationInfo arithmetic) {
        this.type = OperandType.ARITHMETIC_OP;
        this.value = arithmetic;
    }

    public ArithmeticOrRelationalOperand(Value[] valueSet) {
        this.type = OperandType.VALUE_SET;
        this.value = valueSet;
    }

    public OperandType getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Value value) {
        this.value = value;
    }
}
