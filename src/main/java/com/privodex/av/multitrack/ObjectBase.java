/*
 * Lets each project object write itself as nested project data, through three hooks that
 * subclasses override.
 */
package com.privodex.av.multitrack;

import com.privodex.av.multitrack.data.Data;

/**
 * Base of the objects a project is made of. appendTo writes the object into project data as an
 * element: its opening tag, its basic values, then its closing tag.
 */
public class ObjectBase {

    public void appendTo(Data data) {
        appendBeginTo(data);
        // The indent wraps only the basic values, so child elements sit one level deeper than the
        // element's own tags.
        data.beginIndent();
        appendBasicTo(data);
        data.endIndent();
        appendEndTo(data);
    }

    public void appendBeginTo(Data data) { }

    public void appendBasicTo(Data data) { }

    public void appendEndTo(Data data) { }
}
