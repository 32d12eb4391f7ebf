/*
 * A full-screen colour-picker overlay that sits over a target view and reads the pixel colour
 * under a touch or a given position. attachTarget adds the overlay to a parent and stores a
 * BitmapAdapter, which supplies a fresh bitmap, a touch rectangle and a crop rectangle. onTouch
 * and setPosition map the point into the target's space and read the colour with getColor. They
 * then centre the area view on the point, put the indicator above it, tint both and report the
 * colour to the listener. The child views are built in a runnable posted from initStyle, and
 * setPosition and onTouch read refTargetAdapter directly, so both the runnable and attachTarget
 * with a non-null parent must come first.
 */
package com.privodex.ui.dropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.aimg.engine.BitmapEngine;
import com.privodex.geometry.Point;
import com.privodex.geometry.PointF;
import com.privodex.geometry.RectF;
import com.privodex.lang.Log;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.ref.RefImageView;
import com.privodex.ui.ref.RefStyle;
import com.privodex.util.GeometryUtil;
import com.privodex.util.UIUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicReference;

public class BackgroundDropperView extends RefConstraintLayout implements View.OnTouchListener {

    /**
     * setPosition always reports START; onTouch reports END on ACTION_UP or ACTION_CANCEL and
     * CHANGE for every other action.
     */
    public enum Event {
        START,
        CHANGE,
        END,
    }

    public interface OnEventListener {
        void onBackgroundDropperColor(BackgroundDropperView backgroundDropperView, int colorInt, Event event);
    }

    private static final String TAG = "BackgroundDropperView";

    /**
     * Views tinted with the picked colour: the last descendant whose tag contains "color", or else
     * the inflated root itself.
     */
    private RefImageView mTargetIndicatorColorView = null;
    private RefImageView mTargetAreaColorView = null;

    // Background
    private View mBackgroundView;

    // Dropper area and indicator
    private View mTargetArea;
    /**
     * Style of the first RefConstraintLayout found in the area layout; its width and height centre
     * the area on the touch point.
     */
    private RefStyle mTargetAreaStyle;
    private View mTargetIndicator;
    private RefStyle mTargetIndicatorStyle;
    /**
     * Pixel gap between the top of the area view and the bottom of the indicator.
     */
    private int mMarginHeight;
    private OnEventListener mOnEventListener;

    private WeakReference<View> refTargetView;
    private WeakReference<ViewGroup> refParent;
    /**
     * Set only by attachTarget; stays null until then.
     */
    private AtomicReference<BitmapAdapter> refTargetAdapter;

    public BackgroundDropperView(Context context) {
        super(context, null);
    }

    public BackgroundDropperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackgroundDropperView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }

    /**
     * Protected so subclasses can supply other indicator, area and margin resources.
     */
    protected int defaultDropperIndicatorResourceId() {
        return R.layout.ui_background_dropper_indicator;
    };

    protected int defaultDropperAreaResourceId() {
        return R.layout.ui_background_dropper_area;
    }

    protected int defaultDropperMarginHeightResourceId() {
        return R.dimen.ui_background_dropper_margin_height;
    }

    @Override
    protected void initStyle(Context context, AttributeSet set) {
        super.initStyle(context, set);

        final  Context thisContext = context;

        // Deferred with post, so every child-view field stays null until the message queue runs
        // this block.
        post(() -> {

            // Added first, so it draws beneath the area and indicator, and its touch listener
            // feeds onTouch.
            this.mBackgroundView = new View(getContext());
            this.mBackgroundView.setOnTouchListener(this);
            addView(this.mBackgroundView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            // Inflate views
            LayoutInflater inflater = LayoutInflater.from(thisContext);
            // Inflated with a null root, so layout_ attributes on the XML root are ignored and
            // addView applies default params.
            this.mTargetArea = inflater.inflate(defaultDropperAreaResourceId(), null);
            this.mTargetIndicator = inflater.inflate(defaultDropperIndicatorResourceId(), null);

            // TODO. find some better way.
            if (mTargetArea != null) {

                // AtomicReference only serves as a mutable holder that the anonymous enumerator
                // can write to.
                AtomicReference<RefConstraintLayout> refTargetAreaRoot = new AtomicReference<>();
                UIUtil.enumerateChild(mTargetArea, new UIUtil.UIUtilViewTagEnumerable() {
                    @Override
                    public void enumerateView(View view, int index, String tag) {

                        if (tag.contains("color")) {
                            mTargetAreaColorView = (RefImageView) view;
                        }

                        // Only the first RefConstraintLayout is kept; later ones are skipped
                        // because the holder is already set.
                        if (refTargetAreaRoot.get() == null && view instanceof RefConstraintLayout) {
                            refTargetAreaRoot.set((RefConstraintLayout) view);
                            mTargetAreaStyle = refTargetAreaRoot.get().getStyle();
                        }

                    }
                });

                // Fallback cast: when no tagged child exists, the area root itself must be a
                // RefImageView, or a ClassCastException is thrown.
                if (mTargetAreaColorView == null) {
                    mTargetAreaColorView = (RefImageView) mTargetArea;
                }

                addView(mTargetArea);

            }

            if (mTargetIndicator != null) {

                AtomicReference<RefConstraintLayout> refTargetAreaIndicatorRoot = new AtomicReference<>();
                UIUtil.enumerateChild(mTargetIndicator, new UIUtil.UIUtilViewTagEnumerable() {
                    @Override
                    public void enumerateView(View view, int index, String tag) {

                        if (tag.contains("color")) {
                            mTargetIndicatorColorView = (RefImageView) view;
                        }

                        if (refTargetAreaIndicatorRoot.get() == null && view instanceof RefConstraintLayout) {
                            refTargetAreaIndicatorRoot.set((RefConstraintLayout) view);
                            mTargetIndicatorStyle = refTargetAreaIndicatorRoot.get().getStyle();
                        }

                    }
                });

                if (mTargetIndicatorColorView == null) {
                    mTargetIndicatorColorView = (RefImageView) mTargetIndicator;
                }

                addView(mTargetIndicator);

            }

            // Margin comes from a dimension resource and is used as pixels in the indicator's Y
            // offset.
            this.mMarginHeight = GlobalResource.getDimensionInt(defaultDropperMarginHeightResourceId());

        });

    }

    public interface BitmapAdapter {
        public Bitmap getBitmap();
        public RectF getTouchRectF();
        public RectF getBitmapRectF();
    }

    /**
     * Default adapter snapshots the target view itself and uses the view's own rectangle for both
     * touch and crop.
     */
    public void attachTarget(ViewGroup parent, View view) {
        attachTarget(parent, view, new BitmapAdapter() {
            @Override
            public Bitmap getBitmap() {
                return BitmapEngine.createViewBitmap(view);
            }

            @Override
            public RectF getTouchRectF() {
                return new RectF(view);
            }

            @Override
            public RectF getBitmapRectF() {
                return new RectF(view);
            }
        });
    }

    public void attachTarget(ViewGroup parent, View view, BitmapAdapter adapter) {

        // Detaches from any current parent first, so the overlay is never added to two parents;
        // with a null parent it is only detached and the old references stay.
        if (getParent() != null && getParent() instanceof ViewGroup) {
            ((ViewGroup)getParent()).removeView(this);
        }

        if (parent != null) {
            this.refParent = new WeakReference<>(parent);
            // The overlay fills the parent so that its background view can catch touches anywhere.
            refParent.get().addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            this.refTargetView = new WeakReference<>(view);
            this.refTargetAdapter = new AtomicReference<BitmapAdapter>(adapter);
        }

    }

    public int getColor(PointF point) {
        // Converts via toIntPoint because Bitmap.getPixel takes integer coordinates.
        return getColor(point.toIntPoint());
    }

    /**
     * Asks the adapter for a new bitmap on each call, crops it to the bitmap rect when one is
     * given, and reads the pixel with point measured from that crop's corner. Both bitmaps are
     * recycled before returning, and getPixel throws if the point falls outside the bitmap.
     */
    public int getColor(Point point) {

        if (refTargetAdapter.get() != null) {

            RectF rectF = refTargetAdapter.get().getBitmapRectF();
            Bitmap bitmap = refTargetAdapter.get().getBitmap();

            int color;

            if (rectF != null) {
                Bitmap cropBitmap = BitmapEngine.createCrop(bitmap, rectF);
                color = cropBitmap.getPixel(point.x, point.y);
                cropBitmap.recycle();
            } else {
                color = bitmap.getPixel(point.x, point.y);
            }

            bitmap.recycle();

            return color;

        }

        // Opaque black ARGB when no adapter holds a value.
        return 0xff000000;

    }

    public ConstraintLayout.LayoutParams getLayoutParams(PointF point) {

        // Square of GlobalResource.getPxInt(20.0f) per side, placed through margins at the point
        // truncated to whole pixels.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(GlobalResource.getPxInt(20.0f), GlobalResource.getPxInt(20.0f));
        params.leftMargin = (int)point.x;
        params.topMargin = (int)point.y;
        return params;

    }

    public void setOnEventListener(OnEventListener listener) {
        mOnEventListener = listener;
    }

    /**
     * Position is a fraction of the touch rect: width 400 and x 0.25 give 100 px, then origin is
     * added and the point mapped into this overlay's coordinates.
     */
    public void setPosition(PointF position) {

        // The colour is read from touchPoint, which is relative to the touch rect; the views are
        // placed with convertTouchPoint, which is in overlay space.
        RectF textureRectF = refTargetAdapter.get().getTouchRectF();

        if (textureRectF != null) {

            PointF touchPoint = new PointF(position.x * textureRectF.size.width, position.y * textureRectF.size.height);
            PointF convertTouchPoint = GeometryUtil.convertPointF(new PointF(touchPoint.x + textureRectF.origin.x, touchPoint.y + textureRectF.origin.y), refTargetView.get(), this);

            // Show indicator.
            mTargetIndicator.setVisibility(View.VISIBLE);

            // Get pixel data.
            int pixelColor = getColor(touchPoint);
            // Example: area height 60 and converted y 300 give top 270; with indicator height 40
            // and margin 10, the indicator's y is 220.
            int targetTopY = (int) (convertTouchPoint.y - mTargetAreaStyle.height / 2);

            mTargetArea.setX(convertTouchPoint.x - mTargetAreaStyle.width / 2);
            mTargetArea.setY(targetTopY);
            mTargetIndicator.setX(convertTouchPoint.x - mTargetIndicatorStyle.width / 2);
            mTargetIndicator.setY(targetTopY - mTargetIndicatorStyle.height - mMarginHeight);

            // Update color.
            if (mTargetIndicatorColorView != null) {
                mTargetIndicatorColorView.setColorFilter(pixelColor, PorterDuff.Mode.SRC_ATOP);
            }

            if (mTargetAreaColorView != null) {
                mTargetAreaColorView.setColorFilter(pixelColor, PorterDuff.Mode.SRC_ATOP);
            }

            if (mOnEventListener != null) {
                mOnEventListener.onBackgroundDropperColor(this, pixelColor, Event.START);
            }

        }

    }

    /**
     * Runs for touches on the background view; it maps overlay coordinates into the target view,
     * the reverse of setPosition.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        boolean isLast = false;

        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            isLast = true;
        }

        PointF rawPointF = new PointF(event.getX(), event.getY());
        // Maps the touch from this overlay into the target view's coordinates for the bounds test
        // and the pixel lookup.
        PointF convertPointF = GeometryUtil.convertPointF(rawPointF, this, refTargetView.get());

        RectF textureRectF = refTargetAdapter.get().getTouchRectF();

        Log.a("RAW POINT:" + rawPointF);

        if (textureRectF != null) {

            // Outside the touch rect nothing moves and false is returned, leaving the views at
            // their last place.
            if (textureRectF.contains(convertPointF)) {

                // Example: rect origin (50,100) and converted point (80,130) read the pixel at
                // (30,30).
                PointF touchPoint = new PointF(convertPointF.x - textureRectF.origin.x, convertPointF.y - textureRectF.origin.y);

                // Show indicator.
                mTargetIndicator.setVisibility(View.VISIBLE);

                // Get pixel data.
                int pixelColor = getColor(touchPoint);
                // Placement uses the raw point, since the overlay's own coordinates already match
                // its children.
                int targetTopY = (int) (rawPointF.y - mTargetAreaStyle.height / 2);

                mTargetArea.setX(rawPointF.x - mTargetAreaStyle.width / 2);
                mTargetArea.setY(targetTopY);
                mTargetIndicator.setX(rawPointF.x - mTargetIndicatorStyle.width / 2);
                mTargetIndicator.setY(targetTopY - mTargetIndicatorStyle.height - mMarginHeight);

                // Update color.
                if (mTargetIndicatorColorView != null) {
                    mTargetIndicatorColorView.setColorFilter(pixelColor, PorterDuff.Mode.SRC_ATOP);
                }

                if (mTargetAreaColorView != null) {
                    mTargetAreaColorView.setColorFilter(pixelColor, PorterDuff.Mode.SRC_ATOP);
                }

                if (mOnEventListener != null) {
                    mOnEventListener.onBackgroundDropperColor(this, pixelColor, isLast ? Event.END : Event.CHANGE);
                }

                // Returning true on ACTION_DOWN is what keeps later move and up events arriving at
                // this listener.
                return true;

            }

        }

        return false;

    }

}
