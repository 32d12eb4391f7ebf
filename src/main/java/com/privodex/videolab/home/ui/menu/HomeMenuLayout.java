/*
 * Dark menu panel with rounded top corners. After inflation it finds a premium layout and two
 * menu-button rows, then passes refresh and sequence-button calls on to whichever rows exist. The
 * background is built in init, which every constructor calls, but the child references are only
 * filled in onFinishInflate, so the refresh methods act on the rows only after inflation. Each
 * refresh also shows or hides the newest button according to StudioManager.hasProject().
 */
package com.privodex.videolab.home.ui.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalResource;
import com.privodex.av.multitrack.studio.StudioManager;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.videolab.home.ui.premium.HomePremiumLayout;

public class HomeMenuLayout extends ConstraintLayout {

    private static final String TAG = "HomeMenuLayout";

    protected RefConstraintLayout mMenuWrapLayout;

    public HomePremiumLayout mPremiumLayout;
    public HomeMenuButtonLayout mTopMenuButtonLayout;
    public HomeMenuButtonLayout mBottomMenuButtonLayout;

    public HomeMenuLayout(@NonNull Context context) {
        super(context);

        init(context, null);
    }

    public HomeMenuLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public HomeMenuLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    /**
     * Runs from all three constructors, so the background is in place before any XML children are
     * added.
     */
    protected void init(@NonNull Context context, @Nullable AttributeSet attrs) {
        setBackground(getBackgroundDrawable());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Lets children draw past this layout's bounds instead of being cut off at its edges.
        setClipChildren(false);

        // Ids are resolved by name at run time. A row missing from the layout leaves its field
        // null, and the pass-through methods below check for that.
        mPremiumLayout = findViewById(GlobalResource.getId("id", "premiumLayout"));
        mTopMenuButtonLayout = findViewById(GlobalResource.getId("id", "topMenuLayout"));
        mBottomMenuButtonLayout = findViewById(GlobalResource.getId("id", "bottomMenuLayout"));

    }

    public void refresh() {
        // Visibility is updated before the rows refresh, so the project state is applied first.
        refreshNewestButtonVisibility();

        if (mTopMenuButtonLayout != null) {
            mTopMenuButtonLayout.refresh();
        }

        if (mBottomMenuButtonLayout != null) {
            mBottomMenuButtonLayout.refresh();
        }
    }

    public void refreshSequenceButton() {

        if (mTopMenuButtonLayout != null) {
            mTopMenuButtonLayout.refreshSequenceButton();
        }

        if (mBottomMenuButtonLayout != null) {
            mBottomMenuButtonLayout.refreshSequenceButton();
        }
    }

    public void stopSequenceButtonAnimation() {
        if (mTopMenuButtonLayout != null) {
            mTopMenuButtonLayout.stopSequenceButtonAnimation();
        }

        if (mBottomMenuButtonLayout != null) {
            mBottomMenuButtonLayout.stopSequenceButtonAnimation();
        }
    }

    /* Newest button */

    public void refreshNewestButtonVisibility() {
        setNewestButtonVisibility(StudioManager.hasProject() ? VISIBLE : GONE);
    }

    public void setNewestButtonVisibility(int visibility) {
        // The button is looked up on every call rather than cached. It must exist in the inflated
        // layout, because the result is used without a null check.
        View newestButton = findViewById(GlobalResource.getId("id", "newestButton"));

        // Writes the visibility only when the value actually changes.
        if (newestButton.getVisibility() != visibility) {
            newestButton.setVisibility(visibility);
        }
    }

    public void testNewestButtonVisibility() {
        View newestButton = findViewById(GlobalResource.getId("id", "newestButton"));

        // isShown() is also false when an ancestor is hidden. In that case the button is set
        // VISIBLE even if its own flag already was.
        if (newestButton.isShown()) {
            newestButton.setVisibility(GONE);
        } else {
            newestButton.setVisibility(VISIBLE);
        }
    }

    /* Drawable */

    protected GradientDrawable getBackgroundDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.argb(
                255, 27,27, 27));
        // The eight values are radius pairs for top-left, top-right, bottom-right and bottom-left.
        // Only the two top corners are rounded, so the bottom edge stays square.
        drawable.setCornerRadii(new float[]{
                getCornerRadius(),getCornerRadius(),
                getCornerRadius(), getCornerRadius(),
                0.0f, 0.0f,
                0.0f, 0.0f});
        return drawable;
    }

    /* Size */

    protected float getCornerRadius() {
        return GlobalResource.getPxInt(12.0f);
    }

}
