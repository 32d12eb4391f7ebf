/*
 * Binds one preset filter to a thumbnail cell and switches the cell between a premium design and a
 * normal design. Once inflation finishes, onFinishInflate caches the child views by id. setItem
 * then stores the item's name and category, sets the label and picks the design from the category.
 * refreshDesignType makes either the primary or the secondary image/label/layout trio the current
 * target, which setThumbnailImage later fills. Selection draws a translucent rounded color bitmap
 * from the category color, and badges and the favorite icon follow the item's flags. Most methods
 * dereference cached views, so they need inflation to have finished first.
 */
package com.privodex.ui.filter;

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
import com.privodex.R;
import com.privodex.aimg.engine.BitmapEngine;
import com.privodex.aimg.engine.preset.edit.PresetFilter;
import com.privodex.aimg.engine.preset.edit.PresetTheme;
import com.privodex.ui.quick.QuickItemLayout;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.ref.RefImageView;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.StringUtil;
import com.privodex.util.UIUtil;

import java.util.Locale;

public class FilterItemQuickItemLayout extends QuickItemLayout<PresetTheme, PresetFilter> {

    protected final static String PREMIUM_FILTER_BADGE_KEY = "premium_filter_badge_key";

    public FilterItemQuickItemLayout(Context context) {
        super(context);
    }

    public FilterItemQuickItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterItemQuickItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Clears every cached view reference after the superclass teardown. The favorite fade's end
     * listener checks mFavoriteIconView for null, so a fade that ends after destroy does not touch
     * a released view.
     */
    @Override
    public void destroy() {

        super.destroy();

        // Layout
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

    /**
     * Matches each child by both its type and its id, caches it, and sets its starting state:
     * outline clipping, a light typeface and hidden labels. The layout must contain the background
     * view, because refreshDesignType dereferences it on every call.
     */
    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        // View setting
        UIUtil.enumerateChild(this, ((child, i) -> {

            if (child instanceof RefConstraintLayout && child.getId() == R.id.ui_filter_thumbnail_primary_layout) {
                mThumbPrimaryLayout = (RefConstraintLayout) child;
                mThumbPrimaryLayout.setClipToOutline(true);
            } else if (child instanceof RefImageView && child.getId() == R.id.ui_filter_thumbnail_primary_view) {
                mThumbPrimaryImageView = (RefImageView) child;
            } else if (child instanceof SingleLineTextView && child.getId() == R.id.ui_filter_thumbnail_primary_text_view) {
                mThumbPrimaryTextView = (SingleLineTextView) child;
                mThumbPrimaryTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));
                mThumbPrimaryTextView.setVisibility(GONE);
            } else if (child instanceof RefConstraintLayout && child.getId() == R.id.ui_filter_thumbnail_secondary_layout) {
                mThumbSecondaryLayout = (RefConstraintLayout) child;
                mThumbSecondaryLayout.setClipToOutline(true);
            } else if (child instanceof RefImageView && child.getId() == R.id.ui_filter_thumbnail_secondary_view) {
                mThumbSecondaryImageView = (RefImageView) child;
            } else if (child instanceof SingleLineTextView && child.getId() == R.id.ui_filter_thumbnail_secondary_text_view) {
                mThumbSecondaryTextView = (SingleLineTextView) child;
                mThumbSecondaryTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));
                mThumbSecondaryTextView.setVisibility(GONE);
            } else if (child instanceof View && child.getId() == R.id.ui_filter_thumbnail_background_view) {
                mBackgroundView = child;
                mBackgroundView.setVisibility(GONE);
            } else if (child instanceof RefConstraintLayout && child.getId() == R.id.ui_filter_thumbnail_selected_layout) {
                mSelectedLayout = (RefConstraintLayout) child;
            } else if (child instanceof RefImageView && child.getId() == R.id.ui_filter_thumbnail_selected_inner_icon_view) {
                mSelectedInnerIconView = (RefImageView) child;
            } else if (child instanceof RefImageView && child.getId() == R.id.ui_filter_thumbnail_selected_color_view) {
                mSelectedColorView = (RefImageView) child;
            } else if (child instanceof ImageView && child.getId() == R.id.ui_filter_thumbnail_favorite_icon_view) {
                mFavoriteIconView = (ImageView) child;
                mFavoriteIconView.setImageDrawable(GR.drawable("filter_favorite_thumbnail"));
            } else {
                // Badge views are matched by id alone and cast directly. The null checks keep the
                // first child found for each id.
                if (mBadgeWrapView == null && child.getId() == R.id.ui_filter_thumbnail_badge_wrap_view) {
                    mBadgeWrapView = (RefConstraintLayout) child;
                    mBadgeWrapView.setVisibility(GONE);
                } else if (mUpdateBadgeImageView == null && child.getId() == R.id.ui_filter_thumbnail_premium_badge_view) {
                    mUpdateBadgeImageView = (ImageView) child;
                } else if (mInstagramBadgeImageView == null && child.getId() == R.id.ui_filter_thumbnail_instagram_badge_view) {
                    mInstagramBadgeImageView = (ImageView) child;
                }
            }

        }));

        // Starts in the normal design before any item is bound, so refreshDesignType takes the
        // branch that does not read mItem.tagName.
        mDesignType = Type.NORMAL;

        // Hides the selection overlay. Because mSelected is false, the refreshSelectedColor call
        // that follows draws nothing.
        setSelected(false);

        refreshDesignType(mDesignType);
    }

    /**
     * Swaps the visible thumbnail trio to match the design. Premium uses the primary trio over a
     * background tinted from the current category and the theme. Normal hides that background and
     * uses the secondary trio. For example, going from normal to premium hides the secondary trio,
     * clears its bitmap and shows the primary trio.
     */
    private void refreshDesignType(Type type) {

        RefConstraintLayout previousTargetLayout = mTargetLayout;
        RefImageView previousTargetImageView = mTargetImageView;
        SingleLineTextView previousTargetTextView = mTargetTextView;

        if (type == Type.PREMIUM) {

            // Reads mItem.tagName through getThemeName, so this branch needs a bound item.
            int backgroundColor = getCategoryColor(mCurrentCategoryName, getThemeName());
            mBackgroundView.setVisibility(VISIBLE);

            mBackgroundView.setBackgroundColor(backgroundColor);

            mTargetLayout = mThumbPrimaryLayout;
            mTargetImageView = mThumbPrimaryImageView;
            mTargetTextView = mThumbPrimaryTextView;

        } else {
            mBackgroundView.setVisibility(GONE);

            mTargetLayout = mThumbSecondaryLayout;
            mTargetImageView = mThumbSecondaryImageView;
            mTargetTextView = mThumbSecondaryTextView;
        }

        // Visibility changes only when the target actually changes. On the first call the previous
        // target is null, so the new trio is simply shown.
        if (mTargetLayout != null && mTargetLayout != previousTargetLayout) {

            if (previousTargetLayout != null) {
                previousTargetLayout.setVisibility(GONE);
                // Clears the old image so that a stale thumbnail cannot reappear if the design
                // switches back before a new image arrives.
                previousTargetImageView.setImageBitmap(null);
                previousTargetImageView.setVisibility(GONE);
                previousTargetTextView.setVisibility(GONE);
            }

            mTargetLayout.setVisibility(VISIBLE);
            mTargetImageView.setVisibility(VISIBLE);
            mTargetTextView.setVisibility(VISIBLE);
        }

        // The selection bitmap's shape depends on the design, so it is redrawn after every design
        // refresh.
        refreshSelectedColor();
    }

    /**
     * Runs only while selected. The color comes from the original category name, not the current
     * one, combined with the item's theme. The bitmap takes its size and corner radii from the
     * selection color view's style.
     */
    private void refreshSelectedColor() {

        if (mSelected) {

            String backgroundCategoryName = getOriginalCategoryName();
            int backgroundColor = getCategoryColor(backgroundCategoryName, getThemeName());

            Bitmap backgroundBitmap;

            // Premium passes the primary radius and 0 as the second radius, at alpha 0.8. Normal
            // passes both radii from the style.
            if (mDesignType == Type.PREMIUM) {

                backgroundBitmap = BitmapEngine.createColorBitmap(mSelectedColorView.getStyle().resource.width, mSelectedColorView.getStyle().resource.height,
                        mSelectedColorView.getStyle().primary.radius, 0.0f,
                        backgroundColor, 0.8f);

            } else {

                String baseCategoryOriginalString = GlobalResource.getString("ui_filter_category_original");
                float alpha = 0.8f;
                // An item whose original category matches the localized "original" category string
                // is drawn more transparent, at 0.6 instead of 0.8.
                if (getOriginalCategoryName().equalsIgnoreCase(baseCategoryOriginalString)) {
                    alpha = 0.6f;
                }

                backgroundBitmap = BitmapEngine.createColorBitmap(mSelectedColorView.getStyle().resource.width, mSelectedColorView.getStyle().resource.height,
                        mSelectedColorView.getStyle().primary.radius, mSelectedColorView.getStyle().secondary.radius,
                        backgroundColor, alpha);
            }

            mSelectedColorView.setImageBitmap(backgroundBitmap);
        }
    }

    /**
     * Chooses the check icon for an item named "original" in any case, and the "on" icon for every
     * other item. mItemName must already be set, which setItem does.
     */
    public void refreshDrawableInnerIconView() {

        if (mItemName.equalsIgnoreCase("original")) {
            mSelectedInnerIconView.setImageDrawable(GR.drawable("filter_thumb_check"));
        } else {
            mSelectedInnerIconView.setImageDrawable(GR.drawable("filter_thumb_on"));
        }
    }

    /**
     * Items with none of the three flags (update-new, free after Instagram, free with review)
     * always hide the badge area. Only flagged items go on to the finer checks.
     */
    public void refreshItemBadge() {

        if (mItem.isUpdateNew() || mItem.isFreeAfterInstagram() || mItem.isFreeWithReview()) {
            refreshUpdateBadge();
        } else {
            mBadgeWrapView.setVisibility(GONE);
        }
    }

    /**
     * Hides the badge when an update-new item has already been checked, or when an
     * Instagram-unlocked item has already been obtained. Otherwise it shows the wrapper and picks
     * the badge image.
     */
    public void refreshUpdateBadge() {

        if (mItem.isUpdateNew() && mItem.isUpdateNewChecked()) {

            mBadgeWrapView.setVisibility(GONE);

        } else if (mItem.isFreeAfterInstagram() && mItem.isObtained()) {

            mBadgeWrapView.setVisibility(GONE);

        } else {

            mBadgeWrapView.setVisibility(VISIBLE);
            setUpdateBadgeViewImage();

        }
    }

    /**
     * When an item has both the update-new and the Instagram flags, the update badge wins because
     * it is tested first. The two badge images are made mutually exclusive.
     */
    private void setUpdateBadgeViewImage() {

        if (mBadgeWrapView != null) {

            if (mItem.isUpdateNew()) {

                mUpdateBadgeImageView.setVisibility(VISIBLE);
                mUpdateBadgeImageView.setImageDrawable(GlobalResource.getDrawable("filter_thumb_premium_rounded"));
                mInstagramBadgeImageView.setVisibility(GONE);

            } else if (mItem.isFreeAfterInstagram()) {

                mInstagramBadgeImageView.setVisibility(VISIBLE);
                mInstagramBadgeImageView.setImageDrawable(GlobalResource.getDrawable("filter_thumb_insta"));
                mUpdateBadgeImageView.setVisibility(GONE);

            }
        }
    }

    /**
     * With animation, the icon is made visible first in both directions so that the fade can be
     * seen: showing fades from 0 to 1, hiding fades from 1 to 0. Without animation, alpha and
     * visibility are set at once.
     */
    public void showHideFavoriteIconView(boolean show, boolean animate) {

        if (animate) {

            float alpha = 1;

            if (show) {
                mFavoriteIconView.setVisibility(VISIBLE);
                mFavoriteIconView.setAlpha(0);
            } else {
                mFavoriteIconView.setVisibility(VISIBLE);
                mFavoriteIconView.setAlpha(1);
                alpha = 0;
            }

            Animator tempObjectAnimator = GlobalAnimator.getObjectAnimator(mFavoriteIconView,
                    new PropertyValuesHolder[]{GlobalAnimator.getAlphaHolder(alpha)});

            // The fade runs for 300 ms.
            tempObjectAnimator.setDuration(300);

            tempObjectAnimator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {

                    super.onAnimationEnd(animation);

                    // A hidden icon becomes GONE only after the fade ends, so it stops taking part
                    // in layout without cutting the fade short.
                    if (!show && mFavoriteIconView != null) {
                        mFavoriteIconView.setVisibility(GONE);
                    }
                }
            });

            tempObjectAnimator.start();

        } else {

            if (show) {
                mFavoriteIconView.setAlpha(1);
                mFavoriteIconView.setVisibility(VISIBLE);
            } else {
                mFavoriteIconView.setAlpha(0);
                mFavoriteIconView.setVisibility(GONE);
            }
        }
    }

    @Override
    public void setItem(PresetFilter item) {

        // Compares references before the superclass call, while mItem still holds the previous
        // item. Rebinding the same instance therefore skips the name, label and design work.
        mIsChanging = (mItem != item);

        super.setItem(item);

        if (mIsChanging) {

            // A null item resets every name to an empty string. setDesignType then receives "" and
            // falls back to the normal design.
            if (mItem != null) {
                setItemName(mItem.name);
                setOriginalCategoryName(mItem.getCategoryName());
                setCurrentCategoryName(mItem.getCategoryName());
            } else {
                setItemName("");
                setOriginalCategoryName("");
                setCurrentCategoryName("");
            }

            setFilterName();

            // Measures the cell with no size limit on either axis after its label text has
            // changed.
            measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

            // The design follows the current category name. That name must be set before this
            // call, because the premium branch also reads it for the background color.
            setDesignType(getCategoryName());
        }

        // Badges are refreshed on every bind, even for the same item, because flags such as
        // checked or obtained can change between binds.
        if (mItem != null) {
            refreshItemBadge();
        }
    }

    /**
     * Both labels get the same text, so a later design switch needs no new text.
     */
    private void setFilterName() {

        String itemName = getLocaledFilterName(getItemName());

        String filterName = getCapitalizeFilterName(itemName);

        mThumbPrimaryTextView.setText(filterName);
        mThumbSecondaryTextView.setText(filterName);
    }

    /**
     * Drops images whose key does not match the bound item's name, ignoring case. For example, a
     * bitmap keyed "Mono" that arrives after the cell has been rebound to "Vintage" is discarded.
     * Accepted images go to whichever trio is currently the target.
     */
    public void setThumbnailImage(String key, Bitmap image) {

        if (mItemName.equalsIgnoreCase(key) == false) {
            return;
        }

        mTargetImageView.setImageBitmap(null);
        mTargetImageView.setImageBitmap(image);
    }

    /**
     * Records the flag even before inflation, so that onFinishInflate and later refreshes see it.
     * Selecting shows the overlay and redraws its color bitmap. Deselecting only hides the
     * overlay.
     */
    @Override
    public void setSelected(boolean selected) {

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

    /**
     * Only a case-insensitive "PREMIUM" selects the premium design; any other name, including an
     * empty one, selects normal. The design is refreshed on every call, so the selection color is
     * redrawn even when the type is unchanged.
     */
    protected void setDesignType(String categoryName) {

        if (categoryName.equalsIgnoreCase("PREMIUM")) {
            mDesignType = Type.PREMIUM;
        } else {
            mDesignType = Type.NORMAL;
        }

        refreshDesignType(mDesignType);
    }

    protected void setItemName(String itemName) {
        mItemName = itemName;
    }

    private void setOriginalCategoryName(String categoryName) {
        mOriginalCategoryName = categoryName;
    }

    /**
     * Changes only the stored name, with no redraw. The current name drives the design and the
     * premium background, while the original name drives the selection color.
     */
    public void setCurrentCategoryName(String categoryName) {
        mCurrentCategoryName = categoryName;
    }

    protected String getItemName() {
        return mItemName;
    }

    private String getOriginalCategoryName() {
        return mOriginalCategoryName;
    }

    public String getCategoryName() {
        return mCurrentCategoryName;
    }

    /**
     * Needs a bound item, because it reads mItem.tagName directly.
     */
    private String getThemeName() {
        return mItem.tagName;
    }

    /**
     * Reports whether the most recent setItem received a different instance from the one it
     * replaced.
     */
    protected boolean isChanging() {
        return mIsChanging;
    }

    /**
     * Upper-cases the name and compares it, ignoring case, to the localized "original" category
     * string. On a match it returns the localized general "original" label; otherwise it returns
     * the upper-cased name.
     */
    protected String getLocaledFilterName(String defaultName) {

        String filterName = defaultName.toUpperCase();

        // 기본
        if (filterName.equalsIgnoreCase(GlobalResource.getString("av_filter_category_original"))) {
            return GlobalResource.getString("general_original2");
        }

        return filterName;
    }

    /**
     * Names in the exception list stay fully upper case; for example, "b&w" becomes "B&W". Six
     * names get fixed mixed casing; for example, "ir filter" becomes "IR Filter". Every other name
     * is lower-cased in English and passed to StringUtil.toCapitalize. "BW200" and "BW200 NIGHT"
     * are separate entries, because the list uses whole-name comparison.
     */
    private String getCapitalizeFilterName(String itemName) {

        String filterName = itemName.toUpperCase();

        if (!filterName.equalsIgnoreCase("5:30 AM")
                && !filterName.equalsIgnoreCase("B&W")
                && !filterName.equalsIgnoreCase("X-PRO")
                && !filterName.equalsIgnoreCase("EX1")
                && !filterName.equalsIgnoreCase("TW1")
                && !filterName.equalsIgnoreCase("TW2")
                && !filterName.equalsIgnoreCase("TW3")
                && !filterName.equalsIgnoreCase("EX2")
                && !filterName.equalsIgnoreCase("EX3")
                && !filterName.equalsIgnoreCase("REC")
                && !filterName.equalsIgnoreCase("BW200")
                && !filterName.equalsIgnoreCase("BW800")
                && !filterName.equalsIgnoreCase("PX600")
                && !filterName.equalsIgnoreCase("TMAX")
                && !filterName.equalsIgnoreCase("XP2")
                && !filterName.equalsIgnoreCase("XOXO")) {

            if (filterName.equalsIgnoreCase("BW200 NIGHT")) {
                filterName = "BW200 Night";
            } else if (filterName.equalsIgnoreCase("BW400 NIGHT")) {
                filterName = "BW400 Night";
            } else if (filterName.equalsIgnoreCase("TMAX NIGHT")) {
                filterName = "TMAX Night";
            } else if (filterName.equalsIgnoreCase("IR FILTER")) {
                filterName = "IR Filter";
            } else if (filterName.equalsIgnoreCase("SWAN-B")) {
                filterName = "Swan-B";
            } else if (filterName.equalsIgnoreCase("PRINCESS-B")) {
                filterName = "Princess-B";
            } else {
                filterName = StringUtil.toCapitalize(itemName.toLowerCase(Locale.ENGLISH));
            }
        }

        return filterName;
    }

    /**
     * NORMAL shows the secondary trio. PREMIUM shows the primary trio over a tinted background.
     */
    public enum Type {
        NORMAL, PREMIUM
    }

    /**
     * Set on each setItem call from a reference comparison between the old and new item.
     */
    private boolean mIsChanging;

    /**
     * Refers to either the primary or the secondary views, never copies of them. refreshDesignType
     * reassigns it, and setThumbnailImage writes through it.
     */
    private RefConstraintLayout mTargetLayout;
    private RefImageView mTargetImageView;
    private SingleLineTextView mTargetTextView;

    private RefConstraintLayout mThumbPrimaryLayout;
    private RefImageView mThumbPrimaryImageView;
    private SingleLineTextView mThumbPrimaryTextView;

    private RefConstraintLayout mThumbSecondaryLayout;
    private RefImageView mThumbSecondaryImageView;
    private SingleLineTextView mThumbSecondaryTextView;

    private RefConstraintLayout mSelectedLayout;

    private View mBackgroundView;

    private RefImageView mSelectedColorView;
    private RefImageView mSelectedInnerIconView;

    private ImageView mFavoriteIconView;

    private RefConstraintLayout mBadgeWrapView;
    private ImageView mUpdateBadgeImageView;
    private ImageView mInstagramBadgeImageView;

    private Type mDesignType;

    /**
     * The key that incoming thumbnails are matched against, ignoring case.
     */
    private String mItemName;
    /**
     * The category the item was bound with. It stays fixed while the current category may be
     * changed from outside.
     */
    protected String mOriginalCategoryName;
    protected String mCurrentCategoryName;

    protected boolean mSelected;

    /**
     * Upper-cases the category and compares names ignoring case. The localized "original" string
     * is tested first, and STANDARD and BASIC share one color. PREMIUM is resolved through the
     * theme, and any unknown name, such as "KPOP" without the dash, gets the original color.
     * categoryName must not be null, and neither may themeName when the category is PREMIUM,
     * because both are upper-cased before use.
     */
    public static int getCategoryColor(String categoryName, String themeName) {

        int resultColor;
        categoryName = categoryName.toUpperCase();

        if (categoryName.equalsIgnoreCase(GlobalResource.getString("av_filter_category_original"))) {
            resultColor = GlobalResource.getColor("av_filter_category_original");

        } else if (categoryName.equalsIgnoreCase("STANDARD") ||
                categoryName.equalsIgnoreCase("BASIC")) {
            resultColor = GlobalResource.getColor("av_filter_category_standard");

        } else if (categoryName.equalsIgnoreCase("MODERN")) {
            resultColor = GlobalResource.getColor("av_filter_category_modern");

        } else if (categoryName.equalsIgnoreCase("VINTAGE")) {
            resultColor = GlobalResource.getColor("av_filter_category_vintage");

        } else if (categoryName.equalsIgnoreCase("K-POP")) {
            resultColor = GlobalResource.getColor("av_filter_category_kpop");

        } else if (categoryName.equalsIgnoreCase("TRAVEL")) {
            resultColor = GlobalResource.getColor("av_filter_category_travel");

        } else if (categoryName.equalsIgnoreCase("FOOD")) {
            resultColor = GlobalResource.getColor("av_filter_category_food");

        } else if (categoryName.equalsIgnoreCase("CINEMA")) {
            resultColor = GlobalResource.getColor("av_filter_category_cinema");

        } else if (categoryName.equalsIgnoreCase("PASTEL")) {
            resultColor = GlobalResource.getColor("av_filter_category_pastel");

        } else if (categoryName.equalsIgnoreCase("ART")) {
            resultColor = GlobalResource.getColor("av_filter_category_art");

        } else if (categoryName.equalsIgnoreCase("MONOTONE")) {
            resultColor = GlobalResource.getColor("av_filter_category_monotone");

        } else if (categoryName.equalsIgnoreCase("NATURAL")) {
            resultColor = GlobalResource.getColor("av_filter_category_natural");

        } else if (categoryName.equalsIgnoreCase("ELEGANCE")) {
            resultColor = GlobalResource.getColor("av_filter_category_elegance");

        } else if (categoryName.equalsIgnoreCase("PRETTY")) {
            resultColor = GlobalResource.getColor("av_filter_category_pretty");

        } else if (categoryName.equalsIgnoreCase("SEXY")) {
            resultColor = GlobalResource.getColor("av_filter_category_sexy");

        } else if (categoryName.equalsIgnoreCase("CUTE")) {
            resultColor = GlobalResource.getColor("av_filter_category_cute");

        } else if (categoryName.equalsIgnoreCase("PORTRAIT")) {
            resultColor = GlobalResource.getColor("av_filter_category_portrait");

        } else if (categoryName.equalsIgnoreCase("PROFESSIONAL")) {
            resultColor = GlobalResource.getColor("av_filter_category_professional");

        } else if (categoryName.equalsIgnoreCase("ANALOG")) {
            resultColor = GlobalResource.getColor("av_filter_category_analog");

        } else if (categoryName.equalsIgnoreCase("PREMIUM")) {
            resultColor = getPremiumCategoryColor(themeName);
        } else {

            resultColor = GlobalResource.getColor("av_filter_category_original");

        }

        return resultColor;
    }

    /**
     * Maps a premium theme to its tag color, ignoring case. For example, "Night" gives
     * av_filter_tag_night, while an unlisted theme falls back to the daily tag color.
     */
    private static int getPremiumCategoryColor(String themeName) {

        int resultColor;
        themeName = themeName.toUpperCase();

        if (themeName.equalsIgnoreCase("DAILY")) {
            resultColor = GlobalResource.getColor("av_filter_tag_daily");

        } else if (themeName.equalsIgnoreCase("TRAVEL")) {
            resultColor = GlobalResource.getColor("av_filter_tag_travel");

        } else if (themeName.equalsIgnoreCase("PROFESSIONAL")) {
            resultColor = GlobalResource.getColor("av_filter_tag_professional");

        } else if (themeName.equalsIgnoreCase("PORTRAIT")) {
            resultColor = GlobalResource.getColor("av_filter_tag_portrait");

        } else if (themeName.equalsIgnoreCase("MODERN")) {
            resultColor = GlobalResource.getColor("av_filter_tag_modern");

        } else if (themeName.equalsIgnoreCase("CINEMA")) {
            resultColor = GlobalResource.getColor("av_filter_tag_cinema");

        } else if (themeName.equalsIgnoreCase("NIGHT")) {
            resultColor = GlobalResource.getColor("av_filter_tag_night");

        } else if (themeName.equalsIgnoreCase("RETRO")) {
            resultColor = GlobalResource.getColor("av_filter_tag_retro");

        } else if (themeName.equalsIgnoreCase("NEWTRO")) {
            resultColor = GlobalResource.getColor("av_filter_tag_newtro");

        } else if (themeName.equalsIgnoreCase("FOOD")) {
            resultColor = GlobalResource.getColor("av_filter_tag_food");

        } else if (themeName.equalsIgnoreCase("BEAUTY")) {
            resultColor = GlobalResource.getColor("av_filter_tag_beauty");
        } else {

            resultColor = GlobalResource.getColor("av_filter_tag_daily");
        }

        return resultColor;
    }
}
