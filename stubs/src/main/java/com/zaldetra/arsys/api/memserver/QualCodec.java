/* Stand-in for the server client API (not available here): the encoded qualifier form of the in-memory server. */
package com.zaldetra.arsys.api.memserver;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ArithmeticOperationInfo;
import com.zaldetra.arsys.api.ArithmeticOrRelationalOperand;
import com.zaldetra.arsys.api.DataType;
import com.zaldetra.arsys.api.OperandType;
import com.zaldetra.arsys.api.QualifierInfo;
import com.zaldetra.arsys.api.RelationalOperationInfo;
import com.zaldetra.arsys.api.Value;

/**
 * Encodes a qualifier tree as a string and back. A node is "op\" followed by: nothing (0), two nodes (1 AND,
 * 2 OR), one node (3 NOT), or "relOp\" and two operands (4). Operands: "F\id\" field, "C\id\" current-screen field,
 * "V\type\length\text" value, "A\op\" and two operands (arithmetic; "N\" for the unused left side of 6),
 * "S\count\" and that many values.
 */
public final class QualCodec {

    private final String s;
    private int pos;

    private QualCodec(String s) {
        this.s = s;
    }

    public static String encode(QualifierInfo q) {
        StringBuilder sb = new StringBuilder();
        encode(q == null ? new QualifierInfo() : q, sb);
        return sb.toString();
    }

    /** Throws ARException (313) for anything that is not an encoded qualifier, plain qualification text included. */
    public static QualifierInfo decode(String encoded) throws ARException {
        QualCodec d = new QualCodec(encoded == null ? "" : encoded);
        try {
            QualifierInfo q = d.qualifier();
            if (d.pos == d.s.length()) {
                return q;
            }
        } catch (RuntimeException e) {
            // reported below
        }
        throw new ARException(MemServer.ERR_QUALIFICATION, "Not an encoded qualification", encoded);
    }

    private static void encode(QualifierInfo q, StringBuilder sb) {
        sb.append(q.getOperation()).append('\\');
        switch (q.getOperation()) {
        case 1:
        case 2:
            encode(q.getLeftOperand(), sb);
            encode(q.getRightOperand(), sb);
            break;
        case 3:
            encode(q.getNotOperand(), sb);
            break;
        case 4:
            RelationalOperationInfo rel = q.getRelationalOperationInfo();
            sb.append(rel.getOperation()).append('\\');
            encode(rel.getLeftOperand(), sb);
            encode(rel.getRightOperand(), sb);
            break;
        default:
            break;
        }
    }

    private static void encode(ArithmeticOrRelationalOperand op, StringBuilder sb) {
        if (op == null) {
            sb.append("N\\");
            return;
        }
        switch (op.getType()) {
        case FIELDID:
        case CURRENT_FIELD:
            sb.append(op.getType() == OperandType.FIELDID ? 'F' : 'C').append('\\').append(op.getValue()).append('\\');
            break;
        case ARITHMETIC_OP:
            ArithmeticOperationInfo a = (ArithmeticOperationInfo) op.getValue();
            sb.append("A\\").append(a.getOperation()).append('\\');
            encode(a.getLeftOperand(), sb);
            encode(a.getRightOperand(), sb);
            break;
        case VALUE_SET:
            Value[] set = (Value[]) op.getValue();
            sb.append("S\\").append(set.length).append('\\');
            for (Value v : set) {
                encode(v, sb);
            }
            break;
        default:
            encode((Value) op.getValue(), sb);
        }
    }

    private static void encode(Value v, StringBuilder sb) {
        String text = Values.toText(v);
        sb.append("V\\").append(v.getDataType().toInt()).append('\\').append(text.length()).append('\\').append(text);
    }

    private QualifierInfo qualifier() {
        int op = number();
        switch (op) {
        case 0:
            return new QualifierInfo();
        case 1:
        case 2:
            return new QualifierInfo(op, qualifier(), qualifier());
        case 3:
            return new QualifierInfo(QualifierInfo.AR_COND_OP_NOT, qualifier(), null);
        case 4:
            int relOp = number();
            return new QualifierInfo(new RelationalOperationInfo(relOp, operand(), operand()));
        default:
            throw new IllegalArgumentException("operation " + op);
        }
    }

    private ArithmeticOrRelationalOperand operand() {
        char kind = s.charAt(pos);
        pos++;
        expect('\\');
        switch (kind) {
        case 'N':
            return null;
        case 'F':
            return new ArithmeticOrRelationalOperand(number());
        case 'C':
            return new ArithmeticOrRelationalOperand(OperandType.CURRENT_FIELD, number());
        case 'A':
            int op = number();
            return new ArithmeticOrRelationalOperand(new ArithmeticOperationInfo(op, operand(), operand()));
        case 'S':
            Value[] set = new Value[number()];
            for (int i = 0; i < set.length; i++) {
                expect('V');
                expect('\\');
                set[i] = value();
            }
            return new ArithmeticOrRelationalOperand(set);
        case 'V':
            return new ArithmeticOrRelationalOperand(value());
        default:
            throw new IllegalArgumentException("operand " + kind);
        }
    }

    private Value value() {
        DataType type = DataType.fromInt(number());
        int length = number();
        String text = s.substring(pos, pos + length);
        pos += length;
        return type == DataType.CHAR ? new Value(text) : Values.fromText(text, type, null);
    }

    /** Digits up to the next backslash, which is consumed. */
    private int number() {
        int end = s.indexOf('\\', pos);
        int n = Integer.parseInt(s.substring(pos, end));
        pos = end + 1;
        return n;
    }

    private void expect(char c) {
        if (s.charAt(pos++) != c) {
            throw new IllegalArgumentException("expected " + c);
        }
    }
}
