/*
 * Gives subclasses two ways to read an input stream taken from the option map by key: as an XML
 * DOM or as full UTF-8 text. It also offers static helpers for walking direct child elements and
 * reading attributes with fallbacks. Both readers close the stream in try-with-resources, so each
 * stream can be read only once.
 */
package com.privodex.preset;

import com.privodex.lang.OptionMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Base of the preset parsers: each reads the streams its option map holds ("input_stream",
 * and for tag files also "list_input_stream") and closes them.
 */
public class PresetParser {

    protected final OptionMap mOptionMap;

    public PresetParser(OptionMap optionMap) {
        mOptionMap = optionMap;
    }

    /** The root element of the XML stream under the key. */
    public Element readXml(String key) throws Exception {
        // The stream is closed even when parsing throws.
        try (InputStream inputStream = mOptionMap.get(key)) {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream).getDocumentElement();
        }
    }

    /** The whole stream under the key as UTF-8 text (for JSON files). */
    public String readText(String key) throws IOException {
        try (InputStream inputStream = mOptionMap.get(key)) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // Bytes are decoded only after all reads finish, so a multi-byte character split
            // across two reads stays intact.
            byte[] buffer = new byte[8192];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            return new String(outputStream.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** The direct child elements with the tag name, in order. */
    protected static List<Element> children(Element parent, String tagName) {
        List<Element> elements = new ArrayList<>();
        // getChildNodes gives only direct children, text nodes included. The instanceof check
        // skips the text nodes.
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element && ((Element) node).getTagName().equals(tagName)) {
                elements.add((Element) node);
            }
        }
        return elements;
    }

    /** The attribute's value, or the fallback when the attribute is absent. */
    protected static String attr(Element element, String name, String fallback) {
        // An attribute that is present but empty returns "" rather than the fallback.
        return element.hasAttribute(name) ? element.getAttribute(name) : fallback;
    }

    protected static boolean attrBoolean(Element element, String name) {
        // Anything other than "true", in any letter case, is false.
        return Boolean.parseBoolean(attr(element, name, "false"));
    }

    protected static double attrDouble(Element element, String name, double fallback) {
        // A value that is not a number throws NumberFormatException.
        return element.hasAttribute(name) ? Double.parseDouble(element.getAttribute(name)) : fallback;
    }
}
