/*
 * Loads SVG assets into PathUtil shapes, prepares them and can render them into a bitmap, and also
 * loads drawable resources by name. pathWithFileName parses the SVG, turns each path, polygon,
 * rect and circle element into a PathUtil and gives all of them the root svg element's viewBox.
 * The pathWithFrame overloads then call removeRelativePoint and flatten on each shape, and one of
 * them also fits the shapes into a given rectangle. sourceImageFromJBPath draws prepared shapes as
 * a white fill into a new bitmap.
 */
package com.privodex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.larvalabs.svgandroid.SVGParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SVGUtil
{

    /**
     * SVG 파일로 부터 PathUtil 객체들을 가져온다.
     *
     * @param resourceName Resource 명
     * @return  ArrayList<PathUtil>
     */
    public static ArrayList<PathUtil> pathWithFrame(Context context, String resourceName) {

        // Stays null when resourceName is null or when loading or preparing the paths throws,
        // since that exception is swallowed.
        ArrayList<PathUtil> pathUtilArrayList = null;

        if(resourceName != null) {
            try {
                ArrayList<PathUtil> loadedPaths = pathWithFileName(context, resourceName);

                // Each path gets removeRelativePoint before flatten, the same order the other
                // overload uses.
                for(int i = 0; i < loadedPaths.size(); i++) {
                    loadedPaths.get(i).removeRelativePoint();
                    loadedPaths.get(i).flatten();
                }

                pathUtilArrayList = loadedPaths;

            } catch (Exception ignored) {}
        }

        return pathUtilArrayList;
    }

    /**
     * Returns null unless the type is SVG and a name is given; unlike the two-argument overload,
     * it does not catch exceptions from preparing the paths.
     */
    public static ArrayList<PathUtil> pathWithFrame(Context context, RectF bounds, DecoItemType decoItemType, String resourceName)
    {
        ArrayList<PathUtil> pathUtilArrayList = null;

        if (decoItemType == DecoItemType.SVG) {

            if(resourceName != null) {

                pathUtilArrayList = pathWithFileName(context, resourceName);

                for (int i = 0; i < pathUtilArrayList.size(); i++) {
                    PathUtil pathUtil = pathUtilArrayList.get(i);
                    pathUtil.removeRelativePoint();
                    pathUtil.flatten();

                    // With null bounds, the paths stay in their flattened coordinates and are not
                    // fitted to any rectangle.
                    if (bounds != null) {
                        pathUtil.fillInRect(bounds);
                    }
                }
            }

        }

        return pathUtilArrayList;
    }

    /**
     * 지정된 Resource 로부터 Drawable 타입의 이미지를 가져온다.
     *
     * @param context Context
     * @param   resourceName 리소스이름
     * @return	Drawable
     */
    public static Drawable sourceImage(Context context, String resourceName)
    {
        // Looks the name up among drawable resources of the app's own package.
        int resourceId = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Turning off inScaled keeps the resource's stored pixel size instead of scaling it to the
        // screen density.
        options.inScaled = false;

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, options);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public static Bitmap sourceImageBitmap(Context context, String resourceName, boolean tiled)
    {
        int resourceId = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;

        return BitmapFactory.decodeResource(context.getResources(), resourceId, options);
    }

    public static Drawable sourceImageFromJBPath(Context context, RectF frame, ArrayList<PathUtil> pathUtilArrayList)
    {
        // The frame size is truncated to int, so a 99.7 by 50.2 frame gives a 99x50 bitmap, and
        // the paths are drawn at their own coordinates.
        Bitmap image = Bitmap.createBitmap((int) frame.width(), (int) frame.height(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(image);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // Opaque white fill on a freshly created ARGB_8888 bitmap, so the shapes come out as a
        // white silhouette on a transparent background.
        paint.setColor(0xffffffff);
        paint.setStyle(Paint.Style.FILL);

        for (int i = 0; i < pathUtilArrayList.size(); i++) {
            canvas.drawPath(pathUtilArrayList.get(i).createAndroidPath(), paint);
        }

        // Detaches the canvas from the bitmap before the bitmap is wrapped and returned.
        canvas.setBitmap(null);

        return new BitmapDrawable(context.getResources(), image);
    }

    /**
     * 이미지 파일의 타입.
     */
    public enum DecoItemType {
        SVG, PNG, GRAY_PNG, BMP, UNKNOWN
    }
    /**
     * Returns the shapes grouped by tag, all paths first and then polygons, rects and circles,
     * rather than in document order; an IO or parse error is printed and leaves the list empty or
     * partly filled.
     */
    private static ArrayList<PathUtil> pathWithFileName(Context context, String fileName) {
        ArrayList<PathUtil> jbPathArrayList = new ArrayList<>();
        try {
            InputStream inputStream = context.getAssets().open(fileName);
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            Document doc = docBuilder.parse(inputStream);
            // normalize merges adjacent text nodes so the DOM is in a consistent form before
            // elements are read.
            doc.getDocumentElement().normalize();

            // 원본 ViewBox를 가져오고, path 노드들을 가져옴
            Node nodeView = doc.getElementsByTagName("svg").item(0);
            // Only the first svg element's viewBox is read, and it is applied to every shape
            // collected below.
            RectF originalViewBox = SVGParser.getViewBox((Element) nodeView);
            NodeList pathNodes = doc.getElementsByTagName("path");
            NodeList polygonNodes = doc.getElementsByTagName("polygon");
            NodeList rectNodes = doc.getElementsByTagName("rect");
            NodeList circlNodes = doc.getElementsByTagName("circle");

            // PathUtil 객체로 만들어서 ArrayList 에 담기
            for (int i = 0; i < pathNodes.getLength(); i++) {
                jbPathArrayList.add(SVGParser.makeJBPath(context, (Element) pathNodes.item(i), "path"));
            }
            for (int i = 0; i < polygonNodes.getLength(); i++) {
                jbPathArrayList.add(SVGParser.makeJBPath(context, (Element) polygonNodes.item(i), "polygon"));
            }
            for (int i = 0; i < rectNodes.getLength(); i++) {
                jbPathArrayList.add(SVGParser.makeJBPath(context, (Element) rectNodes.item(i), "rect"));
            }
            for (int i = 0; i < circlNodes.getLength(); i++) {
                jbPathArrayList.add(SVGParser.makeJBPath(context, (Element) circlNodes.item(i), "circle"));
            }

            // 원본 ViewBox를 PathUtil 에 적용
            for (int i = 0; i < jbPathArrayList.size(); i ++) {
                jbPathArrayList.get(i).setViewBox(originalViewBox);
            }

        } catch(IOException ioe) {
            ioe.printStackTrace();
        } catch(ParserConfigurationException pce) {
            pce.printStackTrace();
        } catch(SAXException saxe) {
            saxe.printStackTrace();
        }

        return jbPathArrayList;
    }
}
