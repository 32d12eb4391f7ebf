/*
 * Writes project data as tab-indented XML lines and parses such text back into nested option maps.
 * beginIndent and endIndent bracket a parent's children, appendTabFormat writes each line at the
 * current depth, and escape makes a value safe inside single quotes. parse walks the elements with
 * a stack whose top is always the current parent.
 */
package com.privodex.av.multitrack.data;

import android.util.Xml;

import com.privodex.lang.OptionMap;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Project data: XML text written one line per element, indented by tabs. parse reads it back
 * into option maps: an element's attributes become String values, and each child element is put
 * under its tag name (the last one wins) and also added to the list under "tag-list".
 */
public class Data {

    private final StringBuilder mBuilder = new StringBuilder();
    /**
     * beginIndent and endIndent must pair up. Below zero the loop writes no tabs.
     */
    private int mIndent;

    public void beginIndent() { mIndent++; }

    public void endIndent() { mIndent--; }

    /**
     * Appends one line at the current indent.
     */
    public void appendTabFormat(String line) {
        for (int i = 0; i < mIndent; i++) mBuilder.append('\t');
        mBuilder.append(line).append('\n');
    }

    /**
     * Quotes a value for an attribute written between single quotes.
     */
    public static String escape(Object value) {
        // & is replaced first so the entities added next aren't escaped twice. For example, a'b&c
        // becomes a&apos;b&amp;c. A null value is written as the text "null".
        return String.valueOf(value).replace("&", "&amp;").replace("'", "&apos;").replace("<", "&lt;");
    }

    @Override
    public String toString() {
        return mBuilder.toString();
    }

    /**
     * The root element of the text as an option map.
     */
    public static OptionMap parse(String text) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(text));
        List<OptionMap> stack = new ArrayList<>();
        OptionMap root = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                OptionMap map = new OptionMap();
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    map.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                }
                if (stack.isEmpty()) {
                    root = map;
                } else {
                    OptionMap parent = stack.get(stack.size() - 1);
                    // For example, two <clip> children give "clip" the second map and "clip-list"
                    // both maps, in document order.
                    parent.put(parser.getName(), map);
                    List<OptionMap> list = parent.get(parser.getName() + "-list");
                    if (list == null) parent.put(parser.getName() + "-list", list = new ArrayList<>());
                    list.add(map);
                }
                stack.add(map);
            } else if (event == XmlPullParser.END_TAG) {
                // Popping on each end tag keeps the top of the stack at the element whose children
                // are being read.
                stack.remove(stack.size() - 1);
            }
        }
        // Null when the text holds no element.
        return root;
    }
}
