package com.privodex.av.edit.ui.menu;

import com.privodex.geometry.Size;

/**
 * One menu entry: its title, icon, and either a command key (KEY: handled by the menu's owner)
 * or a commander class (COMMANDER: opened as a commander). The tag name identifies the entry.
 */
public class MenuItem {

    public enum Type {
        KEY,
        COMMANDER
    }

    protected final Type mType;
    protected final String mName;
    protected final String mCommandKey;
    protected final String mTagName;
    protected final int mResourceId;
    protected final Size mResourceSize;
    protected final int mTopMargin;
    protected final boolean mBadgeEnabled;
    protected Class mCommanderClass;

    public MenuItem(Type type, String name, String commandKey, String tagName, int resourceId, Size resourceSize, int topMargin) {
        this(type, name, commandKey, tagName, resourceId, resourceSize, topMargin, false);
    }

    /** badgeEnabled: the button shows a badge dot. */
    public MenuItem(Type type, String name, String commandKey, String tagName, int resourceId, Size resourceSize, int topMargin, boolean badgeEnabled) {
        mType = type;
        mName = name;
        mCommandKey = commandKey;
        mTagName = tagName;
        mResourceId = resourceId;
        mResourceSize = resourceSize;
        mTopMargin = topMargin;
        mBadgeEnabled = badgeEnabled;
    }

    /** An entry that opens the commander class. */
    public MenuItem(Class commanderClass, String name, String tagName, int resourceId, Size resourceSize, int topMargin) {
        this(Type.COMMANDER, name, commanderClass.getSimpleName(), tagName, resourceId, resourceSize, topMargin, false);
        mCommanderClass = commanderClass;
    }

    public Type getType() {
        return mType;
    }

    public String getName() {
        return mName;
    }

    public String getCommandKey() {
        return mCommandKey;
    }

    public String getTagName() {
        return mTagName;
    }

    public Class getCommanderClass() {
        return mCommanderClass;
    }

    public int getResourceId() {
        return mResourceId;
    }

    public Size getResourceSize() {
        return mResourceSize;
    }

    public int getTopMargin() {
        return mTopMargin;
    }

    public boolean isBadgeEnabled() {
        return mBadgeEnabled;
    }
}
