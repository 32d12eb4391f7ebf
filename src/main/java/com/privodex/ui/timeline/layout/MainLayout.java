/*
 * Builds and places the main row from a track. setTrack rebuilds one ClipLayout per clip and one
 * transition button per clip boundary, keyed by the earlier clip's identifier. measureClipLayouts
 * then turns each clip's time range into margins and widths through the ruler. Without a ruler
 * nothing is placed. Only one clip layout is selected at a time, and selection changes here do not
 * notify the listener, except in performUnselectedTrimmer. Transition buttons report clicks to the
 * single listener. Their image follows the clip's transition state, and their focus is set by the
 * caller.
 */
package com.privodex.ui.timeline.layout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.privodex.GlobalResource;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.lang.time.Time;
import com.privodex.ui.SelectedImageView;
import com.privodex.ui.timeline.model.TimelineRuler;
import com.privodex.ui.timeline.trimmer.view.TrimmerEdgeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The timeline's main row: one ClipLayout per clip of the track, laid out by the ruler after a
 * leading padding, and a transition button on each boundary between two clips.
 */
public class MainLayout extends FrameLayout {

    /**
     * DEFAULT: a tap selects a clip and a second tap unselects it. SINGLE: a selected clip stays
     * selected until another one is tapped.
     */
    public enum SelectedType {
        DEFAULT, SINGLE
    }

    public interface OnEventListener {
        /**
         * enable is 1 when the clip is too short for a transition, else 0.
         */
        void onMainLayoutTransitionButtonClicked(MainLayout mainLayout, ClipLayout clipLayout, int enable, SelectedImageView transitionButton);

        void onMainLayoutTrimmerSelected(MainLayout mainLayout, ClipLayout clipLayout, Clip clip);

        void onMainLayoutTrimmerUnselected(MainLayout mainLayout, ClipLayout clipLayout, Clip clip);

        void onMainLayoutTrimmerEdgeBegin(MainLayout mainLayout, ClipLayout clipLayout, TrimmerEdgeView.Position position);

        void onMainLayoutTrimmerEdgeMoved(MainLayout mainLayout, ClipLayout clipLayout, TrimmerEdgeView.Position position, Time time);

        void onMainLayoutTrimmerEdgeEnded(MainLayout mainLayout, ClipLayout clipLayout, TrimmerEdgeView.Position position);
    }

    /** A clip shorter than this takes no transition. */
    public static final double MIN_TRANSITION_CLIP_SECONDS = 1.0;

    private final ArrayList<ClipLayout> mClipLayouts = new ArrayList<>();
    /**
     * Keyed by the identifier of the clip before the boundary; the last clip has no entry.
     */
    private final HashMap<Long, SelectedImageView> mTransitionButtons = new HashMap<>();
    private ClipLayout mSelectedClipLayout;
    private SelectedType mSelectedType = SelectedType.DEFAULT;
    private TimelineRuler mRuler;
    /**
     * In pixels; every clip's left edge is shifted by it.
     */
    private int mLeadingPadding;
    private OnEventListener mTransitionListener;
    private boolean mTransitionMode;
    private boolean mTransitionButtonEnabled = true;
    private boolean mShownTransitionPopup;

    public MainLayout(Context context) {
        super(context);
        setId(View.generateViewId());
        setClipChildren(false);
    }

    public void setRuler(TimelineRuler ruler) {
        mRuler = ruler;
    }

    /**
     * Where time 0 lies, in points from this layout's left.
     */
    public void setLeadingPadding(int leadingPadding) {
        mLeadingPadding = leadingPadding;
    }

    //region Clips

    /**
     * Rebuilds the clip layouts and transition buttons from the track. The selection is kept on
     * the clip with the same identifier, if it is still there.
     */
    public void setTrack(MultiTrack track) {
        // Read before the rebuild because the old layouts and the selection are cleared next.
        Long selectedIdentifier = mSelectedClipLayout != null ? mSelectedClipLayout.getClip().getIdentifier() : null;
        for (ClipLayout clipLayout : mClipLayouts) removeView(clipLayout);
        for (SelectedImageView button : mTransitionButtons.values()) removeView(button);
        mClipLayouts.clear();
        mTransitionButtons.clear();
        mSelectedClipLayout = null;

        List<Clip> clips = track.getClips();
        for (int i = 0; i < clips.size(); i++) {
            Clip clip = clips.get(i);
            ClipLayout clipLayout = new ClipLayout(getContext());
            clipLayout.setRuler(mRuler);
            clipLayout.setClip(clip, i);
            // Index 0 places each new clip under the ones added before it, so earlier clips draw
            // on top where handles overlap. Buttons are appended afterwards, so they draw above
            // all clips.
            addView(clipLayout, 0);
            mClipLayouts.add(clipLayout);
            if (clip.getIdentifier().equals(selectedIdentifier)) {
                // Restores the selection without any listener call.
                setSelectedClipLayout(clipLayout);
            }
            // Only clips followed by another clip get a button, so n clips give n - 1 buttons.
            if (i < clips.size() - 1) {
                addTransitionButton(clipLayout);
            }
        }
        measureClipLayouts(true);
    }

    private void addTransitionButton(ClipLayout clipLayout) {
        Clip clip = clipLayout.getClip();
        SelectedImageView button = new SelectedImageView(getContext());
        button.setTag(clip.getIdentifier());
        setTransitionButtonResource(clip, button);
        button.setOnClickListener(v -> {
            // Checked before selecting, so a disabled button, or one with no listener, changes
            // nothing.
            if (!mTransitionButtonEnabled || mTransitionListener == null) return;
            int enable = clip.getDurationPassRanged().getSeconds() < MIN_TRANSITION_CLIP_SECONDS ? 1 : 0;
            // The transition edited (or deleted) is the one after the selected clip.
            setSelectedClipLayout(clipLayout);
            mTransitionListener.onMainLayoutTransitionButtonClicked(this, clipLayout, enable, button);
        });
        // INVISIBLE rather than GONE keeps the button in the layout while it is hidden.
        button.setVisibility(mTransitionButtonEnabled ? VISIBLE : INVISIBLE);
        mTransitionButtons.put(clip.getIdentifier(), button);
        addView(button);
    }

    /**
     * Places each clip layout over its time range less its spacing (plus the handles on both
     * sides) and each transition button centred on its clip's end. With requestLayout false only
     * the parameters change.
     */
    public void measureClipLayouts(boolean requestLayout) {
        if (mRuler == null) return;
        // Uses this layout's own fixed height when it has one; otherwise the clips fill the
        // parent.
        int height = getLayoutParams() != null && getLayoutParams().height > 0 ? getLayoutParams().height : ViewGroup.LayoutParams.MATCH_PARENT;
        int buttonSize = GlobalResource.getPxInt(24);
        for (ClipLayout clipLayout : mClipLayouts) {
            int handleWidth = clipLayout.getHandleWidth();
            // Ruler points are rounded to whole pixels.
            int start = mLeadingPadding + (int) Math.round(mRuler.getPointFromTime(clipLayout.getTimeRange().getStart()));
            int width = (int) Math.round(mRuler.getPointFromTime(clipLayout.getTimeRange().getDuration()));
            // Example: padding 100, start at 200 points, width 300, spacing 1, handle 20. The
            // layout is 299 + 40 = 339 wide with left margin 280, so the handles sit just outside
            // the time range. A button of buttonSize 24 gets left margin 100 + 200 + 300 - 12 =
            // 588, centred on the clip's end.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Math.max(0, width - clipLayout.getSpacingLength()) + handleWidth * 2, height);
            params.leftMargin = start - handleWidth;
            clipLayout.setLayoutParams(params);

            SelectedImageView button = mTransitionButtons.get(clipLayout.getClip().getIdentifier());
            if (button != null) {
                FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(buttonSize, buttonSize);
                buttonParams.leftMargin = start + width - buttonSize / 2;
                buttonParams.gravity = android.view.Gravity.CENTER_VERTICAL;
                button.setLayoutParams(buttonParams);
            }
        }
        // false lets a caller batch several changes and lay out once.
        if (requestLayout) requestLayout();
    }

    public List<ClipLayout> getClipLayouts() {
        return mClipLayouts;
    }

    /**
     * The index of the clip layout whose clip has identifier, or -1.
     */
    public int getClipLayoutIndexByIdentifier(Long identifier) {
        for (int i = 0; i < mClipLayouts.size(); i++) {
            // Linear scan; a null identifier never matches, so it gives -1.
            if (mClipLayouts.get(i).getClip().getIdentifier().equals(identifier)) return i;
        }
        return -1;
    }

    /**
     * The clip layout under x (in this layout), or null.
     */
    public ClipLayout getClipLayoutAt(float x) {
        for (ClipLayout clipLayout : mClipLayouts) {
            // Handles are left out, so a touch on a handle or in the spacing gap finds no clip.
            // left is inclusive and right exclusive.
            float left = clipLayout.getLeft() + clipLayout.getHandleWidth();
            float right = clipLayout.getRight() - clipLayout.getHandleWidth();
            if (x >= left && x < right) return clipLayout;
        }
        return null;
    }

    public void addClipContentLayout(int index, ViewGroup contentLayout) {
        // index is the clip's position in the track; an index out of range throws.
        mClipLayouts.get(index).addContentLayout(contentLayout, false);
    }

    public void removeClipContentLayout(int index) {
        mClipLayouts.get(index).removeContentLayout();
    }

    public void addClipOverlayLayout(int index, ViewGroup overlayLayout) {
        mClipLayouts.get(index).addOverlayLayout(overlayLayout);
    }

    public void removeClipOverlayLayout(int index) {
        mClipLayouts.get(index).removeOverlayLayout();
    }

    /**
     * Lets every clip keep its content in sight at the current scroll.
     */
    public void refreshScroll() {
        for (ClipLayout clipLayout : mClipLayouts) {
            clipLayout.refreshScroll();
        }
    }

    //endregion

    //region Selection

    public ClipLayout getSelectedClipLayout() {
        return mSelectedClipLayout;
    }

    /**
     * Selects clipLayout (null unselects) and shows its handles.
     */
    public void setSelectedClipLayout(ClipLayout clipLayout) {
        if (mSelectedClipLayout != null && mSelectedClipLayout != clipLayout) {
            // Only a different previous selection is cleared, so reselecting the same layout
            // leaves it selected.
            mSelectedClipLayout.setSelected(false);
        }
        mSelectedClipLayout = clipLayout;
        if (clipLayout != null) {
            clipLayout.setSelected(true);
            // Brought to the front so its handles draw over the neighbouring clips.
            clipLayout.bringToFront();
        }
    }

    /**
     * Selects the clip layout of the clip with identifier; none there unselects.
     */
    public void setSelectedClipLayoutByClipIdentifier(long identifier) {
        int index = getClipLayoutIndexByIdentifier(identifier);
        // The long is boxed for the lookup; no match clears the selection.
        setSelectedClipLayout(index >= 0 ? mClipLayouts.get(index) : null);
    }

    public SelectedType getSelectedType() {
        return mSelectedType;
    }

    public void setSelectedType(SelectedType selectedType) {
        mSelectedType = selectedType;
    }

    public void performUnselectedTrimmer() {
        // Kept before clearing so the listener learns which clip lost the selection. Nothing is
        // reported if none was selected.
        ClipLayout selected = mSelectedClipLayout;
        setSelectedClipLayout(null);
        if (selected != null && mTransitionListener != null) {
            mTransitionListener.onMainLayoutTrimmerUnselected(this, selected, selected.getClip());
        }
    }

    //endregion

    //region Transition

    public void setOnTransitionEventListener(OnEventListener listener) {
        mTransitionListener = listener;
    }

    /**
     * The transition buttons by their clip's identifier.
     */
    public HashMap<Long, SelectedImageView> getTransitionButtons() {
        return mTransitionButtons;
    }

    /**
     * Shows whether the clip has a transition.
     */
    public void setTransitionButtonResource(Clip clip, SelectedImageView button) {
        // The image depends only on clip.hasTransition(); focus is shown separately through
        // setSelected.
        button.setImageDrawable(GlobalResource.getDrawable(clip.hasTransition() ? "timeline_transition_button_on" : "timeline_transition_button"));
    }

    /**
     * Marks button as the one being edited.
     */
    public void setTransitionButtonFocus(Clip clip, SelectedImageView button) {
        // Every other button is unmarked and all images are refreshed before this button is
        // marked.
        resetButtonImages(clip.getIdentifier());
        button.setSelected(true);
    }

    /**
     * Unmarks every button but the one of identifier and shows each one's clip state again.
     */
    public void resetButtonImages(Long identifier) {
        for (ClipLayout clipLayout : mClipLayouts) {
            SelectedImageView button = mTransitionButtons.get(clipLayout.getClip().getIdentifier());
            if (button == null) continue;
            setTransitionButtonResource(clipLayout.getClip(), button);
            // Passing null unmarks every button, since no identifier equals null.
            if (!clipLayout.getClip().getIdentifier().equals(identifier)) button.setSelected(false);
        }
    }

    public void resetTransitionButton(long identifier) {
        // The long is boxed to match the Long keys.
        SelectedImageView button = mTransitionButtons.get(identifier);
        if (button != null) button.setSelected(false);
    }

    public void setTransitionButtonEnabled(boolean enabled) {
        mTransitionButtonEnabled = enabled;
        // Also read by every click listener, so disabled buttons neither show nor act.
        showHideTransitionButtons(enabled);
    }

    public void showHideTransitionButtons(boolean show) {
        for (SelectedImageView button : mTransitionButtons.values()) {
            button.setVisibility(show ? VISIBLE : INVISIBLE);
        }
    }

    /**
     * In transition mode the buttons stay shown and only the focused one is marked.
     */
    public void setIsTransitionMode(boolean transitionMode, boolean animated) {
        mTransitionMode = transitionMode;
        if (!transitionMode) {
            // Leaving the mode refreshes images and unmarks all buttons, but leaves their
            // visibility as it was.
            resetButtonImages(null);
        } else {
            showHideTransitionButtons(true);
        }
    }

    public boolean isTransitionMode() {
        return mTransitionMode;
    }

    public void setShowHideTransitionPopup(boolean shown) {
        mShownTransitionPopup = shown;
    }

    public boolean isShownTransitionPopup() {
        return mShownTransitionPopup;
    }

    /**
     * Clicks the transition button of the selected clip, or of the first clip that has one.
     */
    public void performAutoSelectedTransition() {
        ClipLayout target = mSelectedClipLayout;
        if (target == null || !mTransitionButtons.containsKey(target.getClip().getIdentifier())) {
            // The first clip has a button only when there are at least two clips. A selected last
            // clip has no button either, so it falls back here too.
            target = mClipLayouts.size() > 1 ? mClipLayouts.get(0) : null;
        }
        if (target == null) return;
        SelectedImageView button = mTransitionButtons.get(target.getClip().getIdentifier());
        // performClick runs the same listener as a tap, including the enabled check and the change
        // of selection.
        if (button != null) button.performClick();
    }

    //endregion
}
