// Stand-in for the svgandroid library (not served): turns the shapes of an SVG file into one
// android.graphics.Path in the file's own coordinates, for the frame and layout assets.
package com.larvalabs.svgandroid;

import android.graphics.Path;

import com.privodex.util.PathUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class SVGJBParser {

    public static Path getPathFromInputStream(InputStream inputStream) throws Exception {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream);
        Path result = new Path();
        for (String tagName : new String[]{"path", "polygon", "rect", "circle"}) {
            NodeList nodes = document.getElementsByTagName(tagName);
            for (int i = 0; i < nodes.getLength(); i++) {
                PathUtil path = SVGParser.makeJBPath(null, (Element) nodes.item(i), tagName);
                path.removeRelativePoint();
                result.addPath(path.createAndroidPath());
            }
        }
        return result;
    }
}
