/*
 * One intro page that shows a title and a description, centred in a bottom band of the screen.
 * instantiate stores the strings as fragment arguments. onCreateView reads them back into fields
 * and then builds the inner TextFragmentLayout, whose constructor reads those fields, so the order
 * matters. Text sizes and spacing depend on whether GlobalFeature reports a tablet, and band
 * metrics come from IntroViewManager. setAlpha fades both text views and works only while the
 * fragment's view exists.
 */
package com.privodex.videolab.intro.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.videolab.intro.manager.IntroViewManager;
import com.pelratec.control.ui.ControlTextView;

public class TextFragment extends Fragment {

    private static final String TAG = "TextFragment";

    /**
     * Declared as an inner class so its constructor can read the fragment's title, description and
     * titleTextViewSizePx fields.
     */
    public class TextFragmentLayout extends ViewGroup {

        private ControlTextView titleTextView;
        private ControlTextView descriptionTextView;

        private int indicatorSpacing;
        private int indicatorSize;
        private int titleAndMessageSpacing;
        private int bottomSpace;

        /**
         * Tablet sizes are 1.2 times the phone sizes: 19 × 1.2 = 22.8 and 17 × 1.2 = 20.4, and 10
         * × 1.2 = 12 for spacing below.
         */
        private int getTitleTextSize() {
            if(GlobalFeature.getScreenType().isTablet()) {
                return GlobalResource.getPxInt(22.800001f);
            }
            return GlobalResource.getPxInt(19f);
        }

        private int getDescriptionTextSize() {
            if(GlobalFeature.getScreenType().isTablet()) {
                return GlobalResource.getPxInt(20.400002f);
            }
            return GlobalResource.getPxInt(17f);
        }

        private int getTitleAndMessageSpacing() {
            if(GlobalFeature.getScreenType().isTablet()) {
                return GlobalResource.getPxInt(12f);
            }
            return GlobalResource.getPxInt(10f);
        }

        public TextFragmentLayout(Context context) {
            super(context);

            int titleTextSize = getTitleTextSize();
            int descriptionTextSize = getDescriptionTextSize();

            int bottomMinimumHeight = IntroViewManager.getManager().getBottomMinimumHeight();
            // The band is the long edge minus 1.1 times the short edge, but never less than
            // bottomMinimumHeight. For 1080×1920 with a minimum of 300: 1920 − 1188 = 732. With a
            // minimum of 800, 800 + 1188 = 1988 exceeds 1920, so the result is 800.
            bottomSpace = bottomMinimumHeight + (int)(GlobalFeature.getContentSize().getShortLength() * 1.1f) > GlobalFeature.getContentSize().getLongLength() ? bottomMinimumHeight : GlobalFeature.getContentSize().getLongLength() - (int)(GlobalFeature.getContentSize().getShortLength() * 1.1f);

            titleAndMessageSpacing = getTitleAndMessageSpacing();

            indicatorSize = IntroViewManager.getManager().getIndicatorSize();
            // 12 percent of the band, e.g. 732 gives 87 px.
            indicatorSpacing = (int)(bottomSpace * 0.12f);

            // Stored on the fragment, not this layout, before the title view reads it.
            titleTextViewSizePx = titleTextSize;

            titleTextView = new ControlTextView(context);
            titleTextView.setGravity(Gravity.CENTER);
            titleTextView.setMaxLines(2);
            titleTextView.setTextColor(Color.WHITE);
            titleTextView.setText(title);
            titleTextView.setTextSizePx(titleTextViewSizePx);
            titleTextView.setIncludeFontPadding(false);
            addView(titleTextView);

            descriptionTextView = new ControlTextView(context);
            descriptionTextView.setGravity(Gravity.CENTER);
            descriptionTextView.setMaxLines(6);
            // Alpha 102 of 255 makes the description about 40 percent opaque white.
            descriptionTextView.setTextColor(Color.argb(102, 255, 255, 255));
            descriptionTextView.setText(description);
            descriptionTextView.setLineSpacing(0, 1.2f);
            descriptionTextView.setTextSizePx(descriptionTextSize);
            addView(descriptionTextView);

        }

        private float getLayoutWidthRatio() {
            return 0.9f;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The own size is taken from the parent's specs first, because the child specs below
            // derive from getMeasuredWidth().
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // Both texts are limited to 90 percent of the width; the title's height is unbounded,
            // while the description is capped at bottomSpace.
            titleTextView.measure(MeasureSpec.makeMeasureSpec((int)(getMeasuredWidth() * getLayoutWidthRatio()), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            descriptionTextView.measure(MeasureSpec.makeMeasureSpec((int)(getMeasuredWidth() * getLayoutWidthRatio()), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(bottomSpace, MeasureSpec.AT_MOST));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {

            int originTop = this.getMeasuredHeight() - bottomSpace;
            // Leftover band height, after reserving indicatorSpacing plus twice indicatorSize and
            // both texts with their gap, is halved as the top margin. Example: 732 − 87 − 40 − 60
            // − 30 − 200 = 315, so titleTop = originTop + 157. Text taller than the band gives a
            // negative leftover and moves the title above the band.
            int titleTop = originTop + (bottomSpace - indicatorSpacing - (indicatorSize * 2) - titleTextView.getMeasuredHeight() - titleAndMessageSpacing - descriptionTextView.getMeasuredHeight()) / 2;

            // Each text view is centred horizontally within the measured width.
            int titleLeft = (getMeasuredWidth() - titleTextView.getMeasuredWidth()) / 2;
            titleTextView.layout(titleLeft,
                    titleTop,
                    titleLeft + titleTextView.getMeasuredWidth(),
                    titleTop + titleTextView.getMeasuredHeight());

            // Anchored to the title's laid-out bottom, so the gap stays titleAndMessageSpacing
            // whatever the title height is.
            int descriptionTop = titleTextView.getBottom() + titleAndMessageSpacing;
            int descriptionLeft = (getMeasuredWidth() - descriptionTextView.getMeasuredWidth()) / 2;
            descriptionTextView.layout(descriptionLeft,
                    descriptionTop,
                    descriptionLeft + descriptionTextView.getMeasuredWidth(),
                    descriptionTop + descriptionTextView.getMeasuredHeight());
        }

        public void setAlphaForSubViews(float alpha) {
            titleTextView.setAlpha(alpha);
            descriptionTextView.setAlpha(alpha);
        }

    };

    private String title;
    private String description;
    private int titleTextViewSizePx;

    /**
     * description1 is stored only when non-null, which onCreateView detects through containsKey.
     */
    private static Bundle getTextBundle(String title, String description0, String description1) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("description0", description0);
        if (description1 != null) {
            bundle.putString("description1", description1);
        }

        return bundle;
    }

    public static TextFragment instantiate(String title, String description0, String description1) {
        TextFragment fragment = new TextFragment();
        fragment.setArguments(TextFragment.getTextBundle(title, description0, description1));
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Arguments must have been set through instantiate; the fields must be filled before the
        // layout constructor below reads them.
        title = getArguments().getString("title");
        if (getArguments().containsKey("description1")) {
            // Two description parts are joined with a newline inside the six-line description
            // view.
            description = getArguments().getString("description0") + "\n" + getArguments().getString("description1");
        } else {
            description = getArguments().getString("description0");
        }


        return new TextFragmentLayout(inflater.getContext());
    }


    /**
     * Valid only between onCreateView and view destruction; the cast holds because onCreateView
     * always returns a TextFragmentLayout.
     */
    public void setAlpha(float alpha) {
        ((TextFragmentLayout)getView()).setAlphaForSubViews(alpha);
    }

}
