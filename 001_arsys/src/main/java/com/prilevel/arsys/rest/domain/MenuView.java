/*
 * Names a view and lists its fields; toString prints the name and every field's own summary.
 */
package com.prilevel.arsys.rest.domain;

import java.util.List;

/**
 * The view a menu shows its choices in, with the view's fields.
 */
public class MenuView {

	private String name;
	/**
	 * Held by reference; null until set, and then printed as null.
	 */
	private List<Field> formFields;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Field> getFormFields() {
		return formFields;
	}

	public void setFormFields(List<Field> formFields) {
		this.formFields = formFields;
	}

	@Override
	public String toString() {
		return "MenuView [name=" + name + ", formFields=" + formFields + "]";
	}
}
