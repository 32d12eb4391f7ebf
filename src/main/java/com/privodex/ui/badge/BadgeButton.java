/*
 * Button made of a full-size image with a small number label laid over it. setCount stores the
 * count and rewrites the label, which shows the number only when it is positive. The label's
 * position depends on the badge type: BLACK_CIRCLE_MOLDIV centers it on the right edge using the
 * layout params width, any other type centers it in the view using the current size, and offset
 * shifts both. Setting the type, offset, count or layout params each refreshes the position.
 */
package com.privodex.ui.badge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.GlobalResource;

public class BadgeButton extends RelativeLayout
{

    private static final String TAG = "JBBadgeView";

    public enum ButtonType {
        BLACK_CIRCLE_MOLDIV,
        INNER_MOLDIV
    }

    public ImageView imageView;
    public TextView numberLabel;

    /**
     * Extra shift of the label; setOffset stores the given Point itself, so later changes to it
     * show only after the next refresh.
     */
    private Point offset;
    private ButtonType badgeType;

    /**
     * Writing this field directly does not update the label; setCount does.
     */
    public int count;

    private boolean enableMultiTap;

    public BadgeButton(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        offset = new Point();

        RelativeLayout.LayoutParams paramsIV = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageView = new ImageView(context);
        imageView.setLayoutParams(paramsIV);
        addView(imageView);

        // The label is a square sized from getPxInt(18) on both sides.
        RelativeLayout.LayoutParams paramsTV = new LayoutParams(getBadgeViewWidth(), getBadgeViewHeight());
        numberLabel = new TextView(context);
        numberLabel.setLayoutParams(paramsTV);
        numberLabel.setTextAlignment(TEXT_ALIGNMENT_GRAVITY);
        numberLabel.setGravity(Gravity.CENTER);
        addView(numberLabel);

        badgeType = ButtonType.BLACK_CIRCLE_MOLDIV;

        setClipChildren(false);
        enableMultiTap = false;

        Log.i(TAG, "init");
    }

    public void setBadgeType(ButtonType badgeType) {
        this.badgeType = badgeType;

        // Both types get the same text style; the label height becomes the badge width less
        // getPxInt(2), and the setY here lasts only if the position refresh below returns early
        // for lack of layout params.
        if (badgeType == ButtonType.BLACK_CIRCLE_MOLDIV) {
            numberLabel.setTextColor(Color.WHITE);
            numberLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, GlobalResource.getPxInt(11));
            numberLabel.getLayoutParams().height = getBadgeViewWidth() - GlobalResource.getPxInt(2);
            numberLabel.setY(GlobalResource.getPxInt(1));
        } else if (badgeType == ButtonType.INNER_MOLDIV) {
            numberLabel.setTextColor(Color.WHITE);
            numberLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, GlobalResource.getPxInt(11));
            numberLabel.getLayoutParams().height = getBadgeViewWidth() - GlobalResource.getPxInt(2);
            numberLabel.setY(GlobalResource.getPxInt(1));
        }

        refreshBadgeImageViewContent();
        refreshBadgeImageViewPosition();
    }

    private int getBadgeViewWidth() {
        return GlobalResource.getPxInt(18);
    }

    private int getBadgeViewHeight() {
        return GlobalResource.getPxInt(18);
    }

    public void setOffset(Point offset) {
        this.offset = offset;
        refreshBadgeImageViewPosition();
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        refreshBadgeImageViewPosition();
    }

    public void setCount(int count) {
        this.count = count;
        refreshBadgeImageViewContent();
        refreshBadgeImageViewPosition();
    }

    public void refreshBadgeImageViewContent() {

        // Zero or negative counts leave the label empty.
        if (count > 0) {
            numberLabel.setText(String.valueOf(count));
        } else {
            numberLabel.setText("");
        }
    }

    public void refreshBadgeImageViewPosition() {
        if (badgeType == ButtonType.BLACK_CIRCLE_MOLDIV) {
            // Centers the label on the right edge, using the layout params width, so that width
            // must be a fixed size. For example, width 100, offset.x 0 and label 18 give x = 91.
            // Until this view has layout params, positioning waits for setLayoutParams.
            if (getLayoutParams() == null) {
                return;
            }
            numberLabel.setX(getLayoutParams().width + offset.x - numberLabel.getLayoutParams().width * 0.5f);
            numberLabel.setY(offset.y - numberLabel.getLayoutParams().height * 0.5f);
        } else {
            // Uses the current laid-out sizes, which are 0 before layout; for example a 100 by 40
            // view with an 18 square label and zero offset gives x = 41 and y = 11 less
            // getPxInt(1).
            numberLabel.setX(getWidth() * 0.5f + offset.x - numberLabel.getWidth() * 0.5f);
            numberLabel.setY(getHeight() * 0.5f + offset.y - numberLabel.getHeight() * 0.5f - GlobalResource.getPxInt(1));
        }

    }
}
