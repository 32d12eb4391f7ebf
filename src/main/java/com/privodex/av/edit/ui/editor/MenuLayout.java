package com.privodex.av.edit.ui.editor;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.av.edit.ui.menu.MenuButton;
import com.privodex.av.edit.ui.menu.MenuItem;
import com.privodex.ui.ref.RefConstraintLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's menu: a horizontal row of MenuButtons (av_menu_scroll_layout inside
 * av_menu_scroll_view), spread over at least getMenuLayoutMinimumWidth(). A button with a
 * commander class asks the listener to open it; any other button passes its item on. Buttons
 * whose tag name was registered with registerBadgeTargetNames show a badge until first tapped.
 */
public class MenuLayout extends RefConstraintLayout {

    public interface OnEventListener {
        void onMenuLayoutCommandItemClicked(MenuLayout menuLayout, MenuItem menuItem);

        void onMenuLayoutCommandClassItemClicked(MenuLayout menuLayout, MenuItem menuItem);
    }

    private static final String BADGE_PREFERENCES = "menu_layout_badge";
    private static final List<String> sBadgeTargetNames = new ArrayList<>();

    public static void registerBadgeTargetNames(ArrayList<String> names) {
        sBadgeTargetNames.clear();
        sBadgeTargetNames.addAll(names);
    }

    protected HorizontalScrollView mMenuScrollView;
    protected ConstraintLayout mMenuScrollLayout;
    protected final List<MenuButton> mMenuButtons = new ArrayList<>();
    protected OnEventListener mEventListener;
    protected boolean mEnabledAllMenu = true;

    public MenuLayout(Context context) {
        super(context);
    }

    public MenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initMenuLayout();
        refreshBadges();
    }

    protected void initMenuLayout() {
        mMenuScrollView = findViewById(R.id.av_menu_scroll_view);
        mMenuScrollView.setHorizontalScrollBarEnabled(false);
        mMenuScrollLayout = findViewById(R.id.av_menu_scroll_layout);

        addMenuButtons(mMenuScrollLayout);
        refreshConstraintSet();
        // Buttons beside the scroll view keep the place the layout gives them.
        addMenuButtons(this);
        setMenuButtonsEnabled(true);
    }

    private void addMenuButtons(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            if (view instanceof MenuButton) {
                MenuButton menuButton = (MenuButton) view;
                menuButton.setOnClickListener(v -> onMenuButtonClicked(menuButton));
                mMenuButtons.add(menuButton);
            }
        }
    }

    public void setOnEventListener(OnEventListener listener) {
        mEventListener = listener;
    }

    protected void onMenuButtonClicked(MenuButton menuButton) {
        MenuItem item = menuButton.getItem();
        if (sBadgeTargetNames.contains(item.getTagName())) {
            badgePreferences().edit().putBoolean(item.getTagName(), true).apply();
            menuButton.setBadgeEnabled(false);
        }
        if (mEventListener == null) {
            return;
        }
        if (item.getCommanderClass() != null) {
            mEventListener.onMenuLayoutCommandClassItemClicked(this, item);
        } else {
            mEventListener.onMenuLayoutCommandItemClicked(this, item);
        }
    }

    private SharedPreferences badgePreferences() {
        return getContext().getSharedPreferences(BADGE_PREFERENCES, Context.MODE_PRIVATE);
    }

    private void refreshBadges() {
        for (MenuButton menuButton : mMenuButtons) {
            String tagName = menuButton.getItem().getTagName();
            if (sBadgeTargetNames.contains(tagName) && !badgePreferences().getBoolean(tagName, false)) {
                menuButton.post(() -> menuButton.setBadgeEnabled(true));
            }
        }
    }

    /***********************************************************************************************
     * Layout
     **********************************************************************************************/

    public int getMenuButtonWidth() {
        return GlobalResource.getPxInt(64);
    }

    public int getMenuLayoutMinimumWidth() {
        return GlobalFeature.getScreenSize().width;
    }

    /** The row's width: the buttons side by side, but never less than the minimum width. */
    public int getMenuLayoutTotalWidth() {
        return Math.max(getMenuLayoutMinimumWidth(), getMenuButtonWidth() * mMenuButtons.size());
    }

    public float getSpacingScaleRatio() {
        return 1f;
    }

    /** Lays the buttons in a row, the free width shared out evenly between them. */
    protected void refreshConstraintSet() {
        if (mMenuButtons.isEmpty()) {
            return;
        }
        int buttonWidth = getMenuButtonWidth();
        int freeWidth = getMenuLayoutTotalWidth() - buttonWidth * mMenuButtons.size();
        int spacing = (int) (freeWidth / (float) mMenuButtons.size() * getSpacingScaleRatio());

        ConstraintSet set = new ConstraintSet();
        set.clone(mMenuScrollLayout);
        int previousId = ConstraintSet.PARENT_ID;
        for (MenuButton menuButton : mMenuButtons) {
            int id = menuButton.getId();
            set.constrainWidth(id, buttonWidth);
            set.constrainHeight(id, ConstraintSet.MATCH_CONSTRAINT);
            set.connect(id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            set.connect(id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            if (previousId == ConstraintSet.PARENT_ID) {
                set.connect(id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, spacing / 2);
            } else {
                set.connect(id, ConstraintSet.START, previousId, ConstraintSet.END, spacing);
            }
            previousId = id;
        }
        set.applyTo(mMenuScrollLayout);
        mMenuScrollLayout.setMinimumWidth(getMenuLayoutTotalWidth());
    }

    /***********************************************************************************************
     * State
     **********************************************************************************************/

    public List<MenuButton> getMenuButtons() {
        return mMenuButtons;
    }

    /** The item of the button with the tag name, or null. */
    public MenuItem getMenuItem(String tagName) {
        for (MenuButton menuButton : mMenuButtons) {
            if (tagName.equalsIgnoreCase(menuButton.getItem().getTagName())) {
                return menuButton.getItem();
            }
        }
        return null;
    }

    public void setMenuButtonsEnabled(boolean enabled) {
        for (MenuButton menuButton : mMenuButtons) {
            menuButton.setEnabled(enabled);
        }
    }

    /** While false, the owner ignores menu taps. */
    public void setEnableButtons(boolean enabled) {
        mEnabledAllMenu = enabled;
        setMenuButtonsEnabled(enabled);
    }

    public boolean getEnabledAllMenu() {
        return mEnabledAllMenu;
    }

    /** The shop button (tag "Shop") keeps its badge only until the shop was opened once. */
    public void refreshShopButton() {
        for (MenuButton menuButton : mMenuButtons) {
            String tagName = menuButton.getItem().getTagName();
            if ("Shop".equalsIgnoreCase(tagName) && badgePreferences().getBoolean(tagName, false)) {
                menuButton.setBadgeEnabled(false);
            }
        }
    }

    public void showHideMenuLayout(boolean show, boolean animated) {
        float alpha = show ? 1f : 0f;
        if (show) {
            setVisibility(VISIBLE);
        }
        if (animated) {
            animate().alpha(alpha).setDuration(200).withEndAction(() -> setVisibility(show ? VISIBLE : GONE)).start();
        } else {
            setAlpha(alpha);
            setVisibility(show ? VISIBLE : GONE);
        }
    }
}
