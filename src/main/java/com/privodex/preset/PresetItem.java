/*
 * The base item: a name plus the name of its group, which subclasses extend with their own fields.
 */
package com.privodex.preset;

/**
 * One preset entry: a name inside a named group. Clones share nothing mutable but their fields.
 */
public class PresetItem implements Cloneable {

    protected String mName;
    protected String mGroupName;

    public PresetItem(String name, String groupName) {
        mName = name;
        mGroupName = groupName;
    }

    public String getName() {
        return mName;
    }

    public String getGroupName() {
        return mGroupName;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone makes a field-by-field copy. It works because the class implements
        // Cloneable.
        return super.clone();
    }
}
