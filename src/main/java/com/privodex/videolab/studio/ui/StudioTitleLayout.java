/*
 * Provides a title bar that, after inflation, finds its back button and title text among its
 * children, sets the title typeface and forwards back-button taps to an OnEventListener.
 * clickBackButton is protected so subclasses can change what a back tap does.
 */
package com.privodex.videolab.studio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.privodex.GlobalFont;
import com.privodex.ui.SelectedImageView;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.UIUtil;
import com.privodex.videolab.R;

public class StudioTitleLayout extends RefConstraintLayout {

    protected SelectedImageView mBackButton;
    protected SingleLineTextView mTitleTextView;

    /**
     * With no listener set, a back tap does nothing.
     */
    public OnEventListener mEventListener;

    public void setEventListener(OnEventListener eventListener) {
        mEventListener = eventListener;
    }

    public StudioTitleLayout(Context context) {
        super(context);
    }

    public StudioTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StudioTitleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Views are matched by both type and id, so a view with the right id but the wrong type is
        // skipped.
        UIUtil.enumerateChild(this, (view, id, tag) -> {
            if (view instanceof ImageView) {
                if (view.getId() == R.id.studio_title_back_button) {
                    // The cast needs the back button to be a SelectedImageView, not just any
                    // ImageView.
                    mBackButton = (SelectedImageView) view;

                    mBackButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickBackButton();
                        }
                    });
                }
            }
            else if (view instanceof SingleLineTextView) {
                if (view.getId() == R.id.studio_title_text_view) {
                   mTitleTextView = (SingleLineTextView) view;

                   // The title uses the regular 300-weight style from GlobalFont.
                   mTitleTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));
                }
            }
        });
    }

    /**
     * Subclasses can override this to handle back taps before or instead of the listener.
     */
    protected void clickBackButton() {
        if (mEventListener != null) mEventListener.onClickedBackButton();
    }

    //////////////////////////////////////////////////
    //
    // - Event Listener -
    //
    //////////////////////////////////////////////////

    public interface OnEventListener {
        void onClickedBackButton();
    }
}
