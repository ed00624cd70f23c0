/*
 * Cache entry holding form names in a HashSet, so each name is stored once.
 */
package com.prilevel.arsys.share;

import java.util.HashSet;
import java.util.Set;

public class MenuFormRelItem implements Cache.Item {
    private Set<String> mFormSet = new HashSet<String>();
    private static final long serialVersionUID = 1L;

    public Set<String> getmFormSet() {
        return mFormSet;
    }

    /**
     * Keeps the given set by reference, not a copy.
     */
    public void setmFormSet(Set<String> mFormSet) {
        this.mFormSet = mFormSet;
    }

    /**
     * Returns false when the form is already present.
     */
    public boolean addForm(String form) {
        return mFormSet.add(form);
    }

    public void remove(String form) {
        mFormSet.remove(form);
    }

    public int getSize() {
        return 0;
    }

    public String getServer() {
        return null;
    }
}
