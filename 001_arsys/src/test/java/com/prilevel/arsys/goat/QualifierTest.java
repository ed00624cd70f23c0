/*
 * Checks that a parsed qualification becomes a client Expression with field names replaced by ids.
 * It also checks that the expression reports the ids it reads from the form and from the screen.
 * Finally it checks that an ARQualifier built with screen values substitutes only the values it is
 * given.
 */
package com.prilevel.arsys.goat;

import static org.junit.jupiter.api.Assertions.*;

import com.prilevel.arsys.goat.action.Expression;
import com.zaldetra.arsys.api.DataType;
import com.zaldetra.arsys.api.Entry;
import com.zaldetra.arsys.api.Field;
import com.zaldetra.arsys.api.QualifierInfo;
import com.zaldetra.arsys.api.Value;
import com.zaldetra.arsys.api.memserver.QualText;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

/** How qualifications reach the client: their expressions, the fields they read, and screen values put in place. */
class QualifierTest {

    /**
     * Two fields of form F: Submitter with id 2 and Status with id 7. The same list is passed as
     * both field lists that QualText.parse takes.
     */
    private static final List<Field> FIELDS = List.of(new Field("F", 2, "Submitter", DataType.CHAR, 2, null, null),
            new Field("F", 7, "Status", DataType.INTEGER, 2, null, null));

    @Test
    void screenValuesReplaceOnlyTheirFieldsAndReferencesSplitByForm() throws Exception {
        QualifierInfo parsed = QualText.parse("'Status' = $Status$ AND NOT ('Submitter' = $Submitter$ + \"x\")", FIELDS, FIELDS);
        Expression e = new Qualifier(parsed, "s").getExpression();
        // 'Status' and 'Submitter' become '7' and '2', and $Status$ and $Submitter$ become $7$ and
        // $2$. Every binary operation is wrapped in parentheses, including the addition.
        assertEquals("(('7' = $7$) AND NOT ('2' = ($2$ + \"x\")))", e.toString());
        Set<Integer> form = new TreeSet<>();
        Set<Integer> screen = new TreeSet<>();
        e.collectFieldReferences(form, screen);
        // Each field is read both as a form field ('7') and as a screen value ($7$), so both sets
        // hold 2 and 7. TreeSet makes the printed order stable.
        assertEquals("[2, 7] [2, 7]", form + " " + screen);

        Entry values = new Entry();
        values.put(7, new Value(1));
        // Only field 7 has a value, so $7$ becomes the literal 1 while $2$ stays a screen
        // reference.
        assertEquals("(('7' = 1) AND NOT ('2' = ($2$ + \"x\")))",
                new Qualifier(new ARQualifier(parsed, values).getQualInfo(), "s").getExpression().toString());
        // An empty QualifierInfo yields no expression at all, rather than an empty one.
        assertNull(new Qualifier(new QualifierInfo(), "s").getExpression());
    }
}
