/*
 * Builds horizontally scrolling rows of layout thumbnail buttons, one button for each layout of
 * every collection the GLIOCaptureLayoutManager returns, each thumbnail scaled so that its longer
 * side is based on 88 dip. The portrait row fills the superclass's listScroll and listLayout; when
 * useOrientation() is true, a second landscape row is built the same way inside a new
 * HorizontalScrollView. Buttons from both rows go into the superclass's buttons list, and a click
 * on any of them is passed to the delegate through layoutButton. initContents relies on the
 * spacing values from initViewSize and on the scroll and layout created by super.initContents.
 * loadLayoutImages and unloadLayoutImages then cover both rows.
 */
package com.privodex.zlegacy.glio.capture.ui.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.GlobalResource;
import com.privodex.function.layout.Layout;
import com.privodex.function.layout.LayoutCollection;
import com.privodex.function.layout.LayoutDrawer;
import com.privodex.function.layout.LayoutUtil;
import com.privodex.geometry.Size;
import com.privodex.geometry.SizeF;
import com.privodex.zlegacy.GlobalClass;
import com.privodex.zlegacy.glio.camera.GLIOCameraDefaults;
import com.privodex.zlegacy.glio.capture.manager.GLIOCaptureLayoutManager;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class GLIOCaptureLayoutCollectionsListView extends GLIOCaptureLayoutListView {

    private static final String TAG = "JBGLCaptureLayoutCollectionsListView";

    /**
     * The landscape list stays null unless the landscape row was built, which is why image loading
     * and unloading check it.
     */
    private ArrayList<GLIOCaptureLayoutButton> portraitButtons;
    private ArrayList<GLIOCaptureLayoutButton> landscapeButtons;

    private HorizontalScrollView portraitListScroll;
    private LinearLayout landListLayout;
    private HorizontalScrollView landscapeListScroll;

    private SizeF portraitListScrollContentSize;
    private SizeF landscapeListScrollContentSize;

    /**
     * Running totals of thumbnail widths plus margins, added to while the buttons are built.
     */
    private float portraitListScrollContentWidth;
    private float landscapeListScrollContentWidth;

    private int edgeSpacingLength;
    private int itemSpacingLength;

    private ArrayList<LayoutCollection> collections;

    public GLIOCaptureLayoutCollectionsListView(Context context, Size size, ArrayList<LayoutCollection> collections) {
        // The first collection is handed to the superclass; an empty list throws
        // IndexOutOfBoundsException here.
        super(context, size, collections.get(0));

        // Kept only for collection(); initContents reads the manager's collections instead.
        this.collections = collections;

    }

    @Override
    protected void initViewSize(Size _layoutSize) {

        super.initViewSize(_layoutSize);

        // Dimension values are truncated to whole pixels.
        edgeSpacingLength = (int) GlobalResource.getDimension("capture_layout_sub_edge_spacing");
        itemSpacingLength = (int) GlobalResource.getDimension("capture_layout_sub_spacing");

    }

    @Override
    public void initContents() {

        super.initContents();

        Context context = getContext();
        portraitListScroll = listScroll;

        portraitButtons = new ArrayList<>();

        // The row height from the existing scroll's params becomes the height of both content
        // sizes.
        int layoutListHeight = (int) listScroll.getLayoutParams().height;

        ArrayList<LayoutCollection> collections = (ArrayList) GLIOCaptureLayoutManager.getManager().getLayoutCollections();

        // Button class may be overridden by the camera defaults
        Class buttonClass = GLIOCaptureLayoutButton.class;
        if (GLIOCameraDefaults.getString("layoutButtonClass") != null) {
            buttonClass = GlobalClass.forName(GLIOCameraDefaults.getString("layoutButtonClass"));
        }

        // Looks up a constructor taking a single Context; when none is found, the base button
        // class is created directly.
        Constructor<?> constructor = GlobalClass.getConstructor(buttonClass, Context.class);

        for (int i = 0; i < collections.size(); i++) {

            LayoutCollection collection = collections.get(i);

            for (int j = 0; j < collection.getLayouts().size(); j++) {

                Layout layout = (Layout) collection.getLayouts().get(j);
                GLIOCaptureLayoutButton layoutButton;

                LinearLayout.LayoutParams layoutParams;

                float ratio;

                // Scales the longer side to 88 dip and keeps the aspect ratio: 300x200 gives ratio
                // 0.667, so at 264 pixels wide the height is 176, and a default scale of 2 then
                // gives 132x88. Square thumbnails take the else branch.
                SizeF thumnbailSize = LayoutDrawer.getSize(layout, LayoutDrawer.getListThumbnailDrawingOptions(layout));
                if (thumnbailSize.width > thumnbailSize.height) {

                    ratio = thumnbailSize.height / thumnbailSize.width;
                    thumnbailSize.width = convertDip(context, 88.0f);
                    thumnbailSize.height = thumnbailSize.width * ratio;

                } else {

                    ratio = thumnbailSize.width / thumnbailSize.height;
                    thumnbailSize.height = convertDip(context, 88.0f);
                    thumnbailSize.width = thumnbailSize.height * ratio;

                }

                thumnbailSize.width /= LayoutUtil.getDefaultScale();
                thumnbailSize.height /= LayoutUtil.getDefaultScale();

                layoutParams = new LinearLayout.LayoutParams(thumnbailSize.widthInt(), thumnbailSize.heightInt());

                // j restarts for each collection, so each collection's first button gets an edge
                // gap on its left and its last an edge gap on its right, which puts two edge gaps
                // between collections. A collection with one layout takes only the first branch.
                if(j==0) {

                    layoutParams.leftMargin = edgeSpacingLength;
                    layoutParams.rightMargin = itemSpacingLength;

                } else if(j==collection.getLayouts().size()-1) {

                    layoutParams.rightMargin = edgeSpacingLength;

                } else {

                    layoutParams.rightMargin = itemSpacingLength;

                }

                if (constructor != null) {
                    layoutButton = (GLIOCaptureLayoutButton) GlobalClass.newInstance(constructor, context);
                } else {
                    layoutButton = new GLIOCaptureLayoutButton(context);
                }

                layoutButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        layoutButton((GLIOCaptureLayoutButton) v);
                    }
                });
                layoutButton.setLayout(layout);
                layoutButton.shown = true;
                layoutButton.setLayoutParams(layoutParams);

                // With a 132-pixel-wide thumbnail in the middle of a collection, this adds 132 + 0
                // + itemSpacingLength.
                portraitListScrollContentWidth += thumnbailSize.width + (layoutParams.leftMargin + layoutParams.rightMargin);

                listLayout.addView(layoutButton);
                portraitButtons.add(layoutButton);
                // The superclass list gathers the buttons of both rows.
                buttons.add(layoutButton);
            }

        }

        LinearLayout.LayoutParams listViewLayoutParams;

        setBackgroundColor(Color.TRANSPARENT);

        // The row is attached only after it has been filled.
        portraitListScroll.addView(listLayout);
        portraitListScrollContentSize = new SizeF(portraitListScrollContentWidth, layoutListHeight);

        if (useOrientation() == true) {

            RelativeLayout.LayoutParams scrollLp;

            scrollLp = new RelativeLayout.LayoutParams(layoutSize.width, layoutSize.height);
            landListLayout = new LinearLayout(context);
            landListLayout.setLayoutParams(scrollLp);

            // The landscape scroll reuses the very same LayoutParams object as the portrait
            // scroll.
            listViewLayoutParams = (LinearLayout.LayoutParams) listScroll.getLayoutParams();

            landscapeListScroll = new HorizontalScrollView(context);
            landscapeListScroll.setHorizontalScrollBarEnabled(false);
            landscapeListScroll.setVerticalScrollBarEnabled(false);

            landscapeListScroll.setLayoutParams(listViewLayoutParams);
            addView(landscapeListScroll);

            landscapeButtons = new ArrayList<>();

            // Walks the same collections in the same order as the portrait loop, with identical
            // sizing and margin rules.
            for (LayoutCollection collection : collections) for (int i = 0; i < collection.getLayouts().size(); i++) {

                Layout layout = (Layout) collection.getLayouts().get(i);
                GLIOCaptureLayoutButton layoutButton;

                RelativeLayout.LayoutParams layoutParams;

                float ratio;

                SizeF thumnbailSize = LayoutDrawer.getSize(layout, LayoutDrawer.getListThumbnailDrawingOptions(layout));
                if (thumnbailSize.width > thumnbailSize.height) {

                    ratio = thumnbailSize.height / thumnbailSize.width;
                    thumnbailSize.width = convertDip(context, 88.0f);
                    thumnbailSize.height = thumnbailSize.width * ratio;

                } else {

                    ratio = thumnbailSize.width / thumnbailSize.height;
                    thumnbailSize.height = convertDip(context, 88.0f);
                    thumnbailSize.width = thumnbailSize.height * ratio;

                }

                thumnbailSize.width /= LayoutUtil.getDefaultScale();
                thumnbailSize.height /= LayoutUtil.getDefaultScale();

                layoutParams = new RelativeLayout.LayoutParams(thumnbailSize.widthInt(), thumnbailSize.heightInt());
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

                if (i == 0) {

                    layoutParams.leftMargin = edgeSpacingLength;
                    layoutParams.rightMargin = itemSpacingLength;

                } else if (i == collection.getLayouts().size() - 1) {

                    layoutParams.rightMargin = edgeSpacingLength;

                } else {

                    layoutParams.rightMargin = itemSpacingLength;

                }

                // Same construction as the portrait row, but calling the reflective constructor
                // directly.
                if (constructor != null) {

                    try {
                        layoutButton = (GLIOCaptureLayoutButton) constructor.newInstance(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                        layoutButton = null;
                    }

                } else {
                    layoutButton = new GLIOCaptureLayoutButton(context);
                }

                layoutButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        layoutButton((GLIOCaptureLayoutButton) v);
                    }
                });
                layoutButton.setLayout(layout);
                layoutButton.shown = true;
                layoutButton.setLayoutParams(layoutParams);

                landscapeListScrollContentWidth += thumnbailSize.width + (layoutParams.leftMargin + layoutParams.rightMargin);

                landListLayout.addView(layoutButton);

                landscapeButtons.add(layoutButton);
                buttons.add(layoutButton);
            }

            landscapeListScroll.addView(landListLayout);
            landscapeListScrollContentSize = new SizeF(landscapeListScrollContentWidth, layoutListHeight);

        }

        // Runs only after both content sizes have been set.
        refreshListScrollContentSizeWidth();

        // Image loading starts as soon as the buttons exist.
        loadLayoutImages();

    }

    @Override
    public void release() {

        // Removes this view's children, then empties the portrait scroll and releases and clears
        // the portrait buttons, so a later image load or unload finds no portrait buttons.
        this.removeAllViews();

        portraitListScroll.removeAllViews();

        for (GLIOCaptureLayoutButton button : portraitButtons) {
            button.release();
        }
        portraitButtons.clear();

        if (landscapeListScroll != null) {
            landscapeListScroll.removeAllViews();
        }

    }

    //
    // Getter
    //

    public LayoutCollection collection() {

        // Returns the first collection given to the constructor, or null when that list is null or
        // empty.
        if ((collections != null) && (collections.isEmpty() == false)) {
            return collections.get(0);
        }
        return null;

    }

    public void layoutButton(GLIOCaptureLayoutButton layoutButton) {

        // Without a delegate, clicks are ignored.
        if (delegate != null) {
            delegate.listItemClickListener(this, layoutButton);
        }

    }

    //
    // Images
    //

    @Override
    public void unloadLayoutImages() {

        for (int i = 0; i < portraitButtons.size(); i++) {
            portraitButtons.get(i).unloadLayoutImage();
        }

        if(landscapeButtons != null) {

            for (int i = 0; i < landscapeButtons.size(); i++) {
                landscapeButtons.get(i).unloadLayoutImage();
            }

        }

    }

    @Override
    public void loadLayoutImages() {

        for (int i = 0; i < portraitButtons.size(); i++) {

            GLIOCaptureLayoutButton button = portraitButtons.get(i);
            // Only the first layout of a collection gets the collection's text, e.g. for layouts
            // A, B and C, A gets it and B and C get null.
            button.loadLayoutImageAsyncWithCompletion(null, ((button.getLayout().getCollection().getLayouts().indexOf(button.getLayout())) == 0 ? button.getLayout().getCollection().text : null));

        }

        if (landscapeButtons != null) {

            for (int i = 0; i < landscapeButtons.size(); i++) {

                GLIOCaptureLayoutButton button = landscapeButtons.get(i);
                button.loadLayoutImageAsyncWithCompletion(null, ((button.getLayout().getCollection().getLayouts().indexOf(button.getLayout())) == 0 ? button.getLayout().getCollection().text : null));

            }

        }

    }


}
