/*
 * Runs the design editor, where text and sticker addons are placed over the video and kept in step
 * across three places: a TransformView on the canvas, an item on the timeline, and the addon's
 * Transform3D. Child views are wired in initChildView, then initFinalizeFront and initFinalizeBack
 * set up the asset loaders, buttons and guides. Preset stickers that are not yet cached are
 * downloaded into the web cache, decoded by a mime-type loader or a folder checker, and added from
 * the shared completion listener. Image stickers take a shorter download path. mEditingMode
 * controls view visibility, tutorials and canvas touch, and cacheTrackGroup lets cancel restore
 * the state from before an edit. Menu actions, touches and confirmations are also logged as
 * analytics events.
 */
package com.privodex.videolab.edit.commander.design;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Size;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GR;
import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalLog;
import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.geometry.SizeF;
import com.privodex.app.AppThread;
import com.privodex.av.asset.Asset;
import com.privodex.av.asset.AssetBaseLoader;
import com.privodex.av.asset.AssetFolderChecker;
import com.privodex.av.asset.AssetMimeTypeLoader;
import com.privodex.av.edit.Command;
import com.privodex.av.edit.CommandTask;
import com.privodex.av.edit.CommanderAddNotice;
import com.privodex.av.edit.service.PlayerService;
import com.privodex.av.edit.ui.ControlLayout;
import com.privodex.av.edit.ui.TimelineTrackControl;
import com.privodex.av.edit.ui.menu.MenuItem;
import com.privodex.av.edit.ui.menu.track.TrackControlMenuLayout;
import com.privodex.av.engine.legacy.AVPlayer;
import com.privodex.av.engine.legacy.AVPlayerState;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.MultiTrackPremiumChecker;
import com.privodex.av.multitrack.addon.Addon;
import com.privodex.av.multitrack.addon.AddonTrackGroup;
import com.privodex.av.multitrack.addon.sticker.ImageStickerAddon;
import com.privodex.av.multitrack.addon.sticker.StickerAddon;
import com.privodex.av.multitrack.addon.sticker.StickerParsableKey;
import com.privodex.av.multitrack.addon.text.TextAddon;
import com.privodex.function.letter.LetterText;
import com.privodex.function.letter.LetterTextAddonCreator;
import com.privodex.function.letter.LetterTextValue;
import com.privodex.function.letter.LetterTextValueLabel;
import com.privodex.function.letter.LetterTextValueShadow;
import com.privodex.function.letter.edit.LetterTextEdit;
import com.privodex.function.letter.edit.LetterTextEditLayout;
import com.privodex.function.letter.ui.LetterTextMeasureUtil;
import com.privodex.function.sticker.StickerAddonCreator;
import com.privodex.function.sticker.ui.StickerCategoryLayout;
import com.privodex.function.sticker.ui.StickerContentListLayout;
import com.privodex.function.sticker.ui.StickerGiphyBaseLayout;
import com.privodex.function.sticker.ui.StickerListAdapter;
import com.privodex.function.sticker.ui.StickerMeasureUtil;
import com.privodex.function.sticker.ui.edit.StickerEditAdjustLayout;
import com.privodex.function.sticker.ui.edit.StickerEditAnimationButton;
import com.privodex.function.sticker.ui.edit.StickerEditAnimationLayout;
import com.privodex.function.sticker.ui.edit.StickerEditLayout;
import com.privodex.function.text.ui.TextEditAlignButton;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.RunnableBoolean;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.lang.transform.Transform3D;
import com.privodex.lang.transform.Transform3DAnimation;
import com.privodex.lang.transform.Transform3DAnimationCreator;
import com.privodex.preset.font.FontPresetData;
import com.privodex.preset.font.FontPresetItem;
import com.privodex.preset.letter.LetterTextAnimationPresetItem;
import com.privodex.preset.sticker.StickerManager;
import com.privodex.preset.sticker.item.StickerPresetItem;
import com.privodex.preset.sticker.item.StickerTagHistoryItem;
import com.privodex.support.web.WebCache;
import com.privodex.support.web.WebCacheString;
import com.privodex.support.web.WebFeature;
import com.privodex.ui.SeekBar;
import com.privodex.ui.content.ContentNavigationBarLayout;
import com.privodex.ui.design.DesignInstantNavigationBar;
import com.privodex.ui.guide.GuideImageSequenceTapHere;
import com.privodex.ui.guide.GuideManager;
import com.privodex.ui.guide.GuidePinchZoomTutorialLayout;
import com.privodex.ui.guide.GuideTapHereView;
import com.privodex.ui.relay.RelayHorizontalScrollView;
import com.privodex.ui.timeline.TimelineLayout;
import com.privodex.ui.timeline.item.TimelineAddonItem;
import com.privodex.ui.timeline.item.TimelineItem;
import com.privodex.ui.timeline.trimmer.view.TrimmerLayout;
import com.privodex.ui.timeline.trimmer.view.TrimmerTextLayout;
import com.privodex.ui.transform.TransformControlButton;
import com.privodex.ui.transform.TransformView;
import com.privodex.util.AssetUtil;
import com.privodex.util.FormatUtil;
import com.privodex.videolab.edit.commander.addon.AddonCommand;
import com.privodex.videolab.edit.commander.addon.AddonCommander;
import com.privodex.videolab.edit.commander.design.sticker.StickerGiphyListLayout;
import com.privodex.videolab.edit.commander.design.view.DesignArrangeLayout;
import com.privodex.videolab.edit.commander.design.view.DesignCanvasGuideLayout;
import com.privodex.videolab.edit.commander.design.view.DesignCanvasLayout;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each listener interface is served by this one object: initChildView registers it on the inflated
 * layouts, and the sticker list, image list and transform views register it when they are built.
 */
public class DesignCommander extends AddonCommander implements
        TransformView.TransformViewTouchDelegate,
        DesignCanvasLayout.OnCanvasTouchListener,
        DesignInstantNavigationBar.OnNavigationItemClickListener,
        DesignArrangeLayout.OnArrangeLayoutClickedListener,
        StickerEditLayout.OnStickerEditEventListener,
        StickerEditAdjustLayout.OnAdjustSeekBarListener,
        StickerEditAdjustLayout.OnAdjustColorPickerListener,
        StickerEditAnimationLayout.OnAnimationEventListener,
        StickerGiphyBaseLayout.OnGiphyDownloadRequestListener,
        LetterTextEdit.Callback,
        ContentNavigationBarLayout.OnButtonClickListener {

    /* enumeration */
    protected enum EditingMode {
        /**
         * NONE is the normal state. EDITING is set by showStickerEdit, newTextEdit, showTextEdit
         * and showArrangeLayout, and it hides tap-here guides and tutorials, blocks double-tap
         * editing and changes how refreshTransformViewVisibility treats addons.
         */
        NONE,
        EDITING,
    }

    /**
     * getEditingType works this out from whichever edit layout is shown. The arrange layout has no
     * value of its own, so it reads as NONE even though mEditingMode is EDITING.
     */
    protected enum EditingType {
        NONE,
        STICKER,
        TEXT,
    }

    /* progress ratio */
    protected static double DOWNLOAD_PROGRESS_MAX = 0.3;
    /**
     * These two ratios split the progress bar between download and decoding. The loader's
     * onProgress shows DOWNLOAD_PROGRESS_MAX + p * COMPRESS_PROGRESS_MAX, so a loader progress of
     * 0.5 shows as 0.3 + 0.35 = 0.65. The fields are static and not final, so any change applies
     * to every instance.
     */
    protected static double COMPRESS_PROGRESS_MAX = 0.7;

    /* Design layout */
    protected DesignCanvasLayout mCanvasLayout;

    /* Design layout */
    protected DesignInstantNavigationBar mInstantNavigationBar;

    /* Design Sticker & Giphy bLayout */
    protected StickerContentListLayout mContentListLayout;

    /* arrange layout */
    protected DesignArrangeLayout mArrangeLayout;

    /* Design Text Edit Layout */
    protected LetterTextEditLayout mTextEditLayout;

    /* New text indentifier */
    protected int mNewTextIdentifier = Integer.MIN_VALUE;

    /**
     * Set on each menu tap and cleared 180 ms later on the base layout, so a second tap inside
     * that window is dropped before any menu action runs.
     */
    private boolean mIgnoringTouch = false;

    /* asset loader */
    protected AssetBaseLoader mAvcLoader;
    /**
     * Both video loaders and the folder checker are built in initAssetLoader. The VP9 loader
     * handles sticker sources with a webm extension, the AVC loader handles other video sources,
     * and the folder checker handles image-sequence sources. All three report to
     * mOnCompletedListener.
     */
    protected AssetBaseLoader mVp9Loader;
    protected AssetFolderChecker mFolderChecker;

    /**
     * One listener is shared by all three loaders. It reads mDownloadStickerItem to know which
     * preset the finished job belongs to, so only one sticker download can be tracked at a time.
     */
    protected AssetBaseLoader.OnCompletedListener mOnCompletedListener;

    /* sticker preset list */
    protected List<StickerPresetItem> mAllStickerPresetItems;

    /* sticker edit */
    protected StickerEditLayout mStickerEditLayout;
    /**
     * Written only through setEditingMode, which also switches the canvas edit mode, so the two
     * always change together.
     */
    protected EditingMode mEditingMode = EditingMode.NONE;
    /**
     * Makes sure "Resize" is logged at most once per touch gesture. It is set in
     * onTransformViewTouchMoved and cleared in onTransformViewTouchEnded.
     */
    protected boolean mIsSendResizedLog = false;

    /* Editing mode layout */
    protected StickerEditAnimationButton mStickerEditAnimationButton;
    /**
     * This wrapper is what gets attached to the instant navigation bar's content layout while
     * sticker edit is shown. addStickerEditAnimationButton checks the wrapper's parent so it is
     * never added twice.
     */
    protected FrameLayout mStickerEditAnimationWrapLayout;
    /**
     * Text alignment toggle, shown in the navigation bar only while the text editor is open. Each
     * click writes the new alignment to the text edit manager.
     */
    protected TextEditAlignButton mTextEditAlignButton;
    /**
     * Same role for the align button as the animation wrapper has for the animation button: added
     * by addTextEditAlignButton and removed by removeTextEditAlignButton.
     */
    protected FrameLayout mTextEditAlignWrapLayout;

    /**
     * Touch-down point of the current gesture. onTransformViewTouchMoved measures movement from it
     * to decide when to hide the view's controls. It is reset to null on touch end.
     */
    protected PointF mBeginPoint;

    /**
     * The preset whose download or decode is in progress. It is set when the web cache download
     * completes and cleared by finalizeCancelDownloadProgress. While it is null, the loader
     * callbacks return early.
     */
    protected StickerPresetItem mDownloadStickerItem;

    /**
     * Guards copyDecoAddon so that repeated copy taps while a copy is still animating do not
     * create several clones. See beginCopyIgnoring and endCopyIgnoring.
     */
    protected boolean mIgnoringCopy = false;

    public static String DESIGN_STICKER_TAP_HERE_KEY = "DESIGN_STICKER_TAP_HERE_KEY";
    /**
     * defaultPrimaryTapHereKey returns this value, and every tap-here lookup, play, stop and hide
     * in this class uses it.
     */
    public static String DESIGN_STICKER_TAP_HERE_1_2_KEY = "DESIGN_STICKER_TAP_HERE_1_2";

    /*******************************************************************************************************************
     Overrides: AddonCommander
     *******************************************************************************************************************/

    @Override
    public Integer defaultLayoutId() {

        return R.layout.av_design_commander;

    }

    @Override
    public AddonTrackGroup.Type getAddonTrackGroupType() {

        // Every getAddons() and getAddonTrackGroup() call made here without an explicit type works
        // on this DESIGN group.
        return AddonTrackGroup.Type.DESIGN;

    }

    /**
     * Called once for each inflated child view. The checks are separate ifs rather than else-ifs,
     * so a view that matched more than one type would be wired for each of them. The stored
     * references are used without null checks in many handlers, so those views must be in the
     * layout.
     */
    @Override
    public void initChildView(View view) {

        super.initChildView(view);

        if (view instanceof StickerEditLayout) {

            mStickerEditLayout = (StickerEditLayout) view;
            mStickerEditLayout.setEventListener(this);
            mStickerEditLayout.setAdjustSeekBarListener(this);
            mStickerEditLayout.setColorPickerListener(this);
            mStickerEditLayout.setAnimationEventListener(this);

        }
        if (view instanceof DesignArrangeLayout) {

            mArrangeLayout = (DesignArrangeLayout) view;
            mArrangeLayout.setOnClickListener(this);

        }
        if (view instanceof LetterTextEditLayout) {
            mTextEditLayout = (LetterTextEditLayout) view;
            mTextEditLayout.setCallback(this);
        }
        if (view instanceof DesignInstantNavigationBar) {

            mInstantNavigationBar = (DesignInstantNavigationBar) view;
            mInstantNavigationBar.setItemClickListener(this);

        }

        if (view instanceof DesignCanvasLayout) {

            mCanvasLayout = (DesignCanvasLayout) view;
            mCanvasLayout.setCanvasTouchListener(this);

            // The guide layout is sized from the play layout's rendering size, so mPlayLayout must
            // already be initialized when the canvas view arrives.
            com.privodex.geometry.Size size = mPlayLayout.getRenderingLayoutSize();
            mCanvasLayout.initGuideLayout(size);

        }

    }

    /**
     * The loaders and their completion listener are built before super.initFinalizeFront, so they
     * exist for everything that runs afterwards.
     */
    @Override
    protected void initFinalizeFront() {

        // initialize variables
        initAssetLoader();

        // initialize default
        mDownloadProgressLayout = null;
        // Clears any leftover download state, so a fresh commander starts with no progress layout
        // and no pending sticker.
        mDownloadStickerItem = null;

        super.initFinalizeFront();

    }

    @Override
    protected void initFinalizeBack() {

        // The preset list is taken shuffled once per commander and later handed to
        // StickerContentListLayout.registerAllPresets every time the list layout is built.
        mAllStickerPresetItems = StickerManager.manager().getAllTag().getShufflePresets();

        if (mCanvasLayout != null) {

            // The canvas gets the same rendering size that the transform views use when they are
            // measured.
            mCanvasLayout.setRenderingViewSize(mPlayLayout.getRenderingLayoutSize());

        }

        if (mControlGuideline != null && mRootLayout != null) {

            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    GR.pxInt(2));
            params.topToTop = mControlGuideline.getId();

            // Places the control guideline at the full root height and the menu guideline above
            // the menu and control layouts. For example, a root of 1600 px, a menu of 200 px and
            // controls of 120 px put the menu guideline at 1280. The root must already be
            // measured, or getHeight() returns 0.
            mControlGuideline.setGuidelineBegin(mRootLayout.getHeight());
            mMenuGuideline.setGuidelineBegin(mRootLayout.getHeight() - mMenuLayout.getHeight() - mControlLayout.getHeight());

        }

        if (mTrackMenuLayout != null) {
            mTrackMenuLayout.setSubViewBackground(GlobalResource.getDrawable("timeline_edit_menu"));
        }

        // Both buttons are built here but attached to the navigation bar only when sticker or text
        // editing starts.
        initStickerEditAnimationButton(getContext());
        initTextEditAlignButton(getContext());

        // Banner view init.
        refreshPremiumBannerView();

        // Shows the sticker tap-here guide right away unless an edit mode is already active.
        refreshStickerTapHere();

        super.initFinalizeBack();

    }

    /**
     * Handles the entry action for this commander. "sticker" opens the sticker list after 250 ms.
     * "text" only refreshes the tutorial here, because initPerformActionBack starts the new text
     * edit. direct must not be null, since equals is called on it.
     */
    @Override
    protected void initPerformAction(String direct) {

        if (direct.equals("sticker")) {

            mBaseLayout.postDelayed(() -> {

                // The layout can be torn down during the 250 ms delay, so the delayed work checks
                // for it again.
                if (mBaseLayout != null) {

                    presentStickerListLayout();
                    refreshAddonTutorial();

                }

            }, 250);

        } else if (direct.equals("text")) {

            mBaseLayout.postDelayed(() -> {
                if (mBaseLayout != null) {

                    refreshAddonTutorial();

                }

            }, 250);

        }

    }

    @Override
    public void initPerformActionBack(String direct) {
        // Starts a new text edit on the next frame of the base layout when the commander was
        // opened for text.
        if (direct.equals("text") && mBaseLayout != null) {
            mBaseLayout.post(new Runnable() {
                @Override
                public void run() {
                    newTextEdit();
                }
            });
        }
    }

    /**
     * Creates the sticker animation on/off button hidden. A click takes effect only while both the
     * button and its wrapper are shown: it flips the button's value, copies it into the selected
     * sticker's animate flag, refreshes the player frame and reloads the sticker edit layout
     * without resetting it.
     */
    public void initStickerEditAnimationButton(Context context) {

        mStickerEditAnimationButton = new StickerEditAnimationButton(context);
        mStickerEditAnimationButton.animateShown(false, false);
        mStickerEditAnimationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof StickerEditAnimationButton) {
                    StickerEditAnimationButton button = (StickerEditAnimationButton) v;
                    if (button.isShown() && mStickerEditAnimationWrapLayout != null && mStickerEditAnimationWrapLayout.isShown()) {
                        button.setOnValue(!button.getOnValue());
                        Addon addon = getSelectedAddon();
                        if (addon instanceof StickerAddon) {
                            StickerAddon stickerAddon = (StickerAddon) addon;
                            stickerAddon.setAnimateEnabled(button.getOnValue());
                            playerRefreshFrame();
                            if (mStickerEditLayout != null) {
                                mStickerEditLayout.setAddon((StickerAddon) getSelectedAddon(), false);
                            }
                        }
                    }

                }
            }
        });

        // The button is a fixed 30-resource-unit height and centered vertically. Its wrapper fills
        // the bar's height and is centered horizontally.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                GlobalResource.getPxInt(30));
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        mStickerEditAnimationButton.setLayoutParams(layoutParams);

        mStickerEditAnimationWrapLayout = new FrameLayout(context);
        FrameLayout.LayoutParams wrapLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        wrapLp.gravity = Gravity.CENTER_HORIZONTAL;
        mStickerEditAnimationWrapLayout.setLayoutParams(wrapLp);
        mStickerEditAnimationWrapLayout.addView(mStickerEditAnimationButton);
    }

    /**
     * Creates the align button starting at LEFT. Each click asks toggle() for the next alignment
     * and sends its ordinal under "text-align" to the text edit manager, so mTextEditLayout must
     * be set before the first click.
     */
    public void initTextEditAlignButton(Context context) {

        mTextEditAlignButton = new TextEditAlignButton(context);

        mTextEditAlignButton.setAlign(LetterTextValue.AlignType.LEFT);
        mTextEditAlignButton.setOnClickListener(v -> {

            if (v instanceof TextEditAlignButton) {
                TextEditAlignButton button = (TextEditAlignButton) v;

                LetterTextValue.AlignType type = button.toggle();

                mTextEditLayout.getManager().editOptionMap(new Object[]{"text-align", type.ordinal()});

            }

        });

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                GlobalResource.getPxInt(38),
                GlobalResource.getPxInt(38));
        // The align button is a fixed 38 by 38 resource-unit square, centered the same way as the
        // animation button.
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        mTextEditAlignButton.setLayoutParams(layoutParams);

        mTextEditAlignWrapLayout = new FrameLayout(context);
        FrameLayout.LayoutParams wrapLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        wrapLp.gravity = Gravity.CENTER_HORIZONTAL;
        mTextEditAlignWrapLayout.setLayoutParams(wrapLp);
        mTextEditAlignWrapLayout.addView(mTextEditAlignButton);

    }

    /**
     * Restores one loaded addon: adds its timeline item and canvas view, hides the view's
     * controls, and refreshes the view's transform on the next frame, once the view has been
     * attached.
     */
    @Override
    protected void initializeAddon(Addon addon, int trackIndex) {

        addTimelineItem(addon, trackIndex);

        TransformView view = addTransformView(addon);
        if (view != null) {

            mBaseLayout.post(() -> view.refreshViewTransform());
            view.doControl(false, false);

        }

    }

    /**
     * super.onDestroy runs first, then each layout this class owns is destroyed and its reference
     * cleared, so later calls see null rather than a destroyed view.
     */
    @Override
    public void onDestroy() {

        // call
        super.onDestroy();

        // release
        if (mInstantNavigationBar != null) {

            mInstantNavigationBar.destroy();
            mInstantNavigationBar = null;

        }

        if (mTextEditLayout != null) {

            mTextEditLayout.destroy();
            mTextEditLayout = null;

        }

        if (mStickerEditLayout != null) {

            mStickerEditLayout.destroy();
            mStickerEditLayout = null;

        }

        if (mArrangeLayout != null) {
            mArrangeLayout.destroy();
            mArrangeLayout = null;
        }

    }

    /**
     * After the group is reloaded, shows only the views whose addons cover the player's current
     * time.
     */
    @Override
    protected void loadAddonTrackGroup() {

        super.loadAddonTrackGroup();

        // trasform view visibility
        Time time = PlayerService.service().getTime();
        refreshTransformViewVisibility(time);

    }

    /**
     * Back is handled in a fixed order: open sticker list, sticker editor, text editor, arrange
     * layout, download progress. The first match consumes the press. When none apply, the
     * superclass handles it.
     */
    @Override
    public boolean dispatchBackPressed() {

        /* if popup is shown */
        if (mContentListLayout != null) {

            dismissStickerListLayout(true);
            refreshAddonTutorial();

            return true;

        } else if (mStickerEditLayout != null && mStickerEditLayout.getShown()) {

            onNavigationBackButtonClicked(null);

            return true;

        } else if (mTextEditLayout != null && mTextEditLayout.isShown()) {

            onNavigationBackButtonClicked(null);

            return true;

        } else if (mArrangeLayout != null && mArrangeLayout.getShown()) {

            hideArrangeLayout();

            return true;

        } else if (getDownloadProgressShown()) {

            cancelDownloadProgress();

            return true;

        }

        return super.dispatchBackPressed();

    }

    @Override
    public void performCommandBack(boolean finalize, Runnable runOnFinally) {

        // Cancelling keeps only the cached text files named by addons in the track's stored DESIGN
        // group, so files created for unsaved text are removed.
        deleteTextCache(false);

        // call
        super.performCommandBack(finalize, runOnFinally);

    }

    @Override
    public void performCommandApply(boolean finalize, Runnable runOnFinally) {

        // Applying keeps the files named by the addons now in the editor.
        deleteTextCache(true);

        // call
        super.performCommandApply(finalize, runOnFinally);

    }

    /**
     * Collects the letter-text names of the text addons, taken from the current addons when
     * isClear is true and from the stored track group otherwise, then deletes every file in the
     * editing track's letter-text directory whose name is not in that list (case-insensitive).
     * With names ["a"] and files "a" and "b", only "b" is deleted. With no names at all, every
     * file is deleted. Exceptions are printed and end the pass.
     */
    public void deleteTextCache(boolean isClear) {

        try {

            ArrayList<String> textNameList = new ArrayList<>();
            List<Addon> addonList;
            if (isClear) {
                addonList = getAddons();
            } else {
                addonList = mTrack.getAddonTrackGroup(AddonTrackGroup.Type.DESIGN).getAddons();
            }

            if (addonList != null && addonList.size() != 0) {

                for (Addon i : addonList) {
                    if (i instanceof TextAddon) {
                        TextAddon addon = (TextAddon) i;
                        String textName = addon.getLetterTextName();
                        // Null names are skipped, so equalFileNameInList never calls
                        // equalsIgnoreCase on a null entry.
                        if (textName != null) {
                            textNameList.add(textName);
                        }

                    }
                }

            }
            // delete (all cached files when no text name is left)
            if (textNameList.size() >= 0) {

                File file = new File(LetterText.getLetterTextDirectory(mEditingTrack.getTrackPath()));

                if (file.exists()) {

                    File[] files = file.listFiles();

                    for (File i : files) {

                        if (!equalFileNameInList(textNameList, i.getName()) || textNameList.size() == 0) {

                            i.delete();

                        }

                    }

                }

            }

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * Case-insensitive membership test. A null fileName returns false, and the loop stops at the
     * first match.
     */
    public boolean equalFileNameInList(List<String> textNameList, String fileName) {

        if (fileName == null) {
            return false;
        }

        boolean result = false;

        for (String i : textNameList) {

            if (i.equalsIgnoreCase(fileName)) {

                result = true;

                break;
            }

        }

        return result;

    }

    /**
     * Two main-menu entries, text and stickers. Each one carries its MenuType name, which
     * onClickMenuItem turns back into a MenuType to decide the action.
     */
    @Override
    public MenuItem[] getMainMenuItems() {
        int ID_TEXT = com.privodex.videolab.R.drawable.timeline_icon_text;
        int ID_STICKERS = com.privodex.videolab.R.drawable.timeline_icon_stickers;
        com.privodex.geometry.Size buttonSize = getMenuButtonSize();

        return new MenuItem[]{
                new MenuItem(
                        MenuItem.Type.KEY,
                        GlobalResource.getString("edit_text"),
                        "TEXT",
                        MenuType.TEXT.toString(),
                        ID_TEXT,
                        buttonSize,
                        GlobalResource.getPxInt(15f)),
                new MenuItem(
                        MenuItem.Type.KEY,
                        GlobalResource.getString("edit_stickers"),
                        "STICKERS",
                        MenuType.STICKER.toString(),
                        ID_STICKERS,
                        buttonSize,
                        GlobalResource.getPxInt(5f))};
    }

    /**
     * Sub-menu shown when an addon is selected: edit, arrange, copy and delete. Each item carries
     * its MenuType name for onClickMenuItem.
     */
    @Override
    public MenuItem[] getSubMenuItems() {
        int ID_EDIT = com.privodex.videolab.R.drawable.timeline_edit_icon_edit;
        int ID_ARRANGE = com.privodex.videolab.R.drawable.timeline_edit_icon_arrange;
        int ID_COPY = com.privodex.videolab.R.drawable.timeline_edit_icon_copy;
        int ID_DELETE = com.privodex.videolab.R.drawable.timeline_edit_icon_delete;
        com.privodex.geometry.Size buttonSize = getMenuButtonSize();

        return new MenuItem[]{
                new MenuItem(
                        MenuItem.Type.KEY,
                        GlobalResource.getString("general_edit"),
                        "EDIT",
                        MenuType.EDIT.toString(),
                        ID_EDIT,
                        buttonSize,
                        GlobalResource.getPxInt(7f)),
                new MenuItem(
                        MenuItem.Type.KEY,
                        GlobalResource.getString("general_arrange"),
                        "ARRANGE",
                        MenuType.ARRANGE.toString(),
                        ID_ARRANGE,
                        buttonSize,
                        GlobalResource.getPxInt(1f)),
                new MenuItem(
                        MenuItem.Type.KEY,
                        GlobalResource.getString("general_copy"),
                        "COPY",
                        MenuType.COPY.toString(),
                        ID_COPY,
                        buttonSize,
                        GlobalResource.getPxInt(1f)),
                new MenuItem(
                        MenuItem.Type.KEY,
                        GlobalResource.getString("general_delete"),
                        "DELETE",
                        MenuType.DELETE.toString(),
                        ID_DELETE,
                        buttonSize,
                        GlobalResource.getPxInt(1f),
                        true)};
    }

    /**
     * After super restores the cached group, pushes each addon's transform back onto its canvas
     * view. Only stickers supply a transform and flip here. Other addons pass a null transform and
     * flip false.
     */
    @Override
    protected void restoreTrackGroup(AddonTrackGroup.Type type) {

        super.restoreTrackGroup(type);

        List<Addon> addons = getAddons();
        for (Addon i : addons) {
            TransformView view = mCanvasLayout.getTransformView(i.getIdentifier());
            Transform3D transform3D = null;
            boolean flip = false;

            if (i instanceof StickerAddon) {

                StickerAddon sticker = (StickerAddon) i;
                transform3D = sticker.getTransform3D();
                flip = sticker.getFlip();

            }
            if (mCanvasLayout != null) {
                mCanvasLayout.applyTransform3D(view, transform3D, flip);
            }


        }

    }

    /**
     * Brings the canvas views back in line with the current addons, for example after undo or
     * redo. Existing views get their addon's transform, missing views are created, and views with
     * no addon are removed. With addons {1, 2} and views {2, 3}, view 1 is created, view 2 is
     * updated and view 3 is removed.
     */
    protected void refreshTransformViews() {

        List<Addon> addons = getAddons();
        ArrayList<TransformView> magCacheTransformViews = new ArrayList<>();

        for (Addon i : addons) {

            TransformView view = mCanvasLayout.getTransformView(i.getIdentifier());

            Transform3D transform3D = null;
            boolean flip = false;

            if (view != null) {

                if (i instanceof StickerAddon) {

                    StickerAddon sticker = (StickerAddon) i;

                    transform3D = sticker.getTransform3D();
                    flip = sticker.getFlip();

                } else if (i instanceof TextAddon) {

                    TextAddon textAddon = (TextAddon) i;

                    transform3D = textAddon.getTransform3D();

                }
                if (mCanvasLayout != null) {
                    mCanvasLayout.applyTransform3D(view, transform3D, flip);
                }

            } else {

                // A view created here starts with controls hidden and refreshes its transform
                // after it has been posted.
                view = addTransformView(i);
                if (view != null) {

                    view.doControl(false, false);
                    TransformView addedView = view;
                    view.post(() -> addedView.refreshViewTransform());

                }

            }

            if (view != null) {

                magCacheTransformViews.add(view);

            }

        }

        // remove magnetic cache views
        {
            // Works on a copy of the canvas views, so removing them does not change the list being
            // iterated. Whatever is not in the kept list belongs to no current addon.
            ArrayList<TransformView> nonMagCacheTransformViews = new ArrayList<TransformView>(
                    mCanvasLayout.getTransformViews());
            nonMagCacheTransformViews.removeAll(magCacheTransformViews);

            for (TransformView i : nonMagCacheTransformViews) {

                mCanvasLayout.removeView(i);

            }

        }

    }

    public void addStickerEditAnimationButton() {

        FrameLayout contentLayout = mInstantNavigationBar.getContentLayout();

        // A View can have only one parent, and adding one that already has a parent throws, so the
        // wrapper is added only while it is detached.
        if (mStickerEditAnimationWrapLayout.getParent() == null) {
            contentLayout.addView(mStickerEditAnimationWrapLayout);
        }

    }

    public void removeStickerEditAnimationButton() {

        FrameLayout contentLayout = mInstantNavigationBar.getContentLayout();

        // ViewGroup.removeView does nothing when the view is not a child, so this is safe to call
        // even if the button was never added.
        contentLayout.removeView(mStickerEditAnimationWrapLayout);

    }

    public void addTextEditAlignButton() {

        FrameLayout contentLayout = mInstantNavigationBar.getContentLayout();

        // Same single-parent check as for the animation wrapper.
        if (mTextEditAlignWrapLayout.getParent() == null) {
            contentLayout.addView(mTextEditAlignWrapLayout);
        }

    }

    public void removeTextEditAlignButton() {

        FrameLayout contentLayout = mInstantNavigationBar.getContentLayout();

        contentLayout.removeView(mTextEditAlignWrapLayout);

    }

    /*******************************************************************************************************************
     Init sticker listener
     *******************************************************************************************************************/

    protected void initAssetLoader() {

        // The loader is picked by extension at download time. A "webm" source goes to the VP9
        // loader and any other video source to the AVC loader.
        mAvcLoader = new AssetMimeTypeLoader("video/avc", false);
        mVp9Loader = new AssetMimeTypeLoader("video/x-vnd.on2.vp9", true);
        mFolderChecker = new AssetFolderChecker();

        // Flow on completion: a pending cancel only finishes the cancel, and a missing item is
        // ignored. Otherwise the download is marked as finalizing, and on the UI thread the
        // progress is finalized, the sticker is added, the finalizing flag is cleared 30 ms later
        // and a premium toast may follow 900 ms later.
        mOnCompletedListener = new AssetBaseLoader.OnCompletedListener() {

            @Override
            public void onCompleted(AssetBaseLoader loader, int totalIndex) {

                // A completion that arrives after a cancel only finishes the cancel.
                if (isDownloadCanceled()) {
                    finalizeCancelDownloadProgress();
                    return;
                }

                if (mDownloadStickerItem == null) {
                    return;
                }

                // While finalizing, onProgress drops late progress updates so the bar cannot move
                // after it has been finalized.
                beginDownloadFinalizing();

                mBaseLayout.post(() -> {

                    Log.d("JBTEST", "TOTAL INDEX: " + totalIndex);

                    finalizeDownloadProgress();

                    // sticker item total source count setting
                    mDownloadStickerItem.setSourceTotalCount(totalIndex);

                    // add sticker
                    addStickerAddon(mDownloadStickerItem, true);

                    mCanvasLayout.postDelayed(() -> {

                        // end process
                        endDownloadFinalizing();

                    }, 30);

                    mCanvasLayout.postDelayed(() -> {

                        // The toast appears only when a premium preset was added by a user who
                        // does not own premium.
                        if (!GlobalPayment.ownedPremium() && mDownloadStickerItem.isPremium()) {

                            makeToast(GlobalResource.getString("premium_item_added"));

                        }

                    }, 900);

                });

            }

            // On decode failure, the progress is torn down and the whole cache directory for the
            // preset's key is deleted. Otherwise isAlreadyCache could later treat a partial folder
            // as ready.
            @Override
            public void onFailed(AssetBaseLoader loader) {

                Log.a("ON FAILED");

                if (mDownloadStickerItem == null) {
                    return;
                }

                String assetSubPath = mDownloadStickerItem.getSourceSubPath();

                try {

                    // cancel progress
                    finalizeCancelDownloadProgress();

                    // cache key
                    URL cacheURL = WebFeature.cacheURL(assetSubPath);
                    String cacheKey = WebFeature.cacheKeyFromURL(cacheURL);

                    // remove
                    loader.logUnique("ON FAILED DELETE");
                    WebCache.deleteCacheDirectory(cacheKey);

                } catch (Exception e) {

                    e.printStackTrace();

                }

            }

            // Cancellation clears the cache in the same way as failure, so the next tap on the
            // same preset downloads it again.
            @Override
            public void onCancelled(AssetBaseLoader loader) {

                Log.a("ON CANCELED");

                if (mDownloadStickerItem == null) {
                    return;
                }

                String assetSubPath = mDownloadStickerItem.getSourceSubPath();

                try {

                    // cancel progress
                    finalizeCancelDownloadProgress();

                    // cache key
                    URL cacheURL = WebFeature.cacheURL(assetSubPath);
                    String cacheKey = WebFeature.cacheKeyFromURL(cacheURL);

                    // remove
                    loader.logUnique("ON CANCELED DELETE");
                    WebCache.deleteCacheDirectory(cacheKey);

                } catch (Exception e) {

                    e.printStackTrace();

                }

            }

            // Ignored when there is no progress layout, or after a cancel or during finalizing.
            // Otherwise the decode progress is mapped into the share of the bar after the download
            // portion.
            @Override
            public void onProgress(AssetBaseLoader loader, double progress) {

                if (mDownloadProgressLayout == null
                        || isDownloadCanceled()
                        || isDownloadFinalizing()) {
                    return;
                }

                double updateProgress = DOWNLOAD_PROGRESS_MAX + (progress * COMPRESS_PROGRESS_MAX);

                mDownloadProgressLayout.setProgressingValue(updateProgress);

            }

        };

    }

    /**
     * Builds a new sticker list, because dismissStickerListLayout clears the field. It registers
     * the shuffled presets, adds the image sticker list and installs the handler for preset taps.
     */
    public void initStickerListLayout(Context context) {

        StickerContentListLayout.registerAllPresets(mAllStickerPresetItems);

        mContentListLayout = new StickerContentListLayout(context);


        addGiphyListLayout(context);

        mContentListLayout.setOnNavigationClickListener(this);
        mContentListLayout.setOnStickerListAdapterListener(new StickerListAdapter.OnStickerListAdapterListener() {

            @Override
            public void onSelectStickerPresetItem(final StickerPresetItem selectedItem) {
                selectedItem.setUpdatingChecked(true);
                // A tap that arrives while a cancel is still pending only completes that cancel,
                // and no download starts.
                if (isDownloadCanceled()) {
                    finalizeCancelDownloadProgress();
                    return;
                }

                String assetSubPath = selectedItem.getSourceSubPath();

                try {

                    // The cache key comes from the preset's source sub-path, so the same preset
                    // always maps to the same cache directory.
                    URL url = WebFeature.cacheURL(assetSubPath);
                    String cacheKey = WebFeature.cacheKeyFromURL(url);

                    // A preset counts as cached only when its key exists, the folder holds
                    // assetInfo.par, and the folder has more than 5 entries. With the .par file
                    // plus three frames (4 entries), delete is called on the folder and the preset
                    // is downloaded again.
                    RunnableBoolean isAlreadyCache = new RunnableBoolean() {

                        @Override
                        public Boolean run() {

                            if (WebCache.existCacheKey(cacheKey)) {


                                String assetFullPath = WebCacheString.directoryPath(cacheKey);
                                String assetInfoFullPath = assetFullPath + "/" + "assetInfo" + ".par";

                                File assetInfoFile = new File(assetFullPath);
                                File file = new File(assetInfoFullPath);

                                if (file.exists()) {

                                    int count = assetInfoFile.list().length;

                                    if (count > 5) {

                                        return true;

                                    } else {

                                        assetInfoFile.delete();

                                    }

                                }

                            }

                            return false;

                        }

                    };

                    // Not-cached path: it needs a network connection, shows the progress bar once,
                    // records the preset in the history tag, then starts the web cache download.
                    if (!isAlreadyCache.run()) {

                        // check internet connection
                        if (!GlobalFeature.isConnectedInternet(getContext())) {
                            showNotConnectedNetwork();
                            return;
                        }

                        if (mDownloadProgressLayout == null) {
                            // The progress is shown on the UI thread only if no progress layout
                            // exists yet, so repeated taps reuse one bar.
                            mBaseLayout.post(() -> showDownloadProgress());

                        }

                        StickerTagHistoryItem historyItem = (StickerTagHistoryItem) StickerManager.manager().getHistoryTag();
                        if (historyItem != null) {
                            historyItem.addPresetItem(selectedItem);
                        }

                        Log.a("selectedItem => " + selectedItem.getName() + " " + selectedItem.getSourceName());
                        WebCache.requestDownloadCache(url, cacheKey, new WebCache.WebCacheRequestListener() {

                            @Override
                            public void webCacheRequestCompleted(String cacheDirectory, String key) {

                                // A cancel during the download only tears down the progress bar;
                                // no sticker is loaded or added.
                                if (isDownloadCanceled()) {
                                    finalizeCancelDownloadProgress();
                                    return;
                                }

                                // 이전 레이아웃을 제거한다.
                                if (mContentListLayout != null) {
                                    mContentListLayout.postDelayed(() -> {

                                        dismissStickerListLayout(false);

                                    }, 500);
                                }

                                // selected sticker item
                                mDownloadStickerItem = selectedItem;

                                String extension = mDownloadStickerItem.getSourceExtension();
                                StickerPresetItem.AssetType type = mDownloadStickerItem.getAssetType();

                                String filePath = null;

                                if (type == StickerPresetItem.AssetType.VIDEO) {

                                    // Video sources are read from a file named after the key with
                                    // the source extension. For example, directory "/c/k", key "k"
                                    // and extension "mp4" give "/c/k/k.mp4".
                                    filePath = cacheDirectory + "/" + cacheKey + "." + extension;

                                } else {

                                    filePath = cacheDirectory + "/" + cacheKey;

                                }

                                String assetNameFormat = mDownloadStickerItem.getSourceNameFormat();

                                Asset asset = null;

                                Log.a("assetType == " + type);
                                if (type == StickerPresetItem.AssetType.VIDEO) {

                                    asset = mDownloadStickerItem.getVideoAsset(getContext(), filePath);
                                    String assetName = mDownloadStickerItem.getName();

                                    // extension must be non-null for video presets, since equals
                                    // is called on it. "webm" selects the VP9 loader and any other
                                    // value selects the AVC loader.
                                    if (extension.equals("webm")) {

                                        mVp9Loader.setDataSource(context, asset.getUri());
                                        mVp9Loader.loadAsync(context, asset, assetName, assetNameFormat, cacheDirectory, mOnCompletedListener, null);

                                    } else {

                                        mAvcLoader.setDataSource(context, asset.getUri());
                                        mAvcLoader.loadAsync(context, asset, assetName, assetNameFormat, cacheDirectory, mOnCompletedListener, null);

                                    }

                                } else {

                                    asset = mDownloadStickerItem.getSequenceAsset(getContext(), cacheDirectory);

                                    // Image sequences are checked by folder: the source name and
                                    // the preset's known total count tell the checker what to look
                                    // for in the cache directory.
                                    mFolderChecker.setDataSource(context, cacheDirectory,
                                            mDownloadStickerItem.getSourceName(),
                                            mDownloadStickerItem.getSourceTotalCount());
                                    mFolderChecker.loadAsync(context, mOnCompletedListener, null);

                                }

                                // cache the parcel asset information
                                AssetUtil.writeParcelToFile(asset, cacheDirectory + "/" + "assetInfo" + ".par");

                            }

                            @Override
                            public void webCacheRequestFailed(URL url, String key, Exception e) {

                                // Download errors only show the dialog. Its dismiss action hides
                                // the progress bar.
                                showDownloadFailDialog();

                            }

                            @Override
                            public void webCacheRequestProgress(String key, double progress) {

                                if (mDownloadProgressLayout == null
                                        || isDownloadCanceled()) {
                                    return;
                                }

                                mDownloadProgressLayout.setProgressingValue((int) (DOWNLOAD_PROGRESS_MAX * progress));

                            }

                        });

                    } else {

                        // Cached path: no download and no progress bar. The sticker is added on
                        // the UI thread with the short 50 ms animation delay, then the list is
                        // dismissed with animation.
                        StickerTagHistoryItem historyItem = (StickerTagHistoryItem) StickerManager.manager().getHistoryTag();
                        if (historyItem != null) {
                            historyItem.addPresetItem(selectedItem);
                        }

                        mBaseLayout.post(() -> {

                            addStickerAddon(selectedItem, false);

                            if (!GlobalPayment.ownedPremium() && selectedItem.isPremium()) {

                                makeToast(GlobalResource.getString("premium_item_added"));

                            }

                        });
                        dismissStickerListLayout(true);

                    }

                } catch (Exception e) {

                    e.printStackTrace();

                }

            }

        });

    }

    /**
     * Inflates the image sticker list hidden, makes this commander its download listener, and
     * nests it inside the content list layout.
     */
    public void addGiphyListLayout(Context context) {

        StickerGiphyListLayout giphyLayout = (StickerGiphyListLayout) LayoutInflater.from(context)
                .inflate(R.layout.av_sticker_giphy_list_layout, null, false);
        giphyLayout.setVisibility(View.GONE);
        giphyLayout.setOnDownloadRequestListener(this);

        mContentListLayout.addGiphyListLayout(giphyLayout);

    }

    /**
     * Resolves the cache key, file name and cover path for the requested key through
     * StickerManager. The options map carries the image file name and source URL into the created
     * ImageStickerAddon.
     */
    @Override
    public void onGiphyDownloadRequest(final String key, String URLString) {

        try {

            StickerManager manager = StickerManager.manager();

            // GIPHY properties
            URL downloadURL = new URL(URLString);

            String cacheKey = manager.getGifCacheKey(key);
            String fileName = manager.getGifFileName(key);
            String coverPath = WebCache.filePath(cacheKey, manager.getGifCoverFileName(key));

            final OptionMap optionMap = new OptionMap();
            optionMap.put(StickerParsableKey.IMAGE_FILE_NAME.toString(), fileName);
            optionMap.put(StickerParsableKey.IMAGE_URL.toString(), URLString);

            // downloading image
            if (!WebCache.existCacheKey(cacheKey)) {

                if (mDownloadProgressLayout == null) {
                    mBaseLayout.post(() -> showDownloadProgress());
                }

                if (mContentListLayout != null) {
                    mContentListLayout.postDelayed(() -> dismissStickerListLayout(false), 500);
                }

                WebCache.requestDownloadCache(downloadURL, cacheKey, new WebCache.WebCacheRequestListener() {

                    @Override
                    public void webCacheRequestCompleted(String cacheDirectory, String key) {

                        if (isDownloadCanceled()) {

                            // 다운로드 취소
                            finalizeCancelDownloadProgress();

                        } else {

                            mBaseLayout.post(() -> {

                                // 다운로드 진행바 제거
                                finalizeDownloadProgress();

                                // add addon
                                addImageStickerAddon(cacheDirectory, coverPath, optionMap);

                            });

                        }

                    }

                    @Override
                    public void webCacheRequestFailed(URL url, String key, Exception e) {

                        // A failed download deletes its partly filled cache directory before
                        // showing the error dialog.
                        WebCache.deleteCacheDirectory(key);

                        showDownloadFailDialog();

                    }

                    @Override
                    public void webCacheRequestProgress(String key, double progress) {

                        if (mDownloadProgressLayout == null
                                || isDownloadCanceled()) {
                            return;
                        }

                        mDownloadProgressLayout.setProgressingValue((int) progress);

                    }

                });

            } else {

                // Cached path: the addon is built from the cached file inside the key's directory,
                // and the list is dismissed with animation.
                String cacheFile = WebCache.filePath(cacheKey, fileName);
                mBaseLayout.post(() -> {

                    addImageStickerAddon(cacheFile, coverPath, optionMap);

                });

                dismissStickerListLayout(true);

            }

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * Sets the cancel flag only once and asks both video loaders to stop. The flag stays set until
     * finalizeCancelDownloadProgress clears it on the UI thread, and every download and loader
     * callback checks it in the meantime.
     */
    @Override
    public void cancelDownloadProgress() {

        if (!mDownloadCanceled) {

            try {

                mDownloadCanceled = true;

                mAvcLoader.cancel();
                mVp9Loader.cancel();

            } catch (Exception e) {

                e.printStackTrace();

            }

        }

    }

    /**
     * Forgets the pending preset right away, so later loader callbacks return early. Hiding the
     * bar and clearing the cancel flag happen together on the UI thread.
     */
    @Override
    public void finalizeCancelDownloadProgress() {

        mDownloadStickerItem = null;

        if (mBaseLayout != null) {

            mBaseLayout.post(() -> {

                hideDownloadProgress();
                mDownloadCanceled = false;

            });

        }

    }

    /**
     * mCanvasLayout is used without a null check, so the canvas must still exist here. The loaders
     * are cancelled before being cleared, so no callback arrives at a torn-down commander.
     */
    @Override
    public void destroy() {

        super.destroy();

        mCanvasLayout.destroy();
        mBaseLayout.removeView(mCanvasLayout);
        mCanvasLayout = null;

        if (mAvcLoader != null) {
            mAvcLoader.cancel();
            mAvcLoader = null;
        }

        if (mVp9Loader != null) {
            mVp9Loader.cancel();
            mVp9Loader = null;
        }

        mOnCompletedListener = null;

    }

    @Override
    public void onResume() {

        // Only on resumes after the first does the tap-here guide get refreshed, because
        // initFinalizeBack has already done it on first entry.
        if (!mFirstResumed) {

            refreshStickerTapHere();

        }

        super.onResume();

    }

    /*******************************************************************************************************************
     Control layout
     *******************************************************************************************************************/

    @Override
    public void onControlLayout(ControlLayout layout, View view) {

        super.onControlLayout(layout, view);

        // Every control view needs a non-null tag, since toString is called on it. The "play" tag
        // also removes the pinch-zoom tutorial when it is shown.
        String tag = view.getTag().toString();
        logFromEvent(tag);

        if (view.getTag().equals("play")
                && mGuidePinchZoomTutorialLayout != null) {

            removeAddonTutorial();
            refreshStickerTapHere();

        }

    }

    /*******************************************************************************************************************
     Sticker layout
     *******************************************************************************************************************/

    public void presentStickerListLayout() {

        // A non-null mContentListLayout means the list is already open. A fresh list is built for
        // each presentation, after the player is stopped, and the title buttons are hidden.
        if (mContentListLayout != null) {
            return;
        }

        // stop player
        if (mPlayer != null && mPlayer.isPlaying()) {
            stopPlayer();
        }

        if (mContentListLayout == null) {
            initStickerListLayout(getContext());
        }
        mContentListLayout.presentLayout(mBaseLayout);

        mTitleLayout.animateButtonShown(false, true);

    }

    /**
     * Clearing the field is what marks the list as closed for dispatchBackPressed,
     * refreshAddonTutorial and presentStickerListLayout.
     */
    public void dismissStickerListLayout(boolean animation) {

        if (mContentListLayout != null) {
            mContentListLayout.dismissLayout(animation);
            mContentListLayout = null;
        }

        mTitleLayout.animateButtonShown(true, true);

    }

    /*******************************************************************************************************************
     Add tranform view
     *******************************************************************************************************************/

    protected TransformView addTransformView(final Addon addon) {

        // Picks the view builder by addon type. Addons that are neither stickers nor text get no
        // canvas view, and callers must handle the null.
        if (addon instanceof StickerAddon) {

            StickerAddon stickerItem = (StickerAddon) addon;

            return addStickerTransformView(getContext(), stickerItem);

        } else if (addon instanceof TextAddon) {

            TextAddon textAddon = (TextAddon) addon;

            return addTextTransformView(getContext(), textAddon);

        }

        return null;

    }

    /* TransformViews adding */
    public TransformView addTransformView(Context context, int identifier, Rect viewRect) {

        // These overloads fill in defaults and end in the six-argument version: identity
        // transform, dragAngleReverse false, and no view options.
        return addTransformView(context, identifier, viewRect, Transform3D.identity());

    }

    public TransformView addTransformView(Context context, int identifier, Rect viewRect,
                                          Transform3D transform3D) {

        return addTransformView(context, identifier, viewRect, transform3D, false);

    }

    public TransformView addTransformView(Context context, int identifier, Rect viewRect,
                                          Transform3D transform3D, OptionMap viewOptions) {

        return addTransformView(context, identifier, viewRect, transform3D, false, viewOptions);

    }

    public TransformView addTransformView(Context context, int identifier, Rect viewRect,
                                          Transform3D transform3D, boolean dragAngleReverse) {

        return addTransformView(context, identifier, viewRect, transform3D, dragAngleReverse, null);

    }

    /**
     * Builds a view with a bottom-right scale handle and a 2-unit border, placed from the addon's
     * transform. Delete (top-left) and modify (top-right) controls are always added. The reflect
     * control (bottom-left) is added unless "need_reflect_control" is false. The view is added to
     * the canvas with its controls hidden.
     */
    public TransformView addTransformView(Context context, int identifier, Rect viewRect,
                                          Transform3D transform3D, boolean dragAngleReverse, OptionMap viewOptions) {

        OptionMap transformOptions = new OptionMap();
        transformOptions.put("scale_position", TransformControlButton.TransformControlPosition.BOTTOM_RIGHT);
        transformOptions.put("border_width", GlobalResource.getPxInt(2.0F));

        /* set transform value */
        PointF viewCenter = mCanvasLayout.getViewCenter(transform3D.translate);
        float viewScale = (float) mCanvasLayout.getViewScale(transform3D.scale, dragAngleReverse);
        double angle = transform3D.getViewDegree();
        // The stored angle is negated for the view unless dragAngleReverse is set. Stickers pass
        // their flip flag here, so a 30 degree transform shows as -30 normally and as 30 when
        // flipped.
        float viewAngle = dragAngleReverse ? (float) angle : (float) -angle;

        boolean needReflectControl = true;
        if (viewOptions != null) {

            if (viewOptions.containsKey("need_reflect_control")) {

                needReflectControl = (boolean) viewOptions.get("need_reflect_control");

            }

        }

        /* all transform view positions */
        TransformControlButton.TransformControlPosition[] positions = new TransformControlButton.TransformControlPosition[2];
        positions[0] = TransformControlButton.TransformControlPosition.TOP_LEFT;
        positions[1] = TransformControlButton.TransformControlPosition.BOTTOM_RIGHT;

        TransformView transformView = new TransformView(context, viewRect, transformOptions);

        // generateViewId gives a unique Android id. The separate identifier links the view to its
        // addon for every getTransformView and removeView lookup.
        transformView.setId(View.generateViewId());
        transformView.setIdentifier(identifier);
        transformView.setLayoutParams(new ViewGroup.LayoutParams(viewRect.width(), viewRect.height()));

        transformView.setTransformViewTouchDelegate(this);
        transformView.setTouchEventEnabled(true);

        transformView.setMagneticEnabled(true);

        transformView.addControlViewAtPosition(TransformControlButton.TransformControlPosition.TOP_LEFT, GR.drawable("preview_delete"));
        transformView.addControlViewAtPosition(TransformControlButton.TransformControlPosition.TOP_RIGHT, GR.drawable("preview_modify"));

        if (needReflectControl) {

            transformView.addControlViewAtPosition(TransformControlButton.TransformControlPosition.BOTTOM_LEFT, GR.drawable("preview_reflect"));

        }


        transformView.doControl(false, false);

        /* setting view attributes */
        transformView.setViewCenter(viewCenter);
        transformView.setViewScale(viewScale);
        transformView.setViewAngle(viewAngle);

        transformView.setEditingFunctionPositions(positions);
        transformView.refreshViewTransform();

        // Called after center, scale and angle are set and refreshed, so the magnetic snapping
        // starts from the view's final placement.
        transformView.cacheViewValuesForMagnetic();

        /* add tranform view */
        mCanvasLayout.addView(transformView);

        return transformView;

    }

    public void removeTransformView(int identifier) {

        mCanvasLayout.removeView(identifier);

    }

    /**
     * Measures the sticker, fits it to the rendering layout and the track's ratio, and uses a rect
     * at the origin, since position comes from the transform. The flip flag reverses the drag
     * angle.
     */
    public TransformView addStickerTransformView(Context context, StickerAddon stickerAddon) {

        // addon size options
        com.privodex.geometry.Size stickerSize = StickerMeasureUtil.measureSizeFromAddon(stickerAddon);
        com.privodex.geometry.Size viewSize = StickerMeasureUtil.measureViewSize(stickerSize, mPlayLayout.getRenderingLayoutSize(), mEditingTrack.getRatio());
        Rect viewRect = new Rect(0, 0, viewSize.width, viewSize.height);

        return addTransformView(context, stickerAddon.getIdentifier(), viewRect, stickerAddon.getTransform3D(), stickerAddon.getFlip());

    }

    /*******************************************************************************************************************
     Sticker sequence
     *******************************************************************************************************************/

    protected void addStickerAddon(StickerPresetItem presetItem, boolean isGif) {

        // Creates the addon from the preset with its default range starting at the current time,
        // on the first free track for that range, and with a new Transform3D. Any exception is
        // printed and no addon is added.
        try {

            StickerAddon stickerAddon = StickerAddonCreator.createStickerAddon(presetItem);

            TimeRange timeRange = StickerAddonCreator.defaultTimeRange(stickerAddon, mTrackControl.getCurrentTime());
            int layerTag = getAvailableTrackIndex(timeRange, stickerAddon.getIdentifier());

            // attributes setting
            stickerAddon.setTimeRange(timeRange);
            stickerAddon.setLayerTag(layerTag);

            // transform 3D setting
            Transform3D transform3D = new Transform3D();
            stickerAddon.setTransform3D(transform3D);

            // add addon
            addDecoAddon(stickerAddon, layerTag, isGif);

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * The range runs from the current time for the image's default duration. Exceptions are
     * printed and nothing is added.
     */
    protected void addImageStickerAddon(String imagePath, String coverPath, OptionMap optionMap) {

        try {

            Addon addon = StickerAddonCreator.createImageStickerAddon(imagePath, coverPath, optionMap);
            ImageStickerAddon imageStickerAddon = (ImageStickerAddon) addon;

            TimeRange timeRange = new TimeRange(mTrackControl.getCurrentTime(), imageStickerAddon.getDefaultDuration());
            int layerTag = getAvailableTrackIndex(timeRange, imageStickerAddon.getIdentifier());

            Transform3D transform3D = new Transform3D();
            // transform 3D setting
            com.privodex.geometry.Size defaultSize = StickerMeasureUtil.DEFAULT_STICKER_SIZE;
            com.privodex.geometry.Size imageSize = imageStickerAddon.getSize();
            // Images narrower than the default sticker width are scaled up evenly. A 150 px image
            // against a 300 px default gets scale 2.0. Wider images keep the new Transform3D's
            // scale.
            if (imageSize.width < defaultSize.width) {
                double scale = (double) defaultSize.width / (double) imageSize.width;
                Transform3D.Scale scailing = new Transform3D.Scale(scale, scale, 1);
                transform3D.scale = scailing;
            }

            // attributes setting
            imageStickerAddon.setTimeRange(timeRange);
            imageStickerAddon.setLayerTag(layerTag);
            imageStickerAddon.setTransform3D(transform3D);

            // add addon
            addDecoAddon(imageStickerAddon, layerTag, true);

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /*******************************************************************************************************************
     Add text transform view
     *******************************************************************************************************************/

    public TransformView addTextTransformView(Context context, TextAddon textAddon) {

        // addon size options
        com.privodex.geometry.Size textSize = textAddon.getLetterText().getRenderingSizePx().toIntSize();
        // The view size comes from the letter text's rendering size, fitted to the rendering
        // layout and the track ratio in the same way as stickers.
        com.privodex.geometry.Size viewSize = LetterTextMeasureUtil.measureViewSize(textSize, mPlayLayout.getRenderingLayoutSize(), mEditingTrack.getRatio());
        Rect viewRect = new Rect(0, 0, viewSize.width, viewSize.height);

        OptionMap viewOptions = new OptionMap();
        // Text views get no reflect control, because flipping is only handled for stickers in
        // onTransformViewClickControlButton.
        viewOptions.put("need_reflect_control", false);

        return addTransformView(context, textAddon.getIdentifier(),
                viewRect, textAddon.getTransform3D(), viewOptions);

    }

    /**
     * Resizes and re-places an existing text view after its text changes. It measures with
     * getCommanderRenderingSizePx and always negates the angle, since text has no flip.
     * setViewRect runs last, after the transform has been refreshed.
     */
    public void refreshTextTransformView(TransformView view, TextAddon textAddon) {

        // addon size options
        com.privodex.geometry.Size textSize = textAddon.getLetterText().getCommanderRenderingSizePx().toIntSize();
        com.privodex.geometry.Size viewSize = LetterTextMeasureUtil.measureViewSize(textSize, mPlayLayout.getRenderingLayoutSize(), mEditingTrack.getRatio());
        Rect viewRect = new Rect(0, 0, viewSize.width, viewSize.height);

        /* set transform value */
        Transform3D transform3D = textAddon.getTransform3D();
        PointF viewCenter = mCanvasLayout.getViewCenter(transform3D.translate);
        float viewScale = (float) mCanvasLayout.getViewScale(transform3D.scale, false);
        float viewAngle = (float) -transform3D.getViewDegree();

        /* setting view attributes */
        view.setViewCenter(viewCenter);
        view.setViewScale(viewScale);
        view.setViewAngle(viewAngle);

        view.refreshViewTransform();

        view.setViewRect(viewRect);

    }

    /**
     * Only text addons that already have a canvas view are refreshed. Missing views are not
     * created here.
     */
    public void refreshAllTextTransformView() {

        List<Addon> addons = getAddons(getAddonTrackGroupType());

        for (Addon i : addons) {

            if (i instanceof TextAddon) {

                TextAddon textAddon = (TextAddon) i;
                TransformView view = mCanvasLayout.getTransformView(textAddon.getIdentifier());

                if (view != null) {

                    refreshTextTransformView(view, textAddon);

                }

            }

        }

    }

    /*******************************************************************************************************************
     Add text addon
     *******************************************************************************************************************/

    protected TextAddon newTextAddon(SizeF renderingSize) {

        // Uses the first font of the recommend group, so the group must not be empty or get(0)
        // throws. The new text starts empty with the editor's cached text value.
        FontPresetItem fontPresetItem = FontPresetData.data().getRecommendGroup().getItems().get(0);
        LetterTextValue textValue = mTextEditLayout.getManager().getCachingTextValue();
        LetterText letterText = new LetterText("", textValue, fontPresetItem, renderingSize);

        return addTextAddon(letterText);

    }

    /**
     * Creates the text addon under the editing track's path, starting at the current time on a
     * free track, and adds it without animations. Its timeline item is then selected. Returns the
     * selected addon when it is a TextAddon, and null otherwise or on any exception.
     */
    protected TextAddon addTextAddon(LetterText letterText) {

        try {

            OptionMap addonOptions = new OptionMap();
            addonOptions.put("base_path", mEditingTrack.getTrackPath());

            TextAddon textAddon = LetterTextAddonCreator.createTextAddon(letterText, addonOptions);

            // attributes setting
            {

                TimeRange timeRange = new TimeRange(mTrackControl.getCurrentTime(), textAddon.getDefaultDuration());
                int layerTag = getAvailableTrackIndex(timeRange, textAddon.getIdentifier());

                textAddon.setTimeRange(timeRange);
                textAddon.setLayerTag(layerTag);

                // The text is pre-scaled from rendering pixels to on-screen pixels. A play layout
                // 540 px wide over a 1080 px rendering width gives scale 0.5.
                double scale = (double) mPlayLayout.getMeasuredWidth()
                        / (double) mPlayLayout.getRenderingLayoutSize().width;
                Transform3D transform3D = new Transform3D();
                transform3D.scale.sx = scale;
                transform3D.scale.sy = scale;

                textAddon.setTransform3D(transform3D);
                Log.a("LETTER TEXT SCALE SIZE:" + transform3D.scale);
            }

            // add addon
            {

                AddonTrackGroup.Type type = getAddonTrackGroupType();

                addDecoAddon(textAddon, textAddon.getLayerTag(), type, false, false, false);

                // focus addon
                {
                    TimelineItem i = mTrackControl.getTimelineItem(textAddon.getIdentifier());
                    mTrackControl.selectedItem(i);
                }

                // return
                Addon addon = getSelectedAddon();
                if (addon instanceof TextAddon) {

                    return (TextAddon) addon;

                }

            }

        } catch (Exception e) {

            e.printStackTrace();

        }

        return null;

    }

    /*******************************************************************************************************************
     Add & Remove
     *******************************************************************************************************************/

    /* addon processing */
    protected void addDecoAddon(Addon addon, int trackIndex, AddonTrackGroup.Type type, boolean bounceAnimation, boolean trimmerAnimation, boolean slowGifMoveDelay) {

        TransformView view = addTransformView(addon);

        /* move back layer */
        {

            AddonTrackGroup trackGroup = mEditingTrack.getAddonTrackGroup(type);

            if (trackGroup != null) {

                TimeRange timeRange = addon.getNaturalTimeRange();
                // Moves every addon whose range overlaps the new one a layer backward, making room
                // so the new addon can sit in front.
                trackGroup.moveAllBackwardAddonLayer(timeRange);

            }

        }

        // 트랙 그룹에 객체 추가
        addAddon(addon, trackIndex, type);

        // focusing
        mCanvasLayout.setSelectedTransformView(view, false);

        // 애니메이션 delay millis
        long delay = slowGifMoveDelay ? 550 : 50;
        mBaseLayout.postDelayed(() -> {

            // animation
            if (bounceAnimation) {

                mCanvasLayout.performBounceAnimation(view);

            }
            if (trimmerAnimation) {
                trimmerBounceAnimation(addon.getIdentifier());
            }

            refreshAddonTutorial();

        }, delay);

        refreshPremiumBannerView();

    }

    /**
     * Default add: both animations on, with the short delay.
     */
    protected void addDecoAddon(Addon addon, int trackIndex, AddonTrackGroup.Type type) {

        addDecoAddon(addon, trackIndex, type, true, true, false);

    }

    /**
     * isGifMode only selects the longer 550 ms delay. Both animations always run.
     */
    protected void addDecoAddon(Addon addon, int trackIndex, boolean isGifMode) {

        AddonTrackGroup.Type type = getAddonTrackGroupType();
        addDecoAddon(addon, trackIndex, type, true, true, isGifMode);

    }

    protected void addDecoAddon(Addon addon, int trackIndex) {

        addDecoAddon(addon, trackIndex, getAddonTrackGroupType());

    }

    /**
     * Same steps as addDecoAddon but through copyAddon. After 50 ms, the copy's timeline item is
     * selected. The copy bounces if its range covers the timeline time, or its view is made
     * invisible if not. Then the trimmer bounces and runOnFinished is called.
     */
    protected void copyDecoAddon(Addon addon, int trackIndex, AddonTrackGroup.Type type, final Runnable runOnFinished) {

        TransformView view = addTransformView(addon);

        /* move back layer */
        {

            AddonTrackGroup trackGroup = mEditingTrack.getAddonTrackGroup(type);

            if (trackGroup != null) {

                TimeRange timeRange = addon.getNaturalTimeRange();
                trackGroup.moveAllBackwardAddonLayer(timeRange);

            }

        }

        // 트랙 그룹에 객체 추가
        copyAddon(addon, trackIndex, type);
        mBaseLayout.postDelayed(() -> {

            // focus addon
            {

                TimelineItem i = mTrackControl.getTimelineItem(addon.getIdentifier());
                mTrackControl.selectedItem(i);

            }

            // animation
            {

                Time time = mTimelineLayout.getTime();
                if (addon.getTimeRange().contains(time)) {

                    mCanvasLayout.performBounceAnimation(view);

                } else {

                    view.setVisibility(View.INVISIBLE);

                }

            }
            trimmerBounceAnimation(addon.getIdentifier());

            if (runOnFinished != null) {

                runOnFinished.run();

            }

        }, 50);

        refreshPremiumBannerView();

    }

    /**
     * A null addon is logged and ignored. Otherwise the view and addon are removed and the
     * selection is cleared. The tap-here guide is hidden while the sub menu animates closed and
     * shown again when that finishes.
     */
    protected void removeDecoAddon(Addon addon, AddonTrackGroup.Type type) {

        if (addon == null) {
            Log.a("ERROR: REMOVE ADDON, TARGET ADDON IS NULL");
            return;
        }

        removeTransformView(addon.getIdentifier());
        removeAddon(addon, type);
        mCanvasLayout.setSelectedTransformView(null);

        showHideStickerTapHere(false);

        mTrackMenuLayout.hideSubLayoutAnimation(true, new Runnable() {

            @Override
            public void run() {

                showHideStickerTapHere(true);

            }

        });

    }

    protected void removeDecoAddon(Addon addon) {

        AddonTrackGroup.Type type = getAddonTrackGroupType();
        removeDecoAddon(addon, type);

    }

    @Override
    protected void removeAllAddon() {

        // Canvas views are cleared before super removes the addons, so no view is left without an
        // addon.
        mCanvasLayout.removeAllViews();
        super.removeAllAddon();

    }

    /**
     * Clones the addon, gives it a new id, and places it on a free track for the same range at
     * priority 0. Further copies are blocked until 230 ms after the copy's finish callback, which
     * runs 50 ms after the add, so about 280 ms in all.
     */
    protected void copyDecoAddon(Addon addon, AddonTrackGroup.Type type) {

        if (isCopyIgnoring()) {
            return;
        }

        try {

            beginCopyIgnoring();
            Addon copyAddon = addon.clone();

            copyAddon.refreshAddonId();

            TimeRange timeRange = copyAddon.getNaturalTimeRange();
            int layerTag = getAvailableTrackIndex(timeRange, copyAddon.getIdentifier());
            copyAddon.setLayerTag(layerTag);
            copyAddon.setLayerPriority(0);

            // add addon
            copyDecoAddon(
                    copyAddon,
                    layerTag, type,
                    () -> {

                        mBaseLayout.postDelayed(() -> {

                            endCopyIgnoring();

                        }, 230);

                    });

            playerRefreshFrame();

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    protected void copyDecoAddon(Addon addon) {

        // Copying with no selection is logged and does nothing.
        if (addon == null) {
            Log.a("ERROR: COPY ADDON, TARGET ADDON IS NULL");
            return;
        }

        AddonTrackGroup.Type type = getAddonTrackGroupType();
        copyDecoAddon(addon, type);

    }

    /*******************************************************************************************************************
     Undo & Redo
     *******************************************************************************************************************/

    @Override
    public void redo() {

        super.redo();

        logFromEvent("Redo");

        // After undo or redo the addon list may differ, so views are reconciled first, then text
        // views are resized and text trimmers refreshed.
        refreshTransformViews();
        refreshAllTextTransformView();
        refreshTextContentLayouts();

    }

    @Override
    public void undo() {

        super.undo();

        logFromEvent("Undo");

        refreshTransformViews();
        refreshAllTextTransformView();
        refreshTextContentLayouts();

    }

    @Override
    public void onChangeTask(CommandTask task, int redoSize, Command prevInfo, MultiTrack track, OptionMap cacheOptions) {

        // Outside editing, every sticker's selected alpha is reset to true before the change is
        // recorded, which matches the state hideStickerEdit leaves.
        if (mEditingMode != EditingMode.EDITING) {

            AddonTrackGroup trackGroup = track.getAddonTrackGroup(getAddonTrackGroupType());
            if (trackGroup != null) {

                List<Addon> addons = trackGroup.getAddons();

                for (Addon i : addons) {

                    if (i instanceof StickerAddon) {

                        StickerAddon stickerAddon = (StickerAddon) i;
                        stickerAddon.setSelectedAlpha(true);

                    }

                }

            }

        }

        // call
        super.onChangeTask(task, redoSize, prevInfo, track, cacheOptions);

    }

    /*******************************************************************************************************************
     Menu
     *******************************************************************************************************************/

    @Override
    public void onClickMenuItem(View view, MenuItem item, TrackControlMenuLayout.Type type) {

        // Taps inside the 180 ms debounce are dropped. STICKER, TEXT, EDIT and ARRANGE also hide
        // the subscription banner and refresh tutorial and tap-here. A name that maps to no
        // MenuType matches no branch.
        if (mIgnoringTouch) {
            return;
        }
        mIgnoringTouch = true;

        super.onClickMenuItem(view, item, type);

        String name = item.getTagName();
        logFromEvent(name);
        MenuType menuType = MenuType.fromString(name);

        if (menuType == MenuType.STICKER) {

            // The tap-here guide belongs to the stickers button, so it is hidden before the list
            // opens.
            removeStickerTapHereLayout();

            presentStickerListLayout();

        } else if (menuType == MenuType.TEXT) {

            newTextEdit();

        } else if (menuType == MenuType.EDIT) {

            performEdit();

        } else if (menuType == MenuType.ARRANGE) {

            showArrangeLayout();

        } else if (menuType == MenuType.COPY) {

            Addon addon = getSelectedAddon();
            copyDecoAddon(addon);

        } else if (menuType == MenuType.DELETE) {

            Addon addon = getSelectedAddon();
            removeDecoAddon(addon);
            refreshPremiumBannerView();

        }

        if (menuType == MenuType.STICKER || menuType == MenuType.TEXT
                || menuType == MenuType.EDIT || menuType == MenuType.ARRANGE) {

            showHideSubscriptionBanner(false);
            refreshAddonTutorial();
            refreshStickerTapHere();

        }

        mBaseLayout.postDelayed(() -> mIgnoringTouch = false, 180);

    }

    /**
     * Does nothing while already editing. It opens the editor that matches the selected addon's
     * type. mPlayer must be non-null here because it is used without a check.
     */
    protected void performEdit() {

        if (isEditingMode()) {
            return;
        }

        // stop player
        if (mPlayer.isPlaying()) {
            stopPlayer();
        }

        Addon addon = getSelectedAddon();
        if (addon instanceof TextAddon) {

            showTextEdit();

        } else if (addon instanceof StickerAddon) {

            showStickerEdit();

        }

        // 타이틀 및 메뉴 레이아웃 상태 업데이트
        // 타이틀 배경 리소스 제거
        showHideTitleBackgroundResource(false);

        refreshStickerTapHere();
        refreshAddonTutorial();

    }

    /*******************************************************************************************************************
     Back & Apply
     *******************************************************************************************************************/

    @Override
    public void performBack() {

        // 취소 로깅
        logFromEvent("Cancel");

        // The canvas, tap-here guide and banner are hidden before super.performBack.
        hideCanvasLayout();

        // 스티커 탭히어 제거
        showHideStickerTapHere(false);
        performSubscriptionBannerShowHide(false);

        // call
        super.performBack();


    }

    @Override
    public void performApply() {

        // 확인 로깅
        logFromEvent("Apply");

        // The canvas stays visible when getSubscriptionEnabledFromEditingTrack is true.
        if (!getSubscriptionEnabledFromEditingTrack()) {

            hideCanvasLayout();

        }

        // call
        super.performApply();

    }

    @Override
    public void performApplyToSubscription() {

        // Chooses the access point from the premium content present. Only premium text gives
        // "TextAnimationApply", only premium sticker gives "StickerApply", and both or neither
        // give "Addon01Apply". Each flag stops being rechecked once it is true.
        HashMap<String, String> logParam = new HashMap<String, String>();
        List<Addon> addons = getAddons();

        boolean hasPremiumText = false;
        boolean hasPremiumSticker = false;
        for (int i = 0; i < addons.size(); i++) {

            Addon addon = addons.get(i);

            if (!hasPremiumText) {
                hasPremiumText = MultiTrackPremiumChecker.hasPremiumItemCheckTextWithVideoAddon(addon);
            }

            if (!hasPremiumSticker) {
                hasPremiumSticker = MultiTrackPremiumChecker.hasPremiumItemCheckStickerWithVideoAddon(addon);
            }

        }

        if (hasPremiumText && !hasPremiumSticker) {
            logParam.put("accessPoint", "TextAnimationApply");
        } else if (!hasPremiumText && hasPremiumSticker) {
            logParam.put("accessPoint", "StickerApply");
        } else {
            logParam.put("accessPoint", "Addon01Apply");
        }

        presentSubscriptionWithOptions(logParam);

    }

    @Override
    protected void onCheckPerformApplyBackSuccess() {

        super.onCheckPerformApplyBackSuccess();

        // Sticker style, animation and tag events are sent only after the superclass reports that
        // apply or back succeeded.
        addonStickerLog();

    }

    /*******************************************************************************************************************
     Implements: ContentNavigationBarLayout.OnButtonClickListener
     *******************************************************************************************************************/

    /* mContentListLayout navigation button listener */
    @Override
    public void onNavigationButtonClick(View view, ContentNavigationBarLayout.ButtonPosition position) {

        // Only the left button closes the list. Any button refreshes the tutorial.
        if (position == ContentNavigationBarLayout.ButtonPosition.LEFT) {

            // dismiss
            dismissStickerListLayout(true);

            // 구독 배너 위치 재설정
            refreshPremiumBannerView();

        }

        //Refresh tutorial layout
        refreshAddonTutorial();


    }

    /*******************************************************************************************************************
     Track control
     *******************************************************************************************************************/

    @Override
    public void trackControlItemSelected(TimelineTrackControl trackControl, TimelineItem item, boolean user) {

        // Selects the addon's canvas view and, for stickers, loads it into the edit layout and
        // syncs the animation button. In the second category, video stickers show the button and
        // GIF stickers hide it. Other types leave it as is. The sub menu is then opened if closed.
        super.trackControlItemSelected(trackControl, item, user);

        /* transform control */
        if (item instanceof TimelineAddonItem) {

            TimelineAddonItem addonItem = (TimelineAddonItem) item;
            Addon addon = addonItem.getAddon();
            TransformView view = mCanvasLayout.getTransformView(addon.getIdentifier());

            if (view != null) {
                mCanvasLayout.setSelectedTransformView(view);
            }

            if (addon instanceof StickerAddon) {
                StickerAddon stickerAddon = (StickerAddon) addon;
                mStickerEditLayout.setAddon(stickerAddon, false, user);
                mStickerEditAnimationButton.setOnValue(stickerAddon.getAnimateEnabled());
                if (mStickerEditLayout.getSelectedCategory() == StickerCategoryLayout.CategoryType.SECOND) {
                    if (stickerAddon.getAssetType() == StickerAddon.Type.VIDEO) {
                        mStickerEditAnimationButton.animateShown(true);
                    } else if(stickerAddon.getAssetType() == StickerAddon.Type.GIF) {
                        mStickerEditAnimationButton.animateShown(false);
                    }

                }

            }

        }

        /* menu shown animation */
        if (!mTrackMenuLayout.getMenuSubShown()) {

            showHideStickerTapHere(false);

            mTrackMenuLayout.showSubLayoutAnimation(true, new Runnable() {

                @Override
                public void run() {

                    // The tap-here guide returns after the animation only if no edit started
                    // meanwhile.
                    if (mEditingMode != EditingMode.EDITING) {

                        showHideStickerTapHere(true);

                    }

                }

            });

        }

    }

    @Override
    public void trackControlItemUnselected(TimelineTrackControl trackControl, TimelineItem item) {

        // Clears the canvas selection only when the item had a view, then closes the sub menu with
        // the tap-here guide hidden during the animation.
        super.trackControlItemUnselected(trackControl, item);

        /* transform control */
        if (item instanceof TimelineAddonItem) {

            TimelineAddonItem addonItem = (TimelineAddonItem) item;
            Addon addon = addonItem.getAddon();
            TransformView view = mCanvasLayout.getTransformView(addon.getIdentifier());

            if (view != null) {
                mCanvasLayout.setSelectedTransformView(null);
            }

        }

        /* menu hidden animation */
        if (mTrackMenuLayout.getMenuSubShown()) {

            showHideStickerTapHere(false);

            mTrackMenuLayout.hideSubLayoutAnimation(true, new Runnable() {

                @Override
                public void run() {

                    showHideStickerTapHere(true);

                }

            });

        }

    }

    @Override
    public void trackControlItemChangeBegan(TimelineTrackControl trackControl, TimelineItem item, Time time) {

        super.trackControlItemChangeBegan(trackControl, item, time);

        // log addon move
        addonMoveLog(true);

    }

    @Override
    public void trackControlItemChangeEnded(TimelineTrackControl trackControl, TimelineItem item, Time time) {

        // Does not call super. It commits the addon's new range and updates view visibility for
        // the player's current time.
        Addon addon = getAddonFromItem(item);
        if (addon != null) {

            changeAddon(addon);

        }

        // trasform view visibility
        Time refreshTime = PlayerService.service().getTime();
        refreshTransformViewVisibility(refreshTime);

    }

    @Override
    public void trackControlItemDragBegan(TimelineTrackControl trackControl, TimelineItem item, Time time) {

        super.trackControlItemDragBegan(trackControl, item, time);

        // log addon move
        addonMoveLog(false);


    }

    @Override
    public void trackControlItemDragCompleted(TimelineTrackControl trackControl, TimelineItem item, Time time) {

        // After committing, the canvas views are re-sorted on the next frame using the group's
        // order for the addon's new range, and the trimmer is scrolled to it.
        Addon addon = getAddonFromItem(item);
        if (addon != null) {
            changeAddon(addon);

            if (mBaseLayout != null) {
                mBaseLayout.post(() -> {

                    TimeRange range = addon.getTimeRange();
                    List<Addon> addons = getAddonTrackGroup().getSortAddons(range);
                    mCanvasLayout.sortTransformView(addons);
                    refreshScrollTrackControlTrimmer(addon.getIdentifier());

                });
            }

        }

        // trasform view visibility
        Time refreshTime = PlayerService.service().getTime();
        refreshTransformViewVisibility(refreshTime);

    }

    /*******************************************************************************************************************
     Implements: TransformView.TransformViewTouchDelegate
     *******************************************************************************************************************/

    @Override
    public void onTransformViewSingleTapConfirmed(TransformView layout) {

    }

    @Override
    public void onTransformViewDoubleTap(TransformView layout) {

        // Double taps open the editor only while the view is shown and no edit is active, and only
        // if that editor is not already open.
        if (layout.isShown() && mEditingMode != EditingMode.EDITING) {

            Addon addon = getAddon(layout.getIdentifier());
            if (addon instanceof StickerAddon) {

                if (!mStickerEditLayout.getShown()) {

                    showStickerEdit();

                }

            } else if (addon instanceof TextAddon) {

                if (!mTextEditLayout.isShown()) {

                    showTextEdit();

                }

            }

        }

    }

    @Override
    public void onTransformViewLongPress(TransformView layout) {


    }

    /**
     * Stops playback, records the gesture start, and snapshots the view's values. Text animation
     * is paused during the gesture so the preview does not move under the finger.
     */
    @Override
    public void onTransformViewTouchBegin(TransformView transformView, MotionEvent event) {

        if (mPlayer.isPlaying()) {
            stopPlayer();
        }

        mBeginPoint = new PointF(event.getX(), event.getY());

        transformView.setCacheValues();

        Addon addon = getSelectedAddon();

        if (addon != null) {

            if (addon instanceof TextAddon) {

                TextAddon textAddon = (TextAddon) addon;
                textAddon.getLetterText().setAnimationPause(true);

            }

        }

    }

    /**
     * On each move, the addon's transform is rebuilt from the view (stickers keep their flip), the
     * angle guide is placed when angle snapping begins, and the player is refreshed. Once movement
     * passes the 2-unit threshold on either axis, the controls are hidden.
     */
    @Override
    public void onTransformViewTouchMoved(TransformView transformView, MotionEvent event) {

        PointF currentPoint = new PointF(event.getX(), event.getY());
        Addon addon = getSelectedAddon();

        // logging
        if (transformView.getResized() && !mIsSendResizedLog) {
            logFromEvent("Resize");
            mIsSendResizedLog = true;
        }

        if (mBeginPoint == null) {
            mBeginPoint = currentPoint;
        }

        if (addon != null) {

            if (addon instanceof StickerAddon) {

                StickerAddon stickerAddon = (StickerAddon) addon;

                Transform3D transform3D = mCanvasLayout.getAddonTransform3D(transformView, stickerAddon.getFlip());
                stickerAddon.setTransform3D(transform3D);

            } else if (addon instanceof TextAddon) {

                TextAddon textAddon = (TextAddon) addon;

                Transform3D transform3D = mCanvasLayout.getAddonTransform3D(transformView, false);
                // Text preview follows the selected addon only while a preview addon is already
                // set, that is, while the text editor is open.
                if (mPlayer.getTrackProcess().getPreviewAddon() != null) {
                    mPlayer.getTrackProcess().setPreviewAddon(getSelectedAddon());
                }
                textAddon.setTransform3D(transform3D);

            }

            if (transformView.getAngleMagState() == TransformView.MagneticState.BEGIN) {

                float magAngle = transformView.getMagCacheFirstAngle();
                mCanvasLayout.setAngleGuidelineTransform(transformView.getViewCenter(), magAngle);

            }

            playerRefreshAddon();

        }

        if (mBeginPoint != null) {

            float differX = Math.abs(mBeginPoint.x - currentPoint.x);
            float differY = Math.abs(mBeginPoint.y - currentPoint.y);

            // For example, a touch starting at (100, 100) that reaches (103, 100) passes a 2-pixel
            // threshold on x.
            if (differX > GlobalResource.getPxInt(2.0F) || differY > GlobalResource.getPxInt(2.0F)) {

                // When getControl() is true, the controls are hidden with animation.
                // onTransformViewTouchEnded does the opposite when it is false.
                boolean isHidden = transformView.getControl();

                if (isHidden) {

                    transformView.doControl(false, true);

                }

            }

        }

    }

    @Override
    public void onTransformViewTouchCanceled(TransformView transformView, MotionEvent event) {
    }

    /**
     * Re-applies the addon's stored transform to its view so the view matches what was recorded,
     * and resumes text animation. Outside editing the change is committed with changeAddon. While
     * editing it is only previewed, and confirm commits it later. The controls come back and the
     * gesture state is reset.
     */
    @Override
    public void onTransformViewTouchEnded(TransformView transformView, MotionEvent event) {

        Addon addon = getSelectedAddon();
        if (addon != null) {

            Transform3D transform3D = null;
            boolean flip = false;

            if (transformView != null) {

                if (addon instanceof StickerAddon) {

                    StickerAddon sticker = (StickerAddon) addon;
                    transform3D = sticker.getTransform3D();
                    flip = sticker.getFlip();

                } else if (addon instanceof TextAddon) {

                    TextAddon text = (TextAddon) addon;
                    transform3D = text.getTransform3D();

                    text.getLetterText().setAnimationPause(false);
                }

                if (mCanvasLayout != null && transform3D != null) {
                    mCanvasLayout.applyTransform3D(transformView, transform3D, flip);
                }
            }

            if (isEditingMode()) {

                playerRefreshAddon();

            } else {

                changeAddon(addon);

            }

        }

        if (transformView.getControl() == false) {

            transformView.doControl(true, true);

        }

        // touch-up reset
        mBeginPoint = null;

        mIsSendResizedLog = false;

    }

    /**
     * Control buttons are identified by their position tag. TOP_LEFT deletes the addon, closing
     * its editor first. TOP_RIGHT opens the editor. BOTTOM_LEFT flips a sticker, rebuilds its
     * transform with the new flip, and commits it.
     */
    @Override
    public void onTransformViewClickControlButton(TransformView layout, TransformControlButton button) {

        if (layout.isShown()) {

            TransformControlButton.TransformControlPosition position = (TransformControlButton.TransformControlPosition) button.getTag();

            if (position == TransformControlButton.TransformControlPosition.TOP_LEFT) {

                logFromEvent("DeletePreview");
                Addon addon = getAddon(layout.getIdentifier());
                if (addon instanceof StickerAddon) {

                    StickerAddon stickerAddon = (StickerAddon) addon;
                    stickerAddon.getTimeRange();
                    stickerAddon.getIdentifier();

                    if (mStickerEditLayout.getShown()) {

                        hideStickerEdit();

                    }

                    removeDecoAddon(stickerAddon);
                    refreshPremiumBannerView();

                } else if (addon instanceof TextAddon) {

                    TextAddon textAddon = (TextAddon) addon;
                    textAddon.getTimeRange();
                    textAddon.getIdentifier();

                    removeDecoAddon(textAddon);
                    refreshPremiumBannerView();

                    if (mTextEditLayout.isShown()) {

                        hideTextEdit(false);

                    }

                    refreshTextContentLayouts();

                }

            } else if (position == TransformControlButton.TransformControlPosition.TOP_RIGHT) {

                logFromEvent("EditPreview");
                Addon addon = getAddon(layout.getIdentifier());
                if (addon instanceof StickerAddon) {

                    showStickerEdit();
                    refreshAddonTutorial();

                } else if (addon instanceof TextAddon) {

                    showTextEdit();
                    refreshStickerTapHere();

                }

            } else if (position == TransformControlButton.TransformControlPosition.BOTTOM_LEFT) {
                // 좌우 반전

                logFromEvent("Flip");
                Addon addon = getAddon(layout.getIdentifier());
                if (addon instanceof StickerAddon) {

                    StickerAddon stickerAddon = (StickerAddon) addon;
                    // Flipping changes the sign used for the view angle, so the transform is taken
                    // again from the view with the new flip before committing.
                    boolean flip = !stickerAddon.getFlip();
                    stickerAddon.setFlip(flip);
                    stickerAddon.setTransform3D(mCanvasLayout.getAddonTransform3D(layout, flip));
                    changeAddon(stickerAddon);

                }

            }

        }

    }

    /* 벡터 이동 */
    @Override
    public void onTransformViewTranslateMagneticState(TransformView transformView,
                                                      TransformView.MagneticState state, TransformView.MagneticType type) {

        // Calls occurImpact when snapping begins and shows the guideline for that axis. Any other
        // state hides it. A missing guide layout skips only the animation.
        DesignCanvasGuideLayout guideLayout = mCanvasLayout.getGuideLayout();

        if (type == TransformView.MagneticType.VERTICAL) {

            if (state == TransformView.MagneticState.BEGIN) {

                // [1] occur impact
                occurImpact();

                // [2] occur animation
                if (guideLayout != null) {

                    guideLayout.animateVerticalGuidelineShown(true);

                }

            } else if (guideLayout != null) {

                guideLayout.animateVerticalGuidelineShown(false);

            }

        } else if (type == TransformView.MagneticType.HORIZONTAL) {

            if (state == TransformView.MagneticState.BEGIN) {

                // [1] occur impact
                occurImpact();

                // [2] occur animation
                if (guideLayout != null) {

                    guideLayout.animateHorizontalGuidelineShown(true);

                }

            } else if (guideLayout != null) {

                guideLayout.animateHorizontalGuidelineShown(false);

            }

        }

    }

    /* 벡터 각도 변경 */
    @Override
    public void onTransformViewAngleMagneticState(TransformView transformView,
                                                  TransformView.MagneticState state) {

        // Angle snapping follows the same BEGIN/other rule, using the angle guideline.
        DesignCanvasGuideLayout guideLayout = mCanvasLayout.getGuideLayout();

        if (state == TransformView.MagneticState.BEGIN) {

            // [1] occur impact
            occurImpact();

            // [2] occur animation
            guideLayout.animateAngleGuidelineShown(true);

        } else {

            guideLayout.animateAngleGuidelineShown(false);

        }

    }

    /*******************************************************************************************************************
     Timeline layout scroll
     *******************************************************************************************************************/

    @Override
    public void onTimelineScrollEvent(TimelineLayout timelineLayout, int x, int y, int oldX, int oldY, RelayHorizontalScrollView.EventState state) {

        // Shows only addons that cover the scrolled time. If the selected addon covers it, its
        // controls hide while scrolling and come back when the scroll ends.
        super.onTimelineScrollEvent(timelineLayout, x, y, oldX, oldY, state);

        // 캔버스에서 선택된 TransformView
        TransformView selectedView = mCanvasLayout.getSelectedTransformView();

        // Addon 상태에서 선택된 Addon
        Addon addon = getSelectedAddon();

        // 현재 시간
        Time time = timelineLayout.getTime();

        // 변형 레이아웃 visibility update
        refreshTransformViewVisibility(time);

        // 선택된 Addon의 Rect에 시간이 포함될 때
        if (addon != null && selectedView != null && addon.getNaturalTimeRange().contains(time)) {

            // Addon 제어 레이아웃 animation
            if (state.isEnded()) {

                if (selectedView != null && selectedView.getControl() == false) {

                    selectedView.doControl(true, true);

                }

            } else {

                if (selectedView != null && selectedView.getControl()) {

                    selectedView.doControl(false, true);

                }

            }

        }

    }

    /*******************************************************************************************************************
     Player service
     *******************************************************************************************************************/

    @Override
    public void onPlayerServiceEvent(AVPlayer player, AVPlayerState.Event event, OptionMap cacheOptions) {

        super.onPlayerServiceEvent(player, event, cacheOptions);

        // During playback, visibility follows the current time. At END the play button returns to
        // its non-playing state.
        if (event.isProgressing()) {

            // view visibility
            Time time = mTrackControl.getCurrentTime();
            refreshTransformViewVisibility(time);

        } else if (event == AVPlayerState.Event.END) {

            mControlLayout.setPlayPause(false);

        }

    }

    /*******************************************************************************************************************
     Methods
     *******************************************************************************************************************/

    /* Tranform view visibility update */
    public void refreshTransformViewVisibility(final Time time) {

        // Outside editing, a view is VISIBLE when its addon covers the time and GONE otherwise.
        // While editing stickers, text views become INVISIBLE and sticker views are shown when in
        // range but not hidden when out of range. Any other edit, including arrange (type NONE),
        // does the same with the roles swapped.
        if (time == null) {
            return;
        }

        List<Addon> addons = getAddons();

        if (addons == null) {
            return;
        }

        for (Addon i : addons) {

            TransformView view = mCanvasLayout.getTransformView(i.getIdentifier());

            if (view != null) {

                // 일반 모드 일 때
                if (!isEditingMode()) {

                    if (i.getNaturalTimeRange().contains(time)) {

                        view.setVisibility(View.VISIBLE);

                    } else {

                        view.setVisibility(View.GONE);
                    }

                    // 편집 모드에서 Addon 편집일 때
                } else {

                    if (getEditingType() == EditingType.STICKER) {

                        if (i instanceof TextAddon) {

                            view.setVisibility(View.INVISIBLE);

                        } else {

                            if (i.getNaturalTimeRange().contains(time)) {

                                view.setVisibility(View.VISIBLE);

                            }

                        }

                        // 편집 모드에서 텍스트 편집일 때
                    } else {

                        if (i instanceof StickerAddon) {

                            view.setVisibility(View.INVISIBLE);

                        } else {

                            if (i.getNaturalTimeRange().contains(time)) {

                                view.setVisibility(View.VISIBLE);

                            }

                        }

                    }

                }

            }

        }

    }

    /*******************************************************************************************************************
     Sticker edit
     *******************************************************************************************************************/

    @Override
    public void onStickerEditCategorySelected(View view, StickerCategoryLayout.CategoryType type) {

        // Sources that are neither video nor sequence always hide the animation button. For the
        // rest, the FIRST category hides it and other categories show it.
        if (mStickerEditAnimationButton != null) {

            Addon addon = getSelectedAddon();
            if (addon instanceof StickerAddon) {
                StickerAddon stickerAddon = (StickerAddon) addon;
                if (!stickerAddon.getAssetType().isVideo() && !stickerAddon.getAssetType().isSequence()) {
                    mStickerEditAnimationButton.animateShown(false);
                    return;
                }

                if (type == StickerCategoryLayout.CategoryType.FIRST) {

                    mStickerEditAnimationButton.animateShown(false);

                } else {

                    mStickerEditAnimationButton.animateShown(true);
                }

            }

        }

    }

    /**
     * Enters sticker edit. The group is cached so cancel can restore it, every sticker's selected
     * alpha is set false and the selected one's true, the edit layout and navigation bar are
     * shown, and only stickers stay visible.
     */
    public void showStickerEdit() {

        setEditingMode(EditingMode.EDITING);

        // cache
        cacheTrackGroup();

        // sticker addon setting
        Addon addon = getSelectedAddon();
        if (addon instanceof StickerAddon) {

            List<Addon> addons = getAddons(StickerAddon.class);

            // opacity cache & all addons opacity is reset
            for (Addon i : addons) {

                if (i instanceof StickerAddon) {

                    StickerAddon stickerAddon = (StickerAddon) i;
                    stickerAddon.setSelectedAlpha(false);

                }

            }

            StickerAddon stickerAddon = (StickerAddon) addon;
            stickerAddon.setSelectedAlpha(true);

            if (mStickerEditLayout != null) {

                mStickerEditLayout.setAddon(stickerAddon);

            }

            animateStickerEditShown(true, stickerAddon.getAssetType());

            showHideSubscriptionBanner(false);

            if (mPlayer != null) {
                mPlayer.refreshFrame();
            }

            // 편집 중이지 않은 애드온들의 visibility 설정
            Time refreshTime = mTrackControl.getCurrentTime();
            refreshTransformViewVisibility(refreshTime);

        }

        // focusing
        trackControlFocusAddon();

        mCanvasLayout.setEditMode(true);

    }

    /**
     * Puts back the group cached by showStickerEdit, then drops the cache, then closes the editor.
     */
    public void performCancelStickerEdit() {

        // 작업 트랙 및 캐시 트랙 복원
        restoreTrackGroup();

        // 캐시 제거
        clearTrackGroupCache();

        // sticker edit animation
        hideStickerEdit();
        refreshPremiumBannerView();

        // 스크린 튜토리얼 refresh
        refreshAddonTutorial();

    }

    /**
     * Reverses showStickerEdit: normal mode, selected alpha true on every sticker, editor hidden,
     * canvas edit mode off and normal visibility.
     */
    public void hideStickerEdit() {

        setEditingMode(EditingMode.NONE);

        // sticker addon opacity setting
        List<Addon> addons = getAddons(StickerAddon.class);
        if (addons != null) {

            for (Addon i : addons) {

                if (i instanceof StickerAddon) {

                    StickerAddon stickerAddon = (StickerAddon) i;
                    stickerAddon.setSelectedAlpha(true);

                }

            }

        }

        // sticker edit animation
        animateHideStickerEdit();
        refreshPremiumBannerView();

        if (mPlayer != null) {
            mPlayer.refreshFrame();
        }

        // 동영상 캔버스 뷰 touch 설정
        if (mCanvasLayout != null) {

            mCanvasLayout.setEditMode(false);

        }

        // 편집 중이지 않은 애드온들의 visibility 설정
        Time refreshTime = mTrackControl.getCurrentTime();
        refreshTransformViewVisibility(refreshTime);

    }

    /**
     * On show, the title is hidden and the animation wrapper attached, at full alpha for video
     * stickers. On hide, the wrapper is detached, the title is restored and the button hidden, and
     * 290 ms later the editor is reset to its FIRST category for the next session.
     */
    public void animateStickerEditShown(boolean show, StickerAddon.Type type) {

        if (show) {

            mTitleLayout.setVisibility(View.INVISIBLE);
            addStickerEditAnimationButton();
            if (type == StickerAddon.Type.VIDEO) {
                if (mStickerEditAnimationWrapLayout != null) {
                    mStickerEditAnimationWrapLayout.setAlpha(1f);
                }
            }

        }

        mStickerEditLayout.animateShown(show);
        mInstantNavigationBar.animateShown(show);

        if (show == false) {

            removeStickerEditAnimationButton();

            mTitleLayout.setVisibility(View.VISIBLE);

            mStickerEditAnimationButton.animateShown(show);

            mStickerEditLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mStickerEditLayout.setSelectedCategoryButton(StickerCategoryLayout.CategoryType.FIRST);
                }
            },290);
        }

    }

    public void animateHideStickerEdit() {

        // The type is read only when showing, so any value would do for hiding.
        animateStickerEditShown(false, StickerAddon.Type.VIDEO);

    }

    /*******************************************************************************************************************
     Text edit
     *******************************************************************************************************************/

    public void newTextEdit() {

        // The recommend group is refreshed first because newTextAddon takes its first font.
        FontPresetData.data().refreshRecommendGroup();

        setEditingMode(EditingMode.EDITING);

        cacheTrackGroup();

        // stop player
        if (mPlayer != null && mPlayer.isPlaying()) {
            stopPlayer();
        }

        // A placeholder text addon is added straight away. Its identifier is kept in
        // mNewTextIdentifier so that back and confirm can find and replace or remove it.
        TextAddon addon = newTextAddon(mEditingTrack.getSize());
        mNewTextIdentifier = addon.getIdentifier();
        mTextEditLayout.newText(addon.getLetterText(), addon.getOffset());
        animateTextEditShown(true);

        // focusing
        trackControlFocusAddon();

        mCanvasLayout.setEditMode(true);

        // 편집 중이지 않은 애드온들의 visibility 설정
        Time time = mTrackControl.getCurrentTime();
        refreshTransformViewVisibility(time);

    }

    /**
     * Opens the text editor on the selected text addon at its start time and syncs the align
     * button with the text's alignment. The group is cached first for cancel.
     */
    public void showTextEdit() {

        FontPresetData.data().refreshRecommendGroup();

        setEditingMode(EditingMode.EDITING);

        // caching
        cacheTrackGroup();

        // stop player
        if (mPlayer != null && mPlayer.isPlaying()) {
            stopPlayer();
        }

        // text edit prepare
        Addon addon = getSelectedAddon();
        if (addon instanceof TextAddon) {

            TextAddon textAddon = (TextAddon) addon;

            LetterText letterText = textAddon.getLetterText();
            mTextEditLayout.editText(letterText, textAddon.getStart());

            LetterTextValue.AlignType type = letterText.getValue().getAlignType();
            mTextEditAlignButton.setAlign(type);
        }

        animateTextEditShown(true);

        // focusing
        trackControlFocusAddon();

        // 편집 중이지 않은 애드온들의 visibility 설정
        Time time = mTrackControl.getCurrentTime();
        refreshTransformViewVisibility(time);

        showHideSubscriptionBanner(false);
        refreshAddonTutorial();

    }

    /**
     * isConfirm decides whether the text editor keeps (confirm) or discards (cancel) its changes.
     */
    public void hideTextEdit(boolean isConfirm) {

        setEditingMode(EditingMode.NONE);

        // text edit animation & setting
        animateTextEditShown(false, isConfirm);

        // 편집 중이지 않은 애드온들의 visibility 설정
        Time time = mTrackControl.getCurrentTime();
        refreshTransformViewVisibility(time);

    }

    protected void setEditingMode(EditingMode mode) {

        mEditingMode = mode;

        boolean isEnabled = mode == EditingMode.EDITING;
        mCanvasLayout.setEditMode(isEnabled);

    }

    protected boolean isEditingMode() {

        return mEditingMode == EditingMode.EDITING;

    }

    public void animateTextEditShown(boolean show) {

        // In this class it is called only with show true, so the confirm flag has no effect there.
        animateTextEditShown(show, true);

    }


    /**
     * When hiding, the editor confirms or cancels first. When showing, the align button is
     * attached. The confirm button starts enabled only for non-empty text. The selected addon is
     * previewed while the editor is open, and the preview is cleared on close.
     */
    public void animateTextEditShown(boolean show, boolean isConfirm) {

        if (!show) {

            if (isConfirm) {

                mTextEditLayout.confirm();

            } else {

                mTextEditLayout.cancel();

            }

        } else {
            addTextEditAlignButton();
        }

        mTitleLayout.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        mTextEditLayout.animateShown(show);

        if (mTextEditLayout != null
                && mTextEditLayout.getEditingText() != null
                && mTextEditLayout.getEditingText().getText().equals("") != true) {
            mInstantNavigationBar.animateShown(show, true);
        } else {
            mInstantNavigationBar.animateShown(show, false);
        }

        if (show) {
            mPlayer.getTrackProcess().setPreviewAddon(getSelectedAddon());
        } else {
            mPlayer.getTrackProcess().setPreviewAddon(null);
        }

        refreshTextContentLayouts();

        if (!show) {
            removeTextEditAlignButton();
        }

    }

    /*******************************************************************************************************************
     Arrange
     *******************************************************************************************************************/

    public void showArrangeLayout() {

        // Arrange counts as editing, so tutorials and tap-here stay hidden and the canvas is in
        // edit mode while it is open.
        mArrangeLayout.animateShown(true);

        // 타이틀 및 메뉴 레이아웃 상태 업데이트
        mTitleLayout.setVisibility(View.INVISIBLE);

        // 편집 모드 변경
        setEditingMode(EditingMode.EDITING);

    }

    public void hideArrangeLayout() {

        // Undoes showArrangeLayout and brings back the banner, tap-here and tutorial for normal
        // mode.
        mArrangeLayout.animateShown(false);

        // 타이틀 및 메뉴 레이아웃 상태 업데이트
        mTitleLayout.setVisibility(View.VISIBLE);

        refreshPremiumBannerView();

        // 편집 모드 변경
        setEditingMode(EditingMode.NONE);

        refreshStickerTapHere();
        refreshAddonTutorial();

    }

    /*******************************************************************************************************************
     Dialog
     *******************************************************************************************************************/

    private void showNotConnectedNetwork() {

        GlobalControl.showPositiveDialog(null, GlobalResource.getString("iap_error_message"),
                GlobalResource.getString("ok"), null);

    }

    protected void showDownloadFailDialog() {

        // Can be called from web cache callbacks, so the dialog is posted to the main thread.
        // Dismissing it hides the progress bar.
        AppThread.runAsyncOnMain(() -> {

            showDialog(
                    getActivity(), null,
                    GlobalResource.getString("iap_error_message"),
                    GlobalResource.getString("ok"), null,
                    () -> hideDownloadProgress(),
                    null);

        });

    }

    /*******************************************************************************************************************
     Canvas layout
     *******************************************************************************************************************/

    protected void hideCanvasLayout() {

        if (mCanvasLayout != null) {
            mCanvasLayout.setVisibility(View.GONE);
        }

    }

    /*******************************************************************************************************************
     All remove dialog
     *******************************************************************************************************************/

    @Override
    public void showRemoveAllDialog() {

        logFromEvent("DeleteAll");

        super.showRemoveAllDialog();

    }

    /*******************************************************************************************************************
     Implements: DesignCanvasLayout.OnCanvasTouchListener
     *******************************************************************************************************************/

    @Override
    public void onCanvasSelectTransformView(TransformView view) {

        // Focuses the tapped view's timeline item. While an editor is open, the previously
        // selected sticker's alpha is set false and the newly selected one's true, and a different
        // text addon is loaded into the text editor with its animation paused during the swap.
        if (view != null) {

            Addon selectedAddon = getSelectedAddon();

            // scroll to vertical center / add item focusing
            trackControlScrollToVerticalCenter(view.getIdentifier());
            trackControlSelectedAddon(view.getIdentifier());

            if (isEditingMode()) {

                // 편집 중일 때
                if (mStickerEditLayout.isShown() || mTextEditLayout.isShown()) {

                    // sticker addon setting time
                    if (selectedAddon instanceof StickerAddon) {

                        StickerAddon stickerAddon = (StickerAddon) selectedAddon;
                        stickerAddon.setSelectedAlpha(false);

                    } else if (selectedAddon instanceof TextAddon) {

                        TextAddon textAddon = (TextAddon) selectedAddon;

                    }

                    // trackControlSelectedAddon above has changed the selection, so the addon is
                    // read again.
                    selectedAddon = getSelectedAddon();

                    // sticker addon setting time
                    if (selectedAddon instanceof StickerAddon) {

                        StickerAddon stickerAddon = (StickerAddon) selectedAddon;
                        stickerAddon.setSelectedAlpha(true);

                    } else if (selectedAddon instanceof TextAddon) {

                        TextAddon textAddon = (TextAddon) selectedAddon;

                        LetterText letterText = textAddon.getLetterText();
                        if (mTextEditLayout.getManager().getEditingText() != letterText) {

                            // text edit setting
                            mTextEditLayout.refreshTextAnimation(false);

                            mTextEditLayout.editText(letterText, textAddon.getStart());

                            LetterTextValue.AlignType type = letterText.getValue().getAlignType();
                            mTextEditAlignButton.setAlign(type);

                            mTextEditLayout.refreshTextAnimation(true);
                            refreshAddonTutorial();

                        }
                        if (mPlayer.getTrackProcess().getPreviewAddon() != null) {
                            mPlayer.getTrackProcess().setPreviewAddon(textAddon);
                        }

                    }

                    // Player component
                    if (mPlayer != null) {
                        mPlayer.refreshFrame();
                    }

                }

            }

        }

    }

    @Override
    public void onCanvasUnselectTransformView(TransformView view) {

        // Taps on empty canvas clear the selection only outside editing and while arrange is
        // hidden.
        if (!isEditingMode() && !mArrangeLayout.isShown()) {

            if (view != null) {

                trackControlUnselectedAddon(view.getIdentifier());

            }

            // canvas touch event callback
            if (mCanvasLayout != null) {

                mCanvasLayout.setSelectedTransformView(null);

            }

        }

    }

    @Override
    public void onCanvasDoubleTapTransformView(TransformView view) {

        // Double taps on a visible view go through performEdit, which ignores them during editing.
        if (view != null && view.isShown()) {

            performEdit();

        }

    }

    /*******************************************************************************************************************
     Implements: StickerEditAnimationLayout.OnAnimationEventListener
     *******************************************************************************************************************/

    @Override
    public void onAnimationItemClicked(StickerEditAnimationLayout layout, Transform3DAnimation.AnimationType type, Transform3DAnimation.InOutType inOut, Time duration) {

        // Any type other than NONE stops playback, builds an animation for the in or out part of
        // the sticker's range with the chosen duration and its original opacity, stores it in that
        // slot and plays the range as a preview. NONE clears the slot.
        Addon addon = getSelectedAddon();
        if (addon instanceof StickerAddon) {

            StickerAddon stickerAddon = (StickerAddon) addon;

            if (type != Transform3DAnimation.AnimationType.NONE) {

                // stop player
                if (mPlayer != null && mPlayer.isPlaying()) {
                    stopPlayer();
                }

                // 애니메이션 타입에 따른 구간 설정
                TimeRange animationRange = Transform3DAnimation.getTransformAnimationTimeRange(
                        stickerAddon.getNaturalTimeRange(), duration, inOut);

                OptionMap optionMap = new OptionMap();

                // option map setting
                {

                    String opacity = stickerAddon.getOpacity() + "";
                    optionMap.put("timeRange", animationRange);
                    optionMap.put("animation-type", type.toInt() + "");
                    optionMap.put("inout-type", inOut.toInt() + "");
                    optionMap.put("origin-opacity", opacity + "");

                }

                Transform3DAnimation animationItem = Transform3DAnimationCreator.transform3DAnimation(stickerAddon.getTransform3D(), optionMap);
                // The animation's identifier is the type's integer, so the slot records which
                // preset is applied.
                animationItem.setIdentifier(type.toInt());

                if (inOut == Transform3DAnimation.InOutType.IN) {

                    stickerAddon.setAnimationIn(animationItem);

                } else {

                    stickerAddon.setAnimationOut(animationItem);

                }

                mPlayerService.commandPlayRange(animationRange);

            } else {

                if (inOut == Transform3DAnimation.InOutType.IN) {

                    stickerAddon.setAnimationIn(null);

                } else {

                    stickerAddon.setAnimationOut(null);

                }

            }

        }

    }

    @Override
    public void onAnimationSpeedChangeBegin(StickerEditAnimationLayout layout) {
    }

    @Override
    public void onAnimationDurationChangeBegin(StickerEditAnimationLayout layout, boolean defaultValue) {

        // Stops playback before dragging. A reset to the default value shows the reset notice.
        if (mPlayer != null && mPlayer.isPlaying()) {
            stopPlayer();
        }

        if (defaultValue) {

            showResetSeekBarNotice();

        }

    }

    @Override
    public void onAnimationDurationChanging(StickerEditAnimationLayout layout, Transform3DAnimation.InOutType inOut, Time duration, boolean defaultValue) {

        if (!defaultValue) {
            // The duration notice is posted to the UI thread and skipped when the value is the
            // default.
            mBaseLayout.post(() -> DesignCommanderAddNotice.showNotice(DesignCommander.this, getDurationString(duration), false, false));

        }

    }

    @Override
    public void onAnimationDurationChangeEnded(StickerEditAnimationLayout layout, Transform3DAnimation.InOutType inOut, Time duration, boolean defaultValue) {

        // Applies the final duration to the animation already in the in or out slot and previews
        // the new range. Notices close unless the value was the default.
        Addon addon = getSelectedAddon();
        if (addon instanceof StickerAddon) {

            StickerAddon stickerAddon = (StickerAddon) addon;

            // 애니메이션 타임 레인지 설정
            TimeRange animationRange = Transform3DAnimation.getTransformAnimationTimeRange(
                    stickerAddon.getNaturalTimeRange(), duration, inOut);

            // Animation item setting
            Transform3DAnimation animationItem = inOut == Transform3DAnimation.InOutType.IN ?
                    stickerAddon.getAnimationIn() : stickerAddon.getAnimationOut();
            animationItem.setTimeRange(animationRange);

            // play animation range
            mPlayerService.commandPlayRange(animationRange);

        }

        mBaseLayout.post(() -> {

            if (!defaultValue) {

                CommanderAddNotice.hideAllNotice();

            }

        });

    }

    @Override
    public void onAnimationSpeedChanging(StickerEditAnimationLayout layout, float speed, boolean defaultValue) {

        // 속성 설정
        if (!defaultValue) {
            DesignCommanderAddNotice.showNotice(DesignCommander.this, DesignCommanderAddNotice.getNoticeSpeedString(DesignCommander.this, speed), false, false);
        }

    }

    @Override
    public void onAnimationSpeedChangeEnded(StickerEditAnimationLayout layout, float speed) {

        // Applies the speed once the drag ends, then closes the notice.
        changeStickerSpeed(speed);
        CommanderAddNotice.hideAllNotice();

    }

    @Override
    public void onAnimationSpeedReset(StickerEditAnimationLayout layout, float speed) {

        changeStickerSpeed(speed);
        showResetSeekBarNotice();

    }

    /**
     * Sets the speed, then reads the sticker's natural range afterwards. If that range now
     * overlaps other addons on the same layer, the sticker is removed and re-added on a free track
     * with a new timeline item. Otherwise only the trimmer is refreshed. Existing animations are
     * reset because their ranges were built for the old range.
     */
    public void changeStickerSpeed(float speed) {

        Addon addon = getSelectedAddon();
        if (addon instanceof StickerAddon) {

            AddonTrackGroup group = mEditingTrack.getAddonTrackGroup(getAddonTrackGroupType());

            StickerAddon stickerAddon = (StickerAddon) addon;
            stickerAddon.setSpeed(speed);

            int layerTag = stickerAddon.getLayerTag();
            TimeRange timeRange = stickerAddon.getNaturalTimeRange();
            List<Addon> finds = group.getAddons(timeRange, layerTag, stickerAddon.getIdentifier());
            if (finds.size() > 0) {
                // 애드온 삭제 후 다시 layer 정렬 하고 삽입하는 방향으로 접근

                // 선택된 애드온 삭제
                group.removeAddon(stickerAddon);

                // 트랙 제거
                mTrackControl.removeTrackItem(stickerAddon.getIdentifier());

                // 새로운 트랙 생성
                int newLayerTag = getAvailableTrackIndex(timeRange, stickerAddon.getIdentifier());

                stickerAddon.setLayerTag(newLayerTag);

                // 애드온 추가 로직 (애드온 레이어 정렬)
                group.addAddon(stickerAddon, timeRange.getEnd(), newLayerTag);

                // 새로운 item 생성
                TimelineAddonItem item = new TimelineAddonItem(stickerAddon, newLayerTag);

                // 트랙 삽입
                mTrackControl.addTrackItem(item);

            } else {

                mTrackControl.refreshSelectedTrimmer();

            }

            // 애니메이션 초기화
            if (stickerAddon.hasAnimation()) {
                stickerAddon.resetAnimation();
                mStickerEditLayout.setAddon(stickerAddon, false);
            }

            // Player component
            playerRefreshFrame();

        }

    }

    @Override
    public int defaultNoticeMarginHeight() {

        // Notices sit at a fixed offset of -69 resource units.
        return GlobalResource.getPxInt(-69f);

    }

    protected void showResetSeekBarNotice() {

        DesignCommanderAddNotice.showNotice(DesignCommander.this, GlobalResource.getString("reset"), true, true);

    }

    /* Notice string value */
    private String getOpacityString(float percentValue) {

        // Notice text is the localized title, a space, and the value formatted as HUNDRED_NORMAL.
        String titleString = GlobalResource.getString("general_opacity2");
        String valueString = FormatUtil.getStringForAdditionalFormat(percentValue, FormatUtil.Type.HUNDRED_NORMAL);

        return titleString + " " + valueString;

    }

    private String getHueString(float scaleValue) {

        String titleString = GlobalResource.getString("general_hue");
        String valueString = FormatUtil.getStringForAdditionalFormat(scaleValue, FormatUtil.Type.HUNDRED_NORMAL);

        return titleString + " " + valueString;

    }

    private String getColorString(String hexColor) {

        return hexColor.toUpperCase();

    }

    private String getDurationString(Time duration) {

        // One decimal place in the default locale, so 1.5 seconds reads as the duration title
        // followed by "1.5".
        String valueString = String.format("%.1f", (float) duration.getSeconds());
        String titleString = GlobalResource.getString("general_duration");

        return titleString + " " + valueString;

    }

    /*******************************************************************************************************************
     Implements: DesignInstantNavigationBar.OnNavigationItemClickListener
     *******************************************************************************************************************/

    @Override
    public void onNavigationBackButtonClicked(View view) {

        // 스티커 편집 취소
        EditingType type = getEditingType();
        if (type == EditingType.STICKER) {
            if (mPlayerService.stateIsPlaying()) {
                mPlayerService.commandPause(() -> {
                    mPlayerService.commandPlayRangeCancel();
                    performCancelStickerEdit();
                });
            } else {
                mPlayerService.commandPlayRangeCancel();
                performCancelStickerEdit();
            }
        } else if (type == EditingType.TEXT) {

            TextAddon fakeAddon = (TextAddon) getSelectedAddon();

            // 작업 트랙 및 캐시 트랙 복원
            restoreTrackGroup();
            clearTrackGroupCache();

            if (mTextEditLayout.getRecentEnterType() == LetterTextEditLayout.EnterType.NEW) {

                // A NEW entry means the addon came from newTextEdit. The identifier is cleared
                // afterwards so a later edit cannot match it.
                getTask().removeLastCommand();
                Addon addon = getAddon(mNewTextIdentifier);
                if (addon != null) {

                    removeDecoAddon(addon);

                }
                getTask().removeLastCommand();

            }

            refreshUndoRedo();

            hideTextEdit(false);
            mNewTextIdentifier = Integer.MIN_VALUE;
            //Refresh tutorial layout
            mBaseLayout.postDelayed(() -> refreshAddonTutorial(), 100);
            refreshAllTextTransformView();
        }

        showHideTitleBackgroundResource(true);
        refreshStickerTapHere();
        refreshPremiumBannerView();

    }

    @Override
    public void onNavigationConfirmButtonClicked(View view) {

        // 스티커 확인 (애드온 추가)
        EditingType type = getEditingType();
        if (type == EditingType.STICKER) {

            // The sticker confirm steps are wrapped in a Runnable so that, when playing, they run
            // only after the pause completes.
            Runnable r = () -> {

                mPlayerService.commandPlayRangeCancel();
                // 캐시 제거
                clearTrackGroupCache();

                hideStickerEdit();

                // All addons are committed together only when something is selected, and the
                // sticker analytics are then sent.
                if (getSelectedAddon() != null) {

                    changeAddons(getAddons());

                }

                addonStickerLog();

            };

            if (mPlayer != null && mPlayer.isPlaying()) {

                mPlayerService.commandPause(r);

            } else {

                r.run();

            }
            // 텍스트 편집 확인 (애드온 삭제 및 추가)
        } else if (type == EditingType.TEXT) {
            // The enter type is read before hideTextEdit confirms and closes the editor.
            LetterTextEditLayout.EnterType recentEnterType = mTextEditLayout.getRecentEnterType();
            // 캐시 제거
            clearTrackGroupCache();

            hideTextEdit(true);

            Addon addon = getSelectedAddon();
            if (addon != null) {

                // For a NEW entry, the placeholder's add command is dropped and it is removed from
                // the group. Non-empty text is committed again as one ADD, and its trimmer bounces
                // after 350 ms. Empty text loses its timeline item and view, and the remaining
                // addons are committed.
                if (recentEnterType == LetterTextEditLayout.EnterType.NEW) {

                    // fake addon 제거
                    addon = getAddon(mNewTextIdentifier);

                    getTask().removeLastCommand();
                    getAddonTrackGroup().removeAddon(addon);

                    // new text addon
                    TextAddon textAddon = (TextAddon) addon;

                    // text addon null
                    String text = textAddon.getLetterText().getText();
                    if (text != null && text.isEmpty() == false) {

                        changeAddon(addon, true, getAddonTrackGroupType(), AddonCommand.Type.ADD);

                        Addon finalAddon = addon;
                        mBaseLayout.postDelayed(() -> {

                            trimmerBounceAnimation(finalAddon.getIdentifier());

                        }, 350);


                    } else {
                        mTrackControl.removeTrackItem(textAddon.getIdentifier());
                        mCanvasLayout.removeView(textAddon.getIdentifier());
                        changeAddons(getAddons());
                    }

                } else {

                    changeAddons(getAddons());

                }

            }

            refreshAllTextTransformView();

            mNewTextIdentifier = Integer.MIN_VALUE;
            addonTextLog((TextAddon) addon);
        }

        //Refresh tutorial layout
        mBaseLayout.postDelayed(() -> {

            refreshAddonTutorial();

        }, 250);

        refreshStickerTapHere();
        refreshPremiumBannerView();

        // A toast tells users without premium that premium text or video content was added.
        if (!GlobalPayment.ownedPremium() && MultiTrackPremiumChecker.hasPremiumItemCheckTextWithVideoAddon(getSelectedAddon())) {

            makeToast(GlobalResource.getString("premium_item_added"));

        }

    }

    /*******************************************************************************************************************
     Implements: DesignArrangeLayout.OnArrangeLayoutClickedListener
     *******************************************************************************************************************/

    @Override
    public void onArrangeItemClicked(DesignArrangeLayout layout, View view, DesignArrangeLayout.ArrangeType arrangeType) {

        // [1] arrange layout block
        DesignArrangeLayout arrangeLayout = layout;
        // The arrange layout is disabled until the zoom animation finishes, so taps cannot stack
        // layer moves.
        arrangeLayout.setEnabled(false);

        // [2] selected addon
        Addon addon = getSelectedAddon();
        if (addon == null) {
            return;
        }

        // [3] arrangement
        AddonTrackGroup trackGroup = mEditingTrack.getAddonTrackGroup(getAddonTrackGroupType());
        // FRONT, FORWARD and BACKWARD map to their group moves, and any other type moves the addon
        // to the back.
        if (arrangeType == DesignArrangeLayout.ArrangeType.FRONT) {

            trackGroup.moveFrontAddonLayer(addon);

        } else if (arrangeType == DesignArrangeLayout.ArrangeType.FORWARD) {

            trackGroup.moveForwardAddonLayer(addon);

        } else if (arrangeType == DesignArrangeLayout.ArrangeType.BACKWARD) {

            trackGroup.moveBackwardAddonLayer(addon);

        } else {

            trackGroup.moveBackAddonLayer(addon);

        }

        // [4] all transform view sorting
        TimeRange timeRange = addon.getTimeRange();
        // After the move, the canvas views are re-ordered to match the group's order for the
        // addon's range, so on-screen stacking follows the layers.
        List<Addon> list = trackGroup.getSortAddons(timeRange);
        mCanvasLayout.sortTransformView(list);

        // [5] animation
        TransformView view2 = mCanvasLayout.getTransformView(addon.getIdentifier());
        if (view2 != null) {

            view2.animateWithType(TransformView.TransformViewAnimationType.ZOOM_IN_OUT, new Runnable() {

                @Override
                public void run() {

                    arrangeLayout.setEnabled(true);

                }

            });

        } else {

            arrangeLayout.setEnabled(true);

        }

        // The new layer order is recorded as one change of all addons.
        changeAddons(getAddons());

    }

    @Override
    public void onArrangeConfirmClicked(DesignArrangeLayout layout, View view) {

        // sticker addon opacity setting
        List<Addon> addons = getAddons();
        // Every sticker's selected alpha is set back to true before arrange closes.
        for (Addon i : addons) {

            if (i instanceof StickerAddon) {

                StickerAddon stickerAddon = (StickerAddon) i;
                stickerAddon.setSelectedAlpha(true);

            }

        }

        // arrange edit animation
        hideArrangeLayout();

        // Player component
        if (mPlayer != null) {
            mPlayer.refreshFrame();
        }

    }

    /*******************************************************************************************************************
     Implements: StickerEditAdjustLayout.OnAdjustSeekBarListener
     *******************************************************************************************************************/

    @Override
    public void adjustOpacitySeekBarChanged(SeekBar seekBar, float value, boolean changing, boolean defaultValue) {

        // Applies the opacity live. A value notice is shown when changing is false, and the reset
        // notice when the value is the default.
        Addon addon = getSelectedAddon();
        if (addon instanceof StickerAddon) {

            StickerAddon sticker = (StickerAddon) addon;
            sticker.setOpacity(value);

            playerRefreshFrame();
            // Player component

        }
        if (!defaultValue) {

            if (!changing) {

                DesignCommanderAddNotice.showNotice(DesignCommander.this, getOpacityString(value), false, false);

            }

        } else {

            showResetSeekBarNotice();

        }

    }

    @Override
    public void adjustOpacityStopTracking(SeekBar seekBar, boolean changing) {

        Addon addon = getSelectedAddon();
        if (addon instanceof StickerAddon) {

            StickerAddon stickerAddon = (StickerAddon) addon;
            // Re-reads the seek bar's final value in case the last change callback was missed,
            // then closes the notice.
            stickerAddon.setOpacity(seekBar.getValue());

            playerRefreshFrame();
            // Player component

        }

        // notice hidden
        CommanderAddNotice.hideAllNotice();

    }

    /**
     * Same notice flow as opacity, for hue.
     */
    @Override
    public void adjustHueSeekBarChanged(SeekBar seekBar, float value, boolean changing, boolean defaultValue) {

        Addon addon = getSelectedAddon();
        if (addon instanceof StickerAddon) {

            StickerAddon sticker = (StickerAddon) addon;
            sticker.setHue(value);

            playerRefreshFrame();
            // Player component

        }

        if (!defaultValue) {

            if (!changing) {

                DesignCommanderAddNotice.showNotice(DesignCommander.this, getHueString(value), false, false);

            }

        } else {

            showResetSeekBarNotice();

        }

    }

    @Override
    public void adjustHueStopTracking(SeekBar seekBar, boolean changing) {

        Addon addon = getSelectedAddon();
        if (addon instanceof StickerAddon) {

            StickerAddon sticker = (StickerAddon) addon;
            // Commits the final hue from the seek bar and closes the notice.
            sticker.setHue(seekBar.getValue());

            playerRefreshFrame();
            // Player component

        }

        // notice hidden
        CommanderAddNotice.hideAllNotice();

    }

    /*******************************************************************************************************************
     Implements: StickerEditAdjustLayout.OnAdjustColorPickerListener
     *******************************************************************************************************************/

    @Override
    public void adjustColorPickerClicked(StickerEditAdjustLayout layout, String hexColor) {

        // A picker tap stores the color with type COLOR. Palette dragging stores it with type
        // COLOR_PALETTE on every move and once more at drag end, when the notice closes.
        changeStickerColor(hexColor, StickerPresetItem.ColorType.COLOR);
        DesignCommanderAddNotice.showNotice(DesignCommander.this, getColorString(hexColor), true, false);

    }

    @Override
    public void adjustColorPaletteItemDragging(StickerEditAdjustLayout layout, String hexColor) {

        changeStickerColor(hexColor, StickerPresetItem.ColorType.COLOR_PALETTE);
        DesignCommanderAddNotice.showNotice(DesignCommander.this, getColorString(hexColor), false, false);

    }

    @Override
    public void adjustColorPaletteItemDragEnded(StickerEditAdjustLayout layout, String hexColor) {

        changeStickerColor(hexColor, StickerPresetItem.ColorType.COLOR_PALETTE);
        CommanderAddNotice.hideAllNotice();

    }

    public void changeStickerColor(String hexColor, StickerPresetItem.ColorType type) {

        changeStickerColor(getSelectedAddon(), hexColor, type);

    }

    /**
     * Non-sticker addons are ignored. The color string and its type are stored together, so the
     * style log can tell palette, hue and plain color apart.
     */
    public void changeStickerColor(Addon addon, String hexColor, StickerPresetItem.ColorType type) {

        if (addon instanceof StickerAddon) {

            StickerAddon sticker = (StickerAddon) addon;
            sticker.setColor(hexColor);
            sticker.setColorType(type);

            // Player component
            playerRefreshFrame();

        }

    }

    /*******************************************************************************************************************
     Implements: LetterTextEdit.Callback
     *******************************************************************************************************************/

    // ! text update event
    @Override
    public void onTextEditCallback(LetterText letterText, OptionMap optionMap, OptionMap cacheOptions) {

        // confirm button state
        if (letterText.getText() != null && letterText.getText().equals("") != true) {
            // Confirm is enabled only for non-empty text, so an empty placeholder cannot be
            // confirmed.
            mInstantNavigationBar.setConfirmButtonEnabled(true);
        } else {
            mInstantNavigationBar.setConfirmButtonEnabled(false);
        }

        // Player component
        playerRefreshTextAddon();

        // The view size and notice are updated only while a canvas view is selected. The frame is
        // refreshed in every case.
        if (mCanvasLayout.getSelectedTransformView() != null) {

            Addon addon = getSelectedAddon();
            if (addon instanceof TextAddon) {

                TextAddon textAddon = (TextAddon) addon;
                // Text layout change
                TransformView view = mCanvasLayout.getSelectedTransformView();
                refreshTextTransformView(view, textAddon);

            }

            // text edit caallback notice
            DesignCommanderAddNotice.showTextEditCallbackNotice(DesignCommander.this, letterText, optionMap, cacheOptions);

        }

    }

    // ! letter text time playing callback
    @Override
    public void onTextPlayingCallback(LetterText letterText, Time time, OptionMap cacheOptions) {

        // Player component
        playerRefreshTextAddon(time);

    }

    @Override
    public void onTextNoticeCallback(OptionMap cacheOptions) {

        DesignCommanderAddNotice.showTextEditCallbackNotice(DesignCommander.this, null, null, cacheOptions);

    }

    /**
     * Stickers refresh the current frame. Text refreshes at the timeline time.
     */
    public void playerRefreshAddon() {

        Addon addon = getSelectedAddon();
        if (addon != null) {

            // sticker
            if (addon instanceof StickerAddon) {

                playerRefreshFrame();

                // text
            } else if (addon instanceof TextAddon) {

                playerRefreshTextAddon();

            }

        }

    }

    public void playerRefreshTextAddon() {

        // The timeline time is used so the refreshed text frame matches the playhead.
        playerRefreshTextAddon(mTimelineLayout.getTime());

    }

    public void playerRefreshTextAddon(Time time) {

        if (mPlayer != null) {

            mPlayer.refreshFrame(time);

        }

    }

    public void playerRefreshFrame() {

        if (mPlayer != null) {

            mPlayer.refreshFrame();

        }

    }

    /*******************************************************************************************************************
     Guide layout
     *******************************************************************************************************************/

    @Override
    public void onPinchZoomTutorialLayoutDismissed(GuidePinchZoomTutorialLayout.Type type) {

        super.onPinchZoomTutorialLayoutDismissed(type);

        // The tap-here guide waits for the pinch-zoom tutorial to close, so it is refreshed here.
        refreshStickerTapHere();

    }

    /*******************************************************************************************************************
     Subscription banner
     *******************************************************************************************************************/

    @Override
    public void onSubscriptionBannerClicked() {

        // Same classification as performApplyToSubscription but with banner access points:
        // "TextAnimationBanner", "StickerBanner", or "Addon01Banner" when both or neither kind is
        // premium.
        HashMap<String, String> logParam = new HashMap<String, String>();
        List<Addon> addons = getAddons();

        boolean hasPremiumText = false;
        boolean hasPremiumSticker = false;
        for (int i = 0; i < addons.size(); i++) {
            Addon a = addons.get(i);

            if (!hasPremiumText) {
                hasPremiumText = MultiTrackPremiumChecker.hasPremiumItemCheckTextWithVideoAddon(a);
            }

            if (!hasPremiumSticker) {
                hasPremiumSticker = MultiTrackPremiumChecker.hasPremiumItemCheckStickerWithVideoAddon(a);
            }

        }

        if (hasPremiumText && !hasPremiumSticker) {
            logParam.put("accessPoint", "TextAnimationBanner");
        } else if (!hasPremiumText && hasPremiumSticker) {
            logParam.put("accessPoint", "StickerBanner");
        } else {
            logParam.put("accessPoint", "Addon01Banner");
        }

        presentSubscriptionWithOptions(logParam);

    }

    @Override
    public String getSubscriptionBannerName() {

        return "TextAnimationSelect";

    }

    @Override
    public int getToastOffsetY() {

        // Toasts sit 82 resource units above the control layout's top, or at offset 0 when there
        // is no control layout.
        if (mControlLayout != null) {

            return mControlLayout.getHeight() + GlobalResource.getPxInt(82);

        }

        return 0;

    }

    /*******************************************************************************************************************
     Tap here
     *******************************************************************************************************************/

    private void refreshStickerTapHere() {

        // Shown outside editing and hidden during it.
        if (!isEditingMode()) {

            showHideStickerTapHere(true);

        } else {

            showHideStickerTapHere(false);

        }

    }

    private void showHideStickerTapHere(boolean show) {

        // Showing adds the guide if needed and starts its animation. Hiding stops it and marks it
        // as used through GuideManager.
        if (show) {

            showStickerTapHereLayout();
            playStickerTapHere();

        } else {

            stopStickerTapHere();
            didFinishUsingStickerTapHere();

        }

    }

    protected void showStickerTapHereLayout() {

        GuideManager guideManager = GuideManager.getManager();
        if (guideManager != null) {


            // When staticAlwaysShow is set the guide is always added. Otherwise it appears only
            // once the add-on tutorial flag is true and the tap-here flag under the primary key is
            // still false.
            if (!GuideManager.staticAlwaysShow) {

                String key = GuidePinchZoomTutorialLayout.Type.toStringKey(GuidePinchZoomTutorialLayout.Type.ADD_ON);
                boolean needToShowResultLayout = guideManager.getBoolValue(getContext(), key);

                // state stored under the sticker tap here key
                boolean tapHereUsed = guideManager.getBoolValue(getContext(), defaultPrimaryTapHereKey());

                if (needToShowResultLayout && !tapHereUsed) {

                    addStickerTapHere(0.3f, defaultPrimaryTapHereKey());

                }

            } else {

                addStickerTapHere(0.3f, defaultPrimaryTapHereKey());

            }

        }

    }

    public String defaultPrimaryTapHereKey() {

        return DESIGN_STICKER_TAP_HERE_1_2_KEY;

    }

    /**
     * Runs on the main thread after the given delay. An existing guide for the key is just made
     * visible again. A new guide is anchored to the stickers main-menu button, and once added it
     * is moved down by 12 units, on tablets and phones alike.
     */
    private void addStickerTapHere(float delay, final String key) {

        try {

            AppThread.runAsync(new Runnable() {

                @Override
                public void run() {

                    GuideManager guideManager = GuideManager.getManager();
                    if (guideManager != null) {

                        // tap here 존재하면 pass
                        GuideTapHereView tapHere = guideManager.getTapHereView(key);
                        if (tapHere != null) {

                            tapHere.setVisibility(View.VISIBLE);

                            return;

                        }

                        HashMap<String, Object> settings = new HashMap<String, Object>();

                        String buttonKey = AddonCommander.MenuType.STICKER.toString();

                        settings.put("stillImageResourceName", "image_sequence_taphere_stickers");
                        settings.put("size", new com.privodex.geometry.Size(GlobalResource.getPxInt(78), GlobalResource.getPxInt(82)));
                        settings.put("nameLabelTitleName", GlobalResource.getString("tap_here_stickers"));
                        settings.put("nameLabelTextColor", Color.parseColor("#595959"));
                        settings.put("nameLabelFontSize", GlobalResource.getPxInt(9));
                        settings.put("wrapViewSize", new Size(GlobalResource.getPxInt(78), GlobalResource.getPxInt(82)));
                        settings.put("tapHereContentViewSize", new Size(GlobalResource.getPxInt(70), GlobalResource.getPxInt(74)));
                        settings.put("textLabelSize", new Size((int) (GlobalResource.getPxInt(70) * 0.9f), GlobalResource.getPxInt(13.5f)));
                        settings.put("arrowViewSize", new Size(GlobalResource.getPxInt(8), GlobalResource.getPxInt(4)));
                        settings.put("arrowShadowLayoutSize", new Size(GlobalResource.getPxInt(16), GlobalResource.getPxInt(16)));


                        // add tap here
                        guideManager.addTapHere(getContext(), mRootLayout, mTrackMenuLayout.getMenuMainButton(buttonKey), key, GuideManager.TapHereType.IMAGE_SEQUENCE, settings, new GuideManager.Runnable() {

                            @Override
                            public void run(GuideTapHereView tapHereView) {

                                PointF point = new PointF(tapHereView.getX(), tapHereView.getY());

                                if (GlobalFeature.getScreenType().isTablet()) {

                                    tapHereView.setY(point.y + GlobalResource.getPxInt(12f));

                                } else {

                                    tapHereView.setY(point.y + GlobalResource.getPxInt(12f));

                                }

                            }

                        });

                    }

                }

            }, AppThread.Type.MAIN, delay);

        } catch (Exception e) {

            e.printStackTrace();

        }

    }


    private void playStickerTapHere() {

        GuideManager guideManager = GuideManager.getManager();
        if (guideManager != null) {

            // The play, stop, finish and remove helpers all look up the guide by the primary key
            // and do nothing when GuideManager or the view is absent.
            GuideTapHereView tapHere = guideManager.getTapHereView(defaultPrimaryTapHereKey());
            if (tapHere != null) {

                if (tapHere instanceof GuideImageSequenceTapHere) {

                    GuideImageSequenceTapHere seqTapHere = (GuideImageSequenceTapHere) tapHere;
                    // Only image-sequence guides have an animation to play or stop.
                    seqTapHere.playAnimationDrawable();

                }

            }

        }

    }

    private void stopStickerTapHere() {

        GuideManager guideManager = GuideManager.getManager();
        if (guideManager != null) {

            GuideTapHereView tapHere = guideManager.getTapHereView(defaultPrimaryTapHereKey());
            if (tapHere != null) {

                if (tapHere instanceof GuideImageSequenceTapHere) {

                    GuideImageSequenceTapHere seqTapHere = (GuideImageSequenceTapHere) tapHere;
                    seqTapHere.stopAnimationDrawable();

                }

            }

        }

    }

    private void didFinishUsingStickerTapHere() {

        GuideManager guideManager = GuideManager.getManager();
        if (guideManager != null) {

            GuideTapHereView tapHere = guideManager.getTapHereView(defaultPrimaryTapHereKey());
            if (tapHere != null) {

                guideManager.didFinishUsingTapHere(tapHere);

            }

        }

    }

    protected void removeStickerTapHereLayout() {

        GuideManager guideManager = GuideManager.getManager();
        if (guideManager != null) {

            GuideTapHereView tapHere = guideManager.getTapHereView(defaultPrimaryTapHereKey());
            if (tapHere != null) {

                guideManager.hideTapHere(tapHere);

            }

        }

    }

    /*******************************************************************************************************************
     Add ons
     *******************************************************************************************************************/

    protected EditingType getEditingType() {

        // Sticker edit wins if both editors report shown. Arrange has no type, so it returns NONE.
        if (mStickerEditLayout != null && mStickerEditLayout.getShown()) {

            return EditingType.STICKER;

        } else if (mTextEditLayout != null && mTextEditLayout.getShown()) {

            return EditingType.TEXT;

        }

        return EditingType.NONE;

    }

    // blocks further copies until the current copy has finished
    protected void beginCopyIgnoring() {

        // Set before the clone and cleared about 280 ms after the copy has been added.
        mIgnoringCopy = true;

    }

    protected void endCopyIgnoring() {

        mIgnoringCopy = false;

    }

    protected boolean isCopyIgnoring() {

        return mIgnoringCopy;

    }

    /* all text items refresh */
    protected void refreshTextContentLayouts() {

        // Only text trimmers are refreshed, since their content shows the text.
        for (TimelineItem i : mTrackControl.getTimelineItems()) {

            // 각 아이템 가져오기
            TrimmerLayout trimmer = mTrackControl.getTrimmer(i);
            if (trimmer instanceof TrimmerTextLayout) {

                // 텍스트 트리머 업데이트
                trimmer.refreshItem();

            }

        }

    }

    @Override
    public void refreshAddonTutorial() {

        // The add-on tutorial stays hidden while editing or while the sticker list is open.
        if (mEditingMode == EditingMode.EDITING || mContentListLayout != null) {
            showHideAddonTutorial(false, false);
        } else {

            showHideAddonTutorial(true);
        }

    }

    /*******************************************************************************************************************
     Log
     *******************************************************************************************************************/

    private void logFromEvent(final String eventTracking) {

        // Runs inside GlobalLog.performSafety. The menu comes from the selected addon's type and
        // the event is normalized from the tag. For example, "COPY" with a sticker selected logs
        // menu "StickerMenu", event "Copy", and "Undo" with text selected logs menu "Menu", event
        // "Undo". Unknown names log an empty event.
        GlobalLog.performSafety(() -> {

            String menu = "";
            String event = eventTracking;

            // switch menu
            Addon addon = getSelectedAddon();

            if (addon instanceof TextAddon) {

                menu = "TextMenu";

            } else if (addon instanceof StickerAddon) {

                menu = "StickerMenu";

            }

            if (event.equalsIgnoreCase("play")) {

                // "play" is logged as whichever of Play or Pause matches the player's state when
                // this runs.
                event = mPlayer.isPlaying() ? "Pause" : "Play";
                menu = "Menu";

            } else if (event.equalsIgnoreCase("Cancel")
                    || event.equalsIgnoreCase("Apply")
                    || event.equalsIgnoreCase("Undo")
                    || event.equalsIgnoreCase("Redo")) {

                menu = "Menu";

            } else if (event.equalsIgnoreCase("TEXT")) {

                event = "Text";
                menu = "Menu";

            } else if (event.equalsIgnoreCase("STICKER")) {

                event = "Stickers";
                menu = "Menu";

            } else if (event.equalsIgnoreCase("EDIT")) {

                event = "EditMenu";

            } else if (event.equalsIgnoreCase("ARRANGE")) {

                event = "Arrange";

            } else if (event.equalsIgnoreCase("COPY")) {

                event = "Copy";

            } else if (event.equalsIgnoreCase("DELETE")) {

                event = "DeleteMenu";

            } else if (event.equalsIgnoreCase("DeleteAll")) {

                event = "DeleteAll";

            } else if (!event.equalsIgnoreCase("EditPreview")
                    && !event.equalsIgnoreCase("DeletePreview")
                    && !event.equalsIgnoreCase("Flip")
                    && !event.equalsIgnoreCase("Resize")) {

                event = "";

            }

            GlobalLog.logEvent("AddOn01", GlobalLog.getParam(menu, event));

        });

    }

    private void addonMoveLog(boolean isTrim) {

        GlobalLog.performSafety(() -> {

            // The event is "Trim" or "Move" plus the addon kind. Dragging a sticker logs
            // "MoveSticker" under "StickerMenu".
            String event = isTrim ? "Trim" : "Move";
            String menu = "";

            Addon addon = getSelectedAddon();
            if (addon instanceof TextAddon) {

                event += "Text";
                menu = "TextMenu";

            } else if (addon instanceof StickerAddon) {

                event += "Sticker";
                menu = "StickerMenu";

            }

            GlobalLog.logEvent("AddOn01", GlobalLog.getParam(menu, event));

        });

    }

    /**
     * Logs each text style group, then whether the text is multi-line, judged by the presence of a
     * newline.
     */
    private void addonTextLog(TextAddon addon) {

        addonTextStyleLog(addon);
        addonTextFontStyleLog(addon);
        addonTextLabelLog(addon);
        addonTextAnimationLog(addon);

        GlobalLog.performSafety(() -> {

            if (addon.getLetterText().getText().contains("\n")) {

                GlobalLog.logEvent("TextStyle", GlobalLog.getParams("InputType", "MultiLine"));

            } else {

                GlobalLog.logEvent("TextStyle", GlobalLog.getParams("InputType", "OneLine"));

            }

        });

    }

    /* text style logging */
    private void addonTextStyleLog(TextAddon addon) {

        GlobalLog.performSafety(() -> {

            LetterText letterText = addon.getLetterText();
            LetterTextValue value = letterText.getValue();

            /* text style */
            GlobalLog.logEvent("TextStyle", GlobalLog.getParams("AllFonts", value.getFontName()));

            LetterTextValue.Fill fill = value.getFill();

            // color type
            if (fill == LetterTextValue.Fill.NONE || fill == LetterTextValue.Fill.COLOR) {

                GlobalLog.logEvent("TextStyle", GlobalLog.getParams("FontColor", value.getFillColor().getRgbString().toUpperCase()));

            } else if (fill == LetterTextValue.Fill.PATTERN) {

                GlobalLog.logEvent("TextStyle", GlobalLog.getParams("FontColor", value.getPatternValueForFlurry()));

            } else if (fill == LetterTextValue.Fill.PALETTE) {

                GlobalLog.logEvent("TextStyle", GlobalLog.getParams("FontColor", "Palette"));

            }

            if (value.getShadow().getDistance() != 0) {

                GlobalLog.logEvent("TextStyle", GlobalLog.getParams("ShadowColor", value.getShadow().getColor().getRgbString().toUpperCase()));

            }

            if (value.getOutline().getLength() != 0) {

                GlobalLog.logEvent("TextStyle", GlobalLog.getParams("StrokeColor", value.getOutline().getColor().getRgbString().toUpperCase()));

            }


        });


    }

    private void addonTextFontStyleLog(TextAddon addon) {

        GlobalLog.performSafety(() -> {

            LetterText letterText = addon.getLetterText();

            // Each font style is logged only when it differs from its default: spacings non-zero,
            // strength not 1, outline longer than 0.005. Alignment and shadow type are always
            // logged when a shadow is present.
            if (letterText.getValue().getItemSpacing() != 0) {

                GlobalLog.logEvent("TextStyle", GlobalLog.getParams("FontStyle", "CharacterSpacing"));

            }
            if (letterText.getValue().getLineSpacing() != 0) {

                GlobalLog.logEvent("TextStyle", GlobalLog.getParams("FontStyle", "LineSpacing"));

            }
            if (letterText.getValue().getStrength() != 1) {

                GlobalLog.logEvent("TextStyle", GlobalLog.getParams("FontStyle", "Opacity"));

            }
            if (letterText.getValue().getAlignType() == LetterTextValue.AlignType.LEFT) {

                GlobalLog.logEvent("TextStyle", GlobalLog.getParams("FontStyle", "AlignLeft"));

            } else if (letterText.getValue().getAlignType() == LetterTextValue.AlignType.CENTER) {

                GlobalLog.logEvent("TextStyle", GlobalLog.getParams("FontStyle", "AlignCenter"));

            } else if (letterText.getValue().getAlignType() == LetterTextValue.AlignType.RIGHT) {

                GlobalLog.logEvent("TextStyle", GlobalLog.getParams("FontStyle", "AlignRight"));

            }
            if (letterText.getValue().getShadow().getDistance() != 0) {

                if (letterText.getValue().getShadow().getType() == LetterTextValueShadow.Type.SOLID) {

                    GlobalLog.logEvent("TextStyle", GlobalLog.getParams("FontStyle", "SolidShadow"));

                } else if (letterText.getValue().getShadow().getType() == LetterTextValueShadow.Type.SOFT) {

                    GlobalLog.logEvent("TextStyle", GlobalLog.getParams("FontStyle", "SoftShadow"));

                }

            }
            if (letterText.getValue().getOutline().getLength() > 0.005) {

                GlobalLog.logEvent("TextStyle", GlobalLog.getParams("FontStyle", "Stroke"));

            }

        });

    }


    private void addonTextLabelLog(TextAddon addon) {

        GlobalLog.performSafety(() -> {

            LetterText letterText = addon.getLetterText();
            LetterTextValueLabel edit = letterText.getValue().getLabel();

            /* label type */
            if (edit.getType() == LetterTextValueLabel.Type.NONE) {

                GlobalLog.logEvent("TextStyle", GlobalLog.getParams("AllLabels", "none"));

            } else if (edit.getType() == LetterTextValueLabel.Type.FILL) {

                GlobalLog.logEvent("TextStyle", GlobalLog.getParams("AllLabels", "Fill"));

            } else if (edit.getType() == LetterTextValueLabel.Type.OUTLINE) {

                GlobalLog.logEvent("TextStyle", GlobalLog.getParams("AllLabels", "Outline"));

            } else if (edit.getType() == LetterTextValueLabel.Type.UNDERLINE) {

                GlobalLog.logEvent("TextStyle", GlobalLog.getParams("AllLabels", "Underline"));

            } else if (edit.getType() == LetterTextValueLabel.Type.OVERLINE) {

                GlobalLog.logEvent("TextStyle", GlobalLog.getParams("AllLabels", "Overline"));

            } else if (edit.getType() == LetterTextValueLabel.Type.DOUBLELINE) {

                GlobalLog.logEvent("TextStyle", GlobalLog.getParams("AllLabels", "Doubleline"));

            }


            if (edit.getType() == LetterTextValueLabel.Type.NONE) {

                // other label
                GlobalLog.logEvent("TextStyle", GlobalLog.getParams("LabelStyle", "NoLabel"));

                return;

            } else {

                // edit type (palette, pattern, hex)
                if (edit.getFill().toString().equalsIgnoreCase("PALETTE")) {

                    GlobalLog.logEvent("TextStyle", GlobalLog.getParams("LabelColor", "ColorPalette"));

                } else if (edit.getFill().toString().equalsIgnoreCase("PATTERN")) {

                    GlobalLog.logEvent("TextStyle", GlobalLog.getParams("LabelColor", edit.getPatternValueForFlurry()));

                } else {

                    if (edit.getColor() != null) {

                        GlobalLog.logEvent("TextStyle", GlobalLog.getParams("LabelColor", edit.getColor().getRgbString().toUpperCase()));

                    }

                }

            }

            // UNDERLINE and DOUBLELINE use a default position of 0.2, and the other types 0.5.
            if (edit.getType() == LetterTextValueLabel.Type.FILL) {

                // Opacity,Position,Roundness,Thickness,Shadow
                addonLabelDetailLog(edit, 1, 0.5f, 0.3f, 0.1f, 0f);

            } else if (edit.getType() == LetterTextValueLabel.Type.OUTLINE) {

                addonLabelDetailLog(edit, 1, 0.5f, 0.3f, 0.1f, 0f);

            } else if (edit.getType() == LetterTextValueLabel.Type.UNDERLINE) {

                addonLabelDetailLog(edit, 1, 0.2f, 0.3f, 0.1f, 0f);

            } else if (edit.getType() == LetterTextValueLabel.Type.OVERLINE) {

                addonLabelDetailLog(edit, 1, 0.5f, 0.3f, 0.1f, 0f);

            } else if (edit.getType() == LetterTextValueLabel.Type.DOUBLELINE) {

                addonLabelDetailLog(edit, 1, 0.2f, 0.3f, 0.1f, 0f);

            }

        });

    }

    /**
     * Logs one event for each label property that differs from the given default, using exact
     * float comparison. An UNDERLINE at position 0.4 logs "Position". Thickness is never logged
     * for FILL labels.
     */
    private void addonLabelDetailLog(LetterTextValueLabel edit, float opacity, float position, float roundness, float thickness, float shadow) {

        if (edit.getOpacity() != opacity) {

            GlobalLog.logEvent("TextStyle", GlobalLog.getParams("LabelStyle", "Opacity"));

        }

        if (edit.getPosition() != position) {

            GlobalLog.logEvent("TextStyle", GlobalLog.getParams("LabelStyle", "Position"));

        }

        if (edit.getRoundness() != roundness) {

            GlobalLog.logEvent("TextStyle", GlobalLog.getParams("LabelStyle", "Roundness"));

        }

        if (edit.getThickness() != thickness
                && edit.getType() != LetterTextValueLabel.Type.FILL) {

            GlobalLog.logEvent("TextStyle", GlobalLog.getParams("LabelStyle", "Thickness"));

        }

        if (edit.getShadowStrength() != shadow) {

            GlobalLog.logEvent("TextStyle", GlobalLog.getParams("LabelStyle", "Shadow"));

        }

    }

    private void addonTextAnimationLog(TextAddon addon) {

        GlobalLog.performSafety(() -> {

            // The animation name is uppercased and logged under its category, with the category
            // name also used as a key and the speed included.
            LetterText letterText = addon.getLetterText();
            LetterTextAnimationPresetItem animation = letterText.getValue().getAnimationItem();
            String animationName = animation.getName().toUpperCase();
            String categoryName = animation.getGroup().getName();

            GlobalLog.logEvent("TextAnimations",
                    GlobalLog.getParams("AllAnimations", animationName,
                            "Category", categoryName,
                            categoryName, animationName,
                            "AnimationSpeed", String.valueOf(addon.getLetterText().getValue().getAnimationSpeed())));

        });


    }

    /**
     * Sends style, animation and tag events for every sticker in the current addons.
     */
    private void addonStickerLog() {

        // logging
        List<Addon> addons = getAddons();
        for (Addon i : addons) {

            if (i instanceof StickerAddon) {

                StickerAddon stickerAddon = (StickerAddon) i;
                addonStickerStyleLog(stickerAddon);
                addonStickerAnimationLog(stickerAddon);
                addonStickerTagLog(stickerAddon);

            }

        }

    }

    private void addonStickerStyleLog(StickerAddon stickerAddon) {

        GlobalLog.performSafety(() -> {

            HashMap<String, String> logParam = new HashMap<String, String>();

            // opacity
            logParam.put("Opacity", String.valueOf((int) (stickerAddon.getOpacity() * 100.0)));

            // color or hue
            if (stickerAddon.getColorType() == StickerPresetItem.ColorType.COLOR_PALETTE) {

                logParam.put("Color", "Palette");

            } else if (stickerAddon.getColorType() == StickerPresetItem.ColorType.HUE) {

                logParam.put("Hue", String.valueOf((int) (stickerAddon.getHue() * 360D)));

            } else {

                String hex = stickerAddon.getColor() == null ? "FFFFFF" : stickerAddon.getColor().toUpperCase().replaceAll("#", "");
                logParam.put("Color", hex);

            }

            // logging
            GlobalLog.logEvent("StickerStyle", logParam);

        });

    }

    private void addonStickerAnimationLog(StickerAddon stickerAddon) {

        GlobalLog.performSafety(() -> {

            HashMap<String, String> logParam = new HashMap<String, String>();

            // animation menu switch value
            if (stickerAddon.getAnimateEnabled()) {

                logParam.put("Menu", "ON");

            } else {

                logParam.put("Menu", "OFF");

            }

            // animation speed value
            {

                // Rounded to one decimal place, so a speed of 1.26 is logged as 1.3. Durations use
                // the same rounding.
                String speedValue = String.valueOf(Math.round(stickerAddon.getSpeed() * 10.0) / 10.0F);
                logParam.put("AnimationSpeed", speedValue);

            }

            // animation duration value
            if (stickerAddon.getAnimationIn() != null
                    && stickerAddon.getAnimationIn().getTimeRange() != null) {

                String inValue = String.valueOf(Math.round(stickerAddon.getAnimationIn().getTimeRange().getDuration().getSeconds() * 10.0) / 10.0F);
                logParam.put("AnimationInDuration", inValue);

            }

            if (stickerAddon.getAnimationOut() != null
                    && stickerAddon.getAnimationOut().getTimeRange() != null) {

                String outValue = String.valueOf(Math.round(stickerAddon.getAnimationOut().getTimeRange().getDuration().getSeconds() * 10.0) / 10.0F);
                logParam.put("AnimationOutDuration", outValue);

            }

            // animation type log
            {

                String oldFlurryTypeIn = "None";
                String oldFlurryTypeOut = "None";

                Transform3DAnimation.AnimationType animationTypeIn = Transform3DAnimation.AnimationType.NONE;
                Transform3DAnimation.AnimationType animationTypeOut = Transform3DAnimation.AnimationType.NONE;

                // flurry for in case
                if (stickerAddon.getAnimationIn() != null && stickerAddon.getAnimationIn().getAnimationType() != null) {

                    animationTypeIn = stickerAddon.getAnimationIn().getAnimationType();

                }
                // A missing animation or type is logged as NONE, which maps to "None".
                oldFlurryTypeIn = addonStickerTypeForFlurry(animationTypeIn);

                // flurry for out case
                if (stickerAddon.getAnimationOut() != null && stickerAddon.getAnimationOut().getAnimationType() != null) {

                    animationTypeOut = stickerAddon.getAnimationOut().getAnimationType();

                }
                oldFlurryTypeOut = addonStickerTypeForFlurry(animationTypeOut);

                // flurry log
                logParam.put("AllInAnimations", oldFlurryTypeIn);
                logParam.put("AllOutAnimations", oldFlurryTypeOut);

            }

            // logging
            GlobalLog.logEvent("StickerAnimation", logParam);

        });

    }

    private void addonStickerTagLog(StickerAddon stickerAddon) {

        GlobalLog.performSafety(() -> {

            HashMap<String, String> logParam = new HashMap<String, String>();

            // Image stickers log fixed labels. Other stickers are looked up by name in
            // StickerManager, with one event per tag followed by the sticker name.
            if (stickerAddon instanceof ImageStickerAddon) {

                logParam.put("StickerTagApply", "GIPHY");
                logParam.put("AllStickers", "GIPHY");

            } else {

                StickerPresetItem itemFind = StickerManager.manager().getStickerPreset(stickerAddon.getName());

                // tag logging
                for (int i = 0; i < itemFind.getTags().size(); i++) {

                    // display log
                    GlobalLog.logEvent("Sticker", GlobalLog.getParam("StickerTagApply", itemFind.getTags().get(i).getName()));

                }

                // sticker name logging
                logParam.put("AllStickers", itemFind.getName());

            }

            GlobalLog.logEvent("Sticker", logParam);

        });

    }

    /**
     * TO_* types are logged as MOVE_* labels, and types not listed return an empty string.
     */
    private String addonStickerTypeForFlurry(Transform3DAnimation.AnimationType type) {

        String oldFlurryType = "";

        if (type == Transform3DAnimation.AnimationType.NONE) {

            oldFlurryType = "None";

        } else if (type == Transform3DAnimation.AnimationType.FADE) {

            oldFlurryType = "FADE";

        } else if (type == Transform3DAnimation.AnimationType.ZOOM_IN) {

            oldFlurryType = "ZOOM_IN";

        } else if (type == Transform3DAnimation.AnimationType.ZOOM_OUT) {

            oldFlurryType = "ZOOM_OUT";

        } else if (type == Transform3DAnimation.AnimationType.TO_RIGHT) {

            oldFlurryType = "MOVE_RIGHT";

        } else if (type == Transform3DAnimation.AnimationType.TO_LEFT) {

            oldFlurryType = "MOVE_LEFT";

        } else if (type == Transform3DAnimation.AnimationType.TO_BOTTOM) {

            oldFlurryType = "MOVE_DOWN";

        } else if (type == Transform3DAnimation.AnimationType.TO_TOP) {

            oldFlurryType = "MOVE_UP";

        } else if (type == Transform3DAnimation.AnimationType.SPIN_RIGHT) {

            oldFlurryType = "SPIN_RIGHT";

        } else if (type == Transform3DAnimation.AnimationType.SPIN_LEFT) {

            oldFlurryType = "SPIN_LEFT";

        }

        return oldFlurryType;

    }

    @Override
    public boolean needToShowAdAfterConfirm() {
        // An ad is always requested after confirm from this commander.
        return true;
    }

}
