/*
 * One choice of a selection field as a bean, with a printable summary.
 */
package com.prilevel.arsys.rest.domain;

/**
 * A choice of a selection field: its id, the name shown and its value.
 */
public class SelectionOptions {

	/**
	 * A long, so ids beyond the int range fit; 0 until set.
	 */
	private long id;
	private String name;
	private String value;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return "SelectionOptions [id=" + id + ", name=" + name + ", value=" + value + "]";
	}
}
