/*
 * Gathers the metadata the client gets for one view of a form: the server, form and view named at
 * construction stay fixed, while the fields, the active-link event map, the request id field,
 * guides, roles and cache id are set afterwards and stay null or 0 until then.
 */
package com.prilevel.arsys.rest.domain;

import java.util.List;
import java.util.Map;

/**
 * The metadata of a form view for the client: its fields, the active links by event, the request
 * id field, the guides (name to active links), the user's roles and the id the client caches it by.
 */
public class Form {

	private String server;
	private String form;
	private String view;
	private List<Field> formFields;
	private ALEventMapping alEventMapping;
	private int requestIdField;
	/**
	 * Has the same shape that GuideService.getGuidesFromCache returns: each guide's name mapped to
	 * its active links in running order.
	 */
	private Map<String, List<String>> guides;
	private List<String> roles;
	private String cacheId;

	/**
	 * These three have no setters, so they identify the form for the object's whole life.
	 */
	public Form(String server, String form, String view) {
		this.server = server;
		this.form = form;
		this.view = view;
	}

	public String getServer() {
		return server;
	}

	public String getForm() {
		return form;
	}

	public String getView() {
		return view;
	}

	public List<Field> getFormFields() {
		return formFields;
	}

	/**
	 * Keeps the list as given, not a copy.
	 */
	public void setFormFields(List<Field> formFields) {
		this.formFields = formFields;
	}

	public ALEventMapping getAlEventMapping() {
		return alEventMapping;
	}

	public void setAlEventMapping(ALEventMapping alEventMapping) {
		this.alEventMapping = alEventMapping;
	}

	public int getRequestIdField() {
		return requestIdField;
	}

	public void setRequestIdField(int requestIdField) {
		this.requestIdField = requestIdField;
	}

	public Map<String, List<String>> getGuides() {
		return guides;
	}

	public void setGuides(Map<String, List<String>> guides) {
		this.guides = guides;
	}

	public List<String> getRoles() {
		return roles;
	}

	public void setRoles(List<String> roles) {
		this.roles = roles;
	}

	public String getCacheId() {
		return cacheId;
	}

	public void setCacheId(String cacheId) {
		this.cacheId = cacheId;
	}
}
