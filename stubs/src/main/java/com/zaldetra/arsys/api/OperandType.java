/* Stand-in for the server client API (not available here), backed by the in-memory server in memserver. */
package com.zaldetra.arsys.api;

/** Kinds of operand in a qualifier: CURRENT_FIELD names a field of the form on screen ($field$). */
public enum OperandType {
    FIELDID, VALUE, ARITHMETIC_OP, VALUE_SET, CURRENT_FIELD
}
