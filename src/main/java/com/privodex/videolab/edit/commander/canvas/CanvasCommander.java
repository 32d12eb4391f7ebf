/*
 * Runs the canvas editing screen for one track, which has three categories: the track's
 * aspect-ratio format, the per-clip transform (resize) and the per-clip background preset with its
 * hue, scale and angle. The user's working choices live in the mCurrent fields.
 * getCommandOptionMap packs them under "canvas-*" keys, and commandTo writes them onto a clip
 * before the player is refreshed for that clip. The working fields are reloaded from a clip's
 * operation layer by updateCurrentValues whenever the target clip changes. Video backgrounds that
 * are not yet cached are downloaded one at a time on a single-thread executor. Counters and the
 * last tapped preset name let late download or color results be dropped when the user has moved
 * on. Tutorials, notices and the subscription banner are placed around the overlay bottom layout,
 * and they shift when that layout shows or hides.
 */
package com.privodex.videolab.edit.commander.canvas;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalContext;
import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalLog;
import com.privodex.GlobalResource;
import com.privodex.geometry.PointF;
import com.privodex.geometry.Ratio;
import com.privodex.geometry.Rect;
import com.privodex.geometry.RectF;
import com.privodex.app.AppActivityLayout;
import com.privodex.app.AppThread;
import com.privodex.av.asset.Asset;
import com.privodex.av.asset.AssetBaseLoader;
import com.privodex.av.asset.AssetFolderChecker;
import com.privodex.av.asset.AssetMimeTypeLoader;
import com.privodex.av.edit.CommanderAddNotice;
import com.privodex.av.edit.CommanderBase;
import com.privodex.av.edit.ui.ControlLayout;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.MultiTrackPremiumChecker;
import com.privodex.av.multitrack.layer.Layer;
import com.privodex.gl.render.GLRenderColorPreset;
import com.privodex.lang.Log;
import com.privodex.lang.MessageRunnableSingle;
import com.privodex.lang.OptionMap;
import com.privodex.lang.TemplateRunnableSingle;
import com.privodex.lang.time.Time;
import com.privodex.lang.transform.Transform3D;
import com.privodex.preset.color.ColorPresetData;
import com.privodex.preset.color.ColorPresetItem;
import com.privodex.support.web.WebCache;
import com.privodex.support.web.WebFeature;
import com.privodex.ui.CoverImageLayout;
import com.privodex.ui.SeekBar;
import com.privodex.ui.SelectedImageView;
import com.privodex.ui.TouchTransform3DLayout;
import com.privodex.ui.color.ColorPickerItemLayout;
import com.privodex.ui.color.palette.ColorPaletteWrapLayout;
import com.privodex.ui.dropper.BackgroundDropperView;
import com.privodex.ui.guide.GuideManager;
import com.privodex.ui.guide.GuideTutorialLayout;
import com.privodex.ui.quick.QuickLayout;
import com.privodex.ui.ref.RefImageView;
import com.privodex.ui.timeline.TimelineLayout;
import com.privodex.ui.timeline.layout.ClipLayout;
import com.privodex.ui.timeline.layout.MainLayout;
import com.privodex.ui.timeline.trimmer.view.TrimmerEdgeView;
import com.privodex.util.AssetUtil;
import com.privodex.util.FormatUtil;
import com.privodex.videolab.R;
import com.privodex.videolab.edit.TrackCommander;
import com.privodex.videolab.edit.commander.canvas.background.CanvasBackgroundBasePickerLayout;
import com.privodex.videolab.edit.commander.canvas.background.CanvasBackgroundOverlayBottomLayout;
import com.privodex.videolab.edit.commander.canvas.background.CanvasBackgroundTypeButton;
import com.privodex.videolab.edit.commander.canvas.format.CanvasFormatRatio;
import com.privodex.videolab.edit.commander.canvas.resize.CanvasResizeFunction;
import com.privodex.videolab.edit.ui.tutorial.CanvasApplyAllTutorialLayout;
import com.privodex.videolab.edit.ui.tutorial.CanvasPinchZoomTutorialLayout;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Every UI event source on the screen (quick layout, touch transform, palette, the three content
 * layouts, overlay sliders, dropper) reports straight into this commander, so the handlers below
 * are the single place where the working values change.
 */
public class CanvasCommander extends TrackCommander
        implements QuickLayout.OnEventListener,
                   TouchTransform3DLayout.OnEventListener,
                   ColorPaletteWrapLayout.OnEventListener,
                   CanvasContentResizeLayout.OnEventListener,
                   CanvasContentBackgroundLayout.OnEventListener,
                   CanvasContentFormatLayout.OnEventListener,
                   CanvasBackgroundOverlayBottomLayout.OnEventListener,
                   BackgroundDropperView.OnEventListener {

    // MARK: - Attributes
    public enum ViewMode {
        /**
         * NORMAL shows neither helper, PALETTE opens the color palette and DROPPER shows the
         * dropper view over the player; only changeViewMode switches between them.
         */
        NORMAL,
        PALETTE,
        DROPPER,
    }

    // STATE
    ViewMode mMode;
    /**
     * Incremented by each onColorPerform call; a queued player update runs only if its captured
     * count is still the latest, and onChangeTaskFinalize matches it against a "tag" entry.
     */
    int mProcessColorCount;
    AtomicBoolean refTransformRefreshing;
    /**
     * Index into mQuickLayout.mCategoryTypeList; set by onCategory and reset to 0 in
     * initFinalizeBack, used by the apply-all button to pick the analytics event.
     */
    int mCurrentCategoryIndex;
    /**
     * Bumped on every category change, every picker tap and every download start; a finished
     * download delivers its preset only if this counter still equals the index it captured.
     */
    int mDownloadingEventCount;
    /**
     * Name of the most recently tapped new preset; an asynchronous completion for any other name
     * returns without applying.
     */
    String mLastPresetItemName;

    // VIEW
    private CanvasQuickLayout mQuickLayout;
    private TouchTransform3DLayout mTouchLayout;
    private CanvasApplyAllTutorialLayout mApplyAllTutorialLayout;
    private CanvasPinchZoomTutorialLayout mPinchZoomTutorialLayout;
    private CanvasBackgroundOverlayBottomLayout mBackgroundOverlayBottomLayout;
    /**
     * Visible only outside the FORMAT category, because format already applies to the whole track.
     */
    private RefImageView mApplyAllButton;
    /**
     * Holds a still frame of the player while a format change runs, so the resize is not seen
     * mid-way.
     */
    private CoverImageLayout mCoverLayout;

    /**
     * Working copy of the selected clip's background preset; null is possible when the layer holds
     * a non-preset object under "canvas-preset".
     */
    ColorPresetItem mCurrentPresetItem;
    /**
     * Background angle, reset to DEG_0 whenever a new preset is chosen and advanced with next()
     * when the current angle-capable preset is tapped again.
     */
    GLRenderColorPreset.AngleType mCurrentAngleType;
    /**
     * Working transform of the clip; resize handlers and gestures change it in place or replace it
     * with a combined copy.
     */
    Transform3D mCurrentTransform;
    /**
     * Copy of the track's ratio taken at init and passed to the format buttons for highlighting.
     */
    Ratio mCurrentRatio;
    /**
     * Background scale, stored as 1 plus the slider offset, so 1 means the preset's neutral size.
     */
    float mCurrentScale;
    /**
     * Background hue in degrees, slider progress times 360.
     */
    float mCurrentHue;

    // METHOD
    boolean mProcessingColor;

    // EXECUTOR
    ExecutorService mProcessingExecutor;

    // DROPPER
    BackgroundDropperView mDropperView;

    // DOWNLOADING
    ExecutorService mDownloadingExecutor;
    /**
     * Cache keys of downloads in flight; the wait loop keeps this to at most one entry, and
     * destroyDownloading walks it to cancel work.
     */
    List<String> mDownloadingWaitingList;
    /**
     * Loader per cache key, kept so destroyDownloading can cancel it.
     */
    Map<String, AssetBaseLoader> mDownloadingAssetLoaderMap;
    /**
     * Cache folder per key, kept so destroyDownloading can delete the partial files.
     */
    Map<String, String> mDownloadingFolderPathMap;

    // FULL SCREEN CACHE
    private boolean mCacheOverlayLayoutShown;
    private boolean mCacheTutorialShown;
    private boolean mCacheSubscriptionBannerShown;

    // MARK: - Default Implementation
    @Override
    public String defaultTitle() {
        return GlobalResource.getString("canvas");
    }

    @Override
    public Integer defaultLayoutId() {
        return R.layout.av_canvas_commander;
    }

    public int defaultControlHeightId() {
        return R.dimen.av_canvas_commander_control_height;
    }

    public int defaultContentHeightId() {
        return R.dimen.av_canvas_commander_content_height;
    }

    @Override
    public Class defaultCommandClass() {
        return CanvasCommand.class;
    }

    @Override
    public int defaultNoticeMarginHeight() {
        // Starts from a fixed negative offset converted by getPxInt and moves further up for each
        // bottom element shown; for example, with the banner shown and a 200-pixel overlay the
        // result is px(-55) - px(63) - 200.
        int resultHeight = GlobalResource.getPxInt(-55f);

        if (mSubscriptionBannerLayout.isShown()) {
            resultHeight -= GlobalResource.getPxInt(63f);
        }

        if (mBackgroundOverlayBottomLayout.isShown()) {
            resultHeight -= mBackgroundOverlayBottomLayout.getHeight();
        }

        return resultHeight;
    }

    @Override
    public TrimmerEdgeView.HandleType defaultHandleType() {
        return TrimmerEdgeView.HandleType.NO_HANDLE;
    }

    /**
     * Called once per child view of the layout; the instanceof checks are independent, so each
     * view is wired by whichever block matches its type.
     */
    @Override
    public void initChildView(View view) {
        super.initChildView(view);

        if (view instanceof CanvasQuickLayout) {
            mQuickLayout = (CanvasQuickLayout) view;
            // The screen opens on the FORMAT category, which matches mCurrentCategoryIndex being 0
            // and the apply-all button starting hidden.
            mQuickLayout.getContentLayout().setCategory(CanvasCommand.Type.FORMAT);
            mQuickLayout.setOnEventListener(this);
            mQuickLayout.setBackgroundOnEventListener(this);
            mQuickLayout.setFormatOnEventListener(this);
            mQuickLayout.setResizeOnEventListener(this);
            mQuickLayout.setColorPaletteWrapLayoutEventListener(this);
        }

        if (view instanceof CanvasPinchZoomTutorialLayout) {
            mPinchZoomTutorialLayout = (CanvasPinchZoomTutorialLayout) view;
            mPinchZoomTutorialLayout.setVisibility(View.GONE);
            mPinchZoomTutorialLayout.setAlpha(0f);
            // Tapping the pinch-zoom tutorial dismisses and completes it, then queues the
            // apply-all tutorial 600 ms later, unless the guide manager already records it as
            // shown and always-show is off.
            mPinchZoomTutorialLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showHidePinchZoomTutorial(false, true, true);

                    GuideTutorialLayout.completeTutorial(CanvasPinchZoomTutorialLayout.TUTORIAL_KEY);

                    GuideManager guideManager = GuideManager.getManager();
                    if (guideManager != null) {
                        if (GuideManager.staticAlwaysShow == false) {
                            boolean shown = guideManager.getBoolValue(GlobalContext.context(), CanvasApplyAllTutorialLayout.TUTORIAL_KEY);
                            if (!shown) {
                                mRootLayout.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showHideApplyAllTutorial(true, true, false, 0.6f);
                                    }
                                }, 600L);
                            }
                        } else {
                            mRootLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showHideApplyAllTutorial(true, true, false, 0.6f);
                                }
                            }, 600L);
                        }
                    }
                }
            });
        }

        if (view instanceof CoverImageLayout) {
            mCoverLayout = (CoverImageLayout) view;
            mCoverLayout.setVisibility(View.GONE);
        }

        if (view instanceof TouchTransform3DLayout) {
            mTouchLayout = (TouchTransform3DLayout) view;
            mTouchLayout.setOnEventListener(this);
            mTouchLayout.setVisibility(View.VISIBLE);
            // Gives the gesture layout the texture view's pixel size, the same size
            // onTouchTransform3D divides by when normalizing translation.
            mTouchLayout.setCanvasSizeAdapter(new TouchTransform3DLayout.CanvasSizeAdapter() {
                @Override
                public Transform3D.Size getCanvasSize() {
                    Rect textureViewRect = mPlayLayout.getRenderingLayout().getTextureViewRect();
                    return new Transform3D.Size(textureViewRect.width(), textureViewRect.height());
                }
            });
        }

        if (view instanceof CanvasBackgroundOverlayBottomLayout) {
            mBackgroundOverlayBottomLayout = (CanvasBackgroundOverlayBottomLayout) view;
            mBackgroundOverlayBottomLayout.showHideLayout(false, false);
            mBackgroundOverlayBottomLayout.setOnEventListener(this);
        }

        // Matched by resource id as well as type, because only this SelectedImageView acts as the
        // apply-all button.
        if (view instanceof SelectedImageView &&
            view.getId() == GlobalResource.getId("id", "av_canvas_apply_all_button")) {
            mApplyAllButton = (SelectedImageView) view;
            mApplyAllButton.setImageDrawable(GlobalResource.getDrawable("edit_apply_all_short"));
            mApplyAllButton.setVisibility(View.GONE);
            mApplyAllButton.setOnClickListener(v -> {
                // GET FLURRY LOG
                if (mQuickLayout.mCategoryTypeList.get(mCurrentCategoryIndex) == CanvasCommand.Type.RESIZE) {
                    logFromEvent("Resize", "ApplyToAllClips");
                }
                else if (mQuickLayout.mCategoryTypeList.get(mCurrentCategoryIndex) == CanvasCommand.Type.BACKGROUND) {
                    logFromEvent("Background", "ApplyToAllClips");
                }

                // Sends only the keys of the current category; updateEditingTrack fills every
                // other key from each clip's own layer. For example, applying in RESIZE copies the
                // transform to all clips while each clip keeps its own background.
                Runnable applyRunnable = () -> {
                    OptionMap optionMap = new OptionMap();

                    CanvasCommand.Type currentType = mQuickLayout.getContentCategory();
                    Log.a("APPLY ALL CURRENT TYPE:" + currentType);

                    if (currentType == CanvasCommand.Type.BACKGROUND) {
                        if (mCurrentPresetItem != null) {
                            optionMap.put("canvas-preset", mCurrentPresetItem);
                        }
                        optionMap.put("canvas-hue", mCurrentHue);
                        optionMap.put("canvas-scale", mCurrentScale);
                        optionMap.put("canvas-angle", mCurrentAngleType);
                    }
                    else if (currentType == CanvasCommand.Type.RESIZE) {
                        if (mCurrentTransform != null) {
                            optionMap.put("canvas-transform", mCurrentTransform);
                        }
                        else {
                            // With no working transform, the identity transform is applied, which
                            // resets every clip's resize.
                            optionMap.put("canvas-transform", new Transform3D());
                        }
                    }

                    updateEditingTrack(optionMap);
                    makeToast(GlobalResource.getString("applied_all_clips"));
                };

                // While playing, the apply is handed to stopPlayer as a callback so it runs after
                // playback has stopped.
                if (mPlayer != null && mPlayer.isPlaying()) {
                    stopPlayer(applyRunnable);
                }
                else {
                    applyRunnable.run();
                }

                // Once used, the button retires the apply-all tutorial, but only after the
                // pinch-zoom tutorial has been completed, matching the order in which the two are
                // shown.
                boolean shown = GuideTutorialLayout.needsToShowTutorial(CanvasPinchZoomTutorialLayout.TUTORIAL_KEY);
                if (!shown) {
                    shown = GuideTutorialLayout.needsToShowTutorial(CanvasApplyAllTutorialLayout.TUTORIAL_KEY);
                    if (shown) {
                        showHideApplyAllTutorial(false, true, true);
                        GuideTutorialLayout.completeTutorial(CanvasApplyAllTutorialLayout.TUTORIAL_KEY);
                    }
                }
            });
        }

        if (view instanceof CanvasApplyAllTutorialLayout) {
            mApplyAllTutorialLayout = (CanvasApplyAllTutorialLayout) view;
            mApplyAllTutorialLayout.setVisibility(View.GONE);
            mApplyAllTutorialLayout.setAlpha(0f);
        }
    }

    @Override
    protected void initFinalizeBack() {
        super.initFinalizeBack();

        // CURRENT VALUES
        updateCurrentValues(getTargetEditingClip());
        updateCurrentViews();

        // A palette preset keeps the palette item highlighted when the screen reopens on such a
        // clip.
        if (mCurrentPresetItem.getType() == ColorPresetItem.Type.PALETTE) {
            mQuickLayout.selectPaletteItemLayout(true);
        }

        refTransformRefreshing = new AtomicBoolean(false);

        // Keeps the pinch tutorial above the other children added during init.
        if (mPinchZoomTutorialLayout != null) {
            mPinchZoomTutorialLayout.bringToFront();
        }

        // Copied, so later changes to the track's ratio do not alter the value used for the format
        // buttons.
        mCurrentRatio = new Ratio(mEditingTrack.getRatio());
        mCurrentCategoryIndex = 0;

        mQuickLayout.refreshFormatCurrentButton(mEditingTrack, mCurrentRatio);
        mQuickLayout.refreshCommandOptionMap(getCommandOptionMap());

        // EXECUTOR
        mProcessingExecutor = Executors.newSingleThreadExecutor();
        mDownloadingExecutor = Executors.newSingleThreadExecutor();

        // DOWNLOADING
        mDownloadingWaitingList = new ArrayList<>();
        mDownloadingAssetLoaderMap = new LinkedHashMap<>();
        mDownloadingFolderPathMap = new LinkedHashMap<>();

        // UPDATE TIMELINE MAIN LAYOUT
        mTimelineLayout.getTimelineMainLayout().setSelectedType(MainLayout.SelectedType.DEFAULT);

        // Runs once: the listener removes itself after the first layout, when the rendering
        // layout's params and texture rect exist to size the cover and to attach the dropper.
        mPlayLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                mCoverLayout.setImageViewLayoutParams(mPlayLayout.getRenderingLayout().getLayoutParams());
                mCoverLayout.setBackgroundResource(com.privodex.R.color.av_commander_background);

                // BACKGROUND DROPPER
                mDropperView = new BackgroundDropperView(getContext());
                mDropperView.attachTarget(mBaseLayout, mPlayLayout, new BackgroundDropperView.BitmapAdapter() {
                    @Override
                    public Bitmap getBitmap() {
                        return mPlayLayout.getRenderingLayout().getTextureBitmap();
                    }

                    @Override
                    public RectF getBitmapRectF() {
                        // Bitmap space starts at the origin with the texture's size, while
                        // getTouchRectF gives the texture's position within the view, so the
                        // dropper can map touches onto pixels.
                        Rect textureViewRect = mPlayLayout.getRenderingLayout().getTextureViewRect();

                        return new RectF(0f, 0f, textureViewRect.size.width, textureViewRect.size.height);
                    }

                    @Override
                    public RectF getTouchRectF() {
                        return mPlayLayout.getRenderingLayout().getTextureViewRect().toFloatRect();
                    }
                });

                mDropperView.setVisibility(View.GONE);
                mDropperView.setOnEventListener(CanvasCommander.this);

                mPlayLayout.removeOnLayoutChangeListener(this);
            }
        });
    }

    @Override
    protected void initSubscriptionBannerLayout() {
        // Without a banner, there is nothing to size.
        if (mSubscriptionBannerLayout == null) return;

        // Long banner text widens the banner to the text width plus a fixed margin and sets a
        // fixed height; shorter text keeps the layout's size.
        if (mSubscriptionBannerLayout.getTextWidth() > GlobalResource.getPxInt(127f)) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mSubscriptionBannerLayout.getLayoutParams();
            layoutParams.width = mSubscriptionBannerLayout.getTextWidth() + GlobalResource.getPxInt(80f);
            layoutParams.height = GlobalResource.getPxInt(52f);
            mSubscriptionBannerLayout.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void performBack() {
        logFromEvent("Cancel");

        // Hidden at once, so the banner does not linger while the screen closes.
        mSubscriptionBannerLayout.setAlpha(0f);

        super.performBack();
    }

    @Override
    public void performApply() {
        logFromEvent("Apply");

        super.performApply();
    }

    @Override
    public void performApplyToSubscription() {
        HashMap<String, String> optionMap = new HashMap<>();
        // The access point tells the subscription screen that it was opened from the apply action.
        optionMap.put("accessPoint", "AnimatedBackgroundApply");

        presentSubscriptionWithOptions(optionMap);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Super runs first, then the tutorials are released and downloads are torn down.
        super.onDestroy();

        destroyPinchZoomTutorial();
        destroyApplyAllTutorial();
        destroyDownloading();
    }

    /**
     * Nulling the field lets the other tutorial helpers skip it afterwards.
     */
    private void destroyApplyAllTutorial() {
        if (mApplyAllTutorialLayout != null) {
            mApplyAllTutorialLayout.destroy();
            mApplyAllTutorialLayout = null;
        }
    }

    private void destroyPinchZoomTutorial() {
        if (mPinchZoomTutorialLayout != null) {
            mPinchZoomTutorialLayout.destroy();
            mPinchZoomTutorialLayout = null;
        }
    }

    /**
     * Shutting down lets the running task finish but accepts no new ones; cleanup of in-flight
     * downloads then runs on a new thread.
     */
    private void destroyDownloading() {
        mDownloadingExecutor.shutdown();
        mDownloadingExecutor = null;

        mProcessingExecutor.shutdown();
        mProcessingExecutor = null;

        AppThread.runAsync(() -> {

            // Only keys still waiting are handled. For each one, its loader is cancelled and its
            // cache folder emptied and removed.
            for (String cacheKey : mDownloadingWaitingList) {
                AssetBaseLoader assetLoader = mDownloadingAssetLoaderMap.get(cacheKey);

                // EXECUTE CANCEL
                if (assetLoader != null) {
                    assetLoader.cancel();
                }

                String folderPath = mDownloadingFolderPathMap.get(cacheKey);
                if (folderPath != null) {
                    File file = new File(folderPath);

                    // Files are deleted one level deep first, because File.delete fails on a
                    // non-empty directory; the isDirectory check also guards against listFiles
                    // returning null.
                    if (file.isDirectory()) {
                        for (File file1 : file.listFiles()) {
                            file1.delete();
                        }
                    }

                    file.delete();
                }

                mDownloadingAssetLoaderMap.remove(cacheKey);
                mDownloadingFolderPathMap.remove(cacheKey);
            }

            // Cleared after the loop so no stale key survives into a later lookup.
            mDownloadingWaitingList.clear();
            mDownloadingAssetLoaderMap.clear();
            mDownloadingFolderPathMap.clear();

        }, AppThread.Type.NEW);
    }

    // MARK: - Override
    @Override
    public OptionMap getCommandOptionMap() {
        OptionMap optionMap = new OptionMap();

        if (mCurrentPresetItem != null) {
            optionMap.put("canvas-preset", mCurrentPresetItem);

            if (mCurrentPresetItem.getType().hasHueControl()) {
                optionMap.put("canvas-hue", mCurrentHue);
            }
            else {
                optionMap.put("canvas-hue", 0f);
            }

            if (mCurrentPresetItem.getType().hasScaleControl()) {
                optionMap.put("canvas-scale", mCurrentScale);
            }
            else {
                optionMap.put("canvas-scale", 0f);
            }
        }

        if (mCurrentTransform != null) {
            optionMap.put("canvas-transform", mCurrentTransform);
        }

        if (mCurrentAngleType != null) {
            optionMap.put("canvas-angle", mCurrentAngleType);
        }

        return optionMap;
    }

    /**
     * Merges a partial option map with the clip's stored values. Keys given by the caller win, and
     * missing keys come from the clip's operation layer, with the none preset, identity transform,
     * DEG_0 and 0 as fallbacks. For example, a BACKGROUND apply-all passes preset, hue, scale and
     * angle, and each clip keeps its own "canvas-transform".
     */
    public OptionMap getCommandOptionMap(Clip clip, OptionMap optionMap) {
        // Built as a new map, so the caller's map is reused unchanged for every clip.
        OptionMap returnOptionMap = new OptionMap(optionMap);

        // GET OPERATION LAYER
        Layer operationLayer = clip.getOperationLayer();
        OptionMap operationOptionMap = operationLayer.getOptionMap();

        float currentHue = operationOptionMap.getFloat("canvas-hue", 0f);
        float currentScale = operationOptionMap.getFloat("canvas-scale", 0f);

        ColorPresetItem currentPresetItem = operationOptionMap.containsKey("canvas-preset") ? (ColorPresetItem) operationOptionMap.get("canvas-preset") : ColorPresetData.defaultNoneItem();
        Transform3D currentTransform = operationOptionMap.containsKey("canvas-transform") ? (Transform3D) operationOptionMap.get("canvas-transform") : new Transform3D();
        GLRenderColorPreset.AngleType currentAngleType = operationOptionMap.containsKey("canvas-angle") ? (GLRenderColorPreset.AngleType) operationOptionMap.get("canvas-angle") : GLRenderColorPreset.AngleType.DEG_0;

        // KEEP CURRENT VALUES FROM APPLIED LAYER
        if (!returnOptionMap.containsKey("canvas-preset")) returnOptionMap.put("canvas-preset", currentPresetItem);
        if (!returnOptionMap.containsKey("canvas-hue")) returnOptionMap.put("canvas-hue", currentHue);
        if (!returnOptionMap.containsKey("canvas-scale")) returnOptionMap.put("canvas-scale", currentScale);
        if (!returnOptionMap.containsKey("canvas-transform")) returnOptionMap.put("canvas-transform", currentTransform);
        if (!returnOptionMap.containsKey("canvas-angle")) returnOptionMap.put("canvas-angle", currentAngleType);

        return returnOptionMap;
    }

    /**
     * Target and selected clips both come from the timeline for the editing track; gestures use
     * the target clip, while slider and picker edits use the selected one.
     */
    public Clip getTargetEditingClip() {
        return mTimelineLayout.getTargetClipFrom(mEditingTrack);
    }

    public Clip getSelectedEditingClip() {
        return mTimelineLayout.getSelectedClipFrom(mEditingTrack);
    }

    // MARK: - Action
    protected void changeViewMode(ViewMode mode) {
        if (mode == ViewMode.PALETTE) {
            showHideApplyAllTutorial(false, true, false);
        }
        else if (mMode == ViewMode.PALETTE && mode != ViewMode.PALETTE) {
            showHideApplyAllTutorial(true, true, false);
        }

        mMode = mode;

        mQuickLayout.showHideColorPalette(mMode == ViewMode.PALETTE);
        mQuickLayout.selectDropperItemLayout(mMode == ViewMode.DROPPER);

        // Dropper mode recentres the dropper (normalized 0.5, 0.5) only when it becomes visible,
        // so repeated calls in dropper mode do not move it.
        if (mMode == ViewMode.DROPPER) {
            if (mDropperView.getVisibility() != View.VISIBLE) {
                mDropperView.setPosition(new PointF(0.5f, 0.5f));
                mDropperView.setVisibility(View.VISIBLE);
            }
        }
        else {
            if (mDropperView.getVisibility() != View.GONE) {
                mDropperView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Non-video presets complete at once on the calling thread. A video preset completes at once
     * if its cache entry exists; otherwise it is downloaded on mDownloadingExecutor, and the
     * result arrives later through completion or cancellation.
     */
    protected void changeBackgroundPresetItem(View view, ColorPresetItem presetItem,
                                              TemplateRunnableSingle<ColorPresetItem> completion,
                                              MessageRunnableSingle<ColorPresetItem> cancellation) {
        // CHECK VIDEO ITEM BEFORE RUN COMPLETION
        if (presetItem.getType() == ColorPresetItem.Type.VIDEO) {
            final String compressionExtension = "jdtz";
            final String sourceString = presetItem.getMotionBackgroundSourcePath(compressionExtension);

            try {
                final URL url = WebFeature.cacheURL(sourceString);
                final String sourceCacheKey = WebFeature.cacheKeyFromURL(url);

                // A cache folder whose source file is missing is removed first, so an incomplete
                // folder is not taken as a cache hit.
                if (!presetItem.isCacheSourceFileExist()) {
                    WebCache.deleteCacheDirectory(sourceCacheKey);
                }

                boolean isExistCacheKey = WebCache.existCacheKey(sourceCacheKey);

                if (isExistCacheKey) {
                    completion.run(presetItem);
                }
                else {
                    // Shows a spinner on the tapped item; onBackgroundColorPickerLayoutClicked
                    // ignores further taps on an item while the spinner shows.
                    if (view instanceof ColorPickerItemLayout) {
                        ((ColorPickerItemLayout) view).runProgress();
                    }

                    // Taken before the task is queued, so any later tap or category change makes
                    // this download stale.
                    final int downloadingEventIndex = ++mDownloadingEventCount;

                    mDownloadingExecutor.submit(() -> {
                        // IF DOWNLOADING WITH SAME SOURCE COME IN LIST NOT RUN CACHE REQUEST
                        if (mDownloadingWaitingList.contains(sourceCacheKey)) {
                            cancellation.run("Already Downloading", presetItem);
                            return;
                        }

                        // DOWNLOADING WAITING
                        while (mDownloadingWaitingList.size() > 0) {
                            AppThread.sleepCurrentThreadUnException(0.01f);
                        }

                        // Added before the request starts, so a duplicate tap is caught by the
                        // check above and the next queued task waits.
                        mDownloadingWaitingList.add(sourceCacheKey);

                        try {
                            WebCache.requestDownloadCache(url, sourceCacheKey, new WebCache.WebCacheRequestListener() {
                                @Override
                                public void webCacheRequestCompleted(String path, String key) {
                                    // Callbacks may arrive after the screen closed; the mDestroyed
                                    // checks stop them from touching views or state.
                                    if (mDestroyed) return;

                                    // GET ASSET
                                    AtomicReference<Asset> refAsset = new AtomicReference<>();

                                    // A downloaded folder holds either a key-named .webm video or
                                    // a numbered JPEG sequence; the branch below picks the loader
                                    // by which one exists.
                                    String webmPath = path + "/" + sourceCacheKey + ".webm";
                                    File webmFile = new File(webmPath);
                                    AssetBaseLoader.OnCompletedListener loaderListener = new AssetBaseLoader.OnCompletedListener() {
                                        @Override
                                        public void onCompleted(AssetBaseLoader assetBaseLoader, int size) {
                                            if (mDestroyed) return;

                                            // Asset info is written into the cache folder once
                                            // loading succeeds.
                                            String assetFilePath = path + "/" + "assetInfo.par";

                                            // WRITE ASSET INFO
                                            AssetUtil.writeParcelToFile(refAsset.get(), assetFilePath);

                                            // Stale results still clean up below but report a
                                            // cancellation; for example, tapping A takes index 5
                                            // and tapping B raises the counter to 6, so A's
                                            // completion sees 5 != 6.
                                            if (downloadingEventIndex == mDownloadingEventCount) {
                                                // The loader reports on its own thread; the item reaches the views on the main one.
                                                AppThread.runAsyncOnMain(() -> completion.run(presetItem));
                                            } else {
                                                cancellation.run("Ignored Index", presetItem);
                                            }

                                            // Removing the key releases the wait loop of the next
                                            // queued download.
                                            mDownloadingWaitingList.remove(sourceCacheKey);
                                            mDownloadingAssetLoaderMap.remove(sourceCacheKey);

                                            refreshDownloadViews(view, true);
                                        }

                                        @Override
                                        public void onFailed(AssetBaseLoader assetBaseLoader) {
                                            Log.a("ASSET LOADER onFailed");
                                            if (mDestroyed) return;

                                            // The spinner is cleared through refreshDownloadViews
                                            // with completed set to false.
                                            cancellation.run("failed", presetItem);

                                            mDownloadingWaitingList.remove(sourceCacheKey);
                                            mDownloadingAssetLoaderMap.remove(sourceCacheKey);

                                            refreshDownloadViews(view, false);
                                        }

                                        @Override
                                        public void onCancelled(AssetBaseLoader assetBaseLoader) {
                                            Log.a("ASSET LOADER onCancelled");
                                            if (mDestroyed) return;

                                            // The view is not refreshed here, since cancellation
                                            // also comes from destroyDownloading.
                                            cancellation.run("cancelled", presetItem);

                                            mDownloadingWaitingList.remove(sourceCacheKey);
                                            mDownloadingAssetLoaderMap.remove(sourceCacheKey);
                                        }

                                        @Override
                                        public void onProgress(AssetBaseLoader assetBaseLoader, double progress) {

                                        }
                                    };

                                    String fileName = presetItem.getName();
                                    String sourceNameFormat = presetItem.getSourceNameFormat();

                                    if (webmFile.exists()) {
                                        // The .webm file is wrapped as a video asset and loaded
                                        // through a MIME-type loader, which is registered in both
                                        // maps so it can be cancelled and cleaned on destroy.
                                        refAsset.set(Asset.valueOf(getContext(), webmPath, Asset.Type.VIDEO));

                                        AssetMimeTypeLoader assetLoader = new AssetMimeTypeLoader("video/x-vnd.on2.vp9", false, 75);
                                        mDownloadingAssetLoaderMap.put(sourceCacheKey, assetLoader);
                                        mDownloadingFolderPathMap.put(sourceCacheKey, path);

                                        assetLoader.setDataSource(getContext(), Uri.parse(webmPath));
                                        assetLoader.loadAsync(getContext(), null, fileName, sourceNameFormat, path, loaderListener, null);
                                    }
                                    else {
                                        // The name format is filled with 0 to point the asset at
                                        // the first frame; for example, a format "frame_%03d"
                                        // gives "frame_000.jpg".
                                        String imagePath = String.format(path + "/" + sourceNameFormat + ".jpg", 0);
                                        refAsset.set(Asset.valueOf(getContext(), imagePath, Asset.Type.SEQUENCE));

                                        AssetFolderChecker folderChecker = new AssetFolderChecker();
                                        mDownloadingAssetLoaderMap.put(sourceCacheKey, folderChecker);
                                        mDownloadingFolderPathMap.put(sourceCacheKey, path);

                                        String imageName = sourceNameFormat + ".jpg";

                                        // IMAGE SEQUENCE CASE
                                        folderChecker.setDataSource(getContext(), path, imageName, presetItem.getSourceCount());
                                        folderChecker.loadAsync(getContext(), loaderListener, null);
                                    }
                                }

                                @Override
                                public void webCacheRequestFailed(URL url, String key, Exception e) {
                                    if (mDestroyed) return;

                                    // The offline dialog is shown only when no connection is
                                    // found, and on the main thread because it is UI.
                                    AppThread.runAsyncOnMain(() -> {
                                        if (!GlobalFeature.isConnectedInternet(getContext())) {
                                            showNotConnectedNetwork();
                                        }
                                    });

                                    refreshDownloadViews(view, false);
                                    mDownloadingWaitingList.remove(sourceCacheKey);
                                }

                                @Override
                                public void webCacheRequestProgress(String key, double progress) {
                                }
                            });
                        } catch (Exception e) {
                            // Failures while issuing the request release the key so the queue does
                            // not stall.
                            cancellation.run("Error Occurred", presetItem);
                            e.printStackTrace();
                            mDownloadingWaitingList.remove(sourceCacheKey);
                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            completion.run(presetItem);
        }
    }

    private void showNotConnectedNetwork() {
        // Reuses the purchase error message as the connectivity dialog's text.
        GlobalControl.showPositiveDialog(null,
                GlobalResource.getString("iap_error_message"),
                GlobalResource.getString("ok"),
                null);
    }

    // MARK: - Current
    public void updateCurrentValues() {
        updateCurrentValues(getSelectedEditingClip());
    }

    /**
     * Resets every working field to its default, then overrides each from the clip's operation
     * layer. A null clip leaves the fields untouched. The preset and transform are cloned, so
     * edits act on a working copy and not on the stored object. With no preset key, the none
     * preset is used; a key holding another type leaves the preset null.
     */
    public void updateCurrentValues(Clip clip) {
        if (clip != null) {
            mCurrentPresetItem = null;
            mCurrentTransform = new Transform3D();
            mCurrentAngleType = GLRenderColorPreset.AngleType.DEG_0;
            mCurrentScale = 1.f;
            mCurrentHue = 0.f;

            OptionMap optionMap = clip.getOperationLayer().getOptionMap();

            if (optionMap.containsKey("canvas-preset")) {
                Object object = clip.getOperationLayer().getOptionMap().get("canvas-preset");
                if (object instanceof ColorPresetItem) {
                    mCurrentPresetItem = ((ColorPresetItem) object).clone();
                }
            }
            else {
                mCurrentPresetItem = ColorPresetData.defaultNoneItem();
            }

            if (optionMap.containsKey("canvas-transform")) {
                Object object = clip.getOperationLayer().getOptionMap().get("canvas-transform");
                if (object instanceof Transform3D) {
                    mCurrentTransform = ((Transform3D) object).clone();
                }
            }

            if (optionMap.containsKey("canvas-angle")) {
                Object object = clip.getOperationLayer().getOptionMap().get("canvas-angle");
                if (object instanceof GLRenderColorPreset.AngleType) {
                    mCurrentAngleType = (GLRenderColorPreset.AngleType) clip.getOperationLayer().getOptionMap().get("canvas-angle");
                }
            }

            if (optionMap.containsKey("canvas-scale")) {
                mCurrentScale = optionMap.getFloat("canvas-scale");
            }

            if (optionMap.containsKey("canvas-hue")) {
                mCurrentHue = optionMap.getFloat("canvas-hue");
            }
        }
    }

    /**
     * Pushes the working values out to the background, resize and overlay views; the overlay mode
     * is derived from the preset type and is skipped when there is no preset.
     */
    public void updateCurrentViews() {
        CanvasContentBackgroundLayout backgroundLayout = mQuickLayout.getBackgroundContentLayout();
        backgroundLayout.refreshItemAndValues(mCurrentPresetItem);

        CanvasContentResizeLayout resizeLayout = mQuickLayout.getResizeContentLayout();
        resizeLayout.refreshTransform(mCurrentTransform);

        mBackgroundOverlayBottomLayout.refreshScaleValue(mCurrentScale);
        mBackgroundOverlayBottomLayout.refreshHueValue(mCurrentHue);

        if (mCurrentPresetItem != null) {
            mBackgroundOverlayBottomLayout.refreshMode(CanvasBackgroundOverlayBottomLayout.Mode.valueFrom(mCurrentPresetItem.getType()));
        }
    }

    public void updateEditingClip(Clip clip) {
        updateEditingClip(clip, getCommandOptionMap());
    }

    /**
     * The clip is commanded first, so the player reloads it with the new options.
     */
    public void updateEditingClip(Clip clip, OptionMap optionMap) {
        commandTo(clip, optionMap);
        mPlayer.updateClip(clip);
    }

    /**
     * Every clip of the track gets the merged map, but only the selected clip is reloaded in the
     * player.
     */
    public void updateEditingTrack(OptionMap optionMap) {
        for (Clip clip : mEditingTrack.getClips()) {
            commandTo(clip, getCommandOptionMap(clip, optionMap));
        }

        Clip selectedClip = getSelectedEditingClip();
        mPlayer.updateClip(selectedClip);
    }

    /**
     * Must be called before mCurrentPresetItem is replaced, because it compares the new preset
     * with the old one. When the showing type changes, the old picker's selection is cleared. A
     * preset with neither hue nor scale control hides the overlay. Hue and angle then reset, and
     * scale starts at the new preset's source scale.
     */
    protected void resetSelectedItem(ColorPresetItem presetItem) {
        // RESET SELECTION OF THE PREVIOUS PICKER WHEN THE SHOWING TYPE CHANGES
        if (mCurrentPresetItem != null) {
            CanvasContentBackgroundLayout backgroundContentLayout = mQuickLayout.getBackgroundContentLayout();
            ColorPresetItem.Type presetType = presetItem.getType().asShowingType();
            ColorPresetItem.Type selectedPresetType = mCurrentPresetItem.getType().asShowingType();

            if (presetItem == null || selectedPresetType != presetType) {
                CanvasBackgroundBasePickerLayout pickerLayout = backgroundContentLayout.getPickerLayout(selectedPresetType);
                if (pickerLayout != null) {
                    pickerLayout.resetSelectedItem();
                }
            }

            if (!presetItem.getType().hasHueControl() && !presetItem.getType().hasScaleControl()) {
                if (mBackgroundOverlayBottomLayout.isShown()) {
                    CommanderAddNotice.hideAllNotice();
                    mBackgroundOverlayBottomLayout.showHideLayout(false, true);
                }
            }
        }

        // RESET STATE
        CanvasBackgroundOverlayBottomLayout.Mode mode = CanvasBackgroundOverlayBottomLayout.Mode.valueFrom(presetItem.getType());
        mBackgroundOverlayBottomLayout.refreshMode(mode);

        mCurrentHue = 0f;
        mBackgroundOverlayBottomLayout.refreshHueValue(mCurrentHue);

        mCurrentAngleType = GLRenderColorPreset.AngleType.DEG_0;

        // RESET SCALE
        mCurrentScale = presetItem.getSourceScale();
        mBackgroundOverlayBottomLayout.refreshScaleValue(mCurrentScale);
    }

    // MARK: - ControlLayout
    @Override
    public void onControlLayout(ControlLayout controlLayout, View view) {
        // The view tag gives the event name, and it is logged before super acts, so "play" is
        // logged from the player state before the toggle.
        logFromEvent(view.getTag().toString());

        super.onControlLayout(controlLayout, view);

        // Playing or going full screen closes the palette and the dropper.
        if (view.getId() == com.privodex.R.id.av_play_button ||
                view.getId() == com.privodex.R.id.av_full_screen_button) {
            changeViewMode(ViewMode.NORMAL);
        }
    }

    // MARK: - QuickLayout
    @Override
    public void onCategory(Object object, int categoryIndex) {

        // The download counter is bumped so that any download started in the previous category
        // delivers only a cancellation.
        mCurrentCategoryIndex = categoryIndex;
        mDownloadingEventCount++;

        if (object instanceof CanvasCommand.Type) {
            CanvasCommand.Type categoryType = (CanvasCommand.Type) object;
            logFromEvent(categoryType.asFlurryString());

            CommanderAddNotice.hideAllNotice();

            // Leaving BACKGROUND hides its overlay and dropper; mMode itself is left unchanged.
            if (categoryType != CanvasCommand.Type.BACKGROUND) {
                if (mBackgroundOverlayBottomLayout.isShown()) {
                    mBackgroundOverlayBottomLayout.showHideLayout(false, true);
                }

                if (mDropperView.getVisibility() == View.VISIBLE) {
                    mDropperView.setVisibility(View.GONE);
                }
            }

            // FORMAT acts on the whole track, so apply-all and the tutorials are hidden and the
            // timeline drops single selection.
            if (categoryType == CanvasCommand.Type.FORMAT) {
                mApplyAllButton.setVisibility(View.GONE);
                showHidePinchZoomTutorial(false, false, false);
                mApplyAllTutorialLayout.setVisibility(View.GONE);

                mTimelineLayout.getTimelineMainLayout().setSelectedType(MainLayout.SelectedType.DEFAULT);
            }
            else {
                mApplyAllButton.setVisibility(View.VISIBLE);

                GuideManager guideManager = GuideManager.getManager();
                // Shown before the pinch-zoom check; showHideApplyAllTutorial itself shows nothing
                // while the pinch-zoom tutorial is still pending, unless always-show is set.
                showHideApplyAllTutorial(true, false, false);

                if (guideManager != null) {
                    if (GuideManager.staticAlwaysShow == false) {
                        boolean shown = guideManager.getBoolValue(GlobalContext.context(), CanvasPinchZoomTutorialLayout.TUTORIAL_KEY);
                        if (!shown) {
                            showHidePinchZoomTutorial(true, true, false);
                            mPinchZoomTutorialLayout.restartAnimation();
                        }
                    } else {
                        showHidePinchZoomTutorial(true, true, false);
                        mPinchZoomTutorialLayout.restartAnimation();
                    }
                }

                // UPDATE TIMELINE MAIN LAYOUT
                mTimelineLayout.getTimelineMainLayout().setSelectedType(MainLayout.SelectedType.SINGLE);

                // Posted, so the content layout receives the option map after the current pass
                // that switched categories.
                mQuickLayout.post(() -> {
                    mQuickLayout.refreshCommandOptionMap(getCommandOptionMap());
                });
            }
        }
    }

    @Override
    public void onItem(Object object, int categoryIndex, int itemIndex, Object item, int itemLayoutIndex) {
    }

    // MARK: - Notice & Tutorial
    private void showNotice(String message, boolean needConfirm, boolean closeDelay) {
        // The three flags are passed straight to CommanderAddNotice; this variant keeps the
        // confirm and delayed-close choice of the caller.
        CommanderAddNotice.showNotice(this, getBaseLayout(), mPlayLayout, message, false, needConfirm, closeDelay);
    }

    private void showNoticeInstant(String message) {
        // Shows a notice with both confirm and delayed close off, used for values that update
        // while a slider or drag moves.
        CommanderAddNotice.showNotice(this, getBaseLayout(), mPlayLayout, message, false, false, false);
    }

    private void showHideApplyAllTutorial(boolean show, boolean animate, boolean needConfirm) {
        // Uses a 0.3 duration by default.
        showHideApplyAllTutorial(show, animate, needConfirm, 0.3f);
    }

    private void showHideApplyAllTutorial(boolean show, boolean animate, boolean needConfirm, float duration) {

        // Unless always-show is set, the apply-all tutorial is shown or hidden only after the
        // pinch-zoom tutorial is completed and while apply-all is still pending.
        if (GuideManager.staticAlwaysShow == false) {
            boolean shown = GuideTutorialLayout.needsToShowTutorial(CanvasPinchZoomTutorialLayout.TUTORIAL_KEY);

            if (!shown) {
                shown = GuideTutorialLayout.needsToShowTutorial(CanvasApplyAllTutorialLayout.TUTORIAL_KEY);
                if (shown) {
                    mApplyAllTutorialLayout.showHideLayout(show, animate, needConfirm, duration);
                }
            }
        } else {
            mApplyAllTutorialLayout.showHideLayout(show, animate, needConfirm, duration);
        }
    }

    private void showHidePinchZoomTutorial(boolean show, boolean animate, boolean needConfirm) {
        // Acts only while the pinch-zoom tutorial still needs showing, so a completed tutorial is
        // never brought back.
        if (mPinchZoomTutorialLayout != null) {
            boolean shown = GuideTutorialLayout.needsToShowTutorial(CanvasPinchZoomTutorialLayout.TUTORIAL_KEY);
            if (shown) {
                mPinchZoomTutorialLayout.showHideLayout(show, animate, needConfirm, 0.3f);
            }
        }
    }

    // MARK: - Download
    private void refreshDownloadViews(View view, boolean completed) {
        // Download callbacks arrive off the main thread, so the spinner update is posted to the
        // main thread.
        AppThread.runAsyncOnMain(new Runnable() {
            @Override
            public void run() {
                if (view instanceof ColorPickerItemLayout) {
                    ((ColorPickerItemLayout) view).refreshDownloadViews(completed);
                }
            }
        });
    }

    // MARK: - TimelineListener
    @Override
    public void onTimelineClipLayoutSelected(TimelineLayout timelineLayout, ClipLayout clipLayout, Clip clip) {
        // Ignored in FORMAT because clip selection has no effect there. Otherwise the clip is
        // selected, its stored values reload into the views, and the timeline is repositioned.
        if (mQuickLayout.getContentLayout().getCategory() != CanvasCommand.Type.FORMAT) {
            timelineLayout.performSelectClipLayout(clipLayout);

            // UPDATE AND REFRESH CURRENT VALUES
            updateCurrentValues();
            updateCurrentViews();

            // RESET TIMELINE AND IT WILL UPDATE CURRENT CLIP
            timelinePositionToCurrentTimeAfterStopPlayer(null);
        }
    }

    @Override
    public void onTimelineClipLayoutUnselected(TimelineLayout timelineLayout, ClipLayout clipLayout, Clip clip) {
    }

    @Override
    public void onTimelineTouchEvent(TimelineLayout timelineLayout, TimelineLayout.TouchDirection direction, TimelineLayout.TouchState state) {
        super.onTimelineTouchEvent(timelineLayout, direction, state);

        // LEAVE DROPPER MODE
        if (mMode == ViewMode.DROPPER) {
            changeViewMode(ViewMode.NORMAL);
        }
    }

    // MARK: - ColorPalette
    public void onColorPerform(ColorPresetItem.Type type, int color, boolean isFromPreview, boolean finished) {
        // Throttle: while a non-final color is still being processed, further non-final colors are
        // dropped, but a final color is always processed.
        if (!finished && mProcessingColor) {
            return;
        }

        mProcessColorCount++;
        mProcessingColor = true;

        // A fresh preset is built per color, with palette or dropper attributes depending on the
        // source.
        final ColorPresetItem presetItem = new ColorPresetItem();

        if (type == ColorPresetItem.Type.PALETTE) {
            presetItem.initAttributes(ColorPresetItem.defaultPaletteColorAttributes(color));
        }
        else {
            presetItem.initAttributes(ColorPresetItem.defaultDropperColorAttributes(color));
        }

        // Called before the assignment, so it compares the new color with the old preset.
        resetSelectedItem(presetItem);
        mCurrentPresetItem = presetItem;

        // SELECTED PICKER LAYOUT ITEM
        ColorPresetItem.Type presetType = presetItem.getType().asShowingType();
        CanvasContentBackgroundLayout canvasContentBackgroundLayout = mQuickLayout.getBackgroundContentLayout();

        CanvasBackgroundBasePickerLayout canvasBackgroundBasePickerLayout = canvasContentBackgroundLayout.getPickerLayout(presetType);

        canvasBackgroundBasePickerLayout.setSelectedItem(mCurrentPresetItem);

        final Clip clip = getSelectedEditingClip();

        if (!finished) {
            if (isFromPreview) {
                showNoticeInstant(mCurrentPresetItem.getLocalizedName().toUpperCase(Locale.ENGLISH));
            }
        }

        if (finished) {
            CommanderAddNotice.hideAllNotice();
        }

        // The clip is commanded at once; only the player reload is deferred.
        commandTo(clip, getCommandOptionMap());

        int currentIndex = mProcessColorCount;

        // ONLY THE LATEST COLOR UPDATES THE PLAYER
        mProcessingExecutor.submit(() -> {
            if (currentIndex == mProcessColorCount) {
                mPlayer.updateClip(clip);
                mProcessingColor = false;
            }
        });
    }

    // MARK: - TouchTransform3D
    @Override
    public void onTouchTransform3D(TouchTransform3DLayout touchTransform3DLayout, TouchTransform3DLayout.Event eventState, Transform3D delta, Transform3D result) {

        // Gestures stop playback so the edited frame stays on screen.
        if (mPlayer != null &&
                mPlayer.isPlaying()) {
            stopPlayer();
        }

        Clip clip = getTargetEditingClip();
        if (mQuickLayout.getContentLayout().getCategory() != CanvasCommand.Type.FORMAT) {
            mTimelineLayout.performSelectClipLayoutFromClip(getTargetEditingClip());
        }

        // The working values reload from the touched clip each time, so the delta is applied to
        // that clip's stored transform.
        updateCurrentValues(clip);

        // GET CANVAS INFO
        final Rect textureViewRect = mPlayLayout.getRenderingLayout().getTextureViewRect();

        // NORMALIZE TRANSLATION BY CANVAS SIZE
        delta = delta.clone();
        delta.translate.x = delta.translate.x / textureViewRect.size.width * 2;
        delta.translate.y = delta.translate.y / textureViewRect.size.height * 2;

        mCurrentTransform = mCurrentTransform.combine(delta).clone();

        // Applied to the target clip, the one just reloaded, and not to the selected clip.
        updateEditingClip(clip);

        // Keeps the resize slider in step with any pinch scale.
        onResizeScaleRefresh();
    }

    @Override
    public void onBackgroundDropperColor(BackgroundDropperView view, int color, BackgroundDropperView.Event state) {
        // Any dropper state other than CHANGE counts as finished, so the last pick is always
        // applied; END also leaves dropper mode.
        timelinePositionToCurrentTimeAfterStopPlayer(null);
        onColorPerform(ColorPresetItem.Type.DROPPER, color, true, state != BackgroundDropperView.Event.CHANGE);

        if (state == BackgroundDropperView.Event.END) {
            changeViewMode(ViewMode.NORMAL);
        }
    }

    // MARK: - Color Pallete Wrap Layout
    @Override
    public void onColorPaletteClosed(ColorPaletteWrapLayout layout) {
        // Closing the palette returns to NORMAL, which restores the apply-all tutorial.
        changeViewMode(ViewMode.NORMAL);
    }

    @Override
    public void onColorPaletteDragging(ColorPaletteWrapLayout layout, View view, OptionMap optionMap) {
        // Drag moves are non-final colors, subject to the throttle in onColorPerform; the drag end
        // below is final.
        timelinePositionToCurrentTimeAfterStopPlayer(null);
        mQuickLayout.selectPaletteItemLayout(true);
        onColorPerform(ColorPresetItem.Type.PALETTE, optionMap.getInt("color"), true, false);
    }

    @Override
    public void onColorPaletteDragEnded(ColorPaletteWrapLayout layout, View view, OptionMap optionMap) {
        mQuickLayout.selectPaletteItemLayout(true);
        onColorPerform(ColorPresetItem.Type.PALETTE, optionMap.getInt("color"), true, true);
    }

    // MARK: - CanvasContentBackgroundLayout OnEvent
    @Override
    public void onBackgroundMenuButtonClicked(CanvasContentBackgroundLayout canvasContentBackgroundLayout, View view) {
        // Switching picker type hides the overlay and dropper; the preset itself is not changed
        // until an item is tapped.
        if (view instanceof CanvasBackgroundTypeButton) {
            CanvasBackgroundTypeButton button = ((CanvasBackgroundTypeButton) view);
            button.setSelected(true);

            logFromEvent("Background", button.getType().asFlurryString());

            mBackgroundOverlayBottomLayout.showHideLayout(false, true);
            mDropperView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackgroundNoneButtonClicked(CanvasContentBackgroundLayout canvasContentBackgroundLayout, View view) {
        logFromEvent("Background", "None");

        // The none preset clears the background. The resize view is refreshed as well because
        // refreshItemAndValues and refreshTransform are pushed together here.
        changeViewMode(ViewMode.NORMAL);

        ColorPresetItem presetItem = ColorPresetData.defaultNoneItem();
        resetSelectedItem(presetItem);
        mCurrentPresetItem = presetItem;

        mQuickLayout.getBackgroundContentLayout().refreshItemAndValues(mCurrentPresetItem);
        mQuickLayout.getResizeContentLayout().refreshTransform(mCurrentTransform);

        Clip clip = getSelectedEditingClip();
        updateEditingClip(clip);

        // The none preset is never premium, so the banner is hidden directly.
        showHideSubscriptionBanner(false);

        // SHOW NOTICE
        showNotice(GlobalResource.getString("canvas_background_none"), true, true);
    }

    @Override
    public void onBackgroundBlurStartTrackingTouch(SeekBar seekBar) {
        changeViewMode(ViewMode.NORMAL);
    }

    /**
     * Each move builds a new glass preset at that strength and applies it; the notice shows
     * progress as a percentage, for example 0.35 gives "35".
     */
    @Override
    public void onBackgroundBlurProgressChanged(SeekBar seekBar, float progress, int index, boolean fromUser) {
        timelinePositionToCurrentTimeAfterStopPlayer(null);

        ColorPresetItem presetItem = ColorPresetData.defaultGlassItem(progress);
        resetSelectedItem(presetItem);
        mCurrentPresetItem = presetItem;

        Clip clip = getSelectedEditingClip();
        updateEditingClip(clip);

        // HIDE SUBSCRIPTION BANNER
        showHideSubscriptionBanner(false);

        // SHOW NOTICE
        String valueString = String.valueOf((int)(progress * 100.f));
        showNoticeInstant(GlobalResource.getString("general_blur") + " " + valueString);
    }

    @Override
    public void onBackgroundBlurStopTrackingTouch(SeekBar seekBar, boolean fromUser) {
        // Reapplied once at release so the clip holds the final slider value.
        CommanderAddNotice.hideAllNotice();

        Clip clip = getSelectedEditingClip();
        updateEditingClip(clip);
    }

    @Override
    public void onBackgroundBlurProgressReset(SeekBar seekBar) {
        timelinePositionToCurrentTimeAfterStopPlayer(null);

        // The default strength is applied and written back to the slider so the two agree.
        float value = ColorPresetItem.defaultBlurStrength();
        ColorPresetItem presetItem = ColorPresetData.defaultGlassItem(value);
        resetSelectedItem(presetItem);
        mCurrentPresetItem = presetItem;

        Clip clip = getSelectedEditingClip();
        updateEditingClip(clip);

        seekBar.setValue(value);

        // SHOW NOTICE
        showNotice(GlobalResource.getString("reset"), true, true);
    }

    @Override
    public void onBackgroundColorPickerLayoutClicked(CanvasContentBackgroundLayout canvasContentBackgroundLayout, View view, ColorPresetItem presetItem) {
        timelinePositionToCurrentTimeAfterStopPlayer(null);
        // Bumped so that an earlier download no longer counts as current.
        mDownloadingEventCount++;

        // Palette, dropper and unknown items only switch mode; the color itself arrives later from
        // the palette or dropper events.
        if (presetItem.getType() == ColorPresetItem.Type.PALETTE ||
                presetItem.getType() == ColorPresetItem.Type.DROPPER ||
                presetItem.getType() == ColorPresetItem.Type.UNKNOWN) {

            if (presetItem.getType() == ColorPresetItem.Type.PALETTE) {
                changeViewMode(ViewMode.PALETTE);
            }
            else if (presetItem.getType() == ColorPresetItem.Type.DROPPER) {
                changeViewMode(ViewMode.DROPPER);
                showNotice(GlobalResource.getString("general_eyedropper"), true, true);
            }

        }
        else if (mCurrentPresetItem != null && Objects.equals(mCurrentPresetItem.getName(), presetItem.getName())) {
            // OVERLAY CONTROL
            if (presetItem.getType().hasHueControl() || presetItem.getType().hasScaleControl()) {

                boolean visible = !mBackgroundOverlayBottomLayout.isShown();
                if (visible) {
                    CommanderAddNotice.hideAllNotice();
                }

                mBackgroundOverlayBottomLayout.showHideLayout(visible, true);

                // Banner and tutorial are shifted to clear the overlay's new state with a 300
                // duration.
                resetSubscriptionBannerPositionY(300);
                resetTutorialLayoutPositionY(300);
            }

            // NEXT ANGLE
            if (presetItem.getType().hasAngleControl()) {
                mCurrentAngleType = mCurrentAngleType.next();

                Clip clip = getSelectedEditingClip();
                updateEditingClip(clip);
            }
        }
        else {
            // A tapped item whose download spinner is showing is ignored, so its download is not
            // queued twice.
            if (view instanceof ColorPickerItemLayout && ((ColorPickerItemLayout) view).isProgressShown()) {
                return;
            }

            // Recorded before loading starts; the completion below compares it case-insensitively
            // and returns if a newer tap has replaced it.
            mLastPresetItemName = presetItem.getName();

            changeViewMode(ViewMode.NORMAL);

            changeBackgroundPresetItem(view, presetItem, (selectedItem) -> {
                if (mLastPresetItemName.equalsIgnoreCase(presetItem.getName()) == false) return;

                // As elsewhere, resetSelectedItem runs before the assignment so it sees the
                // previous preset.
                resetSelectedItem(selectedItem);
                mCurrentPresetItem = selectedItem;

                // Premium presets may need the subscription banner, so it is refreshed after each
                // change.
                subscriptionBannerChangeShownWithOptions(null);

                CanvasContentBackgroundLayout canvasContentBackgroundLayout1 = canvasContentBackgroundLayout;

                // SELECTED PICKER LAYOUT ITEM
                ColorPresetItem.Type presetType = mCurrentPresetItem.getType();
                CanvasBackgroundBasePickerLayout canvasBackgroundBasePickerLayout = canvasContentBackgroundLayout1.getPickerLayout(presetType);
                canvasBackgroundBasePickerLayout.setSelectedItem(mCurrentPresetItem);

                Clip clip = getSelectedEditingClip();
                updateEditingClip(clip);

            }, (result, selectedItem) -> {
                Log.a("PRESET FAILED:" + selectedItem.getName());
            });

            // Solid colors show their name in upper case; other presets show the localized name as
            // is.
            if (presetItem.getType() == ColorPresetItem.Type.SOLID) {
                showNotice(presetItem.getLocalizedName().toUpperCase(Locale.ENGLISH), true, true);
            }
            else {
                showNotice(presetItem.getLocalizedName(), true, true);
            }
        }
    }

    // MARK: - CanvasBackgroundOverlayBottomLayout
    @Override
    public void onOverlayHueStartTrackingTouch(SeekBar seekBar) {
        changeViewMode(ViewMode.NORMAL);
    }

    @Override
    public void onOverlayHueProgressChanged(SeekBar seekBar, float progress, int index, boolean fromUser) {
        timelinePositionToCurrentTimeAfterStopPlayer(null);

        // Progress maps to degrees; for example, 0.25 gives 90 and the notice "90".
        mCurrentHue = progress * 360.0f;

        // SHOW NOTICE
        String hueString = String.format("%d", (int)(progress * 360.0));
        showNoticeInstant(GlobalResource.getString("hue") + " " + hueString);

        Clip clip = getSelectedEditingClip();
        updateEditingClip(clip);
    }

    @Override
    public void onOverlayHueProgressReset(SeekBar seekBar) {
        timelinePositionToCurrentTimeAfterStopPlayer(null);

        // Resetting hue writes 0 back into the slider so the view matches.
        mCurrentHue = 0.0f;
        seekBar.setValue(mCurrentHue);

        Clip clip = getSelectedEditingClip();
        updateEditingClip(clip);

        // SHOW NOTICE
        showNotice(GlobalResource.getString("reset"), true, true);
    }

    @Override
    public void onOverlayHueStopTrackingTouch(SeekBar seekBar, boolean fromUser) {
        CommanderAddNotice.hideAllNotice();

        Clip clip = getSelectedEditingClip();
        updateEditingClip(clip);
    }

    @Override
    public void onOverlayScaleStartTrackingTouch(SeekBar seekBar) {
        changeViewMode(ViewMode.NORMAL);
    }

    @Override
    public void onOverlayScaleProgressChanged(SeekBar seekBar, float progress, int index, boolean fromUser) {
        timelinePositionToCurrentTimeAfterStopPlayer(null);

        // The slider holds an offset from 1. For example, progress 0.3 gives scale 1.3 and "+30",
        // while -0.2 gives 0.8 and "-20".
        mCurrentScale = 1.0f + progress;

        // SHOW NOTICE
        String scaleString;
        if (progress > 0) {
            scaleString = String.format("+%d", (int)(progress * 100.0f));
            showNoticeInstant(GlobalResource.getString("general_scale") + " " + scaleString);
        }
        else {
            scaleString = String.format("%d", (int)(progress * 100.0f));
            showNoticeInstant(GlobalResource.getString("general_scale") + " " + scaleString);
        }

        Clip clip = getSelectedEditingClip();
        updateEditingClip(clip);
    }

    @Override
    public void onOverlayScaleProgressReset(SeekBar seekBar) {
        timelinePositionToCurrentTimeAfterStopPlayer(null);

        // Reset goes to the preset's own source scale, and the slider receives that scale minus 1,
        // since it holds the offset.
        mCurrentScale = mCurrentPresetItem.getSourceScale();
        seekBar.setValue(mCurrentScale - 1.0f);

        Clip clip = getSelectedEditingClip();
        updateEditingClip(clip);

        // SHOW NOTICE
        showNotice(GlobalResource.getString("reset"), true, true);
    }

    @Override
    public void onOverlayScaleStopTrackingTouch(SeekBar seekBar, boolean fromUser) {
        CommanderAddNotice.hideAllNotice();

        Clip clip = getSelectedEditingClip();
        updateEditingClip(clip);
    }

    // MARK: - FormatLayout
    @Override
    public void onFormatButtonClicked(CanvasContentFormatLayout contentFormatLayout, View view, CanvasFormatRatio formatRatio) {
        // A frame of the current render covers the player and touches are blocked until the cover
        // hides after the delay from Time.valueMillisFrom.
        stopPlayer();

        Bitmap previewBitmap = mPlayLayout.getRenderingLayout().getTextureBitmap();
        mCoverLayout.setImageBitmap(previewBitmap);
        mCoverLayout.setVisibility(View.VISIBLE);

        AppActivityLayout.beginIgnoringTouch();
        mCoverLayout.postDelayed(() -> {
            mCoverLayout.setVisibility(View.GONE);
            AppActivityLayout.endIgnoringTouch();
        }, Time.valueMillisFrom(0.4000000059604645));

        // The format change is posted 10 ms later on the base layout, after the cover has been
        // made visible; the ratio comes from the track's origin ratio.
        mBaseLayout.postDelayed(() -> {
            CanvasCommanderAddExecute.executeFormat(this, formatRatio.asRatio(mEditingTrack.getOriginRatio()), () -> {

            });
        }, 10);
    }

    // MARK: - ResizeLayout
    @Override
    public void onResizeButtonClicked(CanvasContentResizeLayout contentResizeLayout, View view, CanvasResizeFunction function) {
        final Clip clip = getSelectedEditingClip();

        timelinePositionToCurrentTimeAfterStopPlayer(null);
        // Values reload from the selected clip before the fit, fill, center or straighten helper
        // runs on it.
        updateCurrentValues(clip);

        if (function == CanvasResizeFunction.FIT) {
            showNotice(GlobalResource.getString("general_fit"), true, true);

            CanvasCommanderAddExecute.executeTransformAspectFit(this, mEditingTrack, clip, () -> {

            });
        }
        else if (function == CanvasResizeFunction.FILL) {
            showNotice(GlobalResource.getString("canvas_resize_fill"), true, true);

            CanvasCommanderAddExecute.executeTransformAspectFill(this, mEditingTrack, clip, () -> {

            });
        }
        else if (function == CanvasResizeFunction.CENTER) {
            showNotice(GlobalResource.getString("canvas_resize_center"), true, true);

            CanvasCommanderAddExecute.executeTransformCenter(this, mEditingTrack, clip, () -> {

            });
        }
        else if (function == CanvasResizeFunction.STRAIGHTEN) {
            showNotice(GlobalResource.getString("canvas_resize_straighten"), true, true);

            CanvasCommanderAddExecute.executeTransformStraighten(this, mEditingTrack, clip, () -> {

            });
        }

        onResizeScaleRefresh();

        // GET FLURRY LOG
        logFromEvent("Resize", function.asFlurryString());
    }

    public void onResizeScaleRefresh() {
        // REFRESH VALUE FOR NORMALIZATION
        double value = CanvasContentResizeLayout.getValue(mCurrentTransform.scale.sx);
        float scale = CanvasContentResizeLayout.getFloatValue(value);

        mQuickLayout.getResizeContentLayout().setValue(scale);
    }

    @Override
    public void onResizeScaleStartTrackingTouch(SeekBar seekBar) {
        changeViewMode(ViewMode.NORMAL);
    }

    @Override
    public void onResizeScaleProgressChanged(SeekBar seekBar, float progress, int index, boolean fromUser) {
        timelinePositionToCurrentTimeAfterStopPlayer(null);

        // Maps slider progress to a scale and sets sx and sy alike, so the clip scales uniformly;
        // the working transform is changed in place.
        double scale = CanvasContentResizeLayout.getScale(progress);

        mCurrentTransform.scale.sx = scale;
        mCurrentTransform.scale.sy = scale;

        Clip clip = getSelectedEditingClip();
        updateEditingClip(clip);

        // SHOW NOTICE
        String scaleString;
        if (progress > 0) {
            scaleString = String.format("+%d", (int)(progress * 100.0f));
            showNoticeInstant(GlobalResource.getString("general_scale") + " " + scaleString);
        }
        else {
            scaleString = String.format("%d", (int)(progress * 100.0f));
            showNoticeInstant(GlobalResource.getString("general_scale") + " " + scaleString);
        }
    }

    @Override
    public void onResizeScaleReset(SeekBar seekBar) {
        timelinePositionToCurrentTimeAfterStopPlayer(null);

        // Reset goes back to identity scale with the slider at 0; translation and rotation are
        // kept.
        mCurrentTransform.scale.sx = 1.0;
        mCurrentTransform.scale.sy = 1.0;
        seekBar.setValue(0.0f);

        // SHOW NOTICE
        showNotice(GlobalResource.getString("reset"), true, true);

        Clip clip = getSelectedEditingClip();
        updateEditingClip(clip);
    }

    @Override
    public void onResizeScaleStopTrackingTouch(SeekBar seekBar, boolean fromUser) {
        CommanderAddNotice.hideAllNotice();

        Clip clip = getSelectedEditingClip();
        updateEditingClip(clip);
    }

    // MARK: - OnFinalize (ChangeTask)
    @Override
    public void onChangeTaskFinalize(OptionMap optionMap) {
        // A change carrying both horizontal and vertical keys alters the canvas ratio, so the play
        // layout is resized.
        if (optionMap.containsKey("horizontal") && optionMap.containsKey("vertical")) {
            refreshPlayLayoutRatio();
        }

        if (optionMap.containsKey("preset")) {
            Object object = optionMap.get("preset");
            if (object != null && object instanceof ColorPresetItem) {
                ColorPresetItem presetItem = (ColorPresetItem) object;

                // CHECK PROCESS COLOR COUNT
                if (presetItem.getType() == ColorPresetItem.Type.PALETTE ||
                    presetItem.getType() == ColorPresetItem.Type.DROPPER) {

                    // A finished palette or dropper change whose tag matches the latest color
                    // count ends the throttle, as the executor task in onColorPerform does.
                    if (optionMap.containsKey("tag")) {
                        int tagIndex = optionMap.getInt("tag");
                        if (mProcessColorCount == tagIndex) {
                            mProcessingColor = false;
                        }
                    }
                }
            }
        }
    }

    // MARK: - Full Screen Presentation
    @Override
    public void presentFullScreen() {

        // Visibility is captured before hiding, so dismissFullScreen can restore exactly what was
        // shown.
        mCacheOverlayLayoutShown = mBackgroundOverlayBottomLayout.isShown();
        mCacheTutorialShown = mPinchZoomTutorialLayout.isShown();
        mCacheSubscriptionBannerShown = mSubscriptionBannerLayout.isShown();

        mBackgroundOverlayBottomLayout.showHideLayout(false, true);
        mPinchZoomTutorialLayout.showHideLayout(false, true);

        if (mSubscriptionBannerLayout.isShown()) {
            mSubscriptionBannerLayout.hideAnimation();
        }

        super.presentFullScreen();
    }

    @Override
    public void dismissFullScreen() {
        // Super restores the screen before the cached elements are brought back.
        super.dismissFullScreen();

        if (mCacheOverlayLayoutShown) {
            mBackgroundOverlayBottomLayout.showHideLayout(true, true);
        }
        if (mCacheTutorialShown) {
            mPinchZoomTutorialLayout.showHideLayout(true, true);
        }
        if (mCacheSubscriptionBannerShown) {
            mSubscriptionBannerLayout.showAnimation();
        }
    }

    // MARK: - SubscriptionBannerLayout OnEvent
    @Override
    public boolean isSubscriptionEnabledFromCommander() {
        // CURRENT PRESET
        return !isSubscriptionOwned() && mCurrentPresetItem.isPremium();
    }

    @Override
    public void onSubscriptionBannerClicked() {
        HashMap<String, String> optionMap = new HashMap<String, String>();
        optionMap.put("accessPoint", "AnimatedBackgroundBanner");

        presentSubscriptionWithOptions(optionMap);
    }

    @Override
    public boolean getSubscriptionEnabledFromEditingTrack() {
        // Checks the canvas options of every clip of the track for premium items.
        return !isSubscriptionOwned() && MultiTrackPremiumChecker.hasPremiumItemCheckCanvasWithClips(mEditingTrack.getClips());
    }

    @Override
    public void subscriptionBannerChangeShownWithOptions(HashMap<String, String> options) {
        if (mSubscriptionBannerLayout == null) return;

        // When enabled and already shown, the banner pops after 100 ms to signal the change; when
        // enabled but hidden, it is shown; otherwise it is hidden.
        boolean enabled = isSubscriptionEnabledFromCommander();
        if (enabled) {
            if (mSubscriptionBannerLayout.isShown()) {

                // DELAYED POP ANIMATION
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSubscriptionBannerLayout.animatePopWithCompletion(null);
                    }
                }, 100L);

            }
            else {
                showHideSubscriptionBanner(true);
            }
        }
        else {
            showHideSubscriptionBanner(false);
        }
    }

    @Override
    public void showHideSubscriptionBanner(boolean show) {
        if (mSubscriptionBannerLayout != null) {
            if (show) {
                // Positions reset instantly (duration 0) so the banner appears above the overlay
                // if that is shown; the pinch tutorial is then kept in front of the banner.
                resetSubscriptionBannerPositionY(0);
                resetTutorialLayoutPositionY(0);

                mSubscriptionBannerLayout.showAnimation();
                mSubscriptionBannerLayout.bringToFront();

                if (mPinchZoomTutorialLayout != null) {
                    mPinchZoomTutorialLayout.bringToFront();
                }
            }
            else if (mSubscriptionBannerLayout.isShown()) {
                mSubscriptionBannerLayout.hideAnimation();
            }
        }
    }

    private void resetSubscriptionBannerPositionY(int duration) {
        if (mSubscriptionBannerLayout == null) {
            return;
        }

        // Shifts by the overlay's measured height when the overlay is shown, and returns to 0 when
        // it is not.
        if (!mBackgroundOverlayBottomLayout.isShown()) {
            mSubscriptionBannerLayout.animateTranslationY(false, 0, duration);
        }
        else {
            final int positionY = mBackgroundOverlayBottomLayout.getMeasuredHeight();
            mSubscriptionBannerLayout.animateTranslationY(true, positionY, duration);
        }
    }

    private void resetTutorialLayoutPositionY(int duration) {
        if (mPinchZoomTutorialLayout == null) {
            return;
        }

        // Same rule as the banner, so tutorial and banner move together.
        if (!mBackgroundOverlayBottomLayout.isShown()) {
            mPinchZoomTutorialLayout.animateTranslationY(false, 0, duration);
        }
        else {
            final int positionY = mBackgroundOverlayBottomLayout.getMeasuredHeight();
            mPinchZoomTutorialLayout.animateTranslationY(true, positionY, duration);
        }
    }

    // MARK: - Other
    @Override
    public int getToastOffsetY() {
        // Offset grows with each bottom element. For example, control 100 and content 300 give 100
        // + px(34) + 300, plus px(32) and px(64) with overlay and banner, or px(45) with the
        // banner alone; without a control layout the result is 0.
        int translationY = 0;

        if (mControlLayout != null) {
            translationY += mControlLayout.getHeight() + GlobalResource.getPxInt(34f);

            if (mContentLayout != null) {
                translationY += mContentLayout.getHeight();
            }

            if (mBackgroundOverlayBottomLayout.isShown()) {
                translationY += GlobalResource.getPxInt(32f);

                if (mSubscriptionBannerLayout != null &&
                    mSubscriptionBannerLayout.isShown()) {

                    translationY += GlobalResource.getPxInt(64f);
                }
            }
            else {
                if (mSubscriptionBannerLayout != null &&
                    mSubscriptionBannerLayout.isShown()) {

                    translationY += GlobalResource.getPxInt(45f);
                }
            }
        }

        return translationY;
    }

    // MARK: - Log
    private void logFromEvent(String eventName) {
        // Single-argument events are logged under the "Menu" tag.
        logFromEvent("Menu", eventName);
    }

    private void logFromEvent(String tagName, final String eventName) {

        String logEventName = eventName;

        // "play" becomes Play or Pause from the player state at logging time and "full_screen"
        // becomes FullScreen; any other name is logged as given.
        if (eventName.equalsIgnoreCase("play")) {
            if (!mPlayer.isPlaying()) {
                logEventName = "Play";
            }
            else {
                logEventName = "Pause";
            }
        }
        else if (eventName.equalsIgnoreCase("full_screen")) {
            logEventName = "FullScreen";
        }
        else if (eventName.equalsIgnoreCase("Cancel") ||
            eventName.equalsIgnoreCase("Apply") ||
            eventName.equalsIgnoreCase("CompareOriginal") ||
            eventName.equalsIgnoreCase("ApplyToAllClips") ||
            eventName.equalsIgnoreCase("FavoriteStar") ||
            eventName.equalsIgnoreCase("FavoriteLongTouch")) {
            logEventName = eventName;
        }

        GlobalLog.logEvent("EditCanvas", GlobalLog.getParam(tagName, logEventName));
    }

    @Override
    public void logFromResult(CommanderBase.ApplyResult result) {
        // Runs inside performSafety. For each clip with canvas options, one background event is
        // logged, with parameters chosen by preset type, and a resize-scale event. The track's
        // format is logged last.
        GlobalLog.performSafety(() -> {
            // ADDITIONAL LOGGING FOR FLURRY
            List<Clip> applyClips = mEditingTrack.getClips();

            for (Clip clip : applyClips) {

                // GET OPERATION LAYER
                Layer operationLayer = clip.getOperationLayer();

                if (operationLayer != null) {
                    // GET CURRENT VALUES FROM APPLIED LAYER
                    OptionMap datasourceOptionMap = operationLayer.getOptionMap();

                    if (datasourceOptionMap.containsKey("canvas-preset")) {
                        ColorPresetItem currentPresetItem = (ColorPresetItem) datasourceOptionMap.get("canvas-preset");
                        ColorPresetItem.Type presetType = currentPresetItem.getType();

                        HashMap<String, String> parameters = new HashMap<>();

                        if (presetType == ColorPresetItem.Type.GLASS) {
                            parameters.put(presetType.asFlurryString(), FormatUtil.getStringForAdditionalFormat(currentPresetItem.getBlurStrength(), FormatUtil.Type.DEFAULT));
                        } else if (presetType == ColorPresetItem.Type.SOLID) {
                            parameters.put(presetType.asFlurryString(), currentPresetItem.getColorString());
                        } else if (presetType == ColorPresetItem.Type.VERTICAL) {
                            parameters.put(presetType.asFlurryString(), currentPresetItem.getSource());
                        } else if (presetType == ColorPresetItem.Type.PATTERN) {
                            parameters.put(presetType.asFlurryString(), currentPresetItem.getSource());
                            // Hue is logged divided by 100 and scale as an offset from 1, as the
                            // sliders show it.
                            parameters.put("PatternColor", FormatUtil.getStringForAdditionalFormat(datasourceOptionMap.getFloat("canvas-hue") / 100.f, FormatUtil.Type.DEFAULT));

                        } else if (presetType == ColorPresetItem.Type.DROPPER || presetType == ColorPresetItem.Type.PALETTE) {
                            parameters.put(presetType.asFlurryString(), presetType.asFlurryString());
                        } else if (presetType == ColorPresetItem.Type.VIDEO) {
                            parameters.put(presetType.asFlurryString(), currentPresetItem.getSource());
                            parameters.put("AnimatedBackgroundColor", FormatUtil.getStringForAdditionalFormat(datasourceOptionMap.getFloat("canvas-hue") / 100.f, FormatUtil.Type.DEFAULT));
                            parameters.put("AnimatedBackgroundScale", FormatUtil.getStringForAdditionalFormat((Float) datasourceOptionMap.get("canvas-scale") - 1.f, FormatUtil.Type.DEFAULT));
                        } else if (presetType == ColorPresetItem.Type.TEXTURE) {
                            parameters.put(presetType.asFlurryString(), currentPresetItem.getSource());
                            parameters.put("TextureColor", FormatUtil.getStringForAdditionalFormat(datasourceOptionMap.getFloat("canvas-hue") / 100.f, FormatUtil.Type.DEFAULT));
                            parameters.put("TextureScale", FormatUtil.getStringForAdditionalFormat((Float) datasourceOptionMap.get("canvas-scale") - 1.f, FormatUtil.Type.DEFAULT));
                        }

                        GlobalLog.logEvent("Background", parameters);
                    }

                    if (datasourceOptionMap.containsKey("canvas-transform")) {

                        // The transform scale goes through the same getValue mapping the resize
                        // slider uses.
                        GlobalLog.logEvent("EditCanvas", GlobalLog.getParam(
                                "ResizeScale",
                                FormatUtil.getStringForAdditionalFormat(
                                        (float) CanvasContentResizeLayout.getValue(((Transform3D) datasourceOptionMap.get("canvas-transform")).scale.sx), FormatUtil.Type.DEFAULT)));
                    }

                }
            }

            // A ratio equal to the origin ratio is logged as "Original" and any other ratio by its
            // string form.
            if(mEditingTrack.getRatio().valueEquals(mEditingTrack.getOriginRatio())){

                GlobalLog.logEvent("EditCanvas", GlobalLog.getParam("Format", "Original"));

            }
            else {
                GlobalLog.logEvent("EditCanvas", GlobalLog.getParam("Format", mEditingTrack.getRatio().toString()));
            }
        });
    }

    @Override
    public boolean defaultUseOverlayBottomLayout() {
        // Enables the overlay bottom layout used by the hue and scale controls.
        return true;
    }

}
