/*
 * Bottom overlay holding two seek bars that control the current filter preset's processes, plus a
 * favorite toggle icon. After inflation it collects its children by id, tags each bar with its
 * index and routes every bar event, with that index, to the listener. changeSeekBars sizes and
 * places the bars for the preset's process count and loads their values. When the new preset
 * compares SIMILAR to the previous one, it carries matching bar values over. It records which
 * preset process each bar drives in mProcessIndexMap, and getProcessValues uses that map to order
 * the bar values. Showing and hiding fades the wrap layout and switches the whole layout's
 * visibility.
 */
package com.privodex.videolab.edit.commander.filter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GR;
import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.av.edit.ui.OverlayBottomLayout;
import com.privodex.preset.filter.FilterPresetItem;
import com.privodex.preset.filter.FilterPresetProcess;
import com.privodex.ui.SeekBar;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;
import com.privodex.videolab.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FilterOverlayBottomLayout extends OverlayBottomLayout {

    public interface OnFilterOverlayBottomListener {
        void onSeekBarEvented(SeekBar seekBar, int index, SeekBar.TouchEventType touchEventType);
        void addFavoriteFilter();
    }

    /**
     * showHideFilterOverlayLayout animates this view's alpha.
     */
    private RefConstraintLayout mWrapLayout; // 덮이는 구간

    private SeekBar mPrimarySeekBar;
    private SeekBar mSecondarySeekBar;
    /**
     * Index 0 is the primary bar and index 1 the secondary; each bar's tag equals its position
     * here.
     */
    private ArrayList<SeekBar> mSeekBars;
    private ImageView mFavoriteIconView;

    /**
     * The animator listener reads this flag when the animation starts and ends, so the most recent
     * show or hide call decides the final visibility.
     */
    private boolean mShown;
    private boolean mAddedFavorite;
    /**
     * The number of processes in the current preset, which can be more than the two bars.
     * Per-index helpers ignore indexes past the bars.
     */
    private int mSeekBarCount;

    /**
     * Maps a bar index to the position of its process in the preset. changeSeekBars overwrites the
     * keys from 0 to count-1 without clearing the map first.
     */
    private Map<Integer/*create index*/, Integer/*resource index*/> mProcessIndexMap;

    public OnFilterOverlayBottomListener filterOverlayBottomListener;

    /**
     * All four events funnel into one call, so the listener tells them apart by the bar's touch
     * event type.
     */
    private SeekBar.OnEventListener mSeekBarEventListener = new SeekBar.OnEventListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            sendSeekBarTouchEvented(seekBar);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar, boolean force) {
            sendSeekBarTouchEvented(seekBar);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, float value, int index, boolean verbose) {
            sendSeekBarTouchEvented(seekBar);
        }

        @Override
        public void onSeekBarReset(SeekBar seekBar) {
            sendSeekBarTouchEvented(seekBar);
        }
    };

    private View.OnClickListener mClickEventListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (filterOverlayBottomListener != null) {
                filterOverlayBottomListener.addFavoriteFilter();
            }
        }
    };

    public FilterOverlayBottomLayout(Context context) {
        super(context);
    }

    public FilterOverlayBottomLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterOverlayBottomLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * After this, methods that touch the bars, the icon or the map would hit null fields, so call
     * it only when the view is finished.
     */
    public void destroy() {
        this.mWrapLayout = null;

        if (this.mSeekBars != null) {
            this.mSeekBars.clear();
            this.mSeekBars = null;
        }

        this.mPrimarySeekBar = null;
        this.mSecondarySeekBar = null;
        this.mFavoriteIconView = null;
        this.filterOverlayBottomListener = null;

        if (mProcessIndexMap != null) {
            mProcessIndexMap.clear();
            mProcessIndexMap = null;
        }
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);

        // Turning off child clipping lets children draw outside their bounds; it is applied again
        // after inflation.
        setClipChildren(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setClipChildren(false);

        UIUtil.enumerateChild(this, (view, index) -> {
            if (view instanceof RefConstraintLayout && view.getId() == R.id.av_filter_seekbar_wrap_layout) {
                this.mWrapLayout = (RefConstraintLayout) view;
            } else if (view instanceof SeekBar && view.getId() == R.id.av_filter_seekbar_primary) {
                this.mPrimarySeekBar = (SeekBar) view;
            } else if (view instanceof SeekBar && view.getId() == R.id.av_filter_seekbar_secondary) {
                this.mSecondarySeekBar = (SeekBar) view;
            } else if (view instanceof ImageView && view.getId() == R.id.av_filter_seekbar_favorite_icon_view) {
                this.mFavoriteIconView = (ImageView) view;
                this.mFavoriteIconView.setOnClickListener(mClickEventListener);
            }
        });

        // This must follow the enumeration, because initSeekBars adds both bar fields to the list;
        // the favorite icon starts in the off state.
        initSeekBars();
        setIsAddedFavorite(false);

        refreshOnOffFavoriteIcon();
    }

    private void initSeekBars() {
        // Laying out for two bars at start gives each bar one half between its guides.
        int maxSeekBarCount = defaultSeekBarCount();
        mSeekBars = new ArrayList<>();
        mSeekBars.add(mPrimarySeekBar);
        mSeekBars.add(mSecondarySeekBar);

        for (int i = 0; i < mSeekBars.size(); i++) {
            ConstraintLayout.LayoutParams layoutParams = seekBarLayoutParams(i, maxSeekBarCount);

            SeekBar seekBar = mSeekBars.get(i);
            seekBar.setTag(i);
            // This uses the same call form as setSeekBarValue, so each bar shows 0.6 until a
            // preset loads values.
            seekBar.updateSeekBarValue(0, 1.0f, 0.6f);
            seekBar.setProgressDrawable(getSeekBarProgressDrawable(), getSeekBarBackgroundDrawable());
            seekBar.setDotDrawable(getSeekBarDotDrawable());
            seekBar.setLayoutParams(layoutParams);
            seekBar.setOnEventListener(mSeekBarEventListener);
        }

        mProcessIndexMap = new LinkedHashMap<>();
    }

    /**
     * Builds constraints for a bar from the count of bars in use. With a count of 1, bar 0 spans
     * from the primary left guide to the secondary right guide and bar 1 gets null. With a count
     * of 2, each bar sits between its own guides. Any other count returns null, and callers then
     * keep the bar's existing layout.
     */
    private ConstraintLayout.LayoutParams seekBarLayoutParams(int index, int maxSeekBarCount) {

        // 하나일 때
        if (maxSeekBarCount == 1) {
            if (index < maxSeekBarCount) {
                ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(0, 0); // match_constraint
                layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams.startToStart = GR.id("id", "av_filter_seekbar_primary_left_guide");
                layoutParams.endToEnd = GR.id("id", "av_filter_seekbar_secondary_right_guide");
                return layoutParams;
            } else {
                return null;
            }

        } else if (maxSeekBarCount == 2) {
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(0, 0); // match_constraint
            layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

            if (index == 0) {
                layoutParams.startToStart = GR.id("id", "av_filter_seekbar_primary_left_guide");
                layoutParams.endToStart = GR.id("id", "av_filter_seekbar_primary_right_guide");
            } else {
                layoutParams.startToStart = GR.id("id", "av_filter_seekbar_secondary_left_guide");
                layoutParams.endToEnd = GR.id("id", "av_filter_seekbar_secondary_right_guide");
            }
            return layoutParams;
        }

        return null;
    }

    public void showHideFilterOverlayLayout(boolean shown, boolean animation) {
        float overlayAlpha;

        if (shown) {
            mShown = true;
            overlayAlpha = 1.0f;
        } else {
            mShown = false;
            overlayAlpha = 0.0f;
        }

        // 300 when animated; a duration of 0 applies the alpha at once but still runs the
        // listener.
        long animationDuration = (animation) ? 300 : 0;

        Animator animator = GlobalAnimator.getObjectAnimator(mWrapLayout,
                new PropertyValuesHolder[]{GlobalAnimator.getAlphaHolder(overlayAlpha)});
        animator.setDuration(animationDuration);
        // The layout becomes visible at start so a fade-in can be seen, and becomes invisible only
        // at the end so a fade-out finishes first. Both checks read mShown rather than this call's
        // argument, so a later show call stops an earlier hide from taking effect.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (mShown) {
                    setVisibility(VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!mShown) {
                    setVisibility(INVISIBLE);
                }
            }
        });
        animator.start();
    }

    private void refreshOnOffFavoriteIcon() {
        if (mAddedFavorite) {
            mFavoriteIconView.setBackground(GR.drawable("filter_favorite_on"));
        } else {
            mFavoriteIconView.setBackground(GR.drawable("filter_favorite_off"));
        }
    }

    /**
     * This only stores the flag; the icon changes on the next refreshOnOffFavoriteIcon call, as in
     * the two methods below.
     */
    public void setIsAddedFavorite(boolean value) {
        mAddedFavorite = value;
    }

    public void addedToFavoriteCategory() {
        setIsAddedFavorite(true);
        refreshOnOffFavoriteIcon();
    }

    public void removedFromFavoriteCategory() {
        setIsAddedFavorite(false);
        refreshOnOffFavoriteIcon();
    }

    public boolean getShownFilterOverlayLayout() {
        return mShown;
    }

    protected Drawable getSeekBarProgressDrawable() {
        return GlobalResource.getDrawable("bar_on");
    }

    protected Drawable getSeekBarBackgroundDrawable() {
        return GlobalResource.getDrawable("bar2_off");
    }

    protected Drawable getSeekBarDotDrawable() {
        return GlobalResource.getDrawable("bar_default_dot");
    }

    public void refreshOverlayLayout(FilterPresetItem presetItem) {
        refreshSeekBarCount(presetItem);
        refreshOnOffFavoriteIcon();
    }

    /**
     * Example: with 1 process, bar 0 gets the full-width layout and stays visible, while bar 1
     * keeps its old layout and turns INVISIBLE. With 3 processes, both bars keep their old layouts
     * and stay visible.
     */
    private void refreshSeekBarCount(FilterPresetItem presetItem) {

        // SEEKBAR COUNT
        // 기본 = 2개
        mSeekBarCount = presetItem.getProcesses().size();
        int maxSeekBarCount = defaultSeekBarCount();

        for (int i = 0; i < maxSeekBarCount; i++) {
            SeekBar seekBar = getSeekBarAt(i);
            ConstraintLayout.LayoutParams layoutParams = seekBarLayoutParams(i, mSeekBarCount);
            if (layoutParams != null) {
                seekBar.setLayoutParams(layoutParams);
            }

            if (i >= mSeekBarCount) {
                seekBar.setVisibility(View.INVISIBLE);
            } else {
                seekBar.setVisibility(View.VISIBLE);
            }
        }
    }

    public void changeSeekBars(FilterPresetItem presetItem, FilterPresetItem beforePresetItem, ArrayList<Double> values) {
        // The value processes are cached first because getValueProcess is read by index below.
        presetItem.cacheValueProcesses();

        setSeekBarCount(presetItem.getProcesses().size());

        FilterPresetItem.ProcessComparison comparisonResult = null;
        // Captured after setSeekBarCount and before any bar changes, so this holds the current bar
        // values for the new count.
        List<Float> beforeValues = getSeekBarValues();

        if (beforePresetItem != null) {
            comparisonResult = presetItem.compareProcessTo(beforePresetItem);
        }

        // For each new process, every old process is scanned. When the slider names match ignoring
        // case and the default opacities are equal, the old bar's current value is kept, and a
        // later match overwrites an earlier one. Example: an old Opacity bar with a default of 0.6
        // that the user moved to 0.3, followed by a new process with the same name and default,
        // gives 0.3. Without a match, the new process's default opacity is used.
        if (comparisonResult != null && comparisonResult == FilterPresetItem.ProcessComparison.SIMILAR) {

            for (int i = 0; i < mSeekBarCount; i++) {
                FilterPresetProcess process = presetItem.getValueProcess(i);
                double opacity = 0;
                boolean isSetOpacity = false;

                for (int j = 0; j < beforePresetItem.getProcesses().size(); j++) {

                    double beforeValue = beforeValues.get(j);

                    FilterPresetProcess oldProcess = beforePresetItem.getProcess(j);
                    String oldOpacityName = oldProcess.getType().toSliderName();
                    String opacityName = process.getType().toSliderName();

                    if (opacityName.equalsIgnoreCase(oldOpacityName) && process.getOpacity() == oldProcess.getOpacity()) {
                        opacity = beforeValue;
                        setSeekBarValue(opacity, i);

                        isSetOpacity = true;
                    }
                }

                if (!isSetOpacity) {
                    opacity = process.getOpacity();
                    setSeekBarValue(opacity, i);
                }

                // This branch passes the enum name, and the other branch passes the slider name.
                // The thumb and the dot are chosen by substrings of whichever string is given.
                setSeekBarType(process.getType().name(), i);
                setSeekBarDotValue(i, process.getOpacity());
                setSeekBarShowDot(process.getType().name(), i);

                // Records which preset process this bar drives, for getProcessValues.
                mProcessIndexMap.put(i, presetItem.indexOf(process));
            }
        } else {
            for (int i = 0; i < mSeekBarCount; i++) {
                FilterPresetProcess process = presetItem.getValueProcess(i);

                // Given values are used only when there are at least as many as the bars in use.
                // Example: with 2 processes and values [0.4], both bars take their defaults.
                if (values == null || values.size() < mSeekBarCount) {
                    setSeekBarValue(process.getOpacity(), i);
                } else {
                    setSeekBarValue(values.get(i), i);
                }

                setSeekBarType(process.getType().toSliderName(), i);
                setSeekBarDotValue(i, process.getOpacity());
                setSeekBarShowDot(process.getType().toSliderName(), i);

                mProcessIndexMap.put(i, presetItem.indexOf(process));
            }
        }
    }

    private void setSeekBarCount(int maxSeekCount) {

        mSeekBarCount = maxSeekCount;

        int defaultSeekCount = defaultSeekBarCount();

        for (int i = 0; i < defaultSeekCount; i++) {
            SeekBar seekBar = getSeekBarAt(i);
            ConstraintLayout.LayoutParams layoutParams = seekBarLayoutParams(i, mSeekBarCount);
            if (layoutParams != null) {
                seekBar.setLayoutParams(layoutParams);
            }

            if (i >= mSeekBarCount) {
                seekBar.setVisibility(View.INVISIBLE);
            } else {
                seekBar.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Indexes past the two bars are ignored, so processes beyond the second have no bar.
     */
    private void setSeekBarValue(double value, int index) {
        if (index < mSeekBars.size()) {
            SeekBar seekBar = mSeekBars.get(index);
            seekBar.updateSeekBarValue(0, 1.0f, (float) value);
        }
    }

    private void setSeekBarType(String type, int index) {
        SeekBar seekBar = getSeekBarAt(index);

        if (seekBar != null) {
            // The thumb is picked by the first matching substring: Texture, then Light Leak, then
            // Smoothing, with the off thumb otherwise.
            if (type.contains("Texture")) {
                seekBar.setThumb(GR.drawable("bar_but_texture"));
            } else if (type.contains("Light Leak")) {
                seekBar.setThumb(GR.drawable("bar_but_lightleak"));
            } else if (type.contains("Smoothing")) {
                seekBar.setThumb(GR.drawable("bar_but_skin"));
            } else {
                seekBar.setThumb(GR.drawable("bar_but_off"));
            }
        }
    }

    private void setSeekBarDotValue(int index, double value) {
        SeekBar seekBar = getSeekBarAt(index);
        if (seekBar != null) {
            seekBar.setDotValue((float) value);
        }
    }

    private void setSeekBarShowDot(String type, int index) {
        SeekBar seekBar = getSeekBarAt(index);

        if (seekBar != null) {
            // The dot appears only for types containing "Opacity"; callers place it at the
            // process's default opacity.
            if (type.contains("Opacity")) {
                seekBar.setShowDot(true);
            } else {
                seekBar.setShowDot(false);
            }
        }
    }

    protected SeekBar getSeekBarAt(int index) {
        if (index < mSeekBars.size()) {
            return mSeekBars.get(index);
        }

        return null;
    }

    protected float getSeekBarValueAt(int index) {
        if (index < mSeekBars.size()) {
            SeekBar seekBar = mSeekBars.get(index);
            return seekBar.getValue();
        }

        return 0;
    }

    /**
     * Returns one value per process in use, with 0 for each index past the two bars.
     */
    protected List<Float> getSeekBarValues() {
        int maxSeekCount = mSeekBarCount;
        List<Float> values = new ArrayList<>();

        for (int i = 0; i < maxSeekCount; i++) {
            float value = getSeekBarValueAt(i);
            values.add(value);
        }

        return values;
    }

    /**
     * Returns null until changeSeekBars has recorded a mapping. Otherwise a bar whose process
     * index p is at most i is inserted at p, and any other value is appended. Example: the map
     * {0→1, 1→0} with bar values v0 and v1 gives [v0] and then [v1, v0], ordered by process.
     */
    protected List<Float> getProcessValues() {
        if (mProcessIndexMap.size() == 0) {
            return null;
        }

        List<Float> values = new ArrayList<>();
        List<Float> seekBarValues = getSeekBarValues();
        for (int i = 0; i < seekBarValues.size(); i++) {

            float value = seekBarValues.get(i);

            if (mProcessIndexMap.containsKey(i)) {
                int index = mProcessIndexMap.get(i);
                if (index <= i) {
                    values.add(index, value);
                } else {
                    values.add(value);
                }
            } else {
                values.add(i, value);
            }
        }

        return new ArrayList<>(values);
    }

    private void sendSeekBarTouchEvented(SeekBar seekBar) {
        if (filterOverlayBottomListener != null) {
            // The tag is the Integer index set in initSeekBars.
            int index = (int) seekBar.getTag();
            filterOverlayBottomListener.onSeekBarEvented(seekBar, index, seekBar.getTouchEventType());
        }
    }

    private int defaultSeekBarCount() {
        return 2;
    }

}
