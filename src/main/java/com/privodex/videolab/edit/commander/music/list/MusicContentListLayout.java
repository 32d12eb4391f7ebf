/*
 * Shows a scrolling list of music presets under two strips of tags, one of themes and one of
 * styles, and a license footer that is visible only for the "All" tag. Tapping a tag rebuilds the
 * rows from that tag's presets. Rows are inflated on background threads and then placed by
 * absolute Y on the main thread. Tapping a row first downloads its audio into the web cache if
 * needed, then opens a detail panel under it and slides the rows below down by the panel's height.
 * mDetailTopList and mMusicPresetItemList share one order, so a row's index picks its preset.
 * Touches are hit-tested in window coordinates against the to-top button, the footer and the rows'
 * control views before the gesture helper and the children see them, and an OnEventListener
 * receives click, download and panel events.
 */
package com.privodex.videolab.edit.commander.music.list;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalFont;
import com.privodex.GlobalPayment;
import com.privodex.GlobalPreferences;
import com.privodex.GlobalResource;
import com.privodex.app.AppThread;
import com.privodex.av.multitrack.addon.music.MusicAddon;
import com.privodex.av.multitrack.addon.music.MusicParsableKey;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.payment.inapp.InAppServiceEventPeriod;
import com.privodex.preset.PresetStore;
import com.privodex.preset.PresetTagItem;
import com.privodex.preset.music.data.MusicTagData;
import com.privodex.preset.music.preset.MusicPresetItem;
import com.privodex.preset.music.tag.MusicTagGroup;
import com.privodex.preset.music.tag.MusicTagItem;
import com.privodex.support.web.WebCache;
import com.privodex.support.web.WebFeature;
import com.privodex.ui.ScrollView;
import com.privodex.ui.SeekBar;
import com.privodex.ui.content.ContentTagButton;
import com.privodex.ui.content.ContentTagListLayout;
import com.privodex.ui.music.detail.music.DetailTopLayout;
import com.privodex.ui.timeline.trimmer.view.TrimmerLayout;
import com.privodex.util.PositionUtil;
import com.privodex.videolab.R;
import com.privodex.videolab.edit.commander.music.detail.music.MusicDetailContentLayout;
import com.privodex.videolab.edit.commander.music.detail.music.MusicDetailTopLayout;
import com.pelratec.GlobalInteraction;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Relies on mBaseLayout, mBaseConstrainSet, mNavigationBarLayout, mContentWrapLayout,
 * mCategoryWrapLayout and mToTopButton from the superclass, and serves as the click listener of
 * both tag strips.
 */
public class MusicContentListLayout extends com.privodex.ui.music.MusicContentListLayout implements ContentTagListLayout.OnTagClickListener {

    // MARK: Variables - Layout Z
    protected RelativeLayout mContentScrollLayout;
    /**
     * Created once and reused across tag changes; it holds mContentScrollLayout, inside which
     * every row is positioned by setY rather than by RelativeLayout rules.
     */
    protected ScrollView mContentScrollView;

    /**
     * Created lazily by initLicenseLayout and set back to null whenever the list is rebuilt, so
     * that the rebuild adds a fresh footer after removeAllViews.
     */
    protected ConstraintLayout mLicenseLayout;

    /**
     * The panel under the open row. Closing removes and destroys the view but keeps this
     * reference, so the next panel copies its volume from the last one.
     */
    protected MusicDetailContentLayout mSelectedContentLayout;
    /**
     * The row whose panel is open, or null when none is open; showHideDetailLayout compares taps
     * against it to choose between closing and opening.
     */
    protected MusicDetailTopLayout mSelectedTopLayout;
    /**
     * Rows sorted by Y, which is also the order of mMusicPresetItemList; indexOf on this list is
     * used as an index into the preset list.
     */
    protected ArrayList<MusicDetailTopLayout> mDetailTopList;
    protected ArrayList<MusicPresetItem> mMusicPresetItemList;

    /**
     * Set on ACTION_DOWN over a row's control view; while it is non-null,
     * onTopLayoutControlViewTouchEvent consumes every event until up or cancel.
     */
    protected View mPressedControlView;
    /**
     * The row that owns mPressedControlView; it is compared with mSelectedTopLayout on release to
     * decide which tap handler runs.
     */
    protected View mPressedTopLayout;

    /**
     * At most one of the two strips holds a selected button, because onTagClick clears the other
     * strip's selection.
     */
    protected MusicContentThemeTagListLayout<MusicTagItem> mThemeTagListLayout;
    protected ContentTagListLayout<MusicTagItem> mStyleTagListLayout;

    /**
     * Frame that stacks both tag strips by their top margins; its height is
     * getTagWrapLayoutHeight.
     */
    protected FrameLayout mTagWrapLayout;
    protected View mTagLineView;


    // MARK: Variables - Layout Special
    protected MusicPresetItem mSelectedPresetItem;


    // MARK: Variables - Gesture
    protected MusicContentListLayoutGesture mListLayoutGesture;


    // MARK: Variables - Thread Pool
    private ThreadPoolExecutor mThumbThreadPoolExecutor;


    // MARK: Variables - Event Callback
    protected OnEventListener mEventListener;


    // MARK: - Life Cycle Methods
    public MusicContentListLayout(Context context) {
        super(context);
    }


    // MARK: Override Life Cycle Methods
    @Override
    protected void init(Context context) {

        // Thread Pool 생성
        ArrayBlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<>(100);
        // Three core threads serve thumbnail work; the queue holds 100 waiting tasks. Extra
        // threads, up to 20, start only once the queue is full, and they retire after one idle
        // minute. When 20 threads are busy and 100 tasks are waiting, the next task runs on the
        // thread that submits it.
        mThumbThreadPoolExecutor = new ThreadPoolExecutor(3, 20, 1, TimeUnit.MINUTES, workQueue, new ThreadPoolExecutor.CallerRunsPolicy());

        // Super Layout 초기화.
        super.init(context);

        // Preset Data 버전에 따른 History 버전 migration.
        migrationVersionPresetStoreKeyValues();

        // Gesture 생성.
        mListLayoutGesture = new MusicContentListLayoutGesture(context, this);

        // 초기 리스트 표시.
        MusicTagItem musicTagItem = ((MusicTagGroup) PresetStore.store().getData(MusicTagData.KEY).getGroup(0)).getItem("All");
        // Assumes the first tag group of MusicTagData has an item named "All"; its presets become
        // the starting list.
        mMusicPresetItemList = musicTagItem.getPresets();
        // The first build has no fade, so every row appears with alpha 1 as soon as it is added.
        initContentScrollLayout(mMusicPresetItemList, musicTagItem, false);
        mThemeTagListLayout.setSelectedTagButton(0);

        // To Top Button 생성.
        initToTopButton(context);

        // Background View 생성.
        initBackgroundView();
    }

    /**
     * Inserted at child index 0 so that it draws beneath every other child. It spans from the top
     * of the navigation bar to the top of the content wrap, which puts it behind the bar and the
     * tag strips.
     */
    protected void initBackgroundView () {

        View backgroundView = new View(getContext());
        backgroundView.setId(View.generateViewId());
        backgroundView.setBackground(GlobalResource.getDrawable(R.drawable.music_list_background_gradient_drawable));
        mBaseLayout.addView(backgroundView, 0);

        mBaseConstrainSet.connect(backgroundView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        mBaseConstrainSet.connect(backgroundView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        mBaseConstrainSet.connect(backgroundView.getId(), ConstraintSet.TOP, mNavigationBarLayout.getId(), ConstraintSet.TOP);
        mBaseConstrainSet.connect(backgroundView.getId(), ConstraintSet.BOTTOM, mContentWrapLayout.getId(), ConstraintSet.TOP);
    }


    /**
     * Hides the category area; defaultCategoryWrapHeight also returns 0 for it.
     */
    @Override
    protected void initCategoryWrapLayout (Context context) {

        super.initCategoryWrapLayout(context);

        mCategoryWrapLayout.setVisibility(View.GONE);
    }
    /**
     * The wrap's height adds up to the two strips and their margins: 58 + 15 + 27 + 12 + 15 = 127
     * dp, each part converted to pixels separately.
     */
    protected void initTagListWrapLayout (Context context) {

        mTagWrapLayout = new FrameLayout(context);
        mTagWrapLayout.setId(View.generateViewId());
        mBaseLayout.addView(mTagWrapLayout);
        mBaseConstrainSet.connect(mTagWrapLayout.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        mBaseConstrainSet.connect(mTagWrapLayout.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        mBaseConstrainSet.connect(mTagWrapLayout.getId(), ConstraintSet.TOP, mNavigationBarLayout.getId(), ConstraintSet.BOTTOM);
        mBaseConstrainSet.constrainHeight(mTagWrapLayout.getId(), getTagWrapLayoutHeight());

        initThemeTagListLayout(context);
        initStyleTagListLayout(context);
    }

    /**
     * Theme strip, placed 15 dp from the wrap's top with a height of 58 dp.
     */
    protected void initThemeTagListLayout (Context context) {

        ArrayList<MusicTagItem> themeTagList = ((MusicTagData) PresetStore.store().getData(MusicTagData.KEY)).getThemeTags();

        mThemeTagListLayout = new MusicContentThemeTagListLayout<>(context, themeTagList);
        mThemeTagListLayout.setTagClickListener(this);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getThemeTagListHeight());
        layoutParams.setMargins(0, getTagWrapLayoutTopMargin(), 0, 0);
        mThemeTagListLayout.setLayoutParams(layoutParams);

        mTagWrapLayout.addView(mThemeTagListLayout);
    }

    /**
     * Style strip, placed at 58 + 15 + 12 = 85 dp from the wrap's top, directly below the theme
     * strip and its gap.
     */
    protected void initStyleTagListLayout (Context context) {

        ArrayList<MusicTagItem> styleTagList = ((MusicTagData) PresetStore.store().getData(MusicTagData.KEY)).getStyleTags();

        mStyleTagListLayout = new MusicContentStyleTagListLayout<>(context, styleTagList);
        mStyleTagListLayout.setTagClickListener(this);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getTagListHeight());
        // The top margin must match the theme strip's height plus both margins, or the two strips
        // overlap.
        layoutParams.setMargins(0, getThemeTagListHeight() + getTagWrapLayoutTopMargin() + getStyleTagTopMargin(), 0, 0);
        mStyleTagListLayout.setLayoutParams(layoutParams);

        mTagWrapLayout.addView(mStyleTagListLayout);
    }

    /**
     * Hairline under the tag wrap: 1 dp tall, inset 14 dp on each side and drawn at 5% alpha.
     */
    protected void initLineView (Context context) {

        mTagLineView = new View(context);
        mTagLineView.setId(View.generateViewId());
        mTagLineView.setBackgroundColor(GlobalResource.getColor("av_music_detail_music_line_view_background"));
        mBaseLayout.addView(mTagLineView);
        mBaseConstrainSet.connect(mTagLineView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, getTagLineViewHorizontalMargin());
        mBaseConstrainSet.connect(mTagLineView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, getTagLineViewHorizontalMargin());
        mBaseConstrainSet.connect(mTagLineView.getId(), ConstraintSet.TOP, mTagWrapLayout.getId(), ConstraintSet.BOTTOM);
        mBaseConstrainSet.setAlpha(mTagLineView.getId(), 0.05f);
        mBaseConstrainSet.constrainHeight(mTagLineView.getId(), getLineViewHeight());
    }

    /**
     * The tag wrap and the line view are built first because the content wrap's top constraint
     * points at the line view's id and the line view's top points at the wrap.
     */
    @Override
    protected void initContentWrapLayout (Context context) {

        initTagListWrapLayout(context);
        initLineView(context);

        mContentWrapLayout = new FrameLayout(context);
        mContentWrapLayout.setId(View.generateViewId());
        mContentWrapLayout.setBackgroundColor(getContentLayoutBackgroundColor());
        mBaseLayout.addView(mContentWrapLayout);

        mBaseConstrainSet.connect(mContentWrapLayout.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        mBaseConstrainSet.connect(mContentWrapLayout.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        mBaseConstrainSet.connect(mContentWrapLayout.getId(), ConstraintSet.TOP, mTagLineView.getId(), ConstraintSet.BOTTOM);
        mBaseConstrainSet.connect(mContentWrapLayout.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
    }

    /**
     * Rebuilds the rows for a list. It reuses the scroll view and scroll layout when they exist,
     * empties them, drops the open row and schedules rows from index 0 to the end.
     */
    protected void initContentScrollLayout (ArrayList<MusicPresetItem> list, MusicTagItem musicTagItem, boolean animate) {

        Context context = getContext();

        // 초기화.
        mDetailTopList = new ArrayList<>();
        // Any open selection is dropped; the panel view itself was removed with the other children
        // or by the caller.
        mSelectedTopLayout = null;

        // Content Scroll View 생성.
        if (mContentScrollView == null) {

            // Layout Params
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

            mContentScrollView = new ScrollView(context);
            mContentScrollView.setId(View.generateViewId());
            mContentScrollView.setHorizontalScrollBarEnabled(false);
            mContentScrollView.setVerticalScrollBarEnabled(false);
            mContentScrollView.setLayoutParams(layoutParams);

            mContentWrapLayout.addView(mContentScrollView);
        }

        if (mContentScrollLayout == null) {

            // Relative Layout
            mContentScrollLayout = new RelativeLayout(context);
            mContentScrollLayout.setId(View.generateViewId());

            mContentScrollView.addView(mContentScrollLayout);

        } else {

            // Removes the rows, any panel and the footer together; mLicenseLayout is nulled below
            // so that initLicenseLayout rebuilds the footer.
            mContentScrollLayout.removeAllViews();

            mDetailTopList.clear();

            mLicenseLayout = null;
        }

        // initDetailTopLayouts()
        int startY = getDetailContentLayoutVerticalMargin();
        // The first row sits one vertical margin (12 dp) below the top of the scroll layout.
        initDetailTopLayouts(0, list.size(), startY, list, musicTagItem, animate);
    }

    /**
     * Schedules rows for startIndex up to endIndex, excluding endIndex, with Y values counting up
     * from startY. The scroll layout's height and the footer are set only when endIndex reaches
     * the end of the list. Rows reach mDetailTopList and the screen asynchronously, in any order.
     */
    protected void initDetailTopLayouts (int startIndex, int endIndex, int startY, ArrayList<MusicPresetItem> addPresetList, MusicTagItem musicTagItem, boolean animate) {

        // Rows carry a tag label only when the list comes from a specific tag; for "All" or
        // history the label is null.
        String tagLabel = (musicTagItem.isTagAll() || musicTagItem.isTagHistory()) ? null : musicTagItem.getLanguageKey();

        // 초기화.
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // Shared by the main-thread callbacks of this build; rows within the first screen add
        // their fade here until the count is reached.
        ArrayList<Animator> animations = new ArrayList<>();

        // 화면에 처음 보이는 마지막 index.
        int lastVisibleIndex = Math.min(addPresetList.size() - 1, GlobalFeature.getScreenSize().height / getDetailTopLayoutHeight());

        // startY advances by one row height on the calling thread, so each row's Y is fixed before
        // its task runs. For example, with a 200 px row and a 12 px margin, the rows get 12, 212,
        // 412 and so on. lastVisibleIndex is the screen height divided by the row height, capped
        // at the last index: a 2000 px screen gives 10, but a list of 4 gives 3.
        for (int i = startIndex; i < endIndex; i++) {

            // Copies for the lambdas, because i and startY keep changing.
            final int index = i;
            final int layoutY = startY;

            // Inflation, layout params and data loading run off the main thread; the view is only
            // attached to the hierarchy inside the runAsyncOnMain block.
            AppThread.runAsync(() -> {

                // (Background Thread)
                // Item list 에서 불러오기.
                MusicPresetItem musicPresetItem = addPresetList.get(index);

                // Xml layout inflate.
                MusicDetailTopLayout detailLayout = (MusicDetailTopLayout) layoutInflater.inflate(getDetailTopLayoutId(), null);

                // Layout params 설정.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getDetailTopLayoutHeight());
                // The height is the fixed row height, which all the Y arithmetic in this class
                // assumes.
                detailLayout.setLayoutParams(layoutParams);

                // Top layout 위치 설정.
                detailLayout.setY(layoutY);

                // Background View 레이아웃 설정.
                detailLayout.setLayoutBackgroundEnabled(true);
                // Hidden until the main-thread block decides between a fade and showing it at
                // once.
                detailLayout.setAlpha(0);

                // Cloud 여부 파악.
                loadMusicPresetItemData(detailLayout, musicPresetItem);

                // Everything that touches the list, the hierarchy or the animators runs on the
                // main thread.
                AppThread.runAsyncOnMain(() -> {

                    // Name Label 설정.
                    detailLayout.setTitleText(musicPresetItem.getName());

                    // tagLabel 생성 및 설정.
                    detailLayout.setTagText(tagLabel);

                    // 관리를 위하여 리스트에 넣어둠.
                    // Rows finish in any order; each goes before the rows that sit below it, so
                    // the list keeps the songs' order.
                    int position = mDetailTopList.size();
                    // Insertion from the back: with rows at Y 12 and 412 already in the list, a
                    // row at 212 starts at position 2, steps past 412 and stops at 12, so it goes
                    // in at index 1.
                    while (position > 0 && mDetailTopList.get(position - 1).getY() > layoutY) {
                        position--;
                    }
                    mDetailTopList.add(position, detailLayout);

                    // Scroll 대상 Layout 에 추가.
                    mContentScrollLayout.addView(detailLayout);

                    // Only tag changes pass animate = true; the initial build shows rows at once.
                    if(animate) {

                        // Only rows within the first screen fade; rows further down get alpha 1
                        // straight away.
                        if (index <= lastVisibleIndex) {

                            detailLayout.setAlpha(0);

                            Animator anim = GlobalAnimator.createAlphaAnimator(detailLayout, 0f, 1f, null);
                            anim.setDuration(250);

                            // The start delay grows 17 ms per index and is capped at five steps:
                            // index 3 waits 51 ms, and index 5 or higher waits 85 ms.
                            if (index < 5) {
                                anim.setStartDelay(index * 17);
                            } else {
                                anim.setStartDelay(5 * 17);
                            }

                            // The set starts when the count reaches min(endIndex - 1,
                            // lastVisibleIndex) - startIndex + 1. For a 4-item list with
                            // lastVisibleIndex 3 that is 4, and for 20 items with lastVisibleIndex
                            // 10 it is 11.
                            animations.add(anim);

                            // The set starts once every row of this range up to lastVisibleIndex
                            // is added, so it plays all of their fades.
                            if (animations.size() == Math.min(endIndex - 1, lastVisibleIndex) - startIndex + 1) {

                                if (!animations.isEmpty()) {
                                    AnimatorSet animatorSet = new AnimatorSet();
                                    animatorSet.playTogether(animations);
                                    animatorSet.start();
                                }
                            }

                        } else {

                            detailLayout.setAlpha(1);
                        }

                    } else {

                        detailLayout.setAlpha(1);
                    }
                });

            }, AppThread.Type.NEW);

            // Next Y
            startY += getDetailTopLayoutHeight();
        }

        // Runs synchronously after the loop, so the height is set before any row has actually been
        // added.
        if (endIndex >= addPresetList.size()) {

            // Add Content (License View)
            int newContentHeight = startY + getDetailContentLayoutVerticalMargin();

            // The footer is created for every tag but is hidden unless the tag is "All".
            initLicenseLayout();

            if(musicTagItem.isTagAll()) {

                newContentHeight += getLicenseLayoutHeight();

                mLicenseLayout.setVisibility(View.VISIBLE);

            } else {

                mLicenseLayout.setVisibility(View.GONE);
            }

            // The RelativeLayout cannot size itself from rows placed by setY, so its height is
            // given explicitly; the footer's bottom alignment depends on it.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, newContentHeight);
            mContentScrollLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Builds the footer once per list build: a hairline at its top, then a text and an arrow
     * centred together as a packed horizontal chain.
     */
    protected void initLicenseLayout () {

        if(mLicenseLayout == null) {

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getLicenseLayoutHeight());
            // Aligned to the bottom of the scroll layout, which lands it below the last row
            // because the layout's height includes the footer's height.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            mLicenseLayout = new ConstraintLayout(getContext());
            mLicenseLayout.setId(View.generateViewId());
            mLicenseLayout.setLayoutParams(layoutParams);
            mLicenseLayout.setBackgroundColor(getLicenseLayoutBackgroundColor());
            mContentScrollLayout.addView(mLicenseLayout);

            TextView licenseTextView = new TextView(getContext());
            licenseTextView.setId(View.generateViewId());
            licenseTextView.setText(getLicenseText());
            licenseTextView.setTextColor(Color.WHITE);
            licenseTextView.setAlpha(0.7f);
            licenseTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));
            licenseTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            licenseTextView.setGravity(Gravity.CENTER);
            mLicenseLayout.addView(licenseTextView);

            ImageView licenseArrowImageView = new ImageView(getContext());
            licenseArrowImageView.setId(View.generateViewId());
            licenseArrowImageView.setImageDrawable(getLicenseDrawable());
            mLicenseLayout.addView(licenseArrowImageView);

            View lineView = new View(getContext());
            lineView.setId(View.generateViewId());
            lineView.setBackgroundColor(GlobalResource.getColor("av_music_detail_music_line_view_background"));
            mLicenseLayout.addView(lineView);

            ConstraintSet constraintSet = new ConstraintSet();
            // clone reads the children already added, so the three views must be in mLicenseLayout
            // before this line.
            constraintSet.clone(mLicenseLayout);

            constraintSet.connect(lineView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, getLicenseLineViewHorizontalMargin());
            constraintSet.connect(lineView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, getLicenseLineViewHorizontalMargin());
            constraintSet.connect(lineView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            constraintSet.setAlpha(lineView.getId(), 0.05f);
            // Width 0 makes the line fill the space between its start and end constraints, minus
            // the 10 dp margins.
            constraintSet.constrainWidth(lineView.getId(), 0);
            constraintSet.constrainHeight(lineView.getId(), getLineViewHeight());

            constraintSet.connect(licenseTextView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            // The text's end goes to the arrow's start and the arrow's start to the text's end,
            // which forms the chain. The packed style centres the pair with a 7 dp gap.
            constraintSet.connect(licenseTextView.getId(), ConstraintSet.END, licenseArrowImageView.getId(), ConstraintSet.START);
            constraintSet.connect(licenseTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            constraintSet.connect(licenseTextView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            constraintSet.constrainHeight(licenseTextView.getId(), getLicenseLayoutHeight());
            constraintSet.setHorizontalChainStyle(licenseTextView.getId(), ConstraintSet.CHAIN_PACKED);

            constraintSet.connect(licenseArrowImageView.getId(), ConstraintSet.START, licenseTextView.getId(), ConstraintSet.END, getLicenseIconMarginStart());
            constraintSet.connect(licenseArrowImageView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
            constraintSet.connect(licenseArrowImageView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            constraintSet.connect(licenseArrowImageView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            constraintSet.constrainWidth(licenseArrowImageView.getId(), getLicenseIconWidth());
            constraintSet.constrainHeight(licenseArrowImageView.getId(), getLicenseLayoutHeight());
            constraintSet.setHorizontalChainStyle(licenseArrowImageView.getId(), ConstraintSet.CHAIN_PACKED);

            constraintSet.applyTo(mLicenseLayout);
        }
    }

    /**
     * Builds a new panel for a preset at startY and makes it the selected panel. It gets a
     * MusicAddon that covers the whole track and uses the panel's volume. The caller adds it to
     * the hierarchy.
     */
    protected void initDetailContentLayout (MusicPresetItem musicPresetItem, int startY) {

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        MusicDetailContentLayout detailContentLayout = (MusicDetailContentLayout) layoutInflater.inflate(getDetailContentLayoutId(), null);

        // Background View 레이아웃 설정.
        detailContentLayout.setLayoutBackgroundEnabled(true);

        // Volume 설정.
        if(mSelectedContentLayout != null) {
            // Carries the previous panel's volume over. getVolume is multiplied by 100 for
            // setVolume, so 0.5 becomes 50.
            detailContentLayout.setVolume(mSelectedContentLayout.getVolume() * 100f);
        }

        // Selected layout 설정.
        mSelectedContentLayout = detailContentLayout;

        // Gesture 등록.
        mSelectedContentLayout.setOnEventListener(mListLayoutGesture.getContentEventListener());

        // Params 설정.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getDetailContentLayoutHeight());
        mSelectedContentLayout.setLayoutParams(layoutParams);

        // Top layout 위치 설정.
        mSelectedContentLayout.setY(startY);

        // The composition range runs from zero to the preset's total length in seconds.
        TimeRange timeRange = new TimeRange(Time.zero(), new Time(musicPresetItem.getTotalSeconds()));

        OptionMap optionMap = musicPresetItem.getProcessInfo();

        // The range and the preset itself are put into the preset's process info map under their
        // MusicParsableKey names, and the addon is built from that map.
        optionMap.put(MusicParsableKey.COMPOSITION_RANGE.toString(), timeRange);

        optionMap.put(MusicParsableKey.PRESET_ITEM.toString(), musicPresetItem);

        MusicAddon musicAddon = new MusicAddon(optionMap);

        // The addon takes getVolume() as is, without the ×100 used for setVolume above.
        musicAddon.setVolume(mSelectedContentLayout.getVolume());

        // DetailContentLayout 에 대하여 Addon 센팅.
        mSelectedContentLayout.setAddon(musicAddon);
    }


    // MARK: - Dismiss / Destory
    @Override
    public void dismissLayout (boolean animated, Runnable completion) {

        // Cleanup runs only after the superclass finishes its dismissal. Afterwards the gesture
        // helper and the listener are null, and the panel has been destroyed.
        super.dismissLayout(animated, () -> {

            // 이 메소드에서 딱 한 번 만 destroy() 가능.
            removeSelectedContentLayout(mSelectedContentLayout);

            // 아래에 있는 모든 View 들 제거.
            removeAllViews();

            // Reference Destroy.
            mSelectedContentLayout = null;
            mListLayoutGesture = null;
            mEventListener = null;

            // Callback 처리.
            if (completion != null) {
                completion.run();
            }
        });
    }


    // MARK: - Custom Methods (Gesture Delegates)
    /**
     * (Background Thread)
     */
    public void loadMusicPresetItemData (MusicDetailTopLayout detailLayout, MusicPresetItem musicPresetItem) {

        // Runs on the thumbnail pool (three to twenty threads). Each change to the row is posted
        // to the row so that it runs on the main thread.
        mThumbThreadPoolExecutor.execute(() -> {

            // The new badge is shown only for new presets that have not yet been marked as
            // checked.
            if (musicPresetItem.isNew()) {
                detailLayout.post(() -> {
                    boolean checked = musicPresetItem.isNewChecked(getContext());
                    detailLayout.setNewBadgeView(!checked);
                });
            }

            // Cloud presets show the CLOUD state when their cache key or any required file is
            // missing; isFileExist decides which files are required.
            if (musicPresetItem.isCloud()) {
                // Cache Key 가 계산 가능할 때.
                String subPath = musicPresetItem.getSubPath();
                if (subPath != null) {

                    try {
                        URL url = WebFeature.cacheURL(subPath);
                        String cacheKey = WebFeature.cacheKeyFromURL(url);
                        if (!WebCache.existCacheKey(cacheKey) || !isFileExist(musicPresetItem, cacheKey)) {
                            detailLayout.post(() -> detailLayout.setState(DetailTopLayout.State.CLOUD));
                        }
                    } catch (MalformedURLException e) {
                        // A bad URL is only printed, and the row keeps its current state.
                        e.printStackTrace();
                    }
                }
            }

            // The mark is chosen from two flags: free and Christmas gives TOTAL, free alone gives
            // FREE, Christmas alone gives CHRISTMAS, and neither gives NONE.
            detailLayout.post(() -> {

                // Free means the preset is not premium and the user does not own premium; owning
                // premium therefore removes every FREE mark.
                boolean free = !musicPresetItem.isPremium() && !GlobalPayment.ownedPremium();
                boolean christmas = false;

                List<MusicTagItem> themeTags = ((MusicTagData) PresetStore.store().getData(MusicTagData.KEY)).getThemeTags();

                // Christmas applies only during the CHRISTMAS event period and only when the
                // preset belongs to the theme tag named "Christmas".
                if(InAppServiceEventPeriod.checkEventPeriod() == InAppServiceEventPeriod.Type.CHRISTMAS) {

                    for (MusicTagItem theme : themeTags) {

                        if(theme.getName().contentEquals("Christmas")) {

                            if(theme.getPresets().contains(musicPresetItem)) {

                                christmas = true;
                            }
                        }
                    }
                }

                if(free && christmas) {

                    detailLayout.setImageViewMarkType(MusicDetailTopLayout.MarkType.TOTAL);

                } else if(free) {

                    detailLayout.setImageViewMarkType(MusicDetailTopLayout.MarkType.FREE);

                } else if(christmas) {

                    detailLayout.setImageViewMarkType(MusicDetailTopLayout.MarkType.CHRISTMAS);

                } else {

                    detailLayout.setImageViewMarkType(MusicDetailTopLayout.MarkType.NONE);
                }

                // 음원 이미지 파일명 설정.
                detailLayout.setThumbnailImage(musicPresetItem.getThumbnailName());
            });
        });
    }

    /**
     * Detaches the panel from its parent, if it has one, and destroys it; null is ignored.
     */
    public void removeSelectedContentLayout (MusicDetailContentLayout contentLayout) {

        if(contentLayout != null) {

            ViewGroup prevParent = ((ViewGroup)contentLayout.getParent());
            if(prevParent != null) {
                prevParent.removeView(contentLayout);
            }

            contentLayout.destroy();
        }
    }


    /**
     * A tap on the open row closes it, and a tap on another MusicDetailTopLayout opens that one.
     * Any other view does nothing, and then completion never runs.
     */
    public void showHideDetailLayout (View view, Runnable completion) {

        // 현재 선택된 레이아웃과 일치하는 것이 들어올 경우는 Close 로 판단.
        if (mSelectedTopLayout != null && view == mSelectedTopLayout) {
            animateCloseDetailLayout(completion);
        }

        // 그렇지 않으면 Open 예정.
        else if (view != mSelectedTopLayout && view instanceof MusicDetailTopLayout) {
            animateOpenDetailLayout(view, completion);
        }
    }

    /**
     * Closes the open panel: it pauses the row, fades the panel out, then moves every row back to
     * its plain Y and shrinks the content by one panel height. It needs mSelectedTopLayout and
     * mSelectedContentLayout to be set.
     */
    private void animateCloseDetailLayout (Runnable completion) {

        // dispatchTouchEvent swallows every touch until the animator set below ends.
        GlobalInteraction.beginIgnoringTouchEvents();

        // 자주 사용하는 값들을 캐싱
        int topLayoutHeight = getDetailTopLayoutHeight();
        ArrayList<Animator> animations = new ArrayList<>();

        // 이어지는 Animation 에 영향이 없도록 현재 Content Layout 참조를 보관.
        final MusicDetailContentLayout finalSelectedContentLayout = mSelectedContentLayout;

        // Background View 비활성화.
        mSelectedTopLayout.showHideBackgroundView(false, true, 100, null);

        // Thumbnail 회전 초기화.
        mSelectedTopLayout.resetThumbnailRotation();

        // Volume Layout 숨기는 애니메이션.
        mSelectedContentLayout.showHideDetailContentView(false, true, 200, new Runnable() {
            @Override
            public void run() {
                removeSelectedContentLayout(finalSelectedContentLayout);
            }
        });

        // A closed row that was playing or waiting on the cloud is shown as PAUSE.
        if (mSelectedTopLayout != null &&
                (mSelectedTopLayout.getState() == DetailTopLayout.State.CLOUD || mSelectedTopLayout.getState() == DetailTopLayout.State.PLAY)) {
            mSelectedTopLayout.setState(DetailTopLayout.State.PAUSE);
        }

        // Selected layout 제거.
        mSelectedTopLayout = null;
        // The selection is cleared before completion runs, so the callback sees nothing selected.
        mSelectedPresetItem = null;

        // Completion callback.
        if (completion != null) completion.run();

        // Top layout 애니메이션
        for (int i = 0; i < mDetailTopList.size(); i++) {

            MusicDetailTopLayout detailTopLayout = mDetailTopList.get(i);

            // Plain position of row i: index 3 with 200 px rows and a 12 px margin gives 612.
            int newY = topLayoutHeight * i + getDetailContentLayoutVerticalMargin();

            if(detailTopLayout.getY() != newY) {

                Animator animator = GlobalAnimator.getObjectAnimator(detailTopLayout, "y", (float) newY);
                animations.add(animator);
            }
        }

        // Content 전체 높이 축소.
        int oldContentHeight = getContentLayoutHeight(true);
        // The two heights differ by exactly one panel height.
        int newContentHeight = getContentLayoutHeight(false);
        Animator animator = getContentLayoutResizeAnimator(mContentScrollLayout, oldContentHeight, newContentHeight);
        animations.add(animator);

        // Animator Set
        AnimatorSet animatorSet = new AnimatorSet();
        // The set's duration of 300 ms applies to every child animator, including the resize.
        animatorSet.setDuration(300);
        animatorSet.playTogether(animations);
        animatorSet.addListener(new GlobalAnimator.AnimationListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationCompleted(Animator animation) {

                GlobalInteraction.endIgnoringTouchEvents();
            }
        });
        animatorSet.start();
    }

    /**
     * Opens a panel under the chosen row. The panel's Y is one row below that row. Rows up to the
     * chosen one go to their plain Y and later rows also move down by the panel height. For
     * example, with 200 px rows, a 300 px panel, a 12 px margin and index 2: the panel sits at
     * 612, rows 0 to 2 at 12, 212 and 412, and row 3 at 912.
     */
    private void animateOpenDetailLayout (View view, Runnable completion) {

        // Returns before touches are blocked, so a null view changes nothing.
        if (view == null) return;

        GlobalInteraction.beginIgnoringTouchEvents();

        // Backup 된 selected detail view.
        final MusicDetailTopLayout oldSelectedTopLayout = mSelectedTopLayout;
        final MusicDetailContentLayout oldSelectedContentLayout = mSelectedContentLayout;

        ArrayList<Animator> animations = new ArrayList<>();

        // Store view buttons.
        mSelectedTopLayout = (MusicDetailTopLayout) view;

        // 자주 사용하는 값들을 캐싱
        int topLayoutHeight = getDetailTopLayoutHeight();
        int detailHeight = getDetailContentLayoutHeight();

        // 지난번 선택되었던 Detail 의 Top Layout 의 index.
        int oldSelectedIndex = mDetailTopList.indexOf(oldSelectedTopLayout);

        // 지금 선택된 Detail 의 Top Layout 의 index.
        int newSelectedIndex = mDetailTopList.indexOf(mSelectedTopLayout);

        // 새롭게 추가될 Volume Content Layout 의 Y 좌표.
        int newDetailContentLayoutY = (newSelectedIndex + 1) * topLayoutHeight + getDetailContentLayoutVerticalMargin();

        // index 범위 예외처리.
        if (newSelectedIndex < 0 || newSelectedIndex >= mMusicPresetItemList.size()) return;

        // 새롭게 선택된 Item 추출.
        MusicPresetItem musicPresetItem = mMusicPresetItemList.get(newSelectedIndex);
        // The row's index in mDetailTopList is used directly in the preset list.
        mSelectedPresetItem = musicPresetItem;

        // index 순서에 따라서 추가되는 Layout 의 position 달라짐.
        // index 순서 방향일 경우. 추가되는 Layout 을 아래에 위치. 아닌 경우 위에 위치.
        boolean biggerIndex = oldSelectedContentLayout != null && oldSelectedIndex < newSelectedIndex;

        // Volume Layout 생성, 초기화.
        initDetailContentLayout(musicPresetItem, newDetailContentLayoutY);

        // Volume Layout 추가. (뷰 순서가 biggerIndex 일 때 새로 생성 한 것은 아래로 적용, 아닐 경우 위로.)
        mContentScrollLayout.addView(mSelectedContentLayout, biggerIndex ? 1 : 0);

        // 전체 높이 변화.
        if (mContentScrollLayout.getMeasuredHeight() != getContentLayoutHeight(true)) {

            // Grows the scroll layout from its measured height to the height that includes the
            // panel.
            Animator resizeAnimator = getContentLayoutResizeAnimator(mContentScrollLayout, mContentScrollLayout.getMeasuredHeight(), getContentLayoutHeight(true));
            animations.add(resizeAnimator);
        }

        // 해당 Top Layout 의 중앙을 Scroll Center 와 맞춤.
        mContentScrollLayout.post(() -> {

            // Centres the row and its panel in the viewport: a 1000 px viewport with a 200 px row
            // and a 300 px panel gives (1000 - 200 - 300) / 2 = 250.
            int offsetY = (mContentScrollView.getMeasuredHeight() - topLayoutHeight - detailHeight) / 2;

            // For index 2 with 200 px rows and a 12 px margin: 400 + 12 - 250 = 162. It runs in a
            // post so that the layout has been measured first.
            int scrollY = newSelectedIndex * topLayoutHeight + getDetailContentLayoutVerticalMargin() - offsetY;

            GlobalAnimator.animateView(mContentScrollView, 0.3f, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> valuesHolders) {
                    valuesHolders.add(GlobalAnimator.getScrollYHolder(scrollY));
                }
            });
        });

        // Only rows whose Y changes get an animator, so an unchanged row adds nothing to the set.
        for (int i = 0; i < mDetailTopList.size(); i++) {

            MusicDetailTopLayout detailTopLayout = mDetailTopList.get(i);

            if (i <= newSelectedIndex) {

                int newY = topLayoutHeight * i + getDetailContentLayoutVerticalMargin();
                if(detailTopLayout.getY() != newY) {

                    Animator animator = GlobalAnimator.getObjectAnimator(detailTopLayout, "y", (float) newY);
                    animations.add(animator);
                }

            } else {

                // Rows below the chosen one make room for the panel by shifting down by its
                // height.
                int newY = topLayoutHeight * i + getDetailContentLayoutVerticalMargin() + detailHeight;
                if(detailTopLayout.getY() != newY) {

                    Animator animator = GlobalAnimator.getObjectAnimator(detailTopLayout, "y", (float) newY);
                    animations.add(animator);
                }
            }
        }

        // The previous row is reset, its background and panel fade out, and a playing row is shown
        // as PAUSE.
        if (oldSelectedTopLayout != null) {

            // Thumbnail 회전 초기화.
            oldSelectedTopLayout.resetThumbnailRotation();

            // Background View 비활성화.
            oldSelectedTopLayout.showHideBackgroundView(false, true, 100, null);

            // Volume Layout 숨기는 애니메이션.
            oldSelectedContentLayout.showHideDetailContentView(false, true, 200, null);

            if (oldSelectedTopLayout.getState() == DetailTopLayout.State.PLAY) {
                oldSelectedTopLayout.setState(DetailTopLayout.State.PAUSE);
            }

            // Moving down the list, the new panel slides up from one panel height below its place,
            // for example from 912 to 612. Moving up, the old panel slides down by one panel
            // height together with the rows under it.
            if (oldSelectedIndex < newSelectedIndex) {
                // 추가된 layout 은 안쪽을 점유하기 때문에, 원래 사이즈에서 긁어온다.
                Animator animator = GlobalAnimator.getObjectAnimator(mSelectedContentLayout, "y", detailHeight + newDetailContentLayoutY, newDetailContentLayoutY);
                animations.add(animator);
            } else {
                // 반대의 경우 기존 Layout 이 아래로 내려가야함.
                Animator animator = GlobalAnimator.getObjectAnimator(oldSelectedContentLayout, "y", oldSelectedContentLayout.getY(), oldSelectedContentLayout.getY() + detailHeight);
                animations.add(animator);
            }
        }

        // Turns on the new row's background.
        mSelectedTopLayout.showHideBackgroundView(true, true, 100, null);

        // Volume Layout 애니메이션
        mSelectedContentLayout.showHideDetailContentView(true, true, 350, new Runnable() {
            @Override
            public void run() {

                // The old panel is removed and destroyed only after the new panel's 350 ms reveal.
                // Completion also waits for it, unlike in the close path.
                if (oldSelectedContentLayout != null) {
                    ViewGroup prevParent = ((ViewGroup) oldSelectedContentLayout.getParent());
                    if (prevParent != null) {
                        prevParent.removeView(oldSelectedContentLayout);
                        oldSelectedContentLayout.destroy();
                    }
                }

                if (completion != null) {
                    completion.run();
                }
            }
        });

        // Animator Start
        AnimatorSet animatorSet = new AnimatorSet();
        // All row moves, the resize and the panel slide share 300 ms; touch blocking ends when
        // they finish.
        animatorSet.setDuration(300);
        animatorSet.playTogether(animations);
        animatorSet.addListener(new GlobalAnimator.AnimationListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationCompleted(Animator animation) {

                GlobalInteraction.endIgnoringTouchEvents();
            }
        });
        animatorSet.start();
    }


    // MARK: - Custom Methods (Gesture Delegates, Select/Scroller)
    public void setControlViewSingleTapped (View controlView) {

        // Taps are ignored while the list is scrolling.
        if (mContentScrollView.isScrolling()) return;

        // With no panel open, a control-view tap acts as a row tap; otherwise it is forwarded with
        // the preset at the row's index.
        if(this.getSelectedPresetItem() == null) {

            setScrollViewItemSingleTapped(controlView);

        } else {

            int index = mDetailTopList.indexOf(controlView);
            MusicPresetItem musicPresetItem = mMusicPresetItemList.get(index);

            MusicDetailTopLayout musicDetailTopLayout = (MusicDetailTopLayout) controlView;

            if (mEventListener != null) {

                mEventListener.
                        onListDetailControlViewClicked(this,
                                musicDetailTopLayout,
                                getSelectedContentLayout(),
                                musicPresetItem);
            }
        }
    }

    /**
     * Handles a tap on a row. onListItemClickFront always fires first. Then, depending on the
     * preset, the panel opens right away (no sub-path, or a complete cache) or after a download.
     * selectMusicRunnable and onListItemClicked run once the panel has been shown or hidden.
     */
    public void setScrollViewItemSingleTapped (View view) {

        if (mContentScrollView.isScrolling()) return;

        // MusicDetail 열기전 기존 PresetItem.
        MusicPresetItem prevPresetItem = this.getSelectedPresetItem();

        // 어떤 Top Layout index 를 클릭했는 지 파악.
        int index = mDetailTopList.indexOf(view);

        MusicPresetItem musicPresetItem = mMusicPresetItemList.get(index);

        MusicDetailTopLayout musicDetailTopLayout = (MusicDetailTopLayout) view;

        if (mEventListener != null) {
            mEventListener.onListItemClickFront(this, musicDetailTopLayout, getSelectedContentLayout(), prevPresetItem, musicPresetItem);
        }

        // 선택된 Top Layout 의 재생 상태 갱신.
        Runnable selectMusicRunnable = () -> {

            // Row state after the panel change: if this view is not shown or there is no listener,
            // PAUSE; otherwise CLOUD or PAUSE becomes PLAY; nothing happens when the tap closed
            // the row.
            if (mSelectedTopLayout != null) {

                if (isShown()) {

                    // Event Listener 가 없으면 정지 상태로.
                    if (mEventListener == null) {

                        mSelectedTopLayout.setState(DetailTopLayout.State.PAUSE);

                    } else {

                        // 상태 값 갱신.
                        if (mSelectedTopLayout.getState() == DetailTopLayout.State.CLOUD ||
                                mSelectedTopLayout.getState() == DetailTopLayout.State.PAUSE) {

                            mSelectedTopLayout.setState(DetailTopLayout.State.PLAY);
                        }
                    }

                } else {

                    // 음악이 멈춰져 있음을 명시.
                    mSelectedTopLayout.setState(DetailTopLayout.State.PAUSE);
                }
            }
        };

        String subPath = musicPresetItem.getSubPath();
        // Without a sub-path there is nothing to cache, so the panel opens at once.
        if (subPath == null) {

            showHideDetailLayout(view, () -> {

                // Top Layout 상태 설정.
                selectMusicRunnable.run();

                // Delegate Sub-Routine
                if (mEventListener != null) {
                    mEventListener.onListItemClicked(MusicContentListLayout.this,
                            musicDetailTopLayout,
                            getSelectedContentLayout(),
                            prevPresetItem,
                            musicPresetItem);
                }
            });

        } else {

            try {
                // Cache 를 해야하는 음악들.
                URL cacheURL = WebFeature.cacheURL(subPath);
                String cacheKey = WebFeature.cacheKeyFromURL(cacheURL);

                // Cache 존재 여부 파악.
                if (WebCache.existCacheKey(cacheKey) && isFileExist(musicPresetItem, cacheKey)) {

                    // Animate opening detail music layout view.
                    showHideDetailLayout(view, () -> {

                        // Top Layout 상태 설정.
                        selectMusicRunnable.run();

                        // Delegate Sub-Routine
                        if (mEventListener != null) {
                            mEventListener.onListItemClicked(MusicContentListLayout.this, musicDetailTopLayout, getSelectedContentLayout(), prevPresetItem, musicPresetItem);
                        }
                    });

                } else {

                    // network check.
                    if (!GlobalFeature.isConnectedInternet(getContext())) {

                        // network alert.
                        showNotConnectedNetwork();

                        // With no connection an alert is shown and the tap ends with no panel
                        // change; onListItemClickFront has already fired.
                        return;
                    }

                    // Delegate Sub-Routine
                    if (mEventListener != null) {
                        // Download events come in the order Start, then any number of Changed,
                        // then either End or Fail.
                        mEventListener.onListLayoutDownloadStart();
                    }

                    // Audio 파일의 경우 Caching 을 해야함.
                    WebCache.requestDownloadCache(cacheURL, cacheKey, new WebCache.WebCacheRequestListener() {
                        @Override
                        public void webCacheRequestCompleted(String cacheDirectoryPath, String key) {

                            // The completion is posted to this view so that the listener and the
                            // panel animation run on the main thread.
                            MusicContentListLayout.this.post(() -> {

                                // Delegate Sub-Routine
                                if (mEventListener != null) {
                                    mEventListener.onListLayoutDownloadEnd();
                                }

                                // Animate opening detail music layout
                                showHideDetailLayout(view, () -> {

                                    // Top Layout 상태 설정.
                                    selectMusicRunnable.run();

                                    // Delegate Sub-Routine
                                    if (mEventListener != null) {
                                        mEventListener.onListItemClicked(MusicContentListLayout.this, musicDetailTopLayout, getSelectedContentLayout(), prevPresetItem, musicPresetItem);
                                    }
                                });
                            });
                        }

                        @Override
                        public void webCacheRequestProgress(String cacheKey, double progress) {

                            // Delegate Sub-Routine
                            if (mEventListener != null) {
                                // The progress value is passed on unchanged, on the thread
                                // WebCache calls back on.
                                mEventListener.onListLayoutDownloadChanged(progress);
                            }
                        }

                        @Override
                        public void webCacheRequestFailed(URL url, String cacheKey, Exception e) {

                            e.printStackTrace();

                            // Delegate Sub-Routine
                            if (mEventListener != null) {
                                // Failure is only reported; no panel opens and no row state
                                // changes.
                                MusicContentListLayout.this.post(() -> mEventListener.onListLayoutDownloadFail());
                            }
                        }
                    });
                }

            } catch (Exception e) {
                // Any exception in the cache lookup or request is printed, and the tap ends there.
                e.printStackTrace();
            }
        }
    }

    private void showNotConnectedNetwork () {

        GlobalControl.showPositiveDialog(null, GlobalResource.getString("iap_error_message"), GlobalResource.getString("ok"), null);
    }


    public void setDetailTopLayoutStatePause () {

        setDetailTopLayoutState(DetailTopLayout.State.PAUSE);
    }

    public void setDetailTopLayoutStatePlay () {

        setDetailTopLayoutState(DetailTopLayout.State.PLAY);
    }

    /**
     * Rows in the CLOUD state keep it; only non-cloud rows take the new state.
     */
    public void setDetailTopLayoutState (DetailTopLayout.State state) {

        if (mSelectedTopLayout != null && mSelectedTopLayout.getState() != DetailTopLayout.State.CLOUD) {
            mSelectedTopLayout.setState(state);
        }
    }


    // MARK: - Get, Set Methods
    public void setEventListener (OnEventListener listener) {

        this.mEventListener = listener;
    }


    // MARK: - Custom Methods
    protected boolean isFileExist (MusicPresetItem musicPresetItem, String key) {
        // A preset with 0 intro seconds needs only its secondary file in the cache; otherwise both
        // the primary and secondary files must exist under the key.
        if (musicPresetItem.getIntroSeconds() == 0) {
            return WebCache.existCachePath(key, musicPresetItem.getSecondaryFileName());
        } else {
            return WebCache.existCachePath(key, musicPresetItem.getPrimaryFileName())
                    && WebCache.existCachePath(key, musicPresetItem.getSecondaryFileName());
        }
    }

    /**
     *  (x, y) 가 To Top Button 의 영역안에 있는지 여부.
     */
    public boolean containsToTopButton (float x, float y) {

        // 해당 좌표를 Windows 의 위치로 변환.
        Rect topButtonWindowRect = PositionUtil.getRectInWindow(mToTopButton);

        // 윈도우 포인트와 뷰의 rect 가 일치하는지 여부.
        return topButtonWindowRect.contains((int) x, (int) y);
    }

    public boolean containsContentWrapLayout (float x, float y) {

        return containsView(this.mContentWrapLayout, x, y);
    }

    public boolean containsLicenseLayout (float x, float y) {

        // Returns false while scrolling, so drags across the footer never press it.
        if (mContentScrollView.isScrolling()) {
            return false;
        }

        return PositionUtil.getRectInWindow(mLicenseLayout).contains((int) x, (int) y);
    }

    /**
     * The point must be in window coordinates, as for the to-top and license checks.
     */
    public boolean containsView (View view, float x, float y) {

        // 부모 기준의 뷰 영역.
        Rect viewRect = PositionUtil.getRectOnParent(view);
        // moved to where the parent lies in the window, where the point is
        Rect parentRect = PositionUtil.getRectInWindow((View) view.getParent());
        // Moves the parent-relative rect into window coordinates: a view at (20, 40) in a parent
        // at window (0, 300) becomes (20, 340).
        viewRect.offset(parentRect.left, parentRect.top);

        // 포인트와 뷰의 rect 가 일치하는지 여부.
        return viewRect.contains((int) x, (int) y);
    }

    public int getDetailTopLayoutHeight () {

        return MusicDetailTopLayout.getDefaultLayoutHeight();
    }

    public int getDetailContentLayoutHeight () {

        return MusicDetailContentLayout.getDefaultLayoutHeight();
    }

    public float getScrollViewScrollY () {

        return mContentScrollView.getScrollY();
    }

    /**
     * Expects y already shifted by the scroll offset, as onTopLayoutControlViewTouchEvent does.
     * Example: with the content top at window y 300 and a 200 px row at Y 212, the row spans 512
     * to 712; a touch at 400 with scrollY 200 gives 600 and hits that row.
     */
    public View getItemLayoutAt (float x, float y) {

        // Layout 컨텐츠가 윈도우에서 어디 존재하는지.
        Rect contentRect = PositionUtil.getRectInWindow(mContentWrapLayout);

        for (int i = 0; i < mDetailTopList.size(); i++) {

            View detailTopLayout = mDetailTopList.get(i);

            Rect detailRect = PositionUtil.getRectOnParent(detailTopLayout);
            detailRect.offsetTo((int) detailTopLayout.getX(), (int) detailTopLayout.getY()); // rows are placed by their Y

            // 비어 있는 공간의 영역 계산.
            detailRect.offset((int) mContentScrollView.getX(), contentRect.top);

            if (detailRect.contains((int) x, (int) y)) {
                return detailTopLayout;
            }
        }

        // Returns null over the margins, a panel or the footer, since only rows are tested.
        return null;
    }


    // MARK: - Get Methods
    public ScrollView getScrollView () {

        return mContentScrollView;
    }

    public MusicDetailTopLayout getSelectedTopLayout () {

        return mSelectedTopLayout;
    }

    public MusicDetailContentLayout getSelectedContentLayout () {

        return mSelectedContentLayout;
    }

    public MusicPresetItem getSelectedPresetItem () {
        return mSelectedPresetItem;
    }

    @Override
    protected String getTitleText() {
        return GlobalResource.getString("music");
    }

    protected int getThemeTagListHeight () {

        return GlobalResource.getPxInt(58f);
    }

    protected int getTagListHeight () {

        return GlobalResource.getPxInt(27f);
    }

    /**
     * Must stay equal to the margins used by the two strips in initThemeTagListLayout and
     * initStyleTagListLayout.
     */
    protected int getTagWrapLayoutHeight () {

        return getThemeTagListHeight() + getTagWrapLayoutTopMargin() + getTagListHeight() + getStyleTagTopMargin() + getStyleTagBottomMargin();
    }

    protected int getTagWrapLayoutTopMargin () {

        return GlobalResource.getPxInt(15f);
    }

    protected int getStyleTagTopMargin () {

        return GlobalResource.getPxInt(12f);
    }

    protected int getStyleTagBottomMargin () {

        return GlobalResource.getPxInt(15f);
    }


    protected int getDetailTopLayoutId () {

        return GlobalResource.getId("layout", "music_detail_music_top");
    }

    protected int getDetailContentLayoutId () {

        return GlobalResource.getId("layout", "music_detail_music_content");
    }

    protected int getDetailContentLayoutVerticalMargin () {

        return GlobalResource.getPxInt(12f);
    }


    protected int getLineViewHeight () {
        return GlobalResource.getPxInt(1f);
    }

    /**
     * The footer's height includes its 1 dp hairline on top of 78 dp.
     */
    protected int getLicenseLayoutHeight () {
        return GlobalResource.getPxInt(78f) + getLineViewHeight();
    }

    protected int getLicenseIconMarginStart () {
        return GlobalResource.getPxInt(7f);
    }

    protected int getLicenseLayoutBackgroundColor () {
        return Color.parseColor("#1C1C23");
    }

    protected int getLicenseLineViewHorizontalMargin () {
        return GlobalResource.getPxInt(10f);
    }

    protected String getLicenseText () {
        return GlobalResource.getString("music_license_notice");
    }

    protected int getLicenseIconWidth () {
        return GlobalResource.getPxInt(5f);
    }

    protected int getLicenseIconHeight () {
        return GlobalResource.getPxInt(7f);
    }

    protected Drawable getLicenseDrawable () {
        return GlobalResource.getDrawable("music_license_arrow");
    }


    protected int getTagLineViewHorizontalMargin () {

        return GlobalResource.getPxInt(14f);
    }


    protected int getContentLayoutBackgroundColor () {

        return Color.parseColor("#1C1C23");
    }

    /**
     * Rows plus two vertical margins, a line height and the footer's height, with one panel height
     * added when a panel is open. With 4 rows of 200, margins of 12, a line of 1 and a footer of
     * 79 this gives 904, or 1204 with a 300 px panel.
     */
    protected int getContentLayoutHeight (boolean selected) {

        if (!selected) {

            return getDetailTopLayoutHeight() * mDetailTopList.size() + getDetailContentLayoutVerticalMargin() * 2 + getLineViewHeight() + getLicenseLayoutHeight();

        } else {

            return getDetailTopLayoutHeight() * mDetailTopList.size() + getDetailContentLayoutVerticalMargin() * 2 + getDetailContentLayoutHeight() + getLineViewHeight() + getLicenseLayoutHeight();
        }
    }

    public Animator getContentLayoutResizeAnimator (View view, int prevHeight, int newHeight) {
        // Writes each animated height straight into the view's layout params and requests a
        // layout, so the view needs layout params that are already set.
        ValueAnimator animator = ValueAnimator.ofInt(prevHeight, newHeight).setDuration(300);
        animator.addUpdateListener(animation -> {
            int height = (int) animation.getAnimatedValue();

            view.getLayoutParams().height = height;
            view.requestLayout();
        });

        return animator;
    }

    public void performLicenseClicked () {

        if (mEventListener != null) mEventListener.onListLicenseClicked(this);
    }


    // MARK: - Touch Event
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Returning true swallows the event entirely while an open or close animation runs.
        if (GlobalInteraction.isIgnoringTouchEvents()) return true;

        // The hit tests below are made in window coordinates, so they get the event there (the
        // list need not lie at the window's origin); the children get it as it came.
        MotionEvent windowEvent = MotionEvent.obtain(ev);
        int[] location = new int[2];
        getLocationInWindow(location);
        windowEvent.offsetLocation(location[0], location[1]);

        // Hit tests run in order: to-top button, footer, row control view. The first that claims
        // the event ends dispatch, and neither the gesture helper nor the children see it.
        if (mToTopButton != null && onToTopButtonTouchEvent(windowEvent)) {
            return true;
        }

        if (mLicenseLayout != null && onLicenseLayoutTouchEvent(windowEvent)) {
            return true;
        }

        if (onTopLayoutControlViewTouchEvent(windowEvent)) return true;

        // The gesture helper gets the window-shifted copy of every event that is not claimed
        // above.
        mListLayoutGesture.onTouch(windowEvent);

        return super.dispatchTouchEvent(ev);
    }


    /**
     * Claims events while the point is inside the button or while the button stays pressed, so a
     * drag that leaves the button still gets its release. Once a move outside clears the pressed
     * state, later events outside are no longer claimed.
     */
    public boolean onToTopButtonTouchEvent (MotionEvent ev) {

        if (containsToTopButton(ev.getX(), ev.getY()) || mToTopButton.isPressed()) {

            // Click or Tap Begin
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                mToTopButton.setAlpha(0.5f);
                mToTopButton.setPressed(true);
            }

            // Move (Drag)
            else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                if (containsToTopButton(ev.getX(), ev.getY())) {
                    mToTopButton.setAlpha(0.5f);
                    mToTopButton.setPressed(true);
                } else {
                    mToTopButton.setAlpha(1.f);
                    mToTopButton.setPressed(false);
                }
            }

            // Click or Tap End
            else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                // Up and cancel are handled alike: either scrolls to the top if it ends inside the
                // button, and both reset the alpha and the pressed state.
                if (containsToTopButton(ev.getX(), ev.getY())) {
                    scrollToTop();
                }
                mToTopButton.setAlpha(1.f);
                mToTopButton.setPressed(false);
            }

            return true;

        } else {

            return false;
        }
    }

    /**
     * Same press tracking as the to-top button, applied to the footer; a release inside calls
     * performLicenseClicked.
     */
    public boolean onLicenseLayoutTouchEvent (MotionEvent ev) {

        if (containsLicenseLayout(ev.getX(), ev.getY()) || mLicenseLayout.isPressed()) {

            // Click or Tap Begin
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                mLicenseLayout.setAlpha(0.5f);
                mLicenseLayout.setPressed(true);
            }

            // Move (Drag)
            else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                if (containsLicenseLayout(ev.getX(), ev.getY())) {
                    mLicenseLayout.setAlpha(0.5f);
                    mLicenseLayout.setPressed(true);
                } else {
                    mLicenseLayout.setAlpha(1.f);
                    mLicenseLayout.setPressed(false);
                }
            }

            // Click or Tap End
            else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                if (containsLicenseLayout(ev.getX(), ev.getY())) {
                    performLicenseClicked();
                }

                mLicenseLayout.setAlpha(1.f);
                mLicenseLayout.setPressed(false);
            }

            return true;

        } else {

            return false;
        }
    }

    /**
     * Works in two phases. While a control view is pressed, every event is consumed, and a release
     * inside it that is still pressed acts on its row. Otherwise the row under the point is looked
     * up, and an ACTION_DOWN on its control view starts a press.
     */
    public boolean onTopLayoutControlViewTouchEvent(MotionEvent ev) {

        if (mPressedControlView != null) {

            // Move (Drag)
            if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                // 지정된 Control View 영역 내에 존재하는지 여부 계산
                Rect controlViewRect = PositionUtil.getRectInWindow(mPressedControlView);

                // The pressed look follows the finger in and out of the control view during a
                // drag.
                if (controlViewRect.contains((int) ev.getX(), (int) ev.getY())) {
                    mPressedControlView.setPressed(true);
                } else {
                    mPressedControlView.setPressed(false);
                }
            }

            // Click or Tap End
            else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {

                // 지정된 Control View 영역 내에 존재하는지 여부 계산
                Rect controlViewRect = PositionUtil.getRectInWindow(mPressedControlView);

                // 현재 눌려진 View 가 함께 TouchEnd 일 경우 액션 실행.
                if (mPressedControlView.isPressed() && controlViewRect.contains((int) ev.getX(), (int) ev.getY())) {

                    // 수행.
                    if (mPressedTopLayout == mSelectedTopLayout) {

                        // On the open row this forwards a control click, because a panel is open.
                        setControlViewSingleTapped(mPressedTopLayout);

                    } else {
                        // On any other row this acts as a row tap, which opens that row.
                        setScrollViewItemSingleTapped(mPressedTopLayout);
                    }
                }

                // 모든 동작 종료 유지.
                mPressedControlView.setPressed(false);
                // Both references are cleared on every up or cancel, whether or not the action
                // ran.
                mPressedControlView = null;
                mPressedTopLayout = null;
            }

            // Touch Event 를 처리함을 평탄화.
            return true;

        } else {

            // 전체 Content 를 기준으로 위치한 View 로 전환.
            View focusedView = getItemLayoutAt(ev.getX(), ev.getY() + getScrollViewScrollY());

            // Control View 를 가지고 있는 Layout 취합. (Unselected or selected)
            if (focusedView != null && focusedView instanceof MusicDetailTopLayout) {

                // 해당 Detail Layout 은 특정 감지영역이 필요로함. (Selected or Unselected Detail Layout)
                MusicDetailTopLayout detailTopLayout = (MusicDetailTopLayout) focusedView;

                // 해당 Top Layout 이 Control View 영역안에 위치하고, 동시에 DOWN 이벤트가 발생했을 때.
                if (detailTopLayout.containsControlView(ev) && ev.getAction() == MotionEvent.ACTION_DOWN) {

                    // Control View 가 영역안에 위치했으며, Down Action Event 이면 해당 영역 Delivery 설정.
                    // (누름 이벤트의 Pressed Event 의 효과를 Control View 에게 전달 및 설정)
                    mPressedTopLayout = detailTopLayout;
                    // The row's control view shows as pressed at once, before the release decides
                    // anything.
                    mPressedControlView = detailTopLayout.getControlView();
                    mPressedControlView.setPressed(true);

                    // 해당 이벤트 처리 완료 flag.
                    return true;
                }
            }

            // Any event that does not start a press clears both references and lets dispatch go
            // on.
            mPressedTopLayout = null;
            mPressedControlView = null;

            // Touch Event 를 처리하지 않았음을 평탄화.
            return false;
        }
    }


    /*
    onTagClick
    Music Theme, Style Tag 를 클릭할 경우 Content 초기화 후 스크롤을 Top 으로 이동
     */
    @Override
    public void onTagClick(ContentTagButton tagButton, PresetTagItem presetTagItem) {

        ContentTagButton selectTagButton = mThemeTagListLayout.getSelectedTagButton();
        ContentTagButton selectStyleTagButton = mStyleTagListLayout.getSelectedTagButton();

        // A tap on the tag that is already selected in either strip does nothing.
        if(selectTagButton != tagButton && selectStyleTagButton != tagButton) {

            // MusicContentTagButton instances are selected in the theme strip and any other button
            // in the style strip; the other strip is cleared so that only one tag is selected.
            if (tagButton instanceof MusicContentTagButton) {

                mThemeTagListLayout.setSelectedTagButton(tagButton);
                mStyleTagListLayout.setSelectedTagButton(null);

            } else {

                mThemeTagListLayout.setSelectedTagButton(null);
                mStyleTagListLayout.setSelectedTagButton(tagButton);
            }

            // detail view 가 닫힌 상태로 initContentScroll 즉시 진행 및 현재 선택된 Detail Layout Release
            removeSelectedContentLayout(mSelectedContentLayout);

            // Content Layout 초기화
            MusicTagItem musicTagItem = (MusicTagItem) presetTagItem;
            // The preset list is replaced before the rebuild so that row indices keep matching
            // presets.
            mMusicPresetItemList = musicTagItem.getPresets();
            // The rebuild fades in the first screen of rows and also drops mSelectedTopLayout.
            initContentScrollLayout(mMusicPresetItemList, musicTagItem, true);

            // Scroll View 가 Top 에 위치하지 않을 경우에 Top 으로 위치 시키기.
            if (mContentScrollView.getScrollY() != 0) {
                // Jumps to the top with no animation.
                mContentScrollView.scrollTo(0, 0);
            }

            if (mEventListener != null) {

                mEventListener.onListTagClicked(this, presetTagItem);
            }
        }
    }

    @Override
    protected void scrollToTop() {
        mContentScrollView.scrollTo(0, 0);
    }


    // MARK: - Interface Method (Event Listeners)
    public interface OnEventListener {

        /**
         * None of the trim or volume callbacks, nor onListLayoutButtonClicked, is called in this
         * class.
         */
        void onListDetailTrimEdgeBegan (MusicContentListLayout listLayout, MusicDetailContentLayout detailLayout, TrimmerLayout trimmerLayout);

        void onListDetailTrimEdgeMove (MusicContentListLayout listLayout, MusicDetailContentLayout detailLayout, TrimmerLayout trimmerLayout);

        void onListDetailTrimEdgeEnded (MusicContentListLayout listLayout, MusicDetailContentLayout detailLayout, TrimmerLayout trimmerLayout);


        void onListDetailTrimDragBegan (MusicContentListLayout listLayout, MusicDetailContentLayout detailLayout, TrimmerLayout trimmerLayout);

        void onListDetailTrimDragMove (MusicContentListLayout listLayout, MusicDetailContentLayout detailLayout, TrimmerLayout trimmerLayout);

        void onListDetailTrimDragEnded (MusicContentListLayout listLayout, MusicDetailContentLayout detailLayout, TrimmerLayout trimmerLayout);

        /**
         * Called only when a panel is open and a row's control view is tapped and released.
         */
        void onListDetailControlViewClicked(MusicContentListLayout listLayout, MusicDetailTopLayout topLayout, MusicDetailContentLayout detailLayout, MusicPresetItem musicPresetItem);


        void onListDetailVolumeEventStarted (MusicContentListLayout listLayout, MusicDetailContentLayout detailLayout, SeekBar volumeView);

        void onListDetailVolumeEvented (MusicContentListLayout listLayout, MusicDetailContentLayout detailLayout, SeekBar volumeView);

        void onListDetailVolumeResetEvented (MusicContentListLayout listLayout, MusicDetailContentLayout detailLayout, SeekBar volumeView);

        void onListDetailVolumeEventEnded (MusicContentListLayout listLayout, MusicDetailContentLayout detailLayout, SeekBar volumeView);


        /**
         * Fires on every row tap that is not dropped for scrolling, before any network check,
         * download or panel change.
         */
        void onListItemClickFront (MusicContentListLayout listLayout, MusicDetailTopLayout topLayout, MusicDetailContentLayout detailLayout, MusicPresetItem prevPresetItem, MusicPresetItem musicPresetItem);

        /**
         * Fires after the panel has opened or closed and the row state has been set; after a
         * download it also runs after onListLayoutDownloadEnd.
         */
        void onListItemClicked (MusicContentListLayout listLayout, MusicDetailTopLayout topLayout, MusicDetailContentLayout detailLayout, MusicPresetItem prevPresetItem, MusicPresetItem musicPresetItem);


        /**
         * Fires after the list has been rebuilt for a newly selected tag.
         */
        void onListTagClicked (MusicContentListLayout listLayout, PresetTagItem presetTagItem);


        void onListLicenseClicked(MusicContentListLayout listLayout);

        void onListLayoutButtonClicked (MusicContentListLayout listLayout, View buttonView);


        /**
         * Called only when the audio is not fully cached and the device is online.
         */
        void onListLayoutDownloadStart ();

        void onListLayoutDownloadChanged (double progress);

        void onListLayoutDownloadFail ();

        void onListLayoutDownloadEnd ();
    }


    // MARK: - Migration Music Preset Store History
    public void migrationVersionPresetStoreKeyValues () {

        // 현재 버전이 1.1 일때만 해당 프로세스 동작
        String version = GlobalFeature.getAppPackageVersionName();
        // Runs only when the version name equals "1.1", ignoring case; init calls it before the
        // first list is built.
        boolean isCurrentVersion = version.equalsIgnoreCase("1.1");

        if (isCurrentVersion) {

            SharedPreferences sharedPreferences = GlobalPreferences.getSharedPreferences(getContext());
            Map<String, ?> preferencesMap = sharedPreferences.getAll();

            // 이전버전(1.0.2) history key 가 있을 경우, 버전이 제거된 key 를 추가.
            ArrayList<String> newPreferenceKeys = new ArrayList<>();
            for (String s : preferencesMap.keySet()) {
                // Example: a key "JBMusicNew-1.0.2abc" yields "JBMusicNew-abc". replace removes
                // every "1.0.2" in the key, and the old keys are kept.
                boolean isNewPreferenceKey = s.contains("JBMusicNew-1.0.2");
                if (isNewPreferenceKey) {
                    String newPreferenceKey = s.replace("1.0.2", "");
                    newPreferenceKeys.add(newPreferenceKey);
                }
            }

            if (!newPreferenceKeys.isEmpty()) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                for (String newPreferenceKey : newPreferenceKeys) {
                    // Every derived key is stored as true; commit writes synchronously and only
                    // runs when at least one key matched.
                    editor.putBoolean(newPreferenceKey, true);
                }
                editor.commit();
            }
        }
    }

    /**
     * Zero height for the category area that initCategoryWrapLayout hides.
     */
    @Override
    protected int defaultCategoryWrapHeight() {
        return 0;
    }

    /**
     * Gives no drawable for the base layout; the gradient view added in initBackgroundView is the
     * background this class adds.
     */
    @Override
    public Drawable getBaseLayoutBackgroundDrawable() {
        return null;
    }
}
