/*
 * Builds a top bar with a bold, white 16dp title centred across the whole width and a 44dp image
 * button pinned to the start edge and centred vertically. Button clicks go to one optional
 * listener together with ButtonPosition.LEFT. The button shows nothing until setLeftButtonDrawable
 * is called.
 */
package com.privodex.ui.content;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.privodex.GlobalFont;
import com.privodex.GlobalResource;

/**
 * A content screen's top bar: a button on the left and a centred title.
 */
public class ContentNavigationBarLayout extends FrameLayout {

    /**
     * The only value; every click reports it.
     */
    public enum ButtonPosition {
        LEFT
    }

    public interface OnButtonClickListener {
        void onNavigationButtonClick(View view, ButtonPosition position);
    }

    private ImageView mLeftButton;
    private TextView mTitleView;
    private OnButtonClickListener mOnButtonClickListener;

    public ContentNavigationBarLayout(Context context) {
        this(context, null);
    }

    public ContentNavigationBarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContentNavigationBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The title is added first and the button second, so the button draws above the title
        // where they overlap.
        mTitleView = new TextView(context);
        mTitleView.setTextColor(Color.WHITE);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        mTitleView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_700));
        // Centred on the whole bar, not on the space beside the button, so a long title can run
        // under the button.
        addView(mTitleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        int buttonSize = GlobalResource.getPxInt(44f);
        mLeftButton = new ImageView(context);
        mLeftButton.setScaleType(ImageView.ScaleType.CENTER);
        // The listener is read at click time, so it may be set after construction; with none set,
        // the click is dropped.
        mLeftButton.setOnClickListener(view -> {
            if (mOnButtonClickListener != null) {
                mOnButtonClickListener.onNavigationButtonClick(view, ButtonPosition.LEFT);
            }
        });
        addView(mLeftButton, new LayoutParams(buttonSize, buttonSize, Gravity.START | Gravity.CENTER_VERTICAL));
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public void setLeftButtonDrawable(Drawable drawable) {
        mLeftButton.setImageDrawable(drawable);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        mOnButtonClickListener = listener;
    }

}
