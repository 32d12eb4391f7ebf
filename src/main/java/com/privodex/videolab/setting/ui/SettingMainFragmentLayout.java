/*
 * Builds the main settings screen at runtime from SettingPresetData. Each preset group becomes an
 * inflated SettingGroupLayout stacked in the scroll container, and each item in a group becomes a
 * SettingContentLayout chosen by its type string, with thin separator lines between items.
 * onFinishInflate finds the scroll container, scroll view and title background, builds groups 0 to
 * 2 on the calling thread, and builds the rest on a background thread; all view attachment goes
 * through AppThread.runSyncOnMain. mGroupList and mContentList record the built views in build
 * order, and later steps use them to chain constraints and to find the premium banner. Scrolling
 * fades the title background down to 0.9 opacity.
 */
package com.privodex.videolab.setting.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GR;
import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.app.AppThread;
import com.privodex.preset.setting.SettingPresetData;
import com.privodex.preset.setting.SettingPresetGroup;
import com.privodex.preset.setting.SettingPresetItem;
import com.privodex.support.store.StoreService;
import com.privodex.ui.ScrollView;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Root view of the main settings screen; it listens to its own scroll view so the title background
 * can follow the scroll offset.
 */
public class SettingMainFragmentLayout extends RefConstraintLayout implements View.OnScrollChangeListener {

    private RefConstraintLayout mScrollLayout;
    private ScrollView mScrollView;

    private View mTitleBackgroundView;

    /**
     * Only the height, the setting_title_height dimension, is read later, as the scroll distance
     * over which the title fades.
     */
    private Size mTitleLayoutSize;

    /**
     * Group layouts in build order; createGroupLayout reads entry groupIndex - 1 to place each new
     * group below the previous one.
     */
    private ArrayList<SettingGroupLayout> mGroupList;
    /**
     * Content layouts across all groups in build order, so when an item is being built the last
     * entry is the item built just before it.
     */
    private ArrayList<SettingContentLayout> mContentList;
    /**
     * Handed to the content layouts only once, when the background build pass finishes.
     */
    private SettingContentLayout.OnEventListener mEventListener;

    public SettingMainFragmentLayout(Context context) {
        super(context, null);
    }

    public SettingMainFragmentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingMainFragmentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);
        // Both lists must exist before onFinishInflate starts adding groups and items to them.
        mGroupList = new ArrayList<>();
        mContentList = new ArrayList<>();
    }

    public void destroy() {
        // Does nothing when no content item is named premium_banner.
        SettingContentPremiumBannerLayout premiumLayout = getPremiumBannerLayout();
        if (premiumLayout != null) {
            premiumLayout.destroy();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setLayerType(LAYER_TYPE_HARDWARE, null);

        // Only the height is used later, so the width read here, before layout, does not matter.
        mTitleLayoutSize = new Size(getWidth(), GR.dimenInt(R.dimen.setting_title_height));

        // Picks out the needed views by id; the instanceof checks keep a view with the wrong type
        // from being cast.
        UIUtil.enumerateChild(this, (view, id, userData) -> {
            if (view instanceof RefConstraintLayout && id == R.id.setting_groups_scroll_inner_layout) {
                mScrollLayout = (RefConstraintLayout)view;
            } else if (view instanceof ScrollView && id == R.id.setting_groups_scroll_view) {
                mScrollView = ((ScrollView)view);
                mScrollView.setOnScrollChangeListener(this);
            } else if (id == R.id.setting_title_background) {
                mTitleBackgroundView = view;
            }
        });

        // Init item on main thread.
        int mainThreadGroupLimit = 2;
        // With limit 2 the loop breaks after index 2, so groups 0, 1 and 2 are built on this
        // thread.
        initLayoutOnMainThread(mainThreadGroupLimit);

        // Init items on background thread.
        int startMainThreadGroupIndex = mainThreadGroupLimit + 1;
        // Starts at 3, the first index the main-thread pass skipped, so with more than three
        // groups none is built twice or left out.
        initLayoutOnBackThread(startMainThreadGroupIndex, new Runnable() {
            @Override
            public void run() {
                // mEventListener is read at this point, so setContentListEventListener must be
                // called before the background pass ends. Items built on the main thread also
                // receive the listener only here.
                for (int i = 0; i < mContentList.size(); i++) {
                    mContentList.get(i).setEventListener(mEventListener);
                }
            }
        });
    }

    /**
     * Builds groups from index 0 through limit inclusive and stops early when there are fewer
     * groups; limit 2 with five groups builds indexes 0, 1 and 2.
     */
    protected void initLayoutOnMainThread(int limit) {
        List<SettingPresetGroup> groupList = SettingPresetData.data().getGroups();
        for (int i = 0; i < groupList.size(); i++) {
            initGroupAndContent(groupList.get(i), i);
            if (limit == i) break;
        }
    }

    /**
     * Builds groups from startIndex to the end on an AppThread BACK thread, then runs onFinished
     * on that same thread. Views are inflated there but attached through runSyncOnMain.
     */
    protected void initLayoutOnBackThread(int startIndex, Runnable onFinished) {
        List<SettingPresetGroup> groupList = SettingPresetData.data().getGroups();
        AppThread.runAsync(new Runnable() {
            @Override
            public void run() {
                for (int i = startIndex; i < groupList.size(); i++) {
                    SettingPresetGroup presetGroup = groupList.get(i);
                    initGroupAndContent(presetGroup, i);
                }

                if (onFinished != null) {
                    onFinished.run();
                }
            }
        }, AppThread.Type.BACK);
    }

    /**
     * Builds one group, then its items in preset order. Each item gets its index within the group,
     * so the first item anchors to the group's top.
     */
    private void initGroupAndContent(SettingPresetGroup presetGroup, int groupIndex) {
        SettingGroupLayout groupLayout = createGroupLayout(getContext(), presetGroup, groupIndex);

        List<SettingPresetItem> itemList = presetGroup.getItems();
        for (int j = 0; j < itemList.size(); j++) {
            SettingPresetItem presetItem = itemList.get(j);
            createContentLayout(getContext(), groupLayout, presetItem, j);
        }
    }

    protected  SettingGroupLayout createGroupLayout(Context context, SettingPresetGroup presetGroup, int groupIndex) {

        // Group 0 sits under the fixed top-margin view; each later group sits under the previous
        // group's generated id, which must already be in mGroupList.
        int topToId = R.id.setting_frame_top_margin_view;
        if (groupIndex > 0) {
            topToId = mGroupList.get(groupIndex - 1).getId();
        }

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        layoutParams.topMargin = GlobalResource.getPxInt(10.0f);
        layoutParams.topToBottom = topToId;
        layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;

        SettingGroupLayout settingGroupLayout = (SettingGroupLayout)LayoutInflater.from(context)
                .inflate(com.privodex.videolab.R.layout.setting_group, null);
        settingGroupLayout.setLayoutParams(layoutParams);
        // Later groups anchor their constraints to this generated id.
        settingGroupLayout.setId(View.generateViewId());

        SettingGroupLayout groupLayout = settingGroupLayout;
        // Attaching the group and recording it in mGroupList happen on the main thread. Title and
        // line setup run only after the group is attached.
        AppThread.runSyncOnMain(new Runnable() {
            @Override
            public void run() {
                mScrollLayout.addView(groupLayout);
                mGroupList.add(groupLayout);

                setGroupTitle(groupLayout, presetGroup);
                setShowHideGroupLine(groupLayout, presetGroup);
            }
        });

        return groupLayout;
    }

    /**
     * With a non-empty group name, the title text is styled and filled from the group's locale
     * key, not from the name itself. With an empty name, the whole title wrapper is hidden
     * instead.
     */
    protected void setGroupTitle(SettingGroupLayout groupLayout, SettingPresetGroup presetGroup) {
        UIUtil.enumerateChild(groupLayout, (view, id, userData) -> {
            // Set name.
            if (presetGroup.getName().length() > 0) {
                if (view.getId() == R.id.setting_group_title_text) {
                    SingleLineTextView titleText = (SingleLineTextView)view;
                    titleText.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_400));
                    titleText.setTextColor(GlobalResource.getColor("setting_group_title"));
                    titleText.setText(GlobalResource.getString(presetGroup.getLocaleKey()));
                }
            } else {
                if (view.getId() == R.id.setting_group_title_text_wrap) {
                    ((RefConstraintLayout)view).setVisibility(GONE);
                }
            }
        });
    }

    protected void setShowHideGroupLine(SettingGroupLayout groupLayout, SettingPresetGroup presetGroup) {
        // Only groups of type bottom lose the inner panel's background; all other groups keep it.
        if (!presetGroup.getType().equals("bottom"))
            return;

        UIUtil.enumerateChild(groupLayout, (view, id, userData) -> {
            if (view.getId() == R.id.setting_main_fragment_inner_layout) {
                ((RefConstraintLayout)view).setBackground(null);
            }
        });
    }

    protected void createContentLayout(Context context, SettingGroupLayout groupLayout, SettingPresetItem presetItem, int contentIndex) {
        // Setup offset view id.
        int offsetViewId = 0;
        // 0 means no anchor. For contentIndex > 0 the last mContentList entry is the previous item
        // of this group. Both this read and the separator's anchor must happen before the new item
        // is added to the list below.
        if (contentIndex > 0) {
            int index = mContentList.size() - 1;
            offsetViewId = mContentList.get(index).getId();
        }

        // Add separate line view.
        addContentSeparateLineView(context, groupLayout, contentIndex);

        // Create layout params.
        ConstraintLayout.LayoutParams layoutParams = getContentLayoutParams(presetItem, contentIndex, offsetViewId);

        // Create content layout.
        SettingContentLayout settingContentLayout = (SettingContentLayout)LayoutInflater.from(context)
                .inflate(getContentLayout(presetItem), null);
        settingContentLayout.setLayoutParams(layoutParams);
        settingContentLayout.setId(View.generateViewId());
        settingContentLayout.setContentData(presetItem);
        // Added right away rather than in the main-thread block, so the next item's call can read
        // this id at once.
        mContentList.add(settingContentLayout);

        SettingContentLayout contentLayout = settingContentLayout;
        AppThread.runSyncOnMain(new Runnable() {
            @Override
            public void run() {
                // Stored toggle values are applied before the layout is attached to the group's
                // inner panel.
                setContentStoreValue(contentLayout);

                RefConstraintLayout contentPanel = groupLayout.findViewById(R.id.setting_main_fragment_inner_layout);
                contentPanel.addView(contentLayout);
            }
        });
    }

    protected void addContentSeparateLineView(Context context, SettingGroupLayout groupLayout, int contentIndex) {
        // The first item in a group has no line above it.
        if (contentIndex == 0)
            return;

        int offsetViewId = 0;
        int index = mContentList.size() - 1;
        offsetViewId = mContentList.get(index).getId();

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, getContentSeparatorHeight());
        // The line hangs from the previous item's bottom. The next item is pushed down by a top
        // margin of the same height, so the line fills that gap.
        layoutParams.topToBottom = offsetViewId;

        ImageView separateView = new ImageView(context);
        separateView.setLayoutParams(layoutParams);
        separateView.setBackgroundColor(Color.parseColor("#E5E5E5"));

        ImageView separator = separateView;
        AppThread.runSyncOnMain(new Runnable() {
            @Override
            public void run() {
                RefConstraintLayout contentPanel = groupLayout.findViewById(R.id.setting_main_fragment_inner_layout);
                contentPanel.addView(separator);
            }
        });
    }

    /**
     * Only stores the listener; the content layouts receive it when the background build pass
     * finishes.
     */
    public void setContentListEventListener(SettingContentLayout.OnEventListener eventListener) {
        mEventListener = eventListener;
    }

    protected void setContentStoreValue(SettingContentLayout settingContentLayout) {
        // Only toggle layouts named remove_watermark or notifications (compared
        // case-insensitively) get a stored boolean; every other toggle keeps its inflated state.
        if (settingContentLayout instanceof SettingContentToggleLayout) {
            SettingContentToggleLayout toggleLayout = ((SettingContentToggleLayout)settingContentLayout);

            // Remove watermark.
            if (toggleLayout.getName().equalsIgnoreCase("remove_watermark")) {
                toggleLayout.setSwitchValue(
                        StoreService.service().getBoolean(StoreService.Key.REMOVE_WATERMARK.toKey()), false);
            }

            // Notification.
            else if (toggleLayout.getName().equalsIgnoreCase("notifications")) {
                toggleLayout.setSwitchValue(
                        StoreService.service().getBoolean(StoreService.Key.NOTIFICATION.toKey()), false);
            }
        }
    }

    private int getContentSeparatorHeight() {
        return GR.dimenInt(R.dimen.setting_group_line);
    }

    protected ConstraintLayout.LayoutParams getContentLayoutParams(SettingPresetItem presetItem, int contentIndex, int offsetViewId) {
        int totalHeight = getContentLayoutHeight(presetItem);

        ConstraintLayout.LayoutParams layoutParams;

        // The three banner types ignore contentIndex and pin to the panel top.
        if (presetItem.getType().equals("premium_banner") ||
                presetItem.getType().equals("photo_banner") ||
                presetItem.getType().equals("instagram_photo_banner")) {

            // Create banner layout params.
            layoutParams = new ConstraintLayout.LayoutParams(0, totalHeight);
            // Width 0 lets ConstraintLayout derive the width from the fixed height and the ratio
            // "1:0.375" (the concatenation below). A banner 150 px tall therefore gets 400 px of
            // width.
            layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.dimensionRatio = "1:" + 0.375;

        } else {
            // Create default layout params.
            layoutParams = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT, totalHeight);

            // Later items hang below the previous item with a gap that the separator line fills;
            // the first item pins to the panel top.
            if (contentIndex > 0) {
                layoutParams.topToBottom = offsetViewId;
                layoutParams.topMargin = getContentSeparatorHeight();
            } else {
                layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            }
        }

        layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;

        return layoutParams;
    }

    /**
     * Height per item type. icon_uri has its own height, while top_uri, icon_toggle and unknown
     * types fall through to setting_content_height.
     */
    protected int getContentLayoutHeight(SettingPresetItem presetItem) {
        if (presetItem.getType().equals("premium_banner")) {
            return GR.dimenInt(R.dimen.setting_content_premium_banner_height);
        } else if (presetItem.getType().equals("photo_banner")) {
            return GR.dimenInt(R.dimen.setting_content_photo_banner_height);
        } else if (presetItem.getType().equals("instagram_photo_banner")) {
            return GR.dimenInt(R.dimen.setting_content_instagram_photo_height);
        } else if (presetItem.getType().equals("instagram_center_button")) {
            return GR.dimenInt(R.dimen.setting_content_instagram_center_button_height);
        } else if (presetItem.getType().equals("instagram_tag_button")) {
            return GR.dimenInt(R.dimen.setting_content_instagram_tag_height);
        } else if (presetItem.getType().equals("icon_uri")) {
            return GR.dimenInt(R.dimen.setting_content_app_link_button_height);
        } else if (presetItem.getType().equals("bottom")) {
            return GR.dimenInt(R.dimen.setting_content_bottom_height);
        } else {
            return GR.dimenInt(R.dimen.setting_content_height);
        }
    }

    /**
     * Layout per item type, with unknown types using plain setting_content. The inflated root must
     * be a SettingContentLayout, or the cast in createContentLayout fails.
     */
    protected int getContentLayout(SettingPresetItem presetItem) {
        if (presetItem.getType().equals("premium_banner")) {
            return com.privodex.videolab.R.layout.setting_content_premium_banner;
        } else if (presetItem.getType().equals("photo_banner")) {
            return com.privodex.videolab.R.layout.setting_content_photo_banner;
        } else if (presetItem.getType().equals("instagram_photo_banner")) {
            return com.privodex.videolab.R.layout.setting_content_instagram_photo_banner;
        } else if (presetItem.getType().equals("instagram_center_button")) {
            return com.privodex.videolab.R.layout.setting_content_instagram_center_button;
        } else if (presetItem.getType().equals("instagram_tag_button")) {
            return com.privodex.videolab.R.layout.setting_content_instagram_tag_button;
        } else if (presetItem.getType().equals("top_uri")) {
            return com.privodex.videolab.R.layout.setting_content_app_link_top;
        } else if (presetItem.getType().equals("icon_uri")) {
            return com.privodex.videolab.R.layout.setting_content_app_link_button;
        } else if (presetItem.getType().equals("icon_toggle")) {
            return com.privodex.videolab.R.layout.setting_content_toggle;
        } else if (presetItem.getType().equals("bottom")) {
            return com.privodex.videolab.R.layout.setting_content_bottom;
        } else {
            return com.privodex.videolab.R.layout.setting_content;
        }
    }

    // - - - Animation

    public void pausePremiumBannerAnimation() {
        // Does nothing when no premium banner has been built.
        SettingContentPremiumBannerLayout premiumBannerLayout = getPremiumBannerLayout();

        if (premiumBannerLayout != null) {
            premiumBannerLayout.pauseAllAnimatiorSet();
        }
    }

    public void resumePremiumBannerAnimation() {
        SettingContentPremiumBannerLayout premiumBannerLayout = getPremiumBannerLayout();

        if (premiumBannerLayout != null) {
            premiumBannerLayout.resumeAllAnimatorSet();
        }
    }

    // - - - Premium Banner View

    public SettingContentPremiumBannerLayout getPremiumBannerLayout() {
        // Matches by item name rather than type and casts the first match; only items built so far
        // are scanned.
        for (int i = 0; i < mContentList.size(); i++) {
            if (mContentList.get(i).getName().equals("premium_banner")) {
                return ((SettingContentPremiumBannerLayout)mContentList.get(i));
            }
        }

        return null;
    }

    // - - - Scroll View Delegate

    @Override
    public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        changeTitleBackgroundOpacityWithOffset(scrollY);
    }

    private void changeTitleBackgroundOpacityWithOffset(float scrollY) {
        // The fraction of the title height not yet scrolled past. With height 100, scrollY 5 gives
        // 0.95, while scrollY 50 gives 0.5, which is raised to the 0.9 floor.
        float alphaRatio = (mTitleLayoutSize.getHeight() - scrollY) / mTitleLayoutSize.getHeight();
        if (alphaRatio < 0.9f) alphaRatio = 0.9f;
        mTitleBackgroundView.setAlpha(alphaRatio);
    }

}
