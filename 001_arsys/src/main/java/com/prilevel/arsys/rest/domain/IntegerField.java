/*
 * Adds minimum, maximum, default value and spinner flag to a Field, all on primitive fields that
 * start at 0 or false. The default and its flag have package-private setters, so only classes in
 * this package can set them, while every getter is public.
 */
package com.prilevel.arsys.rest.domain;

public class IntegerField extends Field {
    private long mMin;
    private long mMax;
    /**
     * Starts at 0 like any long, so it alone can't show whether a default was set; mHaveDefault is
     * set on its own, and nothing here keeps the two in step.
     */
    private long mDefault;
    private boolean mSpinner;
    private boolean mHaveDefault;

    /**
     * @param fieldId
     * @param type
     * @param fieldName
     * @param label
     */
    public IntegerField(int fieldId, String type, String fieldName, String label) {
        super();
        setId(fieldId);
        setType(type);
        setName(fieldName);
        setLabel(label);
    }

    void setMDefault(long mDefault) {
        this.mDefault = mDefault;
    }

    public long getMDefault() {
        return mDefault;
    }

    void setMHaveDefault(boolean mHaveDefault) {
        this.mHaveDefault = mHaveDefault;
    }

    public boolean isMHaveDefault() {
        return mHaveDefault;
    }

    public void setMSpinner(boolean mSpinner) {
        this.mSpinner = mSpinner;
    }

    public boolean isMSpinner() {
        return mSpinner;
    }

    public void setMMax(long mMax) {
        this.mMax = mMax;
    }

    public long getMMax() {
        return mMax;
    }

    public void setMMin(long mMin) {
        this.mMin = mMin;
    }

    public long getMMin() {
        return mMin;
    }

    /*
     * (non-Javadoc)
     * @see com.prilevel.arsys.rest.domain.Field#toString()
     */
    @Override
    public String toString() {
        // The parent's text is placed directly before this class's bracket, with no separator
        // between them.
        return super.toString() + "IntegerField [mMin=" + mMin + ", mMax=" + mMax + ", mDefault=" + mDefault + ", mSpinner=" + mSpinner + ", mHaveDefault=" + mHaveDefault + "]";
    }

}
