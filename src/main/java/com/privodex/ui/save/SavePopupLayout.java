/*
 * After inflation each quality button is bound to a GlobalFeature.Quality by index, and
 * setButtonStorage fills the matching size labels from Quality.asByte for a given duration. Taps
 * go to one OnEventListener: BACK with the tapped view as sender, SAVE with the Quality in its
 * place.
 */
package com.privodex.ui.save;

import android.content.Context;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.privodex.GlobalFeature;
import com.privodex.R;
import com.privodex.lang.time.Time;
import com.privodex.ui.ref.RefConstraintLayout;

/**
 * The save sheet: one button per export quality, each with the file size a video of the track's
 * length reaches at that quality, and a back button. A quality tap reports SAVE with that
 * GlobalFeature.Quality as sender; back reports BACK.
 */
public class SavePopupLayout extends RefConstraintLayout {

    public enum Event {
        BACK,
        SAVE
    }

    public interface OnEventListener {
        void onSavePopupEvent(SavePopupLayout popupLayout, Event event, Object sender);
    }

    /**
     * Row i is {button, storage label} for QUALITIES[i]; both arrays are walked by the same index
     * and must stay aligned.
     */
    private static final int[][] QUALITY_VIEW_IDS = {
            {R.id.uikit2_save_popup_medium_button, R.id.uikit2_save_popup_medium_storage},
            {R.id.uikit2_save_popup_high_button, R.id.uikit2_save_popup_high_storage},
            {R.id.uikit2_save_popup_hd_button, R.id.uikit2_save_popup_hd_storage},
    };
    private static final GlobalFeature.Quality[] QUALITIES = {
            GlobalFeature.Quality.MEDIUM, GlobalFeature.Quality.HIGH, GlobalFeature.Quality.HD
    };

    private OnEventListener mOnEventListener;

    public SavePopupLayout(Context context) {
        super(context);
    }

    public SavePopupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SavePopupLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        findViewById(R.id.uikit2_save_popup_back_button).setOnClickListener(view -> sendEvent(Event.BACK, view));

        for (int i = 0; i < QUALITIES.length; i++) {
            GlobalFeature.Quality quality = QUALITIES[i];
            // The sender is the captured quality, not the view, so the listener can switch on
            // Quality directly.
            findViewById(QUALITY_VIEW_IDS[i][0]).setOnClickListener(view -> sendEvent(Event.SAVE, quality));
        }
    }

    public void setOnEventListener(OnEventListener listener) {
        mOnEventListener = listener;
    }

    /**
     * Writes each quality's estimated file size for a video of the given duration.
     */
    public void setButtonStorage(Time duration) {
        for (int i = 0; i < QUALITIES.length; i++) {
            TextView storageView = findViewById(QUALITY_VIEW_IDS[i][1]);
            // asByte gives the estimate in bytes, shown in the short form Formatter picks for the
            // locale, such as 12 MB.
            storageView.setText(Formatter.formatShortFileSize(getContext(), QUALITIES[i].asByte(duration)));
        }
    }

    private void sendEvent(Event event, Object sender) {
        if (mOnEventListener != null) {
            mOnEventListener.onSavePopupEvent(this, event, sender);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Keeps touches from reaching the editor under the sheet.
        return true;
    }

}
