/*
 * Describes one input check as four texts (name, validator, message and pattern); this bean holds
 * them as given without checking them.
 */
package com.prilevel.arsys.rest.domain;

/**
 * A check the client makes on a field's input, with the message it shows when it fails.
 */
public class Validator {

	/**
	 * All four values are null until their setters are called.
	 */
	private String name;
	private String validator;
	private String message;
	private String pattern;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValidator() {
		return validator;
	}

	public void setValidator(String validator) {
		this.validator = validator;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}
}
