/*
 * Builds a runnable qualification for searching a remote form from one the client sends. The
 * string is first decoded as an encoded qualification structure. If decoding fails, it is parsed
 * as text against the remote form's fields and the screen form's fields, both taken from the form
 * cache. The screen values, converted by their types, then replace the $field$ references, and the
 * result is tagged with the remote server.
 */
package com.prilevel.arsys.backchannel;

import com.zaldetra.arsys.api.Entry;
import com.zaldetra.arsys.api.QualifierInfo;
import com.prilevel.arsys.goat.ARQualifier;
import com.prilevel.arsys.goat.Form;
import com.prilevel.arsys.goat.GoatException;
import com.prilevel.arsys.goat.Qualifier;
import com.prilevel.arsys.goat.field.type.GoatTypeFactory;
import com.prilevel.arsys.stubs.ServerLogin;
import com.prilevel.arsys.stubs.SessionData;

/**
 * Compiles a qualification on another form (rServer, rSchema) that reads fields of the form on
 * screen (server, schema): it is decoded (or, as text, parsed against both forms) and the values
 * given for the screen's fields are put in place of their references.
 */
public class CompileExternalQualificationAgent {

	public static Qualifier compileExternalQualification(String server, String schema, String vui, String rServer,
			String rSchema, String qualification, int[] fieldIds, String[] fieldValues, int[] fieldTypes)
			throws GoatException {
		ServerLogin login = SessionData.get().getServerLogin(server);
		QualifierInfo qual;
		try {
			// Any GoatException from decoding is taken to mean plain text, so control falls
			// through to parsing.
			qual = Qualifier.ARDecodeARQualifierStruct(login, qualification);
		} catch (GoatException notEncoded) {
			qual = new ARQualifier(login, qualification, Form.get(rServer, rSchema).getCachedFieldMap(),
					Form.get(server, schema).getCachedFieldMap(), 1).getQualInfo();
		}
		Entry values = new Entry();
		// fieldIds, fieldValues and fieldTypes are parallel by index, so the other two arrays must
		// be at least as long as fieldIds.
		for (int i = 0; i < fieldIds.length; i++) {
			values.put(fieldIds[i], GoatTypeFactory.create(fieldValues[i], fieldTypes[i], fieldIds[i]).toValue());
		}
		return new Qualifier(new ARQualifier(qual, values).getQualInfo(), rServer);
	}
}
