/*
 * Loads and holds, for each thread, the skin properties of the form that a control field is on.
 * The caller gets the thread's instance from aspectOf and must call initFor before skinsOf and
 * formOf return anything but null. Loading reads the Skin Property form's field map to turn field
 * names into ids. It then queries every entry whose Form Name matches and keys each value by field
 * id, type, selector and property id. A second initFor on the same thread replaces both the form
 * and its skins.
 */
package com.prilevel.arsys.goat.aspects.skins;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.Entry;
import com.zaldetra.arsys.api.Field;
import com.zaldetra.arsys.api.Value;
import com.prilevel.arsys.goat.Form;
import com.prilevel.arsys.goat.GoatException;
import com.prilevel.arsys.goat.field.ControlField;
import com.prilevel.arsys.log.Log;
import com.prilevel.arsys.stubs.ServerLogin;

import java.util.HashMap;
import java.util.Map;

/**
 * Applies skins to control fields: the skin properties of a form are entries of the server's form
 * "Skin Property" (fields 'Form Name', 'Field ID', 'Type', 'Skin Selector', 'Property ID' and
 * 'Value'). The calls that the woven code makes are plain static methods here; each thread has its
 * own aspect instance.
 */
public class ControlFieldAspect {

	public static final String SKIN_FORM = "Skin Property";

	/**
	 * The instance is created on the first aspectOf call in each thread, so state set by initFor
	 * on one thread is never seen by another.
	 */
	private static final ThreadLocal<ControlFieldAspect> INSTANCE = ThreadLocal.withInitial(ControlFieldAspect::new);
	private static final Log MLog = Log.get(10);

	/**
	 * The skin properties of one form.
	 */
	public static class Skins {

		private final Map<String, Value> mProperties = new HashMap<String, Value>();

		Skins(Form form) throws GoatException {
			ServerLogin admin = ServerLogin.getAdmin(form.getServer());
			Map<String, Integer> ids = new HashMap<String, Integer>();
			for (Field f : Form.get(form.getServer(), SKIN_FORM).getCachedFieldMap().values()) {
				ids.put(f.getName(), f.getFieldID());
			}
			try {
				for (Entry e : admin.getListEntryObjects(SKIN_FORM, admin.parseQualification(SKIN_FORM,
						"'Form Name' = \"" + form.getName().replace("\"", "\"\"") + "\""), 0, 0, null, null, false, null)) {
					mProperties.put(key(e.get(ids.get("Field ID")), e.get(ids.get("Type")), e.get(ids.get("Skin Selector")),
							e.get(ids.get("Property ID"))), e.get(ids.get("Value")));
				}
			} catch (ARException | RuntimeException e) {
				// Both server errors and runtime failures while reading entries surface as one
				// GoatException that names the form.
				throw new GoatException("Cannot read the skins of form " + form.getName(), e);
			}
		}

		private static String key(Object fieldId, Object type, Object selector, Object property) {
			// The key joins four parts with slashes, and a null selector becomes empty, so field
			// 7, type Button, no selector and property 3 give "7/Button//3". A lookup hits only
			// when the toString of each stored entry value equals the string or int passed to
			// getProperty.
			return fieldId + "/" + type + "/" + (selector == null ? "" : selector) + "/" + property;
		}

		/**
		 * The value of a skin property of a field, or null.
		 */
		public Value getProperty(String fieldId, String type, String skinSelector, int propertyId) {
			return mProperties.get(key(fieldId, type, skinSelector, propertyId));
		}
	}

	private Form form;
	private Skins skins;

	private void init(ControlField cf) throws GoatException {
		form = cf.getMLForm();
		skins = new Skins(form);
	}

	public static ControlFieldAspect aspectOf() {
		return INSTANCE.get();
	}

	public static void initFor(
			ControlFieldAspect aspect, ControlField cf) throws GoatException {
		aspect.init(cf);
	}

	public static Skins skinsOf(
			ControlFieldAspect aspect) {
		return aspect.skins;
	}

	public static Log getLog() {
		return MLog;
	}

	public static Form formOf(
			ControlFieldAspect aspect) {
		return aspect.form;
	}
}
