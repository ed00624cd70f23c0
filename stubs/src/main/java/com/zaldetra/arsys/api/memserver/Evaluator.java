/* Stand-in for the server client API (not available here): qualifier evaluation of the in-memory server. */
package com.zaldetra.arsys.api.memserver;

import com.zaldetra.arsys.api.ArithmeticOperationInfo;
import com.zaldetra.arsys.api.ArithmeticOrRelationalOperand;
import com.zaldetra.arsys.api.DataType;
import com.zaldetra.arsys.api.DateInfo;
import com.zaldetra.arsys.api.Entry;
import com.zaldetra.arsys.api.Field;
import com.zaldetra.arsys.api.Keyword;
import com.zaldetra.arsys.api.OperandType;
import com.zaldetra.arsys.api.QualifierInfo;
import com.zaldetra.arsys.api.RelationalOperationInfo;
import com.zaldetra.arsys.api.Time;
import com.zaldetra.arsys.api.Timestamp;
import com.zaldetra.arsys.api.Value;

import java.math.BigDecimal;
import java.math.MathContext;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.regex.Pattern;

/**
 * Evaluates qualifiers against the entries of one form for one acting user. Keyword values may be given
 * (keyword id to value), and the entry of the form on screen for $Field$ operands.
 */
public final class Evaluator {

    private final MemForm form;
    private final String user;
    private final String server;
    private final Entry keywords;
    private final Entry screen;

    public Evaluator(MemForm form, String user, String server, Entry keywords, Entry screen) {
        this.form = form;
        this.user = user;
        this.server = server;
        this.keywords = keywords;
        this.screen = screen;
    }

    /** Throws IllegalArgumentException for a malformed tree. */
    public boolean matches(QualifierInfo q, Entry e) {
        if (q == null) {
            return true;
        }
        switch (q.getOperation()) {
        case 0:
            return true;
        case 1:
            return matches(q.getLeftOperand(), e) && matches(q.getRightOperand(), e);
        case 2:
            return matches(q.getLeftOperand(), e) || matches(q.getRightOperand(), e);
        case 3:
            return !matches(q.getNotOperand(), e);
        case 4:
            return compare(q.getRelationalOperationInfo(), e);
        default:
            throw new IllegalArgumentException("qualifier operation " + q.getOperation());
        }
    }

    private boolean compare(RelationalOperationInfo rel, Entry e) {
        ArithmeticOrRelationalOperand l = rel.getLeftOperand();
        ArithmeticOrRelationalOperand r = rel.getRightOperand();
        Value a = coerce(value(l, e), field(r));
        if (r.getType() == OperandType.VALUE_SET) {
            boolean any = false;
            for (Value v : (Value[]) r.getValue()) {
                any |= test(1, a, coerce(resolve(v), field(l)));
            }
            return rel.getOperation() == 6 ? !any : any;
        }
        return test(rel.getOperation(), a, coerce(value(r, e), field(l)));
    }

    private static boolean test(int op, Value a, Value b) {
        boolean nullA = a.getValue() == null;
        boolean nullB = b.getValue() == null;
        if (nullA || nullB) {
            return op == 1 ? nullA && nullB : op == 6 && nullA != nullB;
        }
        if (op == 7) {
            String regex = "";
            for (char c : b.toString().toCharArray()) {
                regex += c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c));
            }
            return Pattern.compile(regex, Pattern.DOTALL).matcher(a.toString()).matches();
        }
        int c = Values.compare(a, b);
        switch (op) {
        case 1:
            return c == 0;
        case 2:
            return c > 0;
        case 3:
            return c >= 0;
        case 4:
            return c < 0;
        case 5:
            return c <= 0;
        case 6:
            return c != 0;
        default:
            throw new IllegalArgumentException("relational operation " + op);
        }
    }

    /** A text value compared with a field of another type is read as a value of that type (labels for ENUM). */
    private static Value coerce(Value v, Field other) {
        try {
            return other == null ? v : Values.forField(v, other);
        } catch (RuntimeException e) {
            return v;
        }
    }

    private Field field(ArithmeticOrRelationalOperand op) {
        return op != null && op.getType() == OperandType.FIELDID ? form.field((Integer) op.getValue()) : null;
    }

    /** The value of an operand for the entry: NULL for unset fields, keywords resolved, arithmetic computed. */
    public Value value(ArithmeticOrRelationalOperand op, Entry e) {
        switch (op.getType()) {
        case FIELDID:
            return orNull(e.get((Integer) op.getValue()));
        case CURRENT_FIELD:
            return orNull(screen == null ? null : screen.get((Integer) op.getValue()));
        case ARITHMETIC_OP:
            ArithmeticOperationInfo a = (ArithmeticOperationInfo) op.getValue();
            Value left = a.getOperation() == 6 ? new Value(0) : value(a.getLeftOperand(), e);
            return arithmetic(a.getOperation(), left, value(a.getRightOperand(), e));
        case VALUE:
            return resolve((Value) op.getValue());
        default:
            throw new IllegalArgumentException("operand " + op.getType());
        }
    }

    private static Value orNull(Value v) {
        return v == null ? new Value() : v;
    }

    private Value resolve(Value v) {
        if (v.getDataType() != DataType.KEYWORD) {
            return v;
        }
        Keyword k = (Keyword) v.getValue();
        if (keywords != null && keywords.get(k.getId()) != null) {
            return keywords.get(k.getId());
        }
        long now = Instant.now().getEpochSecond();
        switch (k) {
        case AR_KEYWORD_USER:
            return new Value(user);
        case AR_KEYWORD_TIMESTAMP:
            return new Value(new Timestamp(now));
        case AR_KEYWORD_DATE:
            return new Value(new DateInfo((int) (now / 86_400)), DataType.DATE);
        case AR_KEYWORD_TIME:
            return new Value(new Time(Instant.ofEpochSecond(now).atOffset(ZoneOffset.UTC).toLocalTime()
                    .toSecondOfDay()), DataType.TIME_OF_DAY);
        case AR_KEYWORD_SERVER:
            return new Value(server);
        default:
            return new Value(form.getName());
        }
    }

    private static Value arithmetic(int op, Value a, Value b) {
        BigDecimal x = a.toNumber();
        BigDecimal y = b.toNumber();
        if (x == null || y == null) {
            return new Value();
        }
        BigDecimal r;
        switch (op) {
        case 1:
            r = x.add(y);
            break;
        case 2:
        case 6:
            r = x.subtract(y);
            break;
        case 3:
            r = x.multiply(y);
            break;
        case 4:
            r = x.divide(y, MathContext.DECIMAL64);
            break;
        case 5:
            r = x.remainder(y);
            break;
        default:
            throw new IllegalArgumentException("arithmetic operation " + op);
        }
        boolean integral = isIntegral(a) && isIntegral(b);
        if (a.getDataType() == DataType.TIME && isIntegral(b) && op <= 2) {
            return new Value(new Timestamp(r.longValue()));
        }
        return integral && op != 4 ? new Value(r.intValue()) : new Value(r.doubleValue());
    }

    private static boolean isIntegral(Value v) {
        return v.getDataType() == DataType.INTEGER || v.getDataType() == DataType.ENUM;
    }
}
