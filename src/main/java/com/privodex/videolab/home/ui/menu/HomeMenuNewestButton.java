/*
 * Menu button that shows a project's cover image, a duration strip along the bottom of its icon,
 * and the project's modified date as its title. The icon hooks first run the base class's
 * versions, then add a half-transparent strip and a centred time label and pin both to the bottom
 * of the icon layout. setTrackData fills all three values: the cover is decoded on a separate
 * thread and posted back, while the time and date are set immediately. The identifier it stores is
 * what getProjectIdentifier returns.
 */
package com.privodex.videolab.home.ui.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Size;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintSet;

import com.privodex.GlobalContext;
import com.privodex.GlobalFeature;
import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.av.multitrack.studio.StudioManager;
import com.privodex.av.multitrack.studio.StudioTrackData;
import com.privodex.ui.text.SingleLineTextView;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class HomeMenuNewestButton extends HomeMenuButton {

    private View mTimeBackgroundView;
    private SingleLineTextView mTimeText;

    protected long mProjectIdentifier;

    public HomeMenuNewestButton(@NonNull Context context) {
        super(context);
    }

    public HomeMenuNewestButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeMenuNewestButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /* Layout */

    @Override
    protected void init(@NonNull Context context,
                        @Nullable AttributeSet attrs, int defStyle) {
        super.init(context, attrs, defStyle);
    }

    /* Menu icon layout */

    @Override
    protected void initIconLayout() {
        super.initIconLayout();

        // Added before the time label, so the label draws on top of the strip.
        mTimeBackgroundView = new View(getContext());
        mTimeBackgroundView.setId(View.generateViewId());
        mTimeBackgroundView.setBackgroundColor(getTimeTextBackgroundColor());
        mIconLayout.addView(mTimeBackgroundView);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mTimeText = new SingleLineTextView(getContext());
        mTimeText.setId(View.generateViewId());
        mTimeText.setTextColor(getTimeTextColor());
        mTimeText.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_400));
        mTimeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTimeTextSize());
        mTimeText.setGravity(Gravity.CENTER);
        mTimeText.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        mTimeText.setLayoutParams(params);
        mIconLayout.addView(mTimeText);

        mIconLayout.setForceRefresh(true);
    }

    @Override
    protected void initIconConstraintSet() {
        super.initIconConstraintSet();

        // Cloning first keeps the constraints already on mIconLayout, so applyTo below adds to
        // them instead of replacing them.
        ConstraintSet iconLabelConstraintSet = new ConstraintSet();
        iconLabelConstraintSet.clone(mIconLayout);

        // Time background
        iconLabelConstraintSet.connect(mTimeBackgroundView.getId(), ConstraintSet.START,
                ConstraintSet.PARENT_ID, ConstraintSet.START);
        iconLabelConstraintSet.connect(mTimeBackgroundView.getId(), ConstraintSet.END,
                ConstraintSet.PARENT_ID, ConstraintSet.END);
        iconLabelConstraintSet.connect(mTimeBackgroundView.getId(), ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        // The strip is 17 high on phones and 20 on tablets before pixel conversion. The 16-high
        // label sits inside it, 3 or 6 above the bottom.
        iconLabelConstraintSet.constrainHeight(mTimeBackgroundView.getId(),
                getTimeBackgroundViewHeight());

        // Time label
        iconLabelConstraintSet.connect(mTimeText.getId(), ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, getTimeTextLabelBottomPadding());
        iconLabelConstraintSet.connect(mTimeText.getId(), ConstraintSet.START,
                ConstraintSet.PARENT_ID, ConstraintSet.START);
        iconLabelConstraintSet.connect(mTimeText.getId(), ConstraintSet.END,
                ConstraintSet.PARENT_ID, ConstraintSet.END);
        iconLabelConstraintSet.constrainHeight(mTimeText.getId(), getTimeTextHeight());

        iconLabelConstraintSet.applyTo(mIconLayout);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // TEST
        if (mTimeText != null) {
            setTimeText("00:00:00");
        }

        if (mTitleText != null) {
            setTitleText("Aug 8, 2020");
        }

    }

    public void setTrackData(StudioTrackData trackData) {

        // trackData must be non-null, since it is read at once. The identifier is stored first, so
        // it is set even if the cover later fails to load.
        mProjectIdentifier = trackData.getIdentifier();
        String projectId = trackData.getProjectId();

        // 커버 이미지 셋팅
        if (projectId != null) {
            // Each call starts a new thread so the file is decoded off the calling thread. Only
            // the finished bitmap is handed back, through mImageView.post, because setImage
            // touches views.
            new Thread(() -> {
                try {

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    Size size = trackData.getSize();

                    // Halves each dimension for large covers. A 1920x1080 project has a longer
                    // side over 720, so its cover decodes at 960x540. A 720x720 project decodes at
                    // full size.
                    if (Math.max(size.getWidth(), size.getHeight()) > 720) {
                        options.inSampleSize = 2;
                    }

                    String path = StudioManager.getProjectCoverPath(projectId);
                    Bitmap bitmap = BitmapFactory.decodeFile(path, options);

                    // A missing or unreadable file gives null, and the current image is kept.
                    if (bitmap != null) {
                        mImageView.post(() -> setImage(bitmap));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
        }

        // 영상 시간 셋팅
        setTimeText(trackData.getHomeTimeFormattedString());

        // 제목 셋팅 (수정 날짜)
        Date date = trackData.getModifiedDate();
        // With no modified date, the previous title stays.
        if (date != null) {
            try {
                // Uses the first locale of the app's configuration, so the medium date style
                // follows the user's language, for example "Aug 8, 2020" in US English.
                Locale locale = GlobalContext.context().getResources().getConfiguration().getLocales().get(0);
                setTitleText(DateFormat.getDateInstance(DateFormat.MEDIUM, locale).format(date));
            } catch (Exception e) {
                // Any formatting failure is printed, and the title is left unchanged.
                e.printStackTrace();
            }
        }

    }

    /* Value */

    public void setTimeText(String text) {
        // Requires initIconLayout to have run, because mTimeText is created there.
        mTimeText.setText(text);
    }

    @Override
    protected int getIconLayoutTopMargin() {
        // Zero puts the icon flush with the top of the button.
        return 0;
    }

    @Override
    protected int getTitleLabelTopMargin() {
        return GlobalResource.getPxInt(6.0f);
    }

    /* Value - Time text */

    private int getTimeBackgroundViewHeight() {
        if (GlobalFeature.getScreenType().isTablet()) {
            return GlobalResource.getPxInt(20.0f);
        } else {
            return GlobalResource.getPxInt(17.0f);
        }
    }

    protected int getTimeTextLabelBottomPadding() {
        if (GlobalFeature.getScreenType().isTablet()) {
            return GlobalResource.getPxInt(6.0f);
        } else {
            return GlobalResource.getPxInt(3.0f);
        }
    }

    private int getTimeTextHeight() {
        return GlobalResource.getPxInt(16.0f);
    }

    private float getTimeTextSize() {
        // These sizes are in dip because the label applies them with COMPLEX_UNIT_DIP.
        if (GlobalFeature.getScreenType().isTablet()) {
            return 11.0f;
        } else {
            return 9.0f;
        }

    }

    private int getTimeTextBackgroundColor() {
        // Black at alpha 127 of 255, about half opaque, so the cover shows through under the time.
        return Color.argb(127, 0, 0, 0);
    }

    private int getTimeTextColor() {
        return Color.WHITE;
    }

    /* Value - Identifier */

    protected long getProjectIdentifier() {
        return mProjectIdentifier;
    }

}
