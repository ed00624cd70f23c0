/* Stand-in for the server client API (not available here): qualification text of the in-memory server. */
package com.zaldetra.arsys.api.memserver;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ArithmeticOperationInfo;
import com.zaldetra.arsys.api.ArithmeticOrRelationalOperand;
import com.zaldetra.arsys.api.DataType;
import com.zaldetra.arsys.api.Field;
import com.zaldetra.arsys.api.Keyword;
import com.zaldetra.arsys.api.OperandType;
import com.zaldetra.arsys.api.QualifierInfo;
import com.zaldetra.arsys.api.RelationalOperationInfo;
import com.zaldetra.arsys.api.Value;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses qualification text into a tree and formats a tree as text. Syntax: 'Field Name' or 'id' fields,
 * $Field$ fields of the form on screen, "text" (with "" for a quote), numbers, $NULL$, keywords such as $USER$,
 * = != <> < <= > >= LIKE, + - * / % and unary minus, AND OR NOT (any case, or && || !) and parentheses.
 */
public final class QualText {

    private static final Pattern TOKEN = Pattern.compile("\\s*(?:('(?:[^']|'')*')|(\"(?:[^\"]|\"\")*\")"
            + "|(\\$[^$]*\\$)|(\\d+(?:\\.\\d+)?)|(!=|<>|<=|>=|&&|\\|\\||[=<>()+\\-*/%!])|([A-Za-z]+))");
    private static final List<String> REL_OPS = Arrays.asList("=", ">", ">=", "<", "<=", "!=", "LIKE");
    private static final List<String> ARITH_OPS = Arrays.asList("+", "-", "*", "/", "%");

    private final List<String> tokens = new ArrayList<>();
    private final List<Field> fields;
    private final List<Field> screenFields;
    private int pos;

    private QualText(String text, List<Field> fields, List<Field> screenFields) throws ARException {
        this.fields = fields == null ? List.of() : fields;
        this.screenFields = screenFields == null ? this.fields : screenFields;
        Matcher m = TOKEN.matcher(text);
        int end = 0;
        while (end < text.length() && m.find(end) && m.start() == end) {
            String t = m.group().trim();
            tokens.add(m.group(5) != null || m.group(6) != null ? t.toUpperCase().replace("<>", "!=") : t);
            end = m.end();
        }
        if (!text.substring(end).isBlank()) {
            throw error(text, "unexpected text at " + end);
        }
    }

    /** Parses text against the form's fields; screenFields (may be null) are those $Name$ refers to. */
    public static QualifierInfo parse(String text, List<Field> fields, List<Field> screenFields)
            throws ARException {
        QualText p = new QualText(text == null ? "" : text, fields, screenFields);
        return p.tokens.isEmpty() ? new QualifierInfo() : p.whole(p::or, text);
    }

    /** Parses an expression (an operand: a field, a value, a keyword or arithmetic), as parse does conditions. */
    public static ArithmeticOrRelationalOperand parseOperand(String text, List<Field> fields, List<Field> screenFields)
            throws ARException {
        QualText p = new QualText(text == null ? "" : text, fields, screenFields);
        return p.whole(p::sum, text);
    }

    /** What the rule reads, when it reads every token. */
    private <T> T whole(Supplier<T> rule, String text) throws ARException {
        try {
            T result = rule.get();
            if (pos == tokens.size()) {
                return result;
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            throw error(text, e.getMessage());
        }
        throw error(text, "unexpected " + tokens.get(pos));
    }

    private static ARException error(String text, String detail) {
        return new ARException(MemServer.ERR_QUALIFICATION, "Error in qualification: " + detail, text);
    }

    private QualifierInfo or() {
        QualifierInfo q = and();
        while (accept("OR") || accept("||")) {
            q = new QualifierInfo(QualifierInfo.AR_COND_OP_OR, q, and());
        }
        return q;
    }

    private QualifierInfo and() {
        QualifierInfo q = not();
        while (accept("AND") || accept("&&")) {
            q = new QualifierInfo(QualifierInfo.AR_COND_OP_AND, q, not());
        }
        return q;
    }

    private QualifierInfo not() {
        if (accept("NOT") || accept("!")) {
            return new QualifierInfo(QualifierInfo.AR_COND_OP_NOT, not(), null);
        }
        if (peek("(")) {
            // a parenthesised condition, unless the parentheses turn out to hold an arithmetic operand
            int start = pos;
            try {
                pos++;
                QualifierInfo q = or();
                if (accept(")") && !(pos < tokens.size()
                        && (REL_OPS.contains(tokens.get(pos)) || ARITH_OPS.contains(tokens.get(pos))))) {
                    return q;
                }
            } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                // read it as an operand below
            }
            pos = start;
        }
        ArithmeticOrRelationalOperand left = sum();
        int op = REL_OPS.indexOf(tokens.get(pos)) + 1;
        if (op == 0) {
            throw new IllegalArgumentException("comparison expected at " + tokens.get(pos));
        }
        pos++;
        return new QualifierInfo(new RelationalOperationInfo(op, left, sum()));
    }

    private ArithmeticOrRelationalOperand sum() {
        ArithmeticOrRelationalOperand a = product();
        while (peek("+") || peek("-")) {
            int op = ARITH_OPS.indexOf(tokens.get(pos++)) + 1;
            a = new ArithmeticOrRelationalOperand(new ArithmeticOperationInfo(op, a, product()));
        }
        return a;
    }

    private ArithmeticOrRelationalOperand product() {
        ArithmeticOrRelationalOperand a = unary();
        while (peek("*") || peek("/") || peek("%")) {
            int op = ARITH_OPS.indexOf(tokens.get(pos++)) + 1;
            a = new ArithmeticOrRelationalOperand(new ArithmeticOperationInfo(op, a, unary()));
        }
        return a;
    }

    private ArithmeticOrRelationalOperand unary() {
        if (accept("-")) {
            return new ArithmeticOrRelationalOperand(new ArithmeticOperationInfo(6, null, unary()));
        }
        if (accept("(")) {
            ArithmeticOrRelationalOperand a = sum();
            if (!accept(")")) {
                throw new IllegalArgumentException(") expected");
            }
            return a;
        }
        String t = tokens.get(pos++);
        String inner = t.length() > 1 ? t.substring(1, t.length() - 1) : t;
        switch (t.charAt(0)) {
        case '\'':
            return new ArithmeticOrRelationalOperand(field(fields, inner.replace("''", "'")).getFieldID());
        case '"':
            return new ArithmeticOrRelationalOperand(new Value(inner.replace("\"\"", "\"")));
        case '$':
            if (inner.equalsIgnoreCase("NULL")) {
                return new ArithmeticOrRelationalOperand(new Value());
            }
            for (Keyword k : Keyword.values()) {
                if (k.getName().equalsIgnoreCase(inner)) {
                    return new ArithmeticOrRelationalOperand(new Value(k, DataType.KEYWORD));
                }
            }
            return new ArithmeticOrRelationalOperand(OperandType.CURRENT_FIELD,
                    field(screenFields, inner).getFieldID());
        default:
            if (Character.isDigit(t.charAt(0))) {
                double d = Double.parseDouble(t);
                return new ArithmeticOrRelationalOperand(t.contains(".") || d > Integer.MAX_VALUE
                        ? new Value(d) : new Value(Integer.parseInt(t)));
            }
            throw new IllegalArgumentException("operand expected at " + t);
        }
    }

    /** A field by name, else by id. */
    private static Field field(List<Field> fields, String ref) {
        for (Field f : fields) {
            if (f.getName().equals(ref)) {
                return f;
            }
        }
        for (Field f : fields) {
            if (Integer.toString(f.getFieldID()).equals(ref.trim())) {
                return f;
            }
        }
        throw new IllegalArgumentException("unknown field " + ref);
    }

    private boolean peek(String t) {
        return pos < tokens.size() && tokens.get(pos).equals(t);
    }

    private boolean accept(String t) {
        if (peek(t)) {
            pos++;
            return true;
        }
        return false;
    }

    /** Text of the tree: fields by name (their id when unknown), compound parts in parentheses. */
    public static String format(QualifierInfo q, List<Field> fields) {
        switch (q == null ? 0 : q.getOperation()) {
        case 1:
        case 2:
            return part(q.getLeftOperand(), fields) + (q.getOperation() == 1 ? " AND " : " OR ")
                    + part(q.getRightOperand(), fields);
        case 3:
            return "NOT " + part(q.getNotOperand(), fields);
        case 4:
            RelationalOperationInfo rel = q.getRelationalOperationInfo();
            return format(rel.getLeftOperand(), fields) + " " + REL_OPS.get(rel.getOperation() - 1) + " "
                    + format(rel.getRightOperand(), fields);
        default:
            return "";
        }
    }

    private static String part(QualifierInfo q, List<Field> fields) {
        String s = format(q, fields);
        return q.getOperation() == 4 ? s : "(" + s + ")";
    }

    private static String format(ArithmeticOrRelationalOperand op, List<Field> fields) {
        switch (op.getType()) {
        case FIELDID:
        case CURRENT_FIELD:
            String name = op.getValue().toString();
            for (Field f : fields) {
                if (f.getFieldID() == (Integer) op.getValue()) {
                    name = f.getName();
                }
            }
            return op.getType() == OperandType.FIELDID ? "'" + name.replace("'", "''") + "'" : "$" + name + "$";
        case ARITHMETIC_OP:
            ArithmeticOperationInfo a = (ArithmeticOperationInfo) op.getValue();
            return a.getOperation() == 6 ? "-" + format(a.getRightOperand(), fields)
                    : "(" + format(a.getLeftOperand(), fields) + " " + ARITH_OPS.get(a.getOperation() - 1) + " "
                            + format(a.getRightOperand(), fields) + ")";
        case VALUE_SET:
            StringBuilder sb = new StringBuilder();
            for (Value v : (Value[]) op.getValue()) {
                sb.append(sb.length() == 0 ? "(" : ", ").append(format(v));
            }
            return sb.append(")").toString();
        default:
            return format((Value) op.getValue());
        }
    }

    private static String format(Value v) {
        switch (v.getDataType()) {
        case NULL:
            return "$NULL$";
        case KEYWORD:
        case INTEGER:
        case REAL:
        case DECIMAL:
        case ENUM:
        case TIME:
            return v.toString();
        default:
            return "\"" + v.toString().replace("\"", "\"\"") + "\"";
        }
    }
}
