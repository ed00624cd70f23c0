/*
 * Collects request parameters into a map of single values, later requests overwriting earlier
 * ones.
 */
package com.prilevel.arsys.reporting.common;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * The parameters of a request to a reporting servlet.
 */
public class RepServletParms {

	private final Map<String, String> mParams = new HashMap<String, String>();

	/**
	 * Adds the request's parameters (the first value of each), replacing those of the same name.
	 */
	public void addParams(HttpServletRequest request) {
		for (Map.Entry<String, String[]> param : request.getParameterMap().entrySet()) {
			// Only the first value is kept, so ?a=1&a=2 stores 1; an empty value array stores
			// null, which reads back like an absent name.
			mParams.put(param.getKey(), param.getValue().length == 0 ? null : param.getValue()[0]);
		}
	}

	/**
	 * The parameter's value, or null.
	 */
	public String getParameter(String name) {
		return mParams.get(name);
	}
}
