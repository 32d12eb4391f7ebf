/*
 * Builds the pill-shaped button shown to premium members. After inflation it finds its wrap
 * layout, title and icon children, paints a black rounded background, styles the title as white
 * centred text sized to its measured width, sets the icon, and schedules a width check.
 * refreshTitleWidth runs after layout through post. It narrows the title when the wrap layout is
 * wider than the space the home_premium_width dimension leaves after both side margins. The
 * getters are protected so subclasses can change the background, radius, font and text size, and
 * pressing the button halves its alpha.
 */
package com.privodex.videolab.home.ui.premium;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privodex.GlobalFeature;
import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.UIUtil;

public class HomePremiumMemberButton extends RefConstraintLayout {

    /* Constructor */

    public HomePremiumMemberButton(Context context) {
        super(context);
    }

    public HomePremiumMemberButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomePremiumMemberButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /* Override */

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupView();
    }

    /* View */

    protected RefConstraintLayout mWrapLayout;
    protected SingleLineTextView mTitleView;
    protected ImageView mIconView;

    /* Init */

    private void setupView() {

        // view set
        UIUtil.enumerateChild(this, (v, id) -> {

            // Children are matched by both class and id, and any unmatched field stays null.
            // initTitle and initIcon skip a missing view.
            if (v instanceof RefConstraintLayout && id == GlobalResource.getId("id", "home_premium_member_button_wrap")) {
                mWrapLayout = (RefConstraintLayout) v;
            } else if (v instanceof SingleLineTextView && id == GlobalResource.getId("id", "home_premium_member_button_title")) {
                mTitleView = (SingleLineTextView) v;
            } else if (v instanceof ImageView && id == GlobalResource.getId("id", "home_premium_member_button_icon")) {
                mIconView = (ImageView) v;
            }

        });

        // 백그라운드 설정
        initBackgroundDrawable();

        // title 설정
        initTitle();

        // icon 설정
        initIcon();

        refreshTitleWidth();

    }

    private void initBackgroundDrawable() {
        setBackground(getBackgroundDrawable());
    }

    private void initTitle() {

        if (mTitleView == null) return;

        // COMPLEX_UNIT_DIP scales the size with screen density but ignores the user's font-scale
        // setting.
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTextSize());
        mTitleView.setTypeface(getTypeface());
        mTitleView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        mTitleView.setTextColor(Color.parseColor("#FFFFFF"));
        mTitleView.setText(GlobalResource.getString("general_premium_member"));

        // title width 설정
        ViewGroup.LayoutParams params = mTitleView.getLayoutParams();
        // The title starts exactly as wide as its measured text so it does not stretch.
        // refreshTitleWidth can only shrink it later.
        params.width = mTitleView.getMeasureText();
        mTitleView.setLayoutParams(params);

    }

    private void initIcon() {

        if (mIconView == null) return;

        mIconView.setImageDrawable(GlobalResource.getDrawable("iap_premium_event"));

    }

    /* Override Listener */

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        if (pressed) {
            // This half-alpha fade is the only press feedback, because the plain GradientDrawable
            // background has no pressed state.
            setAlpha(0.5f);
        } else {
            setAlpha(1f);
        }

    }

    /* Interface */

    public void refreshTitleWidth() {

        // Posting defers the check until after a layout pass, so the widths of the wrap and icon
        // views are measured and not zero.
        post(() -> {

            // 채워서 들어가야하는 전체 길이
            int totalWidth = GlobalResource.getDimensionInt("home_premium_width") - (getSideMargin() * 2);

            // The title is only shrunk. If the wrap already fits within totalWidth, the title
            // keeps the width set in initTitle.
            if (totalWidth < mWrapLayout.getWidth()) {

                // text length set
                int titleLayoutWidth = totalWidth
                        - mIconView.getWidth()
                        - GlobalResource.getDimensionInt("home_premium_member_icon_right_margin");
                ViewGroup.LayoutParams title = mTitleView.getLayoutParams();
                title.width = titleLayoutWidth;
                mTitleView.setLayoutParams(title);

            }

        });

    }

    /* Getter */

    protected GradientDrawable getBackgroundDrawable() {

        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#000000"));
        // Subclasses can override the corner radius and the whole drawable through the protected
        // getters.
        background.setCornerRadius(getCornerRadius());

        return background;

    }

    protected float getCornerRadius() {
        return GlobalResource.getPxInt(22.8f);
    }

    protected Typeface getTypeface() {
        return GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500);
    }

    protected float getTextSize() {

        // define 12.5f 에서 조절
        float textSize = 12.5f;

        // Tablets use 15 in place of the 12.5 default. The value is applied in dip units by
        // initTitle.
        if (GlobalFeature.getScreenType().isTablet()) {
            textSize = 15f;
        }

        return textSize;

    }

    private int getSideMargin() {
        // define 24.0f 가 side margin
        return GlobalResource.getPxInt(24.0f);
    }

}
