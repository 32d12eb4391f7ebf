/*
 * Runs the video editor's filter screen: it wires the strip of filter presets, the top and bottom
 * overlay panels, the play area and a label strip on each timeline clip, and turns what the user
 * picks into filter commands on track clips. A tap, a swipe or a clip selection all reach
 * changeSelectedItem, mostly through changeFilterItem. changeSelectedItem updates the seekbars,
 * applies their values to the selected clip and refreshes the clip label, badge, favorite icon and
 * subscription banner. Opacity and smoothing values are kept in two parallel lists indexed by
 * clip, and are read back when a clip is reselected. initChildBack binds the overlay and timeline
 * fields that the event callbacks use, so it must run before them.
 */
package com.privodex.videolab.edit.commander.filter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Constraints;

import com.privodex.GR;
import com.privodex.GlobalContext;
import com.privodex.GlobalFont;
import com.privodex.GlobalLog;
import com.privodex.GlobalResource;
import com.privodex.av.edit.CommanderAddNotice;
import com.privodex.av.edit.CommanderBase;
import com.privodex.av.edit.base.FragmentBase;
import com.privodex.av.edit.ui.ControlLayout;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.MultiTrackPremiumChecker;
import com.privodex.av.multitrack.layer.Layer;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.preset.filter.FilterPresetGroup;
import com.privodex.preset.filter.FilterPresetItem;
import com.privodex.ui.RoundedConstraintLayout;
import com.privodex.ui.SeekBar;
import com.privodex.ui.guide.GuideManager;
import com.privodex.ui.guide.GuideTutorialLayout;
import com.privodex.ui.ref.RefTextView;
import com.privodex.ui.timeline.TimelineLayout;
import com.privodex.ui.timeline.layout.ClipLayout;
import com.privodex.ui.timeline.layout.MainLayout;
import com.privodex.ui.timeline.trimmer.view.TrimmerEdgeView;
import com.privodex.ui.timeline.trimmer.view.TrimmerLayout;
import com.privodex.util.FormatUtil;
import com.privodex.util.PositionUtil;
import com.privodex.util.UIUtil;
import com.privodex.videolab.R;
import com.privodex.videolab.edit.TrackCommander;
import com.privodex.videolab.edit.ui.guide.GuideFilterFavoriteTutorialLayout;
import com.privodex.videolab.edit.ui.guide.GuideSkinSmoothingTutorialLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Listens to the preset strip, both overlays and the play layout, and holds the current choice in
 * mSelectedItem. Several handlers dereference that field without a null check, so they assume a
 * preset has already been chosen.
 */
public class FilterCommander extends TrackCommander implements
        FilterQuickLayout.OnEventListener,
        FilterOverlayBottomLayout.OnFilterOverlayBottomListener,
        FilterOverlayTopLayout.OnFilterOverlayTopListener,
        FilterPlayLayout.OnFilterPlayListener {

    /**
     * Set in initChildView when views of these types are inflated, and destroyed and nulled in
     * destroy.
     */
    private FilterQuickLayout mFilterQuickLayout;
    private FilterQuickItemScrollView mFilterItemScrollView;

    /**
     * Typed views of the base class's overlay layouts, bound in initChildBack only when the base
     * views have the filter types.
     */
    private FilterOverlayTopLayout mFilterOverlayTopLayout;
    private FilterOverlayBottomLayout mFilterOverlayBottomLayout;

    private FilterPlayLayout mFilterPlayLayout;

    /**
     * The current preset, or null until the first selection. changeSelectedItem compares it by
     * reference, so passing the same instance again does not apply it a second time.
     */
    private FilterPresetItem mSelectedItem;
    /**
     * Position of mSelectedItem in the preset strip. The swipe handlers step it and wrap it with
     * mTotalItemIndex, and refreshItemIndices recomputes both from the strip.
     */
    private int mSelectedItemIndex;
    private int mTotalItemIndex;

    private RoundedConstraintLayout mAllApplyButton;
    private RefTextView mAllApplyButtonText;

    private MainLayout mFilterMainLayout;

    /**
     * True from a seekbar TOUCH_DOWN until TOUCH_UP or RESET. While it is set, getCommandOptionMap
     * returns an empty map.
     */
    private boolean mIsFilterProcessing;
    /**
     * Record what was visible when full screen began. dismissFullScreen reads them and clears them
     * to restore the UI, and initChildBack resets them.
     */
    private boolean mCacheFilterOverlayLayoutShown;
    private boolean mCacheSubscriptionBannerShown;
    private boolean mCacheSkinSmoothingTutorialShown;

    private GuideFilterFavoriteTutorialLayout mGuideFilterFavoriteTutorialLayout;
    private GuideSkinSmoothingTutorialLayout mGuideSkinSmoothingTutorialLayout;

    /**
     * Name of the preset selected before the latest change. The subscription banner compares it
     * with the current name to decide whether to play its pop animation.
     */
    private String mPrevSelectedItemName;
    /**
     * Parallel lists indexed by clip index. A value of -1.0 means nothing is stored.
     * initPrevSeekbarValues fills them, setPrevSeekbarValues updates them and timelineClipSelected
     * reads them.
     */
    private ArrayList<Double> mPrevOpacityValues;
    private ArrayList<Double> mPrevSmoothingValues;

    protected View mTitleLayoutBackgroundOverlayView;

    /**
     * A 50 ms one-shot vibration at default amplitude, built once in initChildBack and played by
     * occurImpact.
     */
    protected VibrationEffect mVibrationEffect;


    @Override
    public String defaultTitle() {
        return GlobalResource.getString("filters");
    }

    @Override
    public Integer defaultLayoutId() {
        return R.layout.av_filter_commander;
    }

    @Override
    public Class defaultCommandClass() {
        return FilterCommand.class;
    }

    @Override
    public TrimmerEdgeView.HandleType defaultHandleType() {
        return TrimmerEdgeView.HandleType.NO_HANDLE;
    }

    @Override
    public boolean getShownOverlayBottomLayout() {
        return mFilterOverlayBottomLayout.getShownFilterOverlayLayout();
    }

    @Override
    public int getOverlayLayoutBottomHeight() {
        return GR.dimenInt("av_overlay_bottom_layout_height");
    }

    @Override
    public boolean defaultUseOverlayBottomLayout() {
        return true;
    }

    @Override
    public boolean defaultUseOverlayTopLayout() {
        return true;
    }

    @Override
    public boolean needToShowAdAfterConfirm() {
        return true;
    }

    /**
     * Marker name and category of the no-filter preset. Names are compared with it ignoring case,
     * while categories are tested with a case-sensitive contains.
     */
    private String getOriginalString() {
        return "ORIGINAL";
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initChildView(View layout) {
        // The framework calls this for each child view. Each branch matches on type, and also on
        // view id for the button and its text, so one view could satisfy more than one branch.
        super.initChildView(layout);

        if (layout instanceof FilterQuickItemScrollView) {
            mFilterItemScrollView = (FilterQuickItemScrollView) layout;
            mFilterItemScrollView.setThumbnailBitmap(mThumbnailSquareBitmap);
        }
        if (layout instanceof FilterQuickLayout) {
            mFilterQuickLayout = (FilterQuickLayout) layout;
            // The listener is set before createThumbnailItem, so callbacks raised while items are
            // built already reach this commander.
            mFilterQuickLayout.eventListener = this;
            mFilterQuickLayout.createThumbnailItem();
        }
        if (layout instanceof RefTextView && layout.getId() == R.id.av_apply_all_button_text) {
            mAllApplyButtonText = (RefTextView) layout;
            mAllApplyButtonText.setText(getAllApplyButtonText());
            mAllApplyButtonText.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_700));
        }

        if (layout instanceof RoundedConstraintLayout && layout.getId() == R.id.av_apply_all_button) {
            mAllApplyButton = (RoundedConstraintLayout) layout;
            // The button uses a custom touch listener rather than a click listener, so the pressed
            // look and the hit test are handled by hand in mAllApplyButtonListener.
            mAllApplyButton.setOnTouchListener(mAllApplyButtonListener);
        }
    }

    @Override
    public void initChildBack() {
        super.initChildBack();

        // Full-screen caches start false on each entry, so a restore from an earlier session
        // cannot leak into this one.
        mCacheFilterOverlayLayoutShown = false;
        mCacheSkinSmoothingTutorialShown = false;
        mCacheSubscriptionBannerShown = false;

        if (mOverlayTopLayout != null && mOverlayTopLayout instanceof FilterOverlayTopLayout) {
            mFilterOverlayTopLayout = (FilterOverlayTopLayout)mOverlayTopLayout;
            mFilterOverlayTopLayout.overlayTopListener = this;
        }

        if (mOverlayBottomLayout != null && mOverlayBottomLayout instanceof FilterOverlayBottomLayout) {
            mFilterOverlayBottomLayout = (FilterOverlayBottomLayout)mOverlayBottomLayout;
            mFilterOverlayBottomLayout.filterOverlayBottomListener = this;
            // The bottom panel with the seekbars starts hidden, without animation.
            mFilterOverlayBottomLayout.showHideFilterOverlayLayout(false, false);
        }

        if (mPlayLayout != null && mPlayLayout instanceof FilterPlayLayout) {
            mFilterPlayLayout = (FilterPlayLayout)mPlayLayout;
            mFilterPlayLayout.setFilterPlayListener(this);
        }

        // Each tutorial is built when a GuideManager exists and either staticAlwaysShow is on or
        // its key is not yet stored as true.
        GuideManager manager = GuideManager.getManager();
        if (manager != null) {
            if (!GuideManager.staticAlwaysShow) {
                if (!manager.getBoolValue(GlobalContext.context(), GuideSkinSmoothingTutorialLayout.SKIN_SMOOTHING_TUTORIAL_KEY)) {
                    initFilterSkinSmoothingTutorialLayout();
                }
            } else {
                initFilterSkinSmoothingTutorialLayout();
            }
        }

        // Init main layout contents.
        initMainContentLayouts();
        // Needs mFilterMainLayout, which initMainContentLayouts sets just before, so these two
        // calls must stay in this order.
        initClipLayoutContent();

        if (manager != null) {
            if (!GuideManager.staticAlwaysShow) {
                if (!manager.getBoolValue(GlobalContext.context(), GuideFilterFavoriteTutorialLayout.FILTER_FAVORITE_TUTORIAL_KEY)) {
                    initFilterFavoriteTutorialLayout();
                    // Shown after 600 ms through the base layout's message queue rather than at
                    // once.
                    mBaseLayout.postDelayed(() -> showHideFavoriteTutorial(true, true, false), 600);
                }
            } else {
                initFilterFavoriteTutorialLayout();
                mBaseLayout.postDelayed(() -> showHideFavoriteTutorial(true, true, false), 600);
            }
        }

        if (mVibrationEffect == null) {
            mVibrationEffect = VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE);
        }

        // Runs before any runnable posted by initClipLayoutContent. Those runnables reach
        // setPrevSeekbarValues through changeFilterItem, so the lists already exist when they run.
        initPrevSeekbarValues();

    }

    /**
     * Builds one entry per timeline clip from that clip's input filter layer, through
     * getInputLayerSeekBarValues, which returns the layer values reversed. For example, a layer
     * holding [0.8, 0.3] gives [0.3, 0.8], which stores opacity 0.3 and smoothing 0.8.
     */
    private void initPrevSeekbarValues() {
        mPrevOpacityValues = new ArrayList<>();
        mPrevSmoothingValues = new ArrayList<>();

        List<ClipLayout> clipLayouts = mTimelineLayout.getTimelineMainLayout().getClipLayouts();
        // add(j, …) appends, because both lists hold exactly j entries at this point.
        for (int j=0; j<clipLayouts.size(); j++) {
            List<Double> seekbarValues = getInputLayerSeekBarValues(j);
            // With a single value only opacity is known, and smoothing gets -1.0.
            // timelineClipSelected will then pass null values for this clip.
            if (seekbarValues.size() == 1) {
                mPrevOpacityValues.add(j, seekbarValues.get(0));
                mPrevSmoothingValues.add(j, -1.0);
            } else if (seekbarValues.size() > 1) {
                mPrevOpacityValues.add(j, seekbarValues.get(0));
                mPrevSmoothingValues.add(j, seekbarValues.get(1));
            } else {
                // No input layer, or an empty one, marks both values as unknown.
                mPrevOpacityValues.add(j, -1.0);
                mPrevSmoothingValues.add(j, -1.0);
            }
        }
    }

    /**
     * A full-screen tutorial overlay pinned to every parent edge, added to the root layout and
     * then hidden at once without animation.
     */
    private void initFilterFavoriteTutorialLayout() {
        mGuideFilterFavoriteTutorialLayout = new GuideFilterFavoriteTutorialLayout(getContext());
        ConstraintLayout.LayoutParams layoutParams = new Constraints.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        mGuideFilterFavoriteTutorialLayout.setLayoutParams(layoutParams);
        mRootLayout.addView(mGuideFilterFavoriteTutorialLayout);

        if (mGuideFilterFavoriteTutorialLayout != null) {
            showHideFavoriteTutorial(false, false, false);
        }
    }

    /**
     * A full-width tutorial anchored to the bottom of the control layout, with a 129-unit bottom
     * margin converted to pixels, and added hidden.
     */
    private void initFilterSkinSmoothingTutorialLayout() {
        mGuideSkinSmoothingTutorialLayout = new GuideSkinSmoothingTutorialLayout(getContext());
        ConstraintLayout.LayoutParams layoutParams = new Constraints.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomToBottom = mControlLayout.getId();
        layoutParams.bottomMargin = GlobalResource.getPxInt(129);
        mGuideSkinSmoothingTutorialLayout.setLayoutParams(layoutParams);
        mRootLayout.addView(mGuideSkinSmoothingTutorialLayout);

        if (mGuideSkinSmoothingTutorialLayout != null) {
            showHideSkinSmoothingTutorial(false, false, false);
        }
    }

    /**
     * Inflates one filter content view per timeline clip and registers it under the clip's index.
     * If the inflated root is not a FilterMainContentLayout, that clip gets no content view.
     */
    private void initMainContentLayouts() {

        mFilterMainLayout = mControlLayout.getTimelineLayout().getTimelineMainLayout();
        List<ClipLayout> clipLayouts = mFilterMainLayout.getClipLayouts();

        for (int i=0; i<clipLayouts.size(); i++) {
            View contentLayoutView = getLayoutInflater().inflate(R.layout.av_filter_main_content, null);
            if (contentLayoutView instanceof FilterMainContentLayout) {
                FilterMainContentLayout contentLayout = (FilterMainContentLayout)contentLayoutView;
                initContentLayoutFilter(contentLayout, i);
                mFilterMainLayout.addClipContentLayout(i, contentLayout);
            }
        }
    }

    /**
     * Starts from the ORIGINAL marker for both names. If the clip has an input layer for this
     * command, the names are read from the preset object stored under "filter-preset-object",
     * which the cast assumes is a FilterPresetItem.
     */
    private void initContentLayoutFilter(FilterMainContentLayout contentLayout, int index) {

        String categoryName = getOriginalString();
        String filterName = getOriginalString();

        Clip clip = mTrack.getClip(index);
        Layer layer = clip.getLayerContains(getCommandLayerName(), Layer.Location.INPUT);

        if (layer != null) {
            FilterPresetItem filterPresetItem = (FilterPresetItem) layer.getOptionMap().get("filter-preset-object");
            filterName = filterPresetItem.getName();
            categoryName = filterPresetItem.getCategoryName();
        }
        contentLayout.setSelectedFilterNames(filterName, categoryName);
    }
    
    /**
     * Adds a colored line strip to each clip thumbnail, then defers label and selection work for
     * each clip until the clip layout's next message-queue pass.
     */
    private void initClipLayoutContent() {
        List<ClipLayout> clipLayouts = mFilterMainLayout.getClipLayouts();
        ClipLayout selectedClipLayout = mFilterMainLayout.getSelectedClipLayout();
        for (int i=0; i<clipLayouts.size(); i++) {
            ClipLayout clipLayout = clipLayouts.get(i);
            FilterMainLineLayout filterMainLineLayout = new FilterMainLineLayout(getContext());
            filterMainLineLayout.setLayoutParams(filterMainLineLayout.getFrameLayoutViewParams());
            // refreshClipLayoutContent later finds this strip among the clip's children and sets
            // its color and visibility.
            clipLayout.getThumbnailLayout().addView(filterMainLineLayout);

            if (clipLayout != null) {
                // A copy of the loop counter, because the runnable can only capture an effectively
                // final local.
                int index = i;
                clipLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        UIUtil.enumerateChild(clipLayout, (view, i) -> {
                            if (view instanceof FilterMainContentLayout) {

                                FilterMainContentLayout contentLayout = (FilterMainContentLayout) view;
                                String name = contentLayout.getFilterName();

                                // Resolves the label's filter name to a strip index. A negative
                                // result means the name is unknown, and the label is left as it
                                // is.
                                int itemIndex = mFilterQuickLayout.getItemIndex(name);
                                if (itemIndex >= 0) {
                                    FilterPresetItem presetItem = mFilterQuickLayout.getPresetItem(itemIndex);

                                    // Only the clip that is selected when setup starts drives the
                                    // preset selection. Its stored layer values are passed so the
                                    // seekbars start at what the clip already has, and
                                    // refreshSelectedClipLayout is false.
                                    if (clipLayout == selectedClipLayout) {
                                        List<Double> opacityValues = getInputLayerSeekBarValues(index);
                                        changeFilterItem(itemIndex, true, (ArrayList<Double>) opacityValues, false);
                                    }
                                    refreshClipLayoutContent(clipLayout, mFilterQuickLayout, presetItem);
                                }

                                // Runs for the last clip, so the main layout rescrolls once after
                                // all labels are set.
                                if (clipLayouts.size()-1 == index) {
                                    mFilterMainLayout.refreshScroll();
                                }
                            }
                        });

                    }
                });
            }
        }
    }

    @Override
    public void onControlLayout(ControlLayout controlLayout, View view) {
        // Logs the view's tag before the base class acts. A "play" tag is therefore mapped using
        // the player state from before the toggle, and the tag must not be null.
        logFromEvent(view.getTag().toString());
        super.onControlLayout(controlLayout, view);
    }

    @Override
    public void performBack() {
        logFromEvent("Cancel");

        // Makes the subscription banner invisible right away, before the base class leaves the
        // screen.
        mSubscriptionBannerLayout.setAlpha(0.0f);

        super.performBack();
    }

    @Override
    public void performApply() {
        // Applying is blocked while any clip, or the selection, uses a locked Instagram-unlock
        // preset. A dialog for the first such preset found in the clips is shown instead.
        if (isShowDialogInstagramFilter()) {
            FilterPresetItem instaItem = getInstagramItem();
            mFilterQuickLayout.showDialogFreeInstagram(instaItem);
            return;
        }

        logFromEvent("Apply");

        super.performApply();
    }

    @Override
    public void performApplyToSubscription() {
        HashMap<String, String> options = new HashMap<>();
        // The "accessPoint" option tells the subscription screen which entry point opened it,
        // "FilterApply" here and "FilterBanner" for the banner.
        options.put("accessPoint", "FilterApply");
        presentSubscriptionWithOptions(options);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Shows the thank-you dialog once after the quick layout reports a confirmed Instagram
        // unlock, then clears that flag.
        if (mFilterQuickLayout.isConfirmedInstagramFilter()){
            showDialogCompleteInstagram();
            mFilterQuickLayout.setConfirmedInstagramFilter(false);
        }
    }

    @Override
    public void onDestroy() {
        Log.d("JBTEST","FILTER COMMANDER ON DESTROY");
        // Tears down both tutorial views, then drops the main-layout reference before the base
        // class cleans up.
        destroyFavoriteTutorial();
        destroySkinSmoothingTutorial();
        mFilterMainLayout = null;
        super.onDestroy();
    }

    @Override
    public void destroy() {

        // Remove the title layout background overlay.
        if (mTitleLayoutBackgroundOverlayView != null) {
            // Detaches the overlay view from the title layout only when one was set up.
            mTitleLayout.removeView(mTitleLayoutBackgroundOverlayView);
        }

        // Destroys each filter-specific child layout and nulls its field, so callbacks that arrive
        // late find null rather than a dead view.
        if (mFilterQuickLayout != null) {
            mFilterQuickLayout.destroy();
            mFilterQuickLayout = null;
        }
        if (mFilterItemScrollView != null) {
            mFilterItemScrollView.destroy();
            mFilterItemScrollView = null;
        }
        if (mFilterOverlayTopLayout != null) {
            mFilterOverlayTopLayout.destroy();
            mFilterOverlayTopLayout = null;
        }
        if (mFilterOverlayBottomLayout != null) {
            mFilterOverlayBottomLayout.destroy();
            mFilterOverlayBottomLayout = null;
        }
        if (mFilterPlayLayout != null) {
            mFilterPlayLayout.destroy();
            mFilterPlayLayout = null;
        }
        mAllApplyButtonText = null;
        mAllApplyButton = null;

        // Reads mFilterMainLayout, so that field must still be set when destroy runs.
        removeMainContentLayouts();
        // isForce is true, so both tutorials are hidden without waiting for animation state.
        showHideFavoriteTutorial(false, false, true);
        showHideSkinSmoothingTutorial(false,false, true);
        super.destroy();
    }

    /**
     * Removes the per-clip content and overlay views by index, one index per current clip layout.
     */
    private void removeMainContentLayouts() {
        List<ClipLayout> clipLayouts = mFilterMainLayout.getClipLayouts();
        for (int i=0; i<clipLayouts.size(); i++) {
            mFilterMainLayout.removeClipContentLayout(i);
            mFilterMainLayout.removeClipOverlayLayout(i);
        }
    }

    /*
     * Apply
     */

    private void applyFilterWithValues(Clip clip, List<Float> values, boolean delay) {
        // Convenience form that also asks the command to refresh the track.
        applyFilterWithValues(clip, values, delay, true);
    }

    /**
     * Sends one clip a filter command carrying the given values. Null values mean there is nothing
     * to apply, and the method returns without any command or bookkeeping. The values are recorded
     * for the selected clip before the command is queued. delay is passed unchanged to
     * taskCommandToClip.
     */
    private void applyFilterWithValues(Clip clip, List<Float> values, boolean delay, boolean refreshTrack) {

        if (values == null) {
            return;
        }

        setPrevSeekbarValues(values);

        OptionMap optionMap = new OptionMap();
        optionMap.put("values", values);
        optionMap.put("refresh_track", refreshTrack);

        taskCommandToClip(clip, optionMap, delay);
    }

    /**
     * Applies the selected preset and the panel's current values to every clip, then relabels each
     * clip. Nothing happens when no preset is selected. A pending Instagram unlock shows its
     * dialog instead.
     */
    private void applyAllFilter() {

        if (mSelectedItem != null) {

            if (isShowDialogInstagramFilter()) {
                mFilterQuickLayout.showDialogFreeInstagram(mSelectedItem);
                return;
            }

            String description = GlobalResource.getString("applied_all_clips");
            makeToast(description);

            List<ClipLayout> clipLayouts = mFilterMainLayout.getClipLayouts();
            for (ClipLayout clipLayout : clipLayouts) {
                // Read again for each clip, but all clips get the same panel values.
                List<Float> values = mFilterOverlayBottomLayout.getProcessValues();
                applyFilterWithValues(clipLayout.getClip(), values, false);
                if (values != null) {
                    // applyFilterWithValues records the values only under the selected clip's
                    // index, so this call is what stores them under each clip's own index.
                    setPrevSeekbarValues(clipLayout.getClipIndex(), values);
                }
                refreshClipLayoutContent(clipLayout, mFilterQuickLayout, mSelectedItem);
            }
        }
    }

    /**
     * Stores values under the index of the clip currently selected on the timeline.
     */
    private void setPrevSeekbarValues(List<Float> values) {
        setPrevSeekbarValues(mTimelineLayout.getTimelineSelectedClipLayout().getClipIndex(), values);
    }

    /**
     * Writes one clip's cached values. With a single value, opacity takes it and smoothing becomes
     * 0.0 rather than -1.0, so timelineClipSelected can later rebuild a list. With several values,
     * the first goes to smoothing and each later one overwrites opacity: [0.3, 0.8] stores
     * smoothing 0.3 and opacity 0.8. An empty list changes nothing. index must already exist in
     * both lists.
     */
    private void setPrevSeekbarValues(int index, List<Float> values) {

        if (values.size() == 1) {
            mPrevOpacityValues.set(index, (double)values.get(0));
            mPrevSmoothingValues.set(index, 0.0);
        } else {
            for (int i=0; i<values.size(); i++) {
                if (i == 0) {
                    mPrevSmoothingValues.set(index, ((double) values.get(i)));
                } else {
                    mPrevOpacityValues.set(index, (double) values.get(i));
                }
            }
        }
    }

    @Override
    public OptionMap getCommandOptionMap() {
        // Returns an empty map while nothing is selected or a seekbar drag is in progress, so the
        // base class has no preset to apply in those states.
        if (mSelectedItem == null || mIsFilterProcessing) {
            return OptionMap.getMap();
        }

        return OptionMap.getMap("filter-preset-object", mSelectedItem);
    }

    public String getAllApplyButtonText() {
        return GlobalResource.getString("apply_all_clips");
    }


    /**
     * Makes filterItem the selection and applies it to the selected clip. It then refreshes the
     * dependent UI and recomputes the strip indices. seekBarValues, which may be null, is passed
     * to the bottom panel to seed its seekbars.
     */
    public void changeSelectedItem(FilterPresetItem filterItem, boolean refreshCenterNotice, ArrayList<Double> seekBarValues) {

        if (mPlayer != null && mPlayer.isPlaying()) {
            stopPlayer();
        }

        // Records the old name before mSelectedItem changes, so that
        // subscriptionBannerChangeShownWithOptions can tell whether the preset changed.
        refreshPrevSelectedItemName();

        boolean isOriginalTapped = false;
        // Re-picking the same instance skips the seekbar reset and the re-apply. Only the
        // tutorial, banner and index updates below still run.
        if (mSelectedItem != null && mSelectedItem == filterItem) {

            if (mSelectedItem.getName().equalsIgnoreCase(filterItem.getName())) {
                if (mGuideSkinSmoothingTutorialLayout != null && mGuideSkinSmoothingTutorialLayout.getVisibility() == View.VISIBLE) {
                    int marginPx = GlobalResource.getPxInt(0);
                }
            }
        } else {

            // True only for the very first selection, when nothing was selected before. It
            // suppresses the center notice for that first pick.
            if (mSelectedItem == null) {
                isOriginalTapped = true;
            }

            // The panel gets both the new and the previous item, because mSelectedItem has not
            // been replaced yet.
            mFilterOverlayBottomLayout.changeSeekBars(filterItem, mSelectedItem, seekBarValues);
            mSelectedItem = filterItem;

            // Uses the panel's values after changeSeekBars, so the clip receives the seekbar state
            // that was just set up.
            applyFilterWithValues(mTimelineLayout.getSelectedClip(), mFilterOverlayBottomLayout.getProcessValues(), false);
            refreshOverlayFavoriteIcon(filterItem);
            refreshChangedItemBadge(filterItem);

            if (refreshCenterNotice && !isOriginalTapped) {
                showFilterCenterNotice(mSelectedItem);
            }

            // Choosing ORIGINAL goes through refreshOverlayBottomLayout, which hides the panel and
            // the skin-smoothing tutorial.
            if (filterItem.getName().equalsIgnoreCase(getOriginalString())) {
                refreshOverlayBottomLayout(filterItem);
            }

            if (mGuideSkinSmoothingTutorialLayout != null) {
                mGuideSkinSmoothingTutorialLayout.bringToFront();
            }

        }

        // While the panel is shown, the skin-smoothing tutorial is hidden for the "K-POP" category
        // and shown for any other category.
        if (mFilterOverlayBottomLayout.getShownFilterOverlayLayout() && mGuideSkinSmoothingTutorialLayout != null) {
            if (mSelectedItem.getCategoryName().equalsIgnoreCase("K-POP")) {
                showHideSkinSmoothingTutorial(false, true, false);
            } else {
                showHideSkinSmoothingTutorial(true, true, false);
            }
        }

        subscriptionBannerChangeShownWithOptions(null);

        refreshItemIndices();
    }

    private void refreshPrevSelectedItemName() {
        if (mSelectedItem != null) {
            mPrevSelectedItemName = mSelectedItem.getName();
        }
    }


    @Override
    public void onFilterQuickCategoryClicked(FilterQuickLayout filterQuickLayout, FilterPresetGroup filterPresetGroup) {
        String favoriteString = GlobalResource.getString("av_filter_category_favorites");
        if (filterPresetGroup.getName().equalsIgnoreCase(favoriteString)) {
            if (mFilterQuickLayout.isEmptyFavoriteCategory()) {
                String description = GlobalResource.getString("tutorial_filter_favorite");
                makeToast(description);
            }
        }
    }

    /**
     * refreshOverlayBottomLayout runs while mSelectedItem still holds the old item. Tapping the
     * preset that is already selected therefore toggles the panel, while tapping a different one
     * leaves the panel as it was, unless the new one is ORIGINAL.
     */
    @Override
    public void onFilterQuickItemClicked(FilterQuickLayout filterQuickLayout, FilterPresetItem filterItem) {

        timelinePositionToCurrentTimeAfterStopPlayer(null);

        refreshOverlayBottomLayout(filterItem);
        changeSelectedItem(filterItem, true, null);
        refreshSelectedClipLayoutContent(filterQuickLayout, filterItem);
        // Any interaction with the strip counts as completing the favorite tutorial, and the
        // tutorial is removed for good.
        removeFavoriteTutorial();
    }

    @Override
    public void onFilterQuickScroll(FilterQuickLayout filterQuickLayout) {
        removeFavoriteTutorial();
    }

    @Override
    public void onFilterQuickItemLongClicked(FilterQuickLayout filterQuickLayout, FilterPresetItem filterItem) {
        // A locked Instagram-unlock preset opens the unlock dialog instead of toggling its
        // favorite. The vibration below still plays.
        if (filterItem.isFreeAfterInstagram() && !filterItem.isObtained()) {
            mFilterQuickLayout.showDialogFreeInstagram(filterItem);
        } else {

            // ORIGINAL cannot be a favorite. The early return also skips the vibration.
            if (filterItem.getName().equalsIgnoreCase("ORIGINAL")) {
                return;
            }

            // Shifts the cached index by one, down when removing a favorite and up when adding
            // one. refreshItemIndices below then recomputes it from the strip.
            if (mFilterQuickLayout.isExistFavoriteCategory(filterItem)) {
                mSelectedItemIndex--;
            } else {
                mSelectedItemIndex++;
            }
            mFilterQuickLayout.addOrRemoveFavoriteFilterItem(filterItem, true);
            refreshOverlayFavoriteIcon(filterItem);

            refreshItemIndices();
            removeFavoriteTutorial();
        }
        // Haptic confirmation for the long-press.
        occurImpact();
    }

    @Override
    public void alertNotAddFavoriteFilterItem(FilterQuickLayout filterQuickLayout) {
        String description = GlobalResource.getString("filters_max_favorites");
        makeToast(description);
    }

    @Override
    public void addedFavoriteFilterItem(FilterQuickLayout filterQuickLayout, boolean isToCategoryFavorite) {
        // Stops playback and moves the timeline back to the current time before the log and the
        // toast.
        timelinePositionToCurrentTimeAfterStopPlayer(null);
        if (isToCategoryFavorite) {
            logFromEvent("FavoriteLongTouch");
        } else {
            logFromEvent("FavoriteStar");
        }
        String description = GlobalResource.getString("filters_add_favorites");
        makeToast(description);
    }

    /**
     * Handles seekbar gestures. A drag shows the live value as a notice, and the processing flag
     * covers the time the finger is down. Every event except TOUCH_DOWN pushes the values to the
     * clip through changeFilterValues.
     */
    @Override
    public void onSeekBarEvented(SeekBar seekBar, int index, SeekBar.TouchEventType touchEventType) {
        timelinePositionToCurrentTime();
        if (touchEventType == SeekBar.TouchEventType.CHANGED) {
            String seekBarDescription = getSeekBarValueString(seekBar, index);
            this.showSeekBarNotice(seekBarDescription, false, false);
        } else if (touchEventType == SeekBar.TouchEventType.TOUCH_UP) {
            mIsFilterProcessing = false;
            CommanderAddNotice.hideAllNotice();
        } else if (touchEventType == SeekBar.TouchEventType.TOUCH_DOWN) {
            if (mPlayer != null && mPlayer.isPlaying()) {
                stopPlayer();
            }
            mIsFilterProcessing = true;
        } else if (touchEventType == SeekBar.TouchEventType.RESET) {
            // Reset restores the preset's default opacity for this slider index, then shows the
            // reset notice with its icon.
            double value = mSelectedItem.getValueProcess(index).getOpacity();
            seekBar.setValue((float)value);
            seekBar.invalidate();

            String resetString = GlobalResource.getString("reset");
            showSeekBarNotice(resetString, true, true);

            mIsFilterProcessing = false;
        }

        // The branches add up to this: every type except TOUCH_DOWN calls changeFilterValues once.
        if (touchEventType != SeekBar.TouchEventType.CHANGED && touchEventType != SeekBar.TouchEventType.TOUCH_DOWN) {
            changeFilterValues();
        } else {
            if (touchEventType == SeekBar.TouchEventType.CHANGED) {
                changeFilterValues();
            }
        }
    }

    /**
     * Live preview path. It runs the default command directly on the selected clip of the editing
     * track, and then has the player reload that clip. This skips taskCommandToClip and does not
     * update the cached per-clip values.
     */
    protected void changeFilterValues() {

        FilterCommand filterCommand = (FilterCommand)this.defaultCommand();
        if (filterCommand != null) {

            OptionMap optionMap = OptionMap.getMap("filter-preset-object", mSelectedItem);
            optionMap.put("layer_type", "filter-preset");
            optionMap.put("layer_name", filterCommand.getLayerName());
            optionMap.put("values", mFilterOverlayBottomLayout.getProcessValues());

            // Reads the clip from mEditingTrack, while setup reads clips from mTrack.
            Clip editingClip = mEditingTrack.getClip(mTimelineLayout.getSelectedClipIndex());
            filterCommand.commandTo(editingClip, optionMap);

            if (mPlayer != null) {
                mPlayer.updateClip(editingClip);
            }
        }

    }

    /**
     * Builds the notice text: the skin-smoothing label when the slider at this index is named
     * "Smoothing", otherwise the opacity label. Either is followed by the seekbar value formatted
     * with HUNDRED_NORMAL.
     */
    private String getSeekBarValueString(SeekBar seekBar, int index) {

        String description;

        if (mSelectedItem.getValueProcess(index).getType().toSliderName().equals("Smoothing")) {
            description = GlobalResource.getString("general_skin_smoothing");
        } else {
            description = GlobalResource.getString("general_opacity1");
        }
        description += " " + FormatUtil.getStringForAdditionalFormat(seekBar.getValue(), FormatUtil.Type.HUNDRED_NORMAL);

        return description;
    }

    @Override
    public void addFavoriteFilter() {

        // Toggles the selected preset's favorite from the overlay button. Unlike the long-press
        // path, this does not call refreshItemIndices, so the shifted mSelectedItemIndex stays as
        // it is.
        if (mSelectedItem != null) {

            if (isShowDialogInstagramFilter()) {
                mFilterQuickLayout.showDialogFreeInstagram(mSelectedItem);
                return;
            }

            if (mFilterQuickLayout.isExistFavoriteCategory(mSelectedItem)) {
                mSelectedItemIndex--;
            } else {
                mSelectedItemIndex++;
            }
            mFilterQuickLayout.addOrRemoveFavoriteFilterItem(mSelectedItem, false);

            // Checked again after the toggle, so the overlay button shows the new favorite state.
            if (mFilterQuickLayout.isExistFavoriteCategory(mSelectedItem)) {
                mFilterOverlayBottomLayout.addedToFavoriteCategory();
            } else {
                mFilterOverlayBottomLayout.removedFromFavoriteCategory();
            }
        }
    }

    @Override
    public void presentFullScreen() {
        // Hides the compare icon, the bottom panel, the banner and both tutorials, recording which
        // were visible so dismissFullScreen can bring back just those.
        mFilterOverlayTopLayout.showHideCompareIconView(false, true);

        mCacheFilterOverlayLayoutShown = mFilterOverlayBottomLayout.getShownFilterOverlayLayout();
        if (mCacheFilterOverlayLayoutShown) {
            mFilterOverlayBottomLayout.showHideFilterOverlayLayout(false, true);
        }

        if (mSubscriptionBannerLayout.isShown()) {
            mCacheSubscriptionBannerShown = true;
            mSubscriptionBannerLayout.hideAnimation();
        }

        showHideFavoriteTutorial(false, true, true);
        if (mGuideSkinSmoothingTutorialLayout != null) {
            // Visibility is read before the forced hide, because after it isShown would report
            // false.
            mCacheSkinSmoothingTutorialShown = mGuideSkinSmoothingTutorialLayout.isShown();
            showHideSkinSmoothingTutorial(false, true, true);
        }

        super.presentFullScreen();
    }

    @Override
    public void dismissFullScreen() {
        // The base class restores full-screen mode first, then each hidden element is brought back
        // according to its cache flag, and the flag is cleared.
        super.dismissFullScreen();

        mFilterOverlayTopLayout.showHideCompareIconView(true, true);

        if (mCacheFilterOverlayLayoutShown) {
            mCacheFilterOverlayLayoutShown = false;
            mFilterOverlayBottomLayout.showHideFilterOverlayLayout(true, true);
        }

        if (mCacheSubscriptionBannerShown) {
            mCacheSubscriptionBannerShown = false;
            mSubscriptionBannerLayout.showAnimation();
        }

        // The favorite tutorial is added back and shown whenever it still exists, whether or not
        // it was visible before full screen.
        if (mGuideFilterFavoriteTutorialLayout != null) {
            mRootLayout.addView(mGuideFilterFavoriteTutorialLayout);
            showHideFavoriteTutorial(true, true, false);
        }

        if (mGuideSkinSmoothingTutorialLayout != null) {
            if (mCacheSkinSmoothingTutorialShown) {
                mCacheSkinSmoothingTutorialShown = false;
                // The view is added back to the root layout before being shown.
                mRootLayout.addView(mGuideSkinSmoothingTutorialLayout);
                showHideSkinSmoothingTutorial(true, true, false);
            }
        }
    }

    /**
     * ORIGINAL always hides the panel and the skin tutorial without animation. If presetItem has
     * the same name as the current selection, the panel's visibility is toggled with animation,
     * and the tutorial follows it. Any other preset leaves both unchanged.
     */
    private void refreshOverlayBottomLayout(FilterPresetItem presetItem) {
        String changedName = presetItem.getName();
        if (presetItem.getName().equalsIgnoreCase(getOriginalString())) {

            mFilterOverlayBottomLayout.showHideFilterOverlayLayout(false, false);

            if (mGuideSkinSmoothingTutorialLayout != null) {
                showHideSkinSmoothingTutorial(false,false, false);
            }

        } else if (mSelectedItem != null && mSelectedItem.getName().equalsIgnoreCase(changedName)){

            if (mFilterOverlayBottomLayout.getShownFilterOverlayLayout()) {
                mFilterOverlayBottomLayout.showHideFilterOverlayLayout(false, true);

                if (mGuideSkinSmoothingTutorialLayout != null) {
                    showHideSkinSmoothingTutorial(false,true, false);
                }
            } else {
                mFilterOverlayBottomLayout.showHideFilterOverlayLayout(true, true);
                if (mGuideSkinSmoothingTutorialLayout != null) {
                    showHideSkinSmoothingTutorial(true,true, false);
                }
            }
        }
    }

    private void refreshOverlayFavoriteIcon(FilterPresetItem presetItem) {
        // The favorite flag is set only when presetItem is the current selection by name.
        // mSelectedItem must not be null here.
        if (presetItem.getName().equalsIgnoreCase(mSelectedItem.getName())) {
            mFilterOverlayBottomLayout.setIsAddedFavorite(mFilterQuickLayout.isExistFavoriteCategory(presetItem));
        }
        mFilterOverlayBottomLayout.refreshOverlayLayout(presetItem);
    }

    private void refreshChangedItemBadge(FilterPresetItem presetItem) {
        if (mFilterQuickLayout != null) {
            mFilterQuickLayout.refreshSelectedItemBadge(presetItem);
        }
    }

    private void refreshItemIndices() {
        // The total comes first so the swipe wrap-around uses a fresh bound. getItemIndex is given
        // mSelectedItem, which can be null before any selection.
        mTotalItemIndex = mFilterQuickLayout.getTotalItemIndex();
        mSelectedItemIndex = mFilterQuickLayout.getItemIndex(mSelectedItem);
    }

    /**
     * Relabels whichever clip the main layout currently marks as selected.
     */
    private void refreshSelectedClipLayoutContent(FilterQuickLayout filterQuickLayout, FilterPresetItem presetItem) {
        ClipLayout clipLayout = mFilterMainLayout.getSelectedClipLayout();
        refreshClipLayoutContent(clipLayout, filterQuickLayout, presetItem);
    }

    /**
     * Updates a clip's filter label and colored line from presetItem. The second label line is the
     * category name, followed by " - tag" when the tag is not empty: category "A" with tag "B"
     * gives "A - B". A preset whose category contains "ORIGINAL" hides both the label content and
     * the line.
     */
    private void refreshClipLayoutContent(ClipLayout clipLayout, FilterQuickLayout filterQuickLayout, FilterPresetItem presetItem) {
        UIUtil.enumerateChild(clipLayout, (view, i) -> {

            if (view instanceof FilterMainContentLayout) {
                FilterMainContentLayout filterContentLayout = (FilterMainContentLayout) view;
                String firstString = presetItem.getCapitalizeName();
                String secondString = presetItem.getCategoryName();

                if (presetItem.getTagName().length() > 0) {
                    secondString += " - " + presetItem.getTagName();
                }

                filterContentLayout.setSelectedFilterNames(firstString, secondString);

                if (presetItem.getCategoryName().contains(getOriginalString())) {
                    filterContentLayout.showHideContentLayout(false);
                } else {
                    filterContentLayout.showHideContentLayout(true);
                }
            }

            if (view instanceof FilterMainLineLayout) {
                FilterMainLineLayout filterMainLineLayout = (FilterMainLineLayout) view;
                // The color comes from the strip's color for this category and tag pair.
                filterMainLineLayout.setBackgroundColor(filterQuickLayout.getCategoryColor(presetItem.getCategoryName(), presetItem.getTagName()));

                if (presetItem.getCategoryName().contains(getOriginalString())) {
                    filterMainLineLayout.setVisibility(View.GONE);
                } else {
                    filterMainLineLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void compareOriginalTouchDown() {

        // Pressing compare switches every clip to zeroed filter values and shows the
        // original-label notice. Releasing restores the values and hides the notice.
        logFromEvent("CompareOriginal");
        performCompare(true);

        String originalString = GlobalResource.getString("general_original1");
        showSeekBarNotice(originalString, false, false);
    }

    @Override
    public void compareOriginalTouchUp() {
        performCompare(false);
        CommanderAddNotice.hideAllNotice();
    }

    /**
     * Switches each clip's input filter layer between zero values and its saved values, then
     * redraws the current frame. Clips without such a layer are skipped. Releasing without a press
     * first would restore whatever cache the layer already holds.
     */
    public void performCompare(boolean isOriginalEnabled) {

        List<Clip> clips = mEditingTrack.getClips();

        if (isOriginalEnabled) {

            for (Clip clip : clips) {
                Layer layer = clip.getLayerContains(this.getCommandLayerName(), Layer.Location.INPUT);
                if (layer != null) {
                    // Set original values.
                    layer.cacheValues();

                    // Three zeros replace the layer's values for as long as the compare button is
                    // held.
                    List<Double> originalValues = new ArrayList<>();
                    originalValues.add(0, (double) 0);
                    originalValues.add(1, (double) 0);
                    originalValues.add(2, (double) 0);
                    layer.setValues(originalValues);
                }
            }

        } else {
            for (Clip clip : clips) {
                Layer layer = clip.getLayerContains(this.getCommandLayerName(), Layer.Location.INPUT);
                if (layer != null) {
                    // Restores the values saved by cacheValues on touch-down.
                    layer.setValues(layer.getCacheValues());
                }
            }
        }

        if (mPlayer != null) {
            // The player has to redraw the current frame so the switch is visible while playback
            // is stopped.
            mPlayer.refreshFrame();
        }
    }

    @Override
    public void swipeToLeft() {
        // Does nothing until a preset is chosen. Otherwise it moves to the next strip item and
        // wraps past the end: with 10 items, index 9 becomes 10, which is greater than 9, so it
        // wraps to 0.
        if (mSelectedItem == null) {
            return;
        }

        if (++mSelectedItemIndex > mTotalItemIndex - 1) {
            mSelectedItemIndex = 0;
        }

        // The scroll is animated only when the target item is not on screen.
        boolean isOnScreen = mFilterItemScrollView.isExistItemOnScreen(mSelectedItemIndex);
        changeSwipeFilterItem(mSelectedItemIndex, !isOnScreen);
    }

    @Override
    public void swipeToRight() {
        if (mSelectedItem == null) {
            return;
        }

        // Moves to the previous strip item and wraps below zero: with 10 items, index 0 becomes -1
        // and wraps to 9.
        if (--mSelectedItemIndex < 0) {
            mSelectedItemIndex = mTotalItemIndex-1;
        }

        boolean isOnScreen = mFilterItemScrollView.isExistItemOnScreen(mSelectedItemIndex);
        changeSwipeFilterItem(mSelectedItemIndex, !isOnScreen);
    }

    private void changeSwipeFilterItem(int itemIndex, boolean isAnimated) {
        // A swipe also completes the favorite tutorial. The null seekbar values leave their
        // starting state to the bottom panel, and refreshSelectedClipLayout is true.
        removeFavoriteTutorial();
        changeFilterItem(itemIndex, isAnimated, null, true);
    }

    /**
     * Shared path for swipes, setup and clip selection. It stops the player, moves the strip's
     * selection to itemIndex, makes that preset the selection with the given seekbar values, then
     * relabels the selected clip.
     */
    private void changeFilterItem(int itemIndex, boolean isAnimated, ArrayList<Double> seekBarValues, boolean refreshSelectedClipLayout) {
        timelinePositionToCurrentTimeAfterStopPlayer(null);
        FilterPresetItem presetItem = mFilterQuickLayout.getPresetItem(itemIndex);
        changeOnCategoryItem(presetItem, itemIndex, isAnimated, refreshSelectedClipLayout);
        changeSelectedItem(presetItem, true, seekBarValues);
        refreshSelectedClipLayoutContent(mFilterQuickLayout, presetItem);
    }

    private void changeOnCategoryItem(FilterPresetItem presetItem, int itemIndex, boolean isAnimated, boolean refreshSelectedClipLayout) {

        // Animated moves center the strip on the item, and the scroll itself is animated only when
        // something was already selected. Otherwise the category bar simply jumps to the index.
        if (isAnimated) {
            if (mSelectedItem == null) {
                mFilterQuickLayout.syncMoveScrollToCenter(itemIndex, false);
            } else {
                mFilterQuickLayout.syncMoveScrollToCenter(itemIndex, true);
            }
        } else {
            mFilterQuickLayout.setCategoryBarIndex(itemIndex);
        }
        mFilterQuickLayout.changeSelectedItemWithIndex(itemIndex);
        mFilterQuickLayout.animateCategoryItemTogether(presetItem, itemIndex, refreshSelectedClipLayout);

    }


    @Override
    public void onTimelineClipLayoutSelected(TimelineLayout timelineLayout, ClipLayout clipLayout, Clip clip) {
        // The timeline marks the clip first, then the clip's stored preset and values are
        // restored.
        timelineLayout.performSelectClipLayout(clipLayout);
        timelineClipSelected(clipLayout);
    }

    /**
     * Reads the clip's input filter layer values as doubles, parsed from each value's string form,
     * so Float and Double values both work. A clip without the layer gives an empty list.
     */
    private ArrayList<Double> getInputLayerSeekBarValues(int index) {
        Clip clip = mTrack.getClip(index);
        Layer inputLayer = clip.getLayerContains(getCommandLayerName(), Layer.Location.INPUT);

        ArrayList<Double> values = new ArrayList<Double>();
        if (inputLayer != null) {
            List<?> inputLayerValues = inputLayer.getValues();
            for (int i = 0; i < inputLayerValues.size(); i++) {
                double value = Double.valueOf(inputLayerValues.get(i).toString());
                // Inserting at 0 reverses the order: layer values [a, b] come back as [b, a].
                values.add(0, value);
            }
        }

        return values;
    }

    @Override
    public void onTimelineClipLayoutUnselected(TimelineLayout timelineLayout, ClipLayout clipLayout, Clip mSelectedClip) {
        // The clip's stored preset and values are applied again before the timeline clears its
        // selection.
        timelineClipSelected(clipLayout);
        timelineLayout.performSelectClipLayout(null);
    }

    private void timelineClipSelected (ClipLayout clipLayout){

        // Builds [opacity, smoothing] from the cache only when both are at least 0. A -1.0 in
        // either gives null, so the panel uses its own starting values.
        int index = clipLayout.getClipIndex();

        ArrayList<Double> values;
        if (mPrevSmoothingValues.get(index) >= 0 && mPrevOpacityValues.get(index) >= 0) {
            values = new ArrayList<>();
            values.add(0, mPrevOpacityValues.get(index));
            values.add(1, mPrevSmoothingValues.get(index));
        } else {
            values = null;
        }

        // Only a TrimmerLayout clip triggers the preset change.
        if(clipLayout instanceof TrimmerLayout){
            selectedTrimmer((TrimmerLayout)clipLayout, values);
        }
    }

    /**
     * Finds the content label of the given clip, marks that clip as selected in the main layout,
     * shows its label and re-picks the strip item matching the label's filter name with the given
     * values. An unknown name leaves the selection unchanged.
     */
    private void selectedTrimmer(TrimmerLayout trimmerLayout, ArrayList<Double> values) {
        List<ClipLayout> clipLayouts = mFilterMainLayout.getClipLayouts();
        for (ClipLayout clipLayout : clipLayouts) {
            UIUtil.enumerateChild(clipLayout, (view, i) -> {
                if (view instanceof FilterMainContentLayout) {
                    FilterMainContentLayout contentLayout = (FilterMainContentLayout) view;

                    if (trimmerLayout instanceof ClipLayout && clipLayout == (ClipLayout) trimmerLayout) {

                        mFilterMainLayout.setSelectedClipLayout(clipLayout);

                        String filterName = contentLayout.getFilterName();
                        int itemIndex = mFilterQuickLayout.getItemIndex(filterName);

                        if (itemIndex >= 0) {
                            FilterPresetItem presetItem = mFilterQuickLayout.getPresetItem(itemIndex);

                            contentLayout.showHideContentLayout(true);
                            changeFilterItem(itemIndex, true, values, true);
                        }
                    }
                }
            });
        }
    }

    /*
     * Notice & Message
     */

    @Override
    public int defaultNoticeMarginHeight() {
        // Offset of -55 units converted to pixels. When the subscription banner is visible it is
        // reduced by a further 63 converted units, so the notice clears the banner.
        int result = GlobalResource.getPxInt(-(65 - 10));

        if (mSubscriptionBannerLayout.isShown()) {
            int subscriptionBannerMargin = GlobalResource.getPxInt(63);
            result -= subscriptionBannerMargin;
        }

        return result;
    }

    private void showFilterCenterNotice(FilterPresetItem presetItem) {
        // Shows the preset name over its category, both in upper case, centered on the commander.
        CommanderAddNotice.showNoticeAtCenter(this, presetItem.getName().toUpperCase(), presetItem.getCategoryName().toUpperCase(), CommanderAddNotice.VerticalAlignment.MIDDLE);
    }

    private void showSeekBarNotice(String description, boolean animateAlpha, boolean withIcon) {
        // Seekbar and compare notices are placed over the play layout within the base layout.
        CommanderAddNotice.showNotice(this, getBaseLayout(), mPlayLayout, description, false, animateAlpha, withIcon);
    }


    /*
     * Subscription
     */

    @Override
    public boolean isSubscriptionEnabledFromCommander() {
        // Requires mSelectedItem to be set. The result is true only for a premium preset without
        // an owned subscription.
        if (!isSubscriptionOwned() && mSelectedItem.isPremium()) {
            return true;
        }
        return false;
    }

    @Override
    public void onSubscriptionBannerClicked() {
        HashMap<String, String> options = new HashMap<>();
        options.put("accessPoint", "FilterBanner");
        presentSubscriptionWithOptions(options);
    }

    @Override
    public boolean getSubscriptionEnabledFromEditingTrack() {
        // True when no subscription is owned and any clip of the editing track carries a premium
        // filter.
        if (!isSubscriptionOwned() && MultiTrackPremiumChecker.hasPremiumItemCheckFilterWithClips(mEditingTrack.getClips())) {
            return true;
        }
        return false;
    }

    @Override
    public void subscriptionBannerChangeShownWithOptions(HashMap<String, String> options) {

        // Checks in order: hide the banner if the current preset needs no subscription, show it if
        // it is hidden, pop it after 100 ms if the preset name changed, and otherwise slide it by
        // the first seekbar's height to follow the panel's state.
        if (mSubscriptionBannerLayout != null){
            if (!isSubscriptionEnabledFromCommander()) {
                showHideSubscriptionBanner(false);
                return;
            }

            if (!mSubscriptionBannerLayout.isShown()) {
                showHideSubscriptionBanner(true);
                return;
            }

            // With no previous name, equalsIgnoreCase(null) returns false, so the first change
            // after setup always plays the pop.
            if (!mSelectedItem.getName().equalsIgnoreCase(mPrevSelectedItemName)) {
                // The Handler is bound to the looper of the calling thread, so the pop runs on
                // that thread 100 ms later.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSubscriptionBannerLayout.animatePopWithCompletion(null);
                    }
                }, 100);
                return;
            }

            // The first seekbar's height is how far the banner slides to clear the open panel.
            View view = mFilterOverlayBottomLayout.getSeekBarAt(0);
            if (view != null) {

                SeekBar seekBar = (SeekBar) view;
                int seekbarHeight = seekBar.getHeight();

                if (mFilterOverlayBottomLayout.getShownFilterOverlayLayout()) {
                    mSubscriptionBannerLayout.animateTranslationY(true, seekbarHeight, 300);
                } else {
                    mSubscriptionBannerLayout.animateTranslationY(false, seekbarHeight, 300);
                }
            }

        }
    }
    @Override
    public void showHideSubscriptionBanner(boolean isRecover) {

        if (mSubscriptionBannerLayout != null){

            if (!isRecover) {
                mSubscriptionBannerLayout.hideAnimation();
            } else {

                // Its position is set without animation before it is shown, so the banner appears
                // already clear of the panel. The skin tutorial is then raised above it.
                resetSubscriptionBannerPositionY();
                mSubscriptionBannerLayout.showAnimation();
                mSubscriptionBannerLayout.bringToFront();
                if (mGuideSkinSmoothingTutorialLayout != null) {
                    mGuideSkinSmoothingTutorialLayout.bringToFront();
                }
            }
        }
    }

    private void resetSubscriptionBannerPositionY() {

        if (mSubscriptionBannerLayout == null) {
            return;
        }

        // Offset by the first seekbar's height when that seekbar is shown, otherwise set back to
        // 0. Both take effect at once, with a duration of 0.
        SeekBar seekBar = mFilterOverlayBottomLayout.getSeekBarAt(0);
        if (!seekBar.isShown()) {
            mSubscriptionBannerLayout.animateTranslationY(false, 0, 0);
        } else {
            int seekBarHeight = seekBar.getHeight();
            mSubscriptionBannerLayout.animateTranslationY(true, seekBarHeight, 0);
        }
    }

    /**
     * Acts as a press button by hand: it dims to half opacity while the finger is inside the
     * button's bounds, and fires apply-to-all only when the finger is lifted inside those bounds.
     */
    private View.OnTouchListener mAllApplyButtonListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            Rect rect = PositionUtil.getRectOnParent(mAllApplyButton);
            rect.offsetTo(0, 0); // the event is in the button's own coordinates

            if (action == MotionEvent.ACTION_DOWN) {
                mAllApplyButton.setAlpha(0.5f);
                mAllApplyButton.setPressed(true);
            } else if (action == MotionEvent.ACTION_MOVE) {

                if (rect.contains((int) event.getX(), (int) event.getY())) {
                    mAllApplyButton.setAlpha(0.5f);
                    mAllApplyButton.setPressed(true);
                } else {
                    mAllApplyButton.setAlpha(1f);
                    mAllApplyButton.setPressed(false);
                }
            } else if (action == MotionEvent.ACTION_UP) {

                if (rect.contains((int) event.getX(), (int) event.getY()) == true) {
                    logFromEvent("ApplyToAllClips");
                    // The apply runs only after the player has stopped and the timeline has moved
                    // to the current time.
                    timelinePositionToCurrentTimeAfterStopPlayer(() -> applyAllFilter());
                }

                mAllApplyButton.setAlpha(1f);
                mAllApplyButton.setPressed(false);
            }

            // Returning true consumes every event, so the gesture stays with this listener through
            // ACTION_UP.
            return true;
        }
    };

    /*
     * Tutorials
     */

    private void showHideFavoriteTutorial(boolean isShow, boolean isAnimated, boolean isForce) {
        // Acts only while the tutorial view exists and its key still calls for showing it.
        if (mGuideFilterFavoriteTutorialLayout != null) {

            if (GuideTutorialLayout.needsToShowTutorial(GuideFilterFavoriteTutorialLayout.FILTER_FAVORITE_TUTORIAL_KEY)) {
                mGuideFilterFavoriteTutorialLayout.showHideLayout(isShow, isAnimated, isForce);
            }
        }
    }

    /**
     * Force-hides the tutorial, marks its key as completed and drops the view, so it never appears
     * again. Later calls do nothing because the field is null.
     */
    private void removeFavoriteTutorial() {
        if (mGuideFilterFavoriteTutorialLayout != null) {
            if (GuideTutorialLayout.needsToShowTutorial(GuideFilterFavoriteTutorialLayout.FILTER_FAVORITE_TUTORIAL_KEY)) {
                mGuideFilterFavoriteTutorialLayout.showHideLayout(false, false, true);
                GuideTutorialLayout.completeTutorial(GuideFilterFavoriteTutorialLayout.FILTER_FAVORITE_TUTORIAL_KEY);
                mGuideFilterFavoriteTutorialLayout = null;
            }
        }
    }

    public void destroyFavoriteTutorial() {
        if (mGuideFilterFavoriteTutorialLayout != null) {
            mGuideFilterFavoriteTutorialLayout.destroy();
            mGuideFilterFavoriteTutorialLayout = null;
        }
    }


    /**
     * Same gate as the favorite tutorial, keyed on the skin-smoothing tutorial key.
     */
    private void showHideSkinSmoothingTutorial(boolean isShow, boolean isAnimated, boolean isForce) {
        if (mGuideSkinSmoothingTutorialLayout != null) {
            if (GuideTutorialLayout.needsToShowTutorial(GuideSkinSmoothingTutorialLayout.SKIN_SMOOTHING_TUTORIAL_KEY)) {
                mGuideSkinSmoothingTutorialLayout.showHideLayout(isShow, isAnimated, isForce);
            }
        }
    }

    public void destroySkinSmoothingTutorial() {
        if (mGuideSkinSmoothingTutorialLayout != null) {
            mGuideSkinSmoothingTutorialLayout.destroy();
            mGuideSkinSmoothingTutorialLayout = null;
        }
    }

    private boolean isShowDialogInstagramFilter() {

        // True when any clip has a locked Instagram-unlock preset, or when the selection is one.
        // When no clip has one, mSelectedItem is dereferenced, so it must not be null.
        if (hasInstagramFilter() || (mSelectedItem.isFreeAfterInstagram() && !mSelectedItem.isObtained()) ) {
            return true;
        }
        return false;
    }

    /**
     * Scans the input layers of every clip on the editing track for a "filter-preset" layer whose
     * preset is free after Instagram and not yet obtained.
     */
    private boolean hasInstagramFilter() {

        boolean hasInstagramFilter = false;
        int clipCount = mEditingTrack.getClips().size();
        for (int i = 0; i < clipCount; i++) {
            Clip clip = mEditingTrack.getClip(i);
            if (clip.getLayers(Layer.Location.INPUT).size() > 0) {
                List<Layer> layers = clip.getLayers(Layer.Location.INPUT);
                int layerCount = layers.size();
                for (int j = 0; j < layerCount; j++) {

                    Layer layer = layers.get(j);
                    String layerType = layer.getType();

                    if (layerType.contains("filter-preset")) {
                        FilterPresetItem presetItem = (FilterPresetItem) layer.getOptionMap().get("filter-preset-object");
                        if (presetItem != null && presetItem.isFreeAfterInstagram() && !presetItem.isObtained()) {
                            hasInstagramFilter = true;
                            // Leaves only the layer loop. The outer loop visits the remaining
                            // clips, but the result stays true.
                            break;
                        }
                    }
                }
            }
        }

        return hasInstagramFilter;
    }

    /**
     * Same scan as hasInstagramFilter, returning the first match in clip order and then layer
     * order, or null.
     */
    private FilterPresetItem getInstagramItem() {

        int clipCount = mEditingTrack.getClips().size();
        for (int i = 0; i < clipCount; i++) {
            Clip clip = mEditingTrack.getClip(i);
            if (clip.getLayers(Layer.Location.INPUT).size() > 0) {
                List<Layer> layers = clip.getLayers(Layer.Location.INPUT);
                int layerCount = layers.size();
                for (int j = 0; j < layerCount; j++) {

                    Layer layer = layers.get(j);
                    String layerType = layer.getType();

                    if (layerType.contains("filter-preset")) {
                        FilterPresetItem presetItem = (FilterPresetItem) layer.getOptionMap().get("filter-preset-object");
                        if (presetItem != null && presetItem.isFreeAfterInstagram() && !presetItem.isObtained()) {
                            return presetItem;
                        }
                    }
                }
            }
        }

        return null;
    }

    private void showDialogCompleteInstagram() {
        String textTitle = GlobalResource.getString("thank_you");
        // A title-only dialog with a single OK button.
        FragmentBase.showDialog(getContext(), textTitle, null, GlobalResource.getString("ok"),  null, null, null);
    }

    protected void occurImpact() {

        // Vibrates only when the device reports a vibrator.
        Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if(v!=null && v.hasVibrator()) {
            v.vibrate(mVibrationEffect);
        }
    }

    /*
     * Log
     */

    private void logFromEvent(String tag) {

        // Maps a tag to the logged "Menu" value. "play" becomes Play or Pause from the player
        // state, which must not be null, and "full_screen" becomes FullScreen.
        if (tag.equalsIgnoreCase("play")) {
            if (!mPlayer.isPlaying()) {
                tag = "Play";
            } else {
                tag = "Pause";
            }
        } else if (tag.equalsIgnoreCase("full_screen")) {
            tag = "FullScreen";
        } else {
            // These six tags are logged as they are.
            if (tag.equalsIgnoreCase("Cancel") || tag.equalsIgnoreCase("Apply") || tag.equalsIgnoreCase("CompareOriginal"))
            {
            } else if (tag.equalsIgnoreCase("ApplyToAllClips") || tag.equalsIgnoreCase("FavoriteStar") || tag.equalsIgnoreCase("FavoriteLongTouch")) {
            } else {
                // Any other tag is logged as an empty string.
                tag = "";
            }
        }

        GlobalLog.logEvent("EditFilters", GlobalLog.getParam("Menu", tag));
    }

    @Override
    public void logFromResult(CommanderBase.ApplyResult applyResult) {

        // Runs inside performSafety and logs the applied preset. DetailAdjust is "NO" when the
        // panel's seekbar values equal the preset's own values and "YES" otherwise.
        GlobalLog.performSafety(() -> {

            List<Float> floatSeekBarValues = mFilterOverlayBottomLayout.getSeekBarValues();
            List<Double> seekBarValues = new ArrayList<>();

            // The panel gives floats, and they are widened to doubles for isEqualToValues.
            for (int i=0; i<floatSeekBarValues.size(); i++) {
                seekBarValues.add(i, (double)floatSeekBarValues.get(i));
            }

            String detailYN;
            if (mSelectedItem.isEqualToValues(seekBarValues)) {
                detailYN = "NO";
            } else {
                detailYN = "YES";
            }

            // log
            GlobalLog.logEvent("EditFilters",
                    GlobalLog.getParams("Category", mSelectedItem.getCategoryName(),
                            "AllFilters", mSelectedItem.getName(),
                            "DetailAdjust", detailYN));

            // log
            GlobalLog.logSubEvent("EditFiltersCategory", mSelectedItem.getCategoryName(), mSelectedItem.getName());

            // log
            ArrayList<String> favoriteItemNames = mFilterItemScrollView.getFavoriteItemList();
            // Logs the favorites category once if the selected name exactly matches any favorite
            // name.
            for (int i=0; i<favoriteItemNames.size(); i++) {
                String favoriteItem = favoriteItemNames.get(i);
                if (mSelectedItem.getName().equals(favoriteItem)) {
                    GlobalLog.logEvent("EditFilters",
                            GlobalLog.getParam("Category", "FAVORITES"));
                    break;
                }
            }
        });

    }


}
