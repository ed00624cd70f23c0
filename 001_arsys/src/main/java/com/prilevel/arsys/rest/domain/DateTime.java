/*
 * Describes a date or time field: the constructor fixes its formats, fonts and picker flags, and
 * only getters follow, so these values cannot change after construction.
 */
package com.prilevel.arsys.rest.domain;

/**
 * A date, date and time, or time of day field: its formats and which pickers it offers.
 */
public class DateTime extends Field {

	private String dateFormat;
	private String dateInputFormat;
	private boolean timePicker;
	private boolean timeOnly;
	private boolean secondsAllowed;

	public DateTime(String dateFormat, String dateInputFormat, String labelFont, String dataFont, boolean timePicker,
			boolean timeOnly, boolean secondsAllowed) {
		this.dateFormat = dateFormat;
		this.dateInputFormat = dateInputFormat;
		// The fonts go through Field's setters because Field keeps them private; the other five
		// values have no setters at all.
		setLabelFont(labelFont);
		setDataFont(dataFont);
		this.timePicker = timePicker;
		this.timeOnly = timeOnly;
		this.secondsAllowed = secondsAllowed;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public String getDateInputFormat() {
		return dateInputFormat;
	}

	public boolean isTimePicker() {
		return timePicker;
	}

	public boolean isTimeOnly() {
		return timeOnly;
	}

	public boolean isSecondsAllowed() {
		return secondsAllowed;
	}

	@Override
	public String toString() {
		// Appends this type's values after Field's own text.
		return super.toString() + "DateTime [dateFormat=" + dateFormat + ", dateInputFormat=" + dateInputFormat
				+ ", timePicker=" + timePicker + ", timeOnly=" + timeOnly + ", secondsAllowed=" + secondsAllowed + "]";
	}
}
