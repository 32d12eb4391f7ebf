/*
 * Binds one filter preset to a thumbnail cell that shows its name, a category-colored selection
 * overlay, a favorite icon and update or Instagram badges. After inflation, onFinishInflate walks
 * the child tree once to bind views by id, then sets the NORMAL design with nothing selected.
 * setItem copies the item's name and category, writes the display name into both text views, and
 * calls setDesignType, which makes either the primary layer (PREMIUM) or the secondary layer
 * (NORMAL) the target that setThumbnailImage draws into. mSelected and mDesignType together decide
 * how refreshSelectedColor paints the overlay, and the badges are recomputed on every setItem.
 */
package com.privodex.videolab.edit.commander.filter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.privodex.GR;
import com.privodex.GlobalAnimator;
import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.aimg.engine.BitmapEngine;
import com.privodex.preset.filter.FilterPresetGroup;
import com.privodex.preset.filter.FilterPresetItem;
import com.privodex.ui.quick.QuickItemLayout;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.ref.RefImageView;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.StringUtil;
import com.privodex.util.UIUtil;
import com.privodex.videolab.R;

import java.util.Locale;

/**
 * Cell for a FilterPresetItem; it relies on QuickItemLayout's mItem and on onFinishInflate having
 * bound the views before any setter that touches them.
 */
public class FilterQuickItemLayout extends QuickItemLayout<FilterPresetGroup, FilterPresetItem> {

    /* Define */

    public enum Type {
        // 다른 Layer 이용
        NORMAL, PREMIUM
    }


    /* Constants */

    protected static final String PREMIUM_FILTER_BADGE_KEY = "premium_filter_badge_key";

    /* Views */

    // Layers
    private RefConstraintLayout mThumbPrimaryLayout;
    private RefConstraintLayout mThumbSecondaryLayout;
    /**
     * Aliases of whichever layer is active: the primary views for PREMIUM, the secondary views for
     * NORMAL. refreshDesignType reassigns all three together, and setThumbnailImage draws into
     * mTargetImageView.
     */
    private RefConstraintLayout mTargetLayout;
    private RefConstraintLayout mSelectedLayout;
    private RefConstraintLayout mBadgeWrapView;

    // Views
    private RefImageView mThumbPrimaryImageView;
    private RefImageView mThumbSecondaryImageView;
    private RefImageView mTargetImageView;
    private RefImageView mSelectedColorView;
    private RefImageView mSelectedInnerIconView;
    private ImageView mUpdateBadgeImageView;
    private ImageView mInstagramBadgeImageView;
    private ImageView mFavoriteIconView;
    private View mBackgroundView;

    // Text views
    private SingleLineTextView mThumbPrimaryTextView;
    private SingleLineTextView mThumbSecondaryTextView;
    private SingleLineTextView mTargetTextView;

    /* Properties */

    private Type mDesignType;
    private String mItemName;

    /**
     * Result of the last setItem call: true when the new item is a different object reference from
     * the previous one.
     */
    private boolean mIsChanging;
    protected boolean mSelected;

    /**
     * The original category is fixed from the item in setItem and drives the selection color; the
     * current category starts equal to it, can be changed through setCurrentCategoryName, and is
     * what setItem passes to setDesignType.
     */
    protected String mOriginalCategoryName;
    protected String mCurrentCategoryName;


    public FilterQuickItemLayout(Context context) {
        // Passes a null AttributeSet, so this constructor reads no XML attributes.
        super(context, null);
    }

    public FilterQuickItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterQuickItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /* Destroy */

    @Override
    public void destroy() {
        // After this, every view field is null, so no refresh or setter may be called on the cell
        // again; the fade-out listener in showHideFavoriteIconView checks for null because it can
        // fire later.
        super.destroy();

        mThumbPrimaryLayout = null;
        mThumbPrimaryImageView = null;
        mThumbPrimaryTextView = null;

        mThumbSecondaryLayout = null;
        mThumbSecondaryImageView = null;
        mThumbSecondaryTextView = null;

        mTargetLayout = null;
        mTargetImageView = null;
        mTargetTextView = null;

        mSelectedLayout = null;
        mSelectedColorView = null;
        mSelectedInnerIconView = null;

        mBackgroundView = null;

        mFavoriteIconView = null;

        mBadgeWrapView = null;
        mUpdateBadgeImageView = null;
        mInstagramBadgeImageView = null;
    }


    /* Initialize */

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The callback runs for each descendant, and each branch returns as soon as it binds, so a
        // child fills at most one field. The badge branches test that the field is still null, so
        // only the first child with each of those ids is kept.
        UIUtil.enumerateChild(this, (child, depth) -> {

            if (child instanceof RefConstraintLayout && child.getId() == R.id.av_filter_thumbnail_primary_layout) {
                mThumbPrimaryLayout = (RefConstraintLayout) child;
                // Clips the layer's children to its outline, so the thumbnail follows the layer's
                // background shape.
                mThumbPrimaryLayout.setClipToOutline(true);
                return;
            }

            if (child instanceof RefImageView && child.getId() == R.id.av_filter_thumbnail_primary_view) {
                mThumbPrimaryImageView = (RefImageView) child;
                return;
            }

            if (child instanceof SingleLineTextView && child.getId() == R.id.av_filter_thumbnail_primary_text_view) {
                mThumbPrimaryTextView = (SingleLineTextView) child;
                mThumbPrimaryTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));
                // Both name views start hidden; refreshDesignType shows only the one in the active
                // layer.
                mThumbPrimaryTextView.setVisibility(GONE);
                return;
            }

            if (child instanceof RefConstraintLayout && child.getId() == R.id.av_filter_thumbnail_secondary_layout) {
                mThumbSecondaryLayout = (RefConstraintLayout) child;
                mThumbSecondaryLayout.setClipToOutline(true);
                return;
            }

            if (child instanceof RefImageView && child.getId() == R.id.av_filter_thumbnail_secondary_view) {
                mThumbSecondaryImageView = (RefImageView) child;
                return;
            }

            if (child instanceof SingleLineTextView && child.getId() == R.id.av_filter_thumbnail_secondary_text_view) {
                mThumbSecondaryTextView = (SingleLineTextView) child;
                mThumbSecondaryTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));
                mThumbSecondaryTextView.setVisibility(GONE);
                return;
            }

            if (child instanceof View && child.getId() == R.id.av_filter_thumbnail_background_view) {
                mBackgroundView = child;
                // Shown only for the PREMIUM design, where refreshDesignType fills it with the tag
                // color.
                mBackgroundView.setVisibility(GONE);
                return;
            }

            if (child instanceof RefConstraintLayout && child.getId() == R.id.av_filter_thumbnail_selected_layout) {
                mSelectedLayout = (RefConstraintLayout) child;
                return;
            }

            if (child instanceof RefImageView && child.getId() == R.id.av_filter_thumbnail_selected_inner_icon_view) {
                mSelectedInnerIconView = (RefImageView) child;
                return;
            }

            if (child instanceof RefImageView && child.getId() == R.id.av_filter_thumbnail_selected_color_view) {
                mSelectedColorView = (RefImageView) child;
                return;
            }

            if (child instanceof ImageView && child.getId() == R.id.av_filter_thumbnail_favorite_icon_view) {
                mFavoriteIconView = (ImageView) child;
                // The favorite drawable is set once here; showHideFavoriteIconView later changes
                // only alpha and visibility.
                mFavoriteIconView.setImageDrawable(GR.drawable("filter_favorite_thumbnail"));
                return;
            }

            if (mBadgeWrapView == null && child.getId() == R.id.av_filter_thumbnail_badge_wrap_view) {
                mBadgeWrapView = (RefConstraintLayout) child;
                // Hidden until refreshItemBadge decides the current item needs a badge.
                mBadgeWrapView.setVisibility(GONE);
                return;
            }

            if (mUpdateBadgeImageView == null && child.getId() == R.id.av_filter_thumbnail_premium_badge_view) {
                mUpdateBadgeImageView = (ImageView) child;
                return;
            }

            if (mInstagramBadgeImageView == null && child.getId() == R.id.av_filter_thumbnail_instagram_badge_view) {
                mInstagramBadgeImageView = (ImageView) child;
                return;
            }

        });

        // Setting NORMAL does not read mItem, and the refreshSelectedColor call is skipped while
        // unselected, so both calls work before any item is bound.
        mDesignType = Type.NORMAL;

        setSelected(false);
        refreshDesignType(mDesignType);
    }


    /**
     * Remembers the old target trio, repoints the target at the layer for this type, and swaps
     * visibility only when the layer really changed. The PREMIUM branch calls getTagName, which
     * dereferences mItem, so that type needs a bound item.
     */
    private void refreshDesignType(Type type) {

        RefConstraintLayout prevConstraintLayout  = mTargetLayout;
        RefImageView prevImageView  = mTargetImageView;
        SingleLineTextView prevTextView = mTargetTextView;

        if (type == Type.PREMIUM) {

            // The premium background takes its color from the item's tag, because getCategoryColor
            // forwards the premium category to getPremiumCategoryColor.
            int colorValue = getCategoryColor(GlobalResource.getString("av_filter_category_premium"), getTagName());

            mBackgroundView.setVisibility(VISIBLE);
            mBackgroundView.setBackgroundColor(colorValue);

            mTargetLayout = mThumbPrimaryLayout;
            mTargetImageView = mThumbPrimaryImageView;
            mTargetTextView = mThumbPrimaryTextView;

        } else {

            mBackgroundView.setVisibility(GONE);

            mTargetLayout = mThumbSecondaryLayout;
            mTargetImageView = mThumbSecondaryImageView;
            mTargetTextView = mThumbSecondaryTextView;
        }

        // When the layer did not change, nothing is hidden or cleared. For example, rebinding
        // NORMAL after NORMAL keeps the secondary layer and its current bitmap. On the first call,
        // prev is null, so only the new layer is shown.
        if (mTargetLayout != null && mTargetLayout != prevConstraintLayout) {

            if (prevConstraintLayout != null) {
                prevConstraintLayout.setVisibility(GONE);
                // Clearing the old layer's bitmap stops a thumbnail of the previous item from
                // showing if this layer becomes active again later.
                prevImageView.setImageBitmap(null);
                prevImageView.setVisibility(GONE);
                prevTextView.setVisibility(GONE);
            }

            mTargetLayout.setVisibility(VISIBLE);
            mTargetImageView.setVisibility(VISIBLE);
            mTargetTextView.setVisibility(VISIBLE);
        }

        // The overlay shape depends on the design type, so it is repainted after every type
        // change; this only has an effect while selected.
        refreshSelectedColor();
    }


    /**
     * Does nothing while unselected. When selected, it builds a bitmap the size of the
     * selected-color view's style resource in the category color. Both the original category name
     * and mItem must already be set, so setItem has to run before a cell is selected.
     */
    private void refreshSelectedColor() {
        if (mSelected) {
            int colorValue = getCategoryColor(getOriginalCategoryName(), getTagName());

            Bitmap colorBitmap;
            // PREMIUM always uses alpha 0.8 and passes 0f as the fourth argument, where NORMAL
            // passes the style's secondary radius.
            if (mDesignType == Type.PREMIUM) {
                colorBitmap = BitmapEngine.createColorBitmap(
                        mSelectedColorView.getStyle().resource.width,
                        mSelectedColorView.getStyle().resource.height,
                        mSelectedColorView.getStyle().primary.radius,
                        0f,
                        colorValue,
                        0.8f
                );

            } else {
                String originalCategoryName = GlobalResource.getString("av_filter_category_original");

                float transparency;
                // In NORMAL design, the "original" category gets the lighter 0.6 alpha, and every
                // other category gets 0.8.
                if (getOriginalCategoryName().equalsIgnoreCase(originalCategoryName)) {
                    transparency = 0.6f;
                } else {
                    transparency = 0.8f;
                }

                colorBitmap = BitmapEngine.createColorBitmap(
                        mSelectedColorView.getStyle().resource.width,
                        mSelectedColorView.getStyle().resource.height,
                        mSelectedColorView.getStyle().primary.radius,
                        mSelectedColorView.getStyle().secondary.radius,
                        colorValue,
                        transparency
                );
            }

            mSelectedColorView.setImageBitmap(colorBitmap);
        }
    }


    public void refreshDrawableInnerIconView() {
        // Compares against the literal "original", not the localized category string used
        // elsewhere, so it depends on the item's raw name; that item gets the check icon and all
        // others get the "on" icon.
        if (mItemName.equalsIgnoreCase("original")) {
            mSelectedInnerIconView.setImageDrawable(GR.drawable("filter_thumb_check"));
        } else {
            mSelectedInnerIconView.setImageDrawable(GR.drawable("filter_thumb_on"));
        }
    }


    /* Refresh */

    public void refreshItemBadge() {
        // A badge can apply only to an item that is updating, free after Instagram, or free after
        // review; no item or none of these flags hides the badge wrapper.
        if (mItem != null && (mItem.isUpdating() || mItem.isFreeAfterInstagram() || mItem.isFreeAfterReview())) {
            refreshUpdateBadge();

        } else {
            mBadgeWrapView.setVisibility(View.GONE);
        }
    }


    public void refreshUpdateBadge() {
        // An update already marked as checked, or an Instagram reward already obtained, hides the
        // badge. Anything else shows it, including an item that is only free-after-review, and for
        // that item setUpdateBadgeViewImage changes neither badge image.
        if (mItem.isUpdating() && mItem.isUpdatingChecked()) {
            mBadgeWrapView.setVisibility(View.GONE);

        } else if (mItem.isFreeAfterInstagram() && mItem.isObtained()) {
            mBadgeWrapView.setVisibility(View.GONE);

        } else {
            mBadgeWrapView.setVisibility(View.VISIBLE);
            setUpdateBadgeViewImage();
        }
    }


    private void setUpdateBadgeViewImage() {
        if (mBadgeWrapView != null) {
            // Updating wins over free-after-Instagram when both are set, and each branch hides the
            // other badge image so only one is shown.
            if (mItem.isUpdating()) {
                mUpdateBadgeImageView.setVisibility(View.VISIBLE);
                mUpdateBadgeImageView.setImageDrawable(GlobalResource.getDrawable("filter_thumb_premium_rounded"));
                mInstagramBadgeImageView.setVisibility(View.GONE);

            } else if (mItem.isFreeAfterInstagram()) {
                mInstagramBadgeImageView.setVisibility(View.VISIBLE);
                mInstagramBadgeImageView.setImageDrawable(GlobalResource.getDrawable("filter_thumb_insta"));
                mUpdateBadgeImageView.setVisibility(View.GONE);
            }
        }
    }


    public void showHideFavoriteIconView(boolean visible, boolean ani) {

        // The animated path forces the starting alpha, so the fade always runs the full 0 to 1 or
        // 1 to 0 over 300 ms whatever the current alpha is. During a fade-out the view stays
        // VISIBLE until the end listener sets it to GONE.
        if (ani) {

            // 애니메이션 상태의 변화를 위한 사전 프로퍼티값 설정
            float alphaValue;

            if (visible) {
                mFavoriteIconView.setVisibility(VISIBLE);
                mFavoriteIconView.setAlpha(0.f);

                alphaValue = 1.f;

            } else {
                mFavoriteIconView.setVisibility(VISIBLE);
                mFavoriteIconView.setAlpha(1.f);

                alphaValue = 0.f;
            }

            Animator animator = GlobalAnimator.getObjectAnimator(mFavoriteIconView,
                    new PropertyValuesHolder[]{GlobalAnimator.getAlphaHolder(alphaValue)}
            );

            animator.setDuration(300L);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    // 페이드 아웃이 완료되면, 보여지지도 않는 뷰; GONE으로 변경
                    if (!visible && mFavoriteIconView != null) {
                        mFavoriteIconView.setVisibility(GONE);
                    }
                }
            });
            animator.start();

        } else {

            // The non-animated path sets alpha and visibility together, so a later animated call
            // starts from a consistent state.
            if (visible) {
                mFavoriteIconView.setAlpha(1.f);
                mFavoriteIconView.setVisibility(VISIBLE);

            } else {
                mFavoriteIconView.setAlpha(0.f);
                mFavoriteIconView.setVisibility(GONE);
            }
        }
    }


    /**
     * mIsChanging is computed before super.setItem replaces mItem. Only a different item reloads
     * the name, categories, text and layer. Rebinding the same object keeps the layer and
     * thumbnail but still refreshes the badges, whose flags may have changed. A null item stores
     * empty strings, and setDesignType("") then selects NORMAL.
     */
    @Override
    public void setItem(FilterPresetItem item) {

        mIsChanging = (mItem != item);

        super.setItem(item);

        if (mIsChanging) {
            if (mItem != null) {
                setItemName(mItem.getName());
                setOriginalCategoryName(mItem.getCategoryName());
                setCurrentCategoryName(mItem.getCategoryName());

            } else {
                setItemName("");
                setOriginalCategoryName("");
                setCurrentCategoryName("");
            }

            setFilterName();

            // A spec of size 0 and mode 0 is MeasureSpec.UNSPECIFIED, so the cell is measured with
            // no size limit right after its name text changes.
            measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));

            // At this point the current category equals the original one just copied from the
            // item.
            setDesignType(getCategoryName());
        }

        refreshItemBadge();
    }


    private void setFilterName() {
        // Example: the name "tmax night" becomes "TMAX NIGHT" in getLocaledFilterName and then
        // "TMAX Night". Both layers get the same text, so a later layer switch needs no new text.
        String displayName = getCapitalizeFilterName(getLocaledFilterName(getItemName()));

        mThumbPrimaryTextView.setText(displayName);
        mThumbSecondaryTextView.setText(displayName);
    }


    public void setThumbnailImage(String itemName, Bitmap bitmap) {
        // A bitmap tagged with a name other than the bound item's name (case-insensitive) is
        // ignored, so an image for an item this cell no longer shows is dropped. mItemName must be
        // non-null, which setItem ensures.
        if (!mItemName.equalsIgnoreCase(itemName)) {
            return;
        }

        mTargetImageView.setImageBitmap(null);
        mTargetImageView.setImageBitmap(bitmap);
    }


    @Override
    public void setSelected(boolean selected) {
        // The flag is stored even before the views are bound, so a later refreshDesignType or
        // refreshSelectedColor follows it.
        mSelected = selected;

        if (mSelectedLayout != null) {
            if (selected) {
                mSelectedLayout.setVisibility(VISIBLE);
                refreshSelectedColor();
            } else {
                mSelectedLayout.setVisibility(GONE);
            }
        }
    }

    /* Properties */

    protected void setDesignType(String categoryName) {
        // Only the premium category string matches, case-insensitively; every other value,
        // including "", gives NORMAL. categoryName must not be null.
        if (categoryName.equalsIgnoreCase(GlobalResource.getString("av_filter_category_premium"))) {
            mDesignType = Type.PREMIUM;
        } else {
            mDesignType = Type.NORMAL;
        }

        refreshDesignType(mDesignType);
    }

    protected void setItemName(String itemName) {
        mItemName = itemName;
    }

    private void setOriginalCategoryName(String categoryName) { mOriginalCategoryName = categoryName; }

    /**
     * Changing the current category does not switch the layer by itself; setDesignType has to be
     * called, and the next setItem with a different item overwrites this value.
     */
    public void setCurrentCategoryName(String categoryName) { mCurrentCategoryName = categoryName; }

    protected String getItemName() {
        return mItemName;
    }

    private String getOriginalCategoryName() { return mOriginalCategoryName; }

    public String getCategoryName() { return mCurrentCategoryName; }

    /**
     * Dereferences mItem, so every path that reaches this needs a bound item.
     */
    private String getTagName() { return mItem.getTagName(); }

    protected boolean isChanging() { return mIsChanging; }

    protected String getLocaledFilterName(String refName) {
        // The name is upper-cased before the check, but the check ignores case. Only the
        // "original" category name is swapped for the general_original2 label; every other name
        // comes back upper-cased.
        String displayName = refName.toUpperCase();

        if (displayName.equalsIgnoreCase(GlobalResource.getString("av_filter_category_original"))) {
            return GlobalResource.getString("general_original2");

        } else {
            return displayName;
        }
    }

    private String getCapitalizeFilterName(String refName) {
        // A listed name is returned all in capitals, for example "b&w" gives "B&W". Six names get
        // a fixed mixed case, and any other name is lower-cased and passed to
        // StringUtil.toCapitalize.
        String displayName = refName.toUpperCase();

        if (displayName.equalsIgnoreCase("5:30 AM") || displayName.equalsIgnoreCase("B&W") || displayName.equalsIgnoreCase("X-PRO") ||
                displayName.equalsIgnoreCase("EX1") || displayName.equalsIgnoreCase("TW1") || displayName.equalsIgnoreCase("TW2") ||
                displayName.equalsIgnoreCase("TW3") || displayName.equalsIgnoreCase("EX2") || displayName.equalsIgnoreCase("EX3") ||
                displayName.equalsIgnoreCase("REC") || displayName.equalsIgnoreCase("BW200") || displayName.equalsIgnoreCase("BW800") ||
                displayName.equalsIgnoreCase("PX600") || displayName.equalsIgnoreCase("TMAX") || displayName.equalsIgnoreCase("XP2") ||
                displayName.equalsIgnoreCase("XOXO")) {

            return displayName;

        } else if (displayName.equalsIgnoreCase("BW200 NIGHT")) {

            return "BW200 Night";

        } else if (displayName.equalsIgnoreCase("BW400 NIGHT")) {

            return "BW400 Night";

        } else if (displayName.equalsIgnoreCase("TMAX NIGHT")) {

            return "TMAX Night";

        } else if (displayName.equalsIgnoreCase("IR FILTER")) {

            return "IR Filter";

        } else if (displayName.equalsIgnoreCase("SWAN-B")) {

            return "Swan-B";

        } else if (displayName.equalsIgnoreCase("PRINCESS-B")) {

            return "Princess-B";

        } else {

            // Locale.ENGLISH keeps the lower-casing the same on every device locale. The fallback
            // starts again from refName, not from the upper-cased copy.
            return StringUtil.toCapitalize(refName.toLowerCase(Locale.ENGLISH));
        }
    }


    /* Utils */

    public static int getCategoryColor(String categoryName, String tagName) {
        // Maps a category name, ignoring case, to its color resource. The localized "original"
        // category is checked first, and any name not listed falls back to the original color.
        // tagName is read only for the premium category, where getPremiumCategoryColor picks the
        // color. categoryName must not be null.
        String displayName = categoryName.toUpperCase();

        if (displayName.equalsIgnoreCase(GlobalResource.getString("av_filter_category_original"))) {
            return GlobalResource.getColor("av_filter_category_original");

        // STANDARD
        } else if (displayName.equalsIgnoreCase("STANDARD")) {
            return GlobalResource.getColor("av_filter_category_standard");

        // MODERN
        } else if (displayName.equalsIgnoreCase("MODERN")) {
            return GlobalResource.getColor("av_filter_category_modern");

        // VINTAGE
        } else if (displayName.equalsIgnoreCase("VINTAGE")) {
            return GlobalResource.getColor("av_filter_category_vintage");

        // KPOP
        } else if (displayName.equalsIgnoreCase("K-POP")) {
            return GlobalResource.getColor("av_filter_category_kpop");

        // TRAVEL
        } else if (displayName.equalsIgnoreCase("TRAVEL")) {
            return GlobalResource.getColor("av_filter_category_travel");

        // FOOD
        } else if (displayName.equalsIgnoreCase("FOOD")) {
            return GlobalResource.getColor("av_filter_category_food");

        // CINEMA
        } else if (displayName.equalsIgnoreCase("CINEMA")) {
            return GlobalResource.getColor("av_filter_category_cinema");

        // PASTEL
        } else if (displayName.equalsIgnoreCase("PASTEL")) {
            return GlobalResource.getColor("av_filter_category_pastel");

        // ART
        } else if (displayName.equalsIgnoreCase("ART")) {
            return GlobalResource.getColor("av_filter_category_art");

        // MONOTONE
        } else if (displayName.equalsIgnoreCase("MONOTONE")) {
            return GlobalResource.getColor("av_filter_category_monotone");

        // NATURAL
        } else if (displayName.equalsIgnoreCase("NATURAL")) {
            return GlobalResource.getColor("av_filter_category_natural");

        // PRETTY
        } else if (displayName.equalsIgnoreCase("PRETTY")) {
            return GlobalResource.getColor("av_filter_category_pretty");

        } else if (displayName.equalsIgnoreCase("SEXY")) {
            return GlobalResource.getColor("av_filter_category_sexy");

        } else if (displayName.equalsIgnoreCase("CUTE")) {
            return GlobalResource.getColor("av_filter_category_cute");

        // PREMIUM
        } else if (displayName.equalsIgnoreCase(GlobalResource.getString("av_filter_category_premium"))) {

            return getPremiumCategoryColor(tagName);

        } else {
            return GlobalResource.getColor("av_filter_category_original");
        }
    }

    private static int getPremiumCategoryColor(String tagName) {
        // Maps a premium tag, ignoring case, to its tag color; any tag not listed gets the DAILY
        // color. tagName must not be null.
        String displayName = tagName.toUpperCase();

        if (displayName.equalsIgnoreCase("DAILY")) {
            return GlobalResource.getColor("av_filter_tag_daily");

        } else if (displayName.equalsIgnoreCase("TRAVEL")) {
            return GlobalResource.getColor("av_filter_tag_travel");

        } else if (displayName.equalsIgnoreCase("PROFESSIONAL")) {
            return GlobalResource.getColor("av_filter_tag_professional");

        } else if (displayName.equalsIgnoreCase("PORTRAIT")) {
            return GlobalResource.getColor("av_filter_tag_portrait");

        } else if (displayName.equalsIgnoreCase("MODERN")) {
            return GlobalResource.getColor("av_filter_tag_modern");

        } else if (displayName.equalsIgnoreCase("CINEMA")) {
            return GlobalResource.getColor("av_filter_tag_cinema");

        } else if (displayName.equalsIgnoreCase("NIGHT")) {
            return GlobalResource.getColor("av_filter_tag_night");

        } else if (displayName.equalsIgnoreCase("RETRO")) {
            return GlobalResource.getColor("av_filter_tag_retro");

        } else if (displayName.equalsIgnoreCase("NEWTRO")) {
            return GlobalResource.getColor("av_filter_tag_newtro");

        } else if (displayName.equalsIgnoreCase("FOOD")) {
            return GlobalResource.getColor("av_filter_tag_food");

        } else {
            return GlobalResource.getColor("av_filter_tag_daily");
        }
    }

}
