/* Stand-in for the server client API (not available here), backed by the in-memory server in memserver. */
package com.zaldetra.arsys.api;

public class GroupInfo {

    private final int id;
    private final String name;
    private final int category;
    private final int groupType;

    public GroupInfo(int id, String name, int category, int groupType) {
        this.id = id;
        this.name = name;
        this.category = category;
        this.groupType = groupType;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCategory() {
        return category;
    }

    public int getGroupType() {
        return groupType;
    }
}
