/*
 * Drives the format picker, a horizontal row of ratio buttons, one per RatioType, where a tap
 * queues a FormatCommand that reshapes the editing track. initChildBack builds the buttons and
 * their constraint chain. initFinalizeBack then scrolls the selected button into view and records
 * the track's origin ratio, which the original option sends back. A tap moves the selection and
 * covers the player with a snapshot of the current frame for 0.3 seconds while the row scrolls. It
 * then adds the command to mTask, and once the task finishes the play layout ratio is refreshed.
 */
package com.privodex.videolab.edit.commander.format;

import android.animation.PropertyValuesHolder;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintSet;

import com.privodex.GR;
import com.privodex.GlobalAnimator;
import com.privodex.GlobalLog;
import com.privodex.GlobalResource;
import com.privodex.geometry.Ratio;
import com.privodex.geometry.Size;
import com.privodex.geometry.SizeF;
import com.privodex.app.AppThread;
import com.privodex.av.edit.ui.commander.TitleLayout;
import com.privodex.lang.OptionMap;
import com.privodex.ui.CoverImageLayout;
import com.privodex.ui.HorizontalScrollView;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.PositionUtil;
import com.privodex.videolab.R;
import com.privodex.videolab.edit.Commander;

import java.util.ArrayList;
import java.util.List;

public class FormatCommander extends Commander {

    // Resources
    private RefConstraintLayout mFormatScrollLayout;
    private HorizontalScrollView mFormatScrollView;

    /**
     * Set while the buttons are built and replaced on each tap; read by the centering scroll, the
     * tap handler and the apply-button log.
     */
    private FormatRatioButton mCurrentButton;

    private ConstraintSet mSet;

    private Size mFormatButtonSize;
    private CoverImageLayout mCoverImageLayout;

    /**
     * Captured in initFinalizeBack and sent instead of a preset ratio whenever the original option
     * is tapped.
     */
    private Ratio mDefaultTrackRatio;

    @Override
    public Integer defaultLayoutId() {
        return R.layout.av_format_commander;
    }

    @Override
    public String defaultTitle() {

        return GlobalResource.getString("format");
    }

    @Override
    public void initChildView(View rootView) {

        super.initChildView(rootView);

        // The cover is kept only when the root view itself is one; it starts hidden and is shown
        // only during a ratio change.
        if (rootView instanceof CoverImageLayout) {

            mCoverImageLayout = (CoverImageLayout) rootView;
            mCoverImageLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void initChildBack() {

        super.initChildBack();

        // Format scroll view
        mFormatScrollView = mContentLayout.findViewById(R.id.av_format_scroll_view);
        mFormatScrollView.setHorizontalScrollBarEnabled(false);
        mFormatScrollView.setVerticalScrollBarEnabled(false);

        // The layout must be found before initFormatScrollLayout, which fills it with buttons.
        mFormatScrollLayout = (RefConstraintLayout) mContentLayout.findViewById(R.id.av_format_scroll_layout);
        initFormatScrollLayout();
    }

    @Override
    protected void initFinalizeBack() {
        super.initFinalizeBack();

        initSelectedButtonScrolled();

        // Taken before any tap can queue a command, because onFormatRatioButton reads it to build
        // the command values.
        mDefaultTrackRatio = new Ratio(mEditingTrack.getOriginRatio());

        // Giving the cover the rendering view's layout params makes the snapshot sit exactly over
        // the live frame.
        mCoverImageLayout.setImageViewLayoutParams(mPlayLayout.getRenderingLayout().getLayoutParams());
        mCoverImageLayout.setBackgroundResource(com.privodex.R.color.av_commander_background);
    }

    private void initFormatScrollLayout() {

        // current button type calc
        SizeF trackRatio = new SizeF(mEditingTrack.getRatio().horizontal, mEditingTrack.getRatio().vertical);

        // get ratio type with current track ratio
        RatioType get_current_type;
        // A term above 21 or 16 cannot belong to any preset, so the original button is chosen.
        // Smaller ratios that match no preset, such as 3:2, also reach original through
        // RatioType.from.
        if (trackRatio.width > 21 || trackRatio.height > 16) {

            get_current_type = RatioType.RATIO_ORIGINAL;
        } else {

            // The float terms are truncated to int before matching, so 16.0 by 9.0 selects
            // RATIO_16_9.
            get_current_type = RatioType.from(new Ratio(((int)trackRatio.width), ((int)trackRatio.height)));
        }

        // Buttons are built only while the layout has no children, so a repeat call keeps the
        // existing buttons and selection.
        boolean firstButtonIsSelected = false;

        // ratio button load and selection
        if (mFormatScrollLayout.getChildCount() == 0) {

            int count = RatioType.values().length;

            int viewHeight = GR.dimenInt(R.dimen.av_format_ratio_image_view_height);
            int viewWidth = GR.dimenInt(R.dimen.av_format_ratio_button_width);

            int i;
            RatioType type;
            FormatRatioButton formatRatioButton;
            Size showAreaSize;

            // The index can be used as the enum value because the constructor values run from 0 to
            // 7 in declaration order, so from(i) and values()[i] give the same type.
            for (i = 0; i < count; i++) {

                type = RatioType.from(i);

                // get view width
                viewWidth = getButtonWidth(type);

                // affine button size
                mFormatButtonSize = new Size(viewWidth, viewHeight);

                // text view height
                int textHeight = GR.dimenInt(R.dimen.av_format_ratio_text_view_height);
                // Each button gets its own width from getButtonWidth, a shared image height, and a
                // label area as wide as the button.
                showAreaSize = new Size(viewWidth, textHeight);

                // margin
                int sideMargin = GR.dimenInt(R.dimen.av_format_ratio_button_one_side_margin);

                // button generate
                formatRatioButton = new FormatRatioButton(getContext(), mFormatButtonSize, showAreaSize, sideMargin, RatioType.values()[i], mEditingTrack.getDefaultRatio());
                formatRatioButton.setOnClickListener(v -> {
                    onFormatRatioButton(v);
                });

                // Buttons are added in enum order, and initConstraintSet chains them left to right
                // in that same order.
                mFormatScrollLayout.addView(formatRatioButton);

                // set selected
                if (type == get_current_type) {

                    formatRatioButton.setSelected(true);
                    firstButtonIsSelected = true;
                    mCurrentButton = formatRatioButton;
                }
            }

            // init selected button
            if (!firstButtonIsSelected) {

                // When the track ratio matched no button, the first one (original) is selected so
                // that mCurrentButton is still set.
                formatRatioButton = (FormatRatioButton) mFormatScrollLayout.getChildAt(0);

                formatRatioButton.setSelected(true);
                mCurrentButton = formatRatioButton;
            }

            // Constraints are applied only after every button is added, because each link names a
            // neighbouring child's id.
            mSet = new ConstraintSet();
            initConstraintSet();
            mSet.applyTo(mFormatScrollLayout);
        }
    }

    /**
     * Chains the children horizontally. The first child starts at the parent start with the
     * first-end margin, each later one starts at its predecessor's end with the side margin, and
     * the last also ends at the parent end. Every child is centred vertically and given its own
     * width and a fixed height. With a single child, only its start is pinned.
     */
    private void initConstraintSet() {

        // Cloning first carries over the children's current constraints, and the links below are
        // added on top.
        mSet.clone(mFormatScrollLayout);

        int margin = GR.dimenInt(R.dimen.av_format_ratio_button_one_side_margin);
        int firstEndMargin = GR.dimenInt(R.dimen.av_format_ratio_button_first_end_margin);

        int size = mFormatScrollLayout.getChildCount();

        int nextId, id;
        int w = 0;

        for (int i = 0; i < size; i++) {

            id = mFormatScrollLayout.getChildAt(i).getId();

            if (i == 0) {

                // first connect
                mSet.connect(id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, firstEndMargin);

            } else if (i == (size - 1)) {

                nextId = mFormatScrollLayout.getChildAt(i - 1).getId();
                mSet.connect(id, ConstraintSet.START, nextId, ConstraintSet.END, margin);

                // last connect
                mSet.connect(id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, firstEndMargin);

            } else {

                nextId = mFormatScrollLayout.getChildAt(i - 1).getId();
                mSet.connect(id, ConstraintSet.START, nextId, ConstraintSet.END, margin);
            }

            mSet.connect(id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            mSet.connect(id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

            // The width is read back from each button's ratio size.
            w = ((FormatRatioButton) mFormatScrollLayout.getChildAt(i)).getRatioButtonSize().width;

            mSet.constrainWidth(id, w);
            mSet.constrainHeight(id, GR.dimenInt(R.dimen.av_format_ratio_button_height));
        }
    }

    /**
     * Scrolls with zero duration so the selected button sits at the display centre. It reads the
     * button's current x and width, so mCurrentButton must already be set.
     */
    protected void initSelectedButtonScrolled() {

        final int offsetX = mFormatScrollView.getScrollOffsetXToDisplayCenter((int) mCurrentButton.getX(), mCurrentButton.getWidth());

        GlobalAnimator.animateView(mFormatScrollView, 0, new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
                holders.add(GlobalAnimator.getScrollXHolder(offsetX));
            }
        });
    }

    public void onFormatRatioButton(View view) {

        // Ignores taps before any selection exists and taps on the button already selected, so no
        // duplicate command is queued.
        if (mCurrentButton == null || view == mCurrentButton) {
            return;
        }

        // player stop
        stopPlayer();

        mCurrentButton.setSelected(false);
        view.setSelected(true);
        mCurrentButton = (FormatRatioButton) view;

        // A snapshot of the currently rendered frame covers the player until the delayed hide
        // below runs.
        Bitmap bitmap = mPlayLayout.getRenderingLayout().getTextureBitmap();

        mCoverImageLayout.setImageBitmap(bitmap);
        mCoverImageLayout.setVisibility(View.VISIBLE);

        // move clicked view to center
        Rect rect = PositionUtil.getRectOnParent(view);
        // The tapped view's left edge relative to its parent is what gets centred in the scroll
        // view.
        final int offsetX = mFormatScrollView.getScrollOffsetXToDisplayCenter(rect.left, view.getWidth());

        GlobalAnimator.animateView(mFormatScrollView, 0.3f, new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
                holders.add(GlobalAnimator.getScrollXHolder(offsetX));
            }
        });

        // Hides the cover and drops its bitmap after 0.3, the same duration as the scroll
        // animation above.
        AppThread.runAsync(() -> {
            mCoverImageLayout.setVisibility(View.INVISIBLE);
            mCoverImageLayout.setImageBitmap(null);
        }, 0.3f);

        // command
        RatioType ratioType = mCurrentButton.getRatioType();
        Ratio ratio = ratioType.asRatio(mDefaultTrackRatio);
        // For RATIO_ORIGINAL the ratio captured in initFinalizeBack is sent instead of the preset;
        // FormatCommand reads the first two list entries as horizontal and vertical.
        Ratio values = ratioType == RatioType.RATIO_ORIGINAL ? mDefaultTrackRatio: ratio;

        mTask.addCommand(new FormatCommand(), OptionMap.getMap("values", values.asValues()));
    }

    /**
     * Widths are fixed per type and converted by GlobalResource.getPxInt. Every current type has a
     * branch, and any other type would get 0.
     */
    public int getButtonWidth(RatioType type) {
        int viewWidth = 0;

        // get view width
        if (type == RatioType.RATIO_ORIGINAL) {
            viewWidth = GlobalResource.getPxInt(43);
        } else if (type == RatioType.RATIO_4_5) {
            viewWidth = GlobalResource.getPxInt(41);
        } else if (type == RatioType.RATIO_9_16) {
            viewWidth = GlobalResource.getPxInt(34);
        } else if (type == RatioType.RATIO_16_9) {
            viewWidth = GlobalResource.getPxInt(47);
        } else if (type == RatioType.RATIO_1_1) {
            viewWidth = GlobalResource.getPxInt(47);
        } else if (type == RatioType.RATIO_3_4) {
            viewWidth = GlobalResource.getPxInt(39);
        } else if (type == RatioType.RATIO_4_3) {
            viewWidth = GlobalResource.getPxInt(47);
        } else if (type == RatioType.RATIO_21_9) {
            viewWidth = GlobalResource.getPxInt(47);
        }

        return viewWidth;
    }

    /**
     * Only the apply button logs the chosen format, and it does so before the base class handles
     * the title action.
     */
    @Override
    public void onTitleLayout(TitleLayout titleLayout, View view) {

        // choice log
        if (view.getId() == com.privodex.R.id.av_apply_button) {
            if (mCurrentButton != null) {
                formatEventLog(mCurrentButton.getRatioType());
            }
        }
        super.onTitleLayout(titleLayout, view);
    }

    /**
     * Runs after the queued task completes, so the player picks up the track's new ratio.
     */
    @Override
    public void onChangeTaskFinalize(OptionMap data) {
        refreshPlayLayoutRatio();
    }

    /**
     * Logs a fixed English label rather than asString, whose original label comes from a localized
     * resource.
     */
    private void formatEventLog(RatioType ratioType) {
        String formatValue = "";

        if (ratioType == RatioType.RATIO_ORIGINAL) {
            formatValue = "Original";
        } else if (ratioType == RatioType.RATIO_4_5) {
            formatValue = "4:5";
        } else if (ratioType == RatioType.RATIO_9_16) {
            formatValue = "9:16";
        } else if (ratioType == RatioType.RATIO_16_9) {
            formatValue = "16:9";
        } else if (ratioType == RatioType.RATIO_1_1) {
            formatValue = "1:1";
        } else if (ratioType == RatioType.RATIO_3_4) {
            formatValue = "3:4";
        } else if (ratioType == RatioType.RATIO_4_3) {
            formatValue = "4:3";
        } else if (ratioType == RatioType.RATIO_21_9) {
            formatValue = "21:9";
        }

        GlobalLog.logEvent("Edit", GlobalLog.getParam("Format", formatValue));
    }

    /**
     * Each type's int value equals its declaration position, which the button-building loop relies
     * on to map an index to a type.
     */
    public enum RatioType {

        RATIO_ORIGINAL(0),
        RATIO_4_5(1),
        RATIO_9_16(2),
        RATIO_16_9(3),
        RATIO_1_1(4),
        RATIO_3_4(5),
        RATIO_4_3(6),
        RATIO_21_9(7);

        private int value;

        RatioType(int i) {
            this.value = i;
        }

        public int asInt() {
            return value;
        }

        /**
         * Only the original option uses a localized resource; the other labels are literal ratios.
         * The empty return is reached only if a constant has no case.
         */
        public String asString() {

            switch (this) {
                case RATIO_ORIGINAL:
                    return GlobalResource.getString("general_original2");
                case RATIO_4_5:
                    return "4:5";
                case RATIO_9_16:
                    return "9:16";
                case RATIO_16_9:
                    return "16:9";
                case RATIO_1_1:
                    return "1:1";
                case RATIO_3_4:
                    return "3:4";
                case RATIO_4_3:
                    return "4:3";
                case RATIO_21_9:
                    return "21:9";
            }
            return "";
        }

        /**
         * Returns a new Ratio for each preset. RATIO_ORIGINAL shares the 4:5 branch, and callers
         * that need the track's own ratio substitute it themselves.
         */
        public Ratio asRatio(Ratio originTrackRatio) {

            switch (this) {
                case RATIO_ORIGINAL:
                case RATIO_4_5:
                    return new Ratio(4, 5);
                case RATIO_9_16:
                    return  new Ratio(9, 16);
                case RATIO_16_9:
                    return new Ratio(16, 9);
                case RATIO_1_1:
                    return new Ratio(1, 1);
                case RATIO_3_4:
                    return new Ratio(3, 4);
                case RATIO_4_3:
                    return new Ratio(4, 3);
                case RATIO_21_9:
                    return new Ratio(21, 9);
                default:
                    return new Ratio(5, 3);
            }
        }

        /**
         * Builds a two-entry list, horizontal then vertical, which is the shape FormatCommand
         * expects under "values"; for example, RATIO_21_9 gives [21, 9].
         */
        public List<Integer> asValues(Ratio originTrackRatio) {

            List<Integer> list = new ArrayList<>();

            Ratio ratio = asRatio(originTrackRatio);

            list.add(ratio.horizontal);
            list.add(ratio.vertical);

            return list;
        }

        /**
         * Looks the type up by its stored value; any number outside 0 to 7 falls back to
         * RATIO_ORIGINAL.
         */
        public static RatioType from(int number) {

            for (RatioType type : RatioType.values()) {

                if (type.asInt() == number) {

                    return type;
                }
            }

            return RATIO_ORIGINAL;
        }

        /**
         * Matches exact terms only, so an unreduced ratio such as 32:18 or 2:2 maps to original
         * rather than to 16:9 or 1:1.
         */
        public static RatioType from(Ratio ratio) {

            if(ratio.horizontal == 9 && ratio.vertical == 16) {
                return RatioType.RATIO_9_16;
            }

            if(ratio.horizontal == 4 && ratio.vertical == 3) {
                return RatioType.RATIO_4_3;
            }
            if(ratio.horizontal == 4 && ratio.vertical == 5) {
                return RatioType.RATIO_4_5;
            }

            if(ratio.horizontal == 16 && ratio.vertical == 9) {
                return RatioType.RATIO_16_9;
            }

            if(ratio.horizontal == 3 && ratio.vertical == 4) {
                return RatioType.RATIO_3_4;
            }

            if(ratio.horizontal == 21 && ratio.vertical == 9) {
                return RatioType.RATIO_21_9;
            }

            if(ratio.horizontal == 1 && ratio.vertical == 1) {
                return RatioType.RATIO_1_1;
            }

            return RatioType.RATIO_ORIGINAL;
        }
    }
}
