/*
 * A category label for the canvas quick menu that shows the category name and, for one category, a
 * badge image. The badge applies only to the category whose name matches the "canvas_background"
 * string resource, case-insensitively, and only until that category is first selected. Selecting
 * it stores false under a preference key built from the category name and the app's version name,
 * so the badge shows again after the version name changes. setCategory updates the text and badge
 * only when the category object changes, then remeasures the view.
 */
package com.privodex.videolab.edit.commander.canvas;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.privodex.GlobalFeature;
import com.privodex.GlobalPreferences;
import com.privodex.GlobalResource;
import com.privodex.ui.quick.QuickCategoryNameLayout;
import com.privodex.util.UIUtil;

public class CanvasQuickCategoryNameLayout extends QuickCategoryNameLayout {

    public CanvasQuickCategoryNameLayout(Context context) {
        super(context);
    }

    public CanvasQuickCategoryNameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CanvasQuickCategoryNameLayout(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);

    }

    /**
     * Found by resource id in onFinishInflate; setBadgeEnabled dereferences it without a null
     * check.
     */
    protected ImageView mBadgeView;

    /**
     * 뷰 인플레이팅 완료
     */
    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        // NOTE. 인플레이팅 후 View 를 확보한다.

        // 서브 레이아웃 //

        UIUtil.enumerateChild(this, (childView, id) -> {

            if (childView instanceof ImageView) {

                int badgeViewId = GlobalResource.getId("id", "av_canvas_category_badge_view");

                if (id == badgeViewId) {
                    mBadgeView = (ImageView) childView;
                }

            }

        });

    }

    @Override
    public void setCategory(Object category) {

        // This is an identity comparison, taken before the super call so it compares against the
        // previous category; a distinct but equal object still counts as a change.
        boolean isChanged = mCategory != category;

        super.setCategory(category);

        // 퀵 카테고리 텍스트 설정 //

        if (isChanged) {

            // 카테고리 이름 텍스트 설정
            if (mCategory != null) {

                if (mCategory instanceof String) {
                    mCategoryName = (String) mCategory;
                } else {
                    // Non-String categories are shown by their toString().
                    mCategoryName = mCategory.toString();
                }

                mTextView.setText(mCategoryName);

            }

            // 카테고리가 없으면 텍스트 비움
            else {
                // mCategoryName is not updated on this path, so the badge check below uses the
                // previous name.
                mTextView.setText("");
            }

            setBadgeEnabled(isBadgeCategoryEnabled(mCategoryName));

            // 크기 측정 //
            measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        }

    }

    public void setBadgeEnabled(boolean enabled) {

        if (enabled) {
            mBadgeView.setVisibility(VISIBLE);
        } else {
            mBadgeView.setVisibility(GONE);
        }

    }

    /**
     * 선택에 따른 레이아웃 조정
     */
    @Override
    protected void setSelectedLayout(boolean selected) {

        super.setSelectedLayout(selected);

        // 현재 카테고리 이름
        String categoryName = getCategoryName();

        // 선택되었고 뱃지 카테고리일 경우, 뱃지를 숨기고 캐시에 값 반영
        if (selected && isBadgeCategory(categoryName)) {

            setBadgeEnabled(false);

            // 뱃지 해제 캐시 갱신
            GlobalPreferences.editPreferences(editor -> editor.putBoolean(getCategoryTagStoreKey(categoryName), false));

        }

    }

    private boolean isBadgeCategory(String categoryName) {

        if (categoryName.equalsIgnoreCase(GlobalResource.getString("canvas_background"))) {
            return true;
        }

        return false;

    }

    /**
     * 카테고리 뱃지 사용 여부 (한번 선택하면 더이상 보이지 않음)
     */
    private boolean isBadgeCategoryEnabled(String categoryName) {

        if (isBadgeCategory(categoryName)) {
            // The stored value defaults to true, so the badge shows until a selection has been
            // saved.
            return getCategoryTagStoredValue(getCategoryTagStoreKey(categoryName));
        }

        return false;

    }

    /**
     * 프리퍼런스 태그 키
     *  - 앱 버전별로 1회 적용
     */
    private String getCategoryTagStoreKey(String categoryName) {

        // Filled with the category name and then the version name, so each version name gets its
        // own key.
        final String storeTagNameFormat = "EditEditorMenuViewBadge_%s_%s";
        final String storeVersion = GlobalFeature.getAppPackageVersionName();

        return String.format(storeTagNameFormat, categoryName, storeVersion);

    }

    /**
     * 저장된 태그값 가져오기
     */
    private boolean getCategoryTagStoredValue(String storeKey) {

        return GlobalPreferences.getDefaultPreferences().getBoolean(storeKey, true);

    }

}
