/*
 * Replaces the MenuButton badge with a filled, antialiased circle. The circle is a ShapeDrawable
 * inside a new ImageView, pinned to the button's top-end corner through the inherited
 * ConstraintSet mSet. setBadgeEnabled only builds a badge when none exists and only removes one
 * when it exists, so calling it again with the same flag changes nothing.
 */
package com.privodex.videolab.edit.ui.editor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintSet;

import com.privodex.av.edit.ui.menu.MenuButton;
import com.privodex.av.edit.ui.menu.MenuItem;
import com.privodex.lang.OptionMap;

@SuppressLint("ViewConstructor")
public class EditMenuButton extends MenuButton {

    public EditMenuButton(@NonNull Context context) {
        super(context);
    }

    public EditMenuButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EditMenuButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EditMenuButton(Context context, MenuItem menuItem, OptionMap optionMap) {
        super(context, menuItem, optionMap);
    }

    @Override
    public void setBadgeEnabled(boolean enabled) {
        if (mBadgeView == null && enabled) {
            // Create a shape
            ShapeDrawable sd = new ShapeDrawable(new OvalShape());
            // The same length is used for width and height here and in the constraints below,
            // which keeps the oval a circle.
            sd.setIntrinsicWidth(getBadgeLength());
            sd.setIntrinsicHeight(getBadgeLength());
            sd.getPaint().setColor(getBadgeColor());
            sd.getPaint().setStyle(Paint.Style.FILL);
            sd.getPaint().setAntiAlias(true);

            mBadgeView = new ImageView(getContext());
            // ConstraintSet refers to views by id, so the new view needs a generated one before it
            // can be constrained.
            mBadgeView.setId(View.generateViewId());
            mBadgeView.setImageDrawable(sd);
            this.addView(mBadgeView);

            // Half of the width left over beside the icon becomes the end margin. For example, a
            // measured width of 120 and an icon width of 80 give 20, which lines the badge's end
            // up with the icon's right edge.
            int margin = (getMeasuredWidth() - mResourceSize.width) / 2;

            mSet.connect(mBadgeView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, mTopMargin);
            mSet.connect(mBadgeView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, margin);
            mSet.constrainWidth(mBadgeView.getId(), getBadgeLength());
            mSet.constrainHeight(mBadgeView.getId(), getBadgeLength());

            // Applies every constraint in mSet to this layout's children, including the ones just
            // added for the badge.
            mSet.applyTo(this);

        } else if (mBadgeView != null && !enabled) {
            this.removeView(mBadgeView);
            // Nulling the field lets a later enable build a fresh badge.
            mBadgeView = null;
        }
    }
}
