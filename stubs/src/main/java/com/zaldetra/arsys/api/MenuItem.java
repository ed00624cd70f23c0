/* Stand-in for the server client API (not available here), backed by the in-memory server in memserver. */
package com.zaldetra.arsys.api;

import java.util.List;

/** A menu item: type 1 is a value item (label and content), type 2 a submenu. */
public class MenuItem {

    public static final int AR_MENU_TYPE_VALUE = 1;
    public static final int AR_MENU_TYPE_MENU = 2;

    private final int type;
    private final String label;
    private final Object content;
    private final List<MenuItem> subMenu;

    public MenuItem(String label, Object content) {
        this(AR_MENU_TYPE_VALUE, label, content, null);
    }

    public MenuItem(String label, List<MenuItem> subMenu) {
        this(AR_MENU_TYPE_MENU, label, null, subMenu);
    }

    private MenuItem(int type, String label, Object content, List<MenuItem> subMenu) {
        this.type = type;
        this.label = label;
        this.content = content;
        this.subMenu = subMenu;
    }

    public int getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public Object getContent() {
        return content;
    }

    public List<MenuItem> getSubMenu() {
        return subMenu;
    }
}
