/*
 * Wraps a query menu definition fetched from the server and exposes its label fields, value field
 * and a JavaScript object form.
 */
package com.prilevel.arsys.goat.menu;

import java.util.List;

/**
 * A menu filled by a query on a form: the label fields give its levels, the value field the value
 * of a choice.
 */
public class QueryMenu extends Menu {

	private final com.zaldetra.arsys.api.QueryMenu mAPIMenu;

	QueryMenu(String name, com.zaldetra.arsys.api.QueryMenu apiMenu) {
		super(name);
		mAPIMenu = apiMenu;
	}

	public Object getmAPIMenu() {
		return mAPIMenu;
	}

	public List<Integer> getmLFields() {
		return mAPIMenu.getLabelFields();
	}

	public int getValueField() {
		return mAPIMenu.getValueField();
	}

	/**
	 * The menu as a JavaScript object.
	 */
	public String getJSStr() {
		// The label field list is written with List.toString, for example [3, 7], which is also a
		// valid array literal; the booleans and numbers go in bare.
		return "{name:" + js(mName) + ",server:" + js(mAPIMenu.getServer()) + ",form:" + js(mAPIMenu.getForm())
				+ ",labelFields:" + mAPIMenu.getLabelFields() + ",valueField:" + mAPIMenu.getValueField()
				+ ",sortOnLabel:" + mAPIMenu.isSortOnLabel() + ",refresh:" + mAPIMenu.getRefreshCode() + "}";
	}

	private static String js(String text) {
		// Backslashes are doubled before quotes are escaped, so the backslash added before a quote
		// is not doubled again: a"b becomes "a\"b".
		return text == null ? "null" : "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
