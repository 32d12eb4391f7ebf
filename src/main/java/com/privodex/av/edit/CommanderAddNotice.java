/*
 * Keeps every notice in one static list shared by all commanders, each TextView inside its own
 * full-size, non-clickable FrameLayout added to a base layout. Only the newest notice in the list
 * is ever reused; if the new notice is forced, or the newest one is detached or sits on another
 * base layout, all notices are removed and a new one is built. Every show restarts the fade, so
 * repeated updates keep a notice on screen.
 */
package com.privodex.av.edit;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.privodex.GlobalResource;
import com.privodex.av.edit.ui.PlayLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Short notices a commander shows over its player (a value being changed, an undone edit). A
 * notice that is still shown is reused: its text changes, unless the new one is forced, which
 * replaces it. An automatically removed notice fades out after REMOVAL_DELAY ms.
 */
public class CommanderAddNotice {

    public enum VerticalAlignment {
        TOP,
        MIDDLE,
        BOTTOM
    }

    static final long REMOVAL_DELAY = 1500;

    private static final List<TextView> sNotices = new ArrayList<>();

    /**
     * Shows text over the play layout: at its top edge with atTop, else above its bottom edge by
     * the commander's notice margin.
     */
    public static void showNotice(CommanderBase commander, ViewGroup baseLayout, PlayLayout playLayout, String text,
                                  boolean atTop, boolean forced, boolean automaticRemoval) {
        if (baseLayout == null || playLayout == null) {
            return;
        }
        // The margin comes from GlobalResource.getPxInt, scaled for the screen.
        int margin = GlobalResource.getPxInt(12);
        // -1 marks a margin as unused; show() applies only margins that are zero or more.
        int top = atTop ? playLayout.getTop() + margin : -1;
        // Distance from the base layout's bottom to the play layout's bottom, plus both margins:
        // base height 2000, play bottom 1500, margin 36 and notice margin 0 give a bottom margin
        // of 536.
        int bottom = atTop ? -1 : baseLayout.getHeight() - playLayout.getBottom() + margin + commander.defaultNoticeMarginHeight();
        show(baseLayout, text, Gravity.CENTER_HORIZONTAL | (atTop ? Gravity.TOP : Gravity.BOTTOM), top, bottom, forced, automaticRemoval);
    }

    /** Shows a title and a subtitle in the middle (or at the top or bottom) of the commander's layout. */
    public static void showNoticeAtCenter(CommanderBase commander, String title, String subtitle, VerticalAlignment alignment) {
        ViewGroup baseLayout = commander.getBaseLayout();
        if (baseLayout == null) {
            return;
        }
        int gravity = Gravity.CENTER_HORIZONTAL
                | (alignment == VerticalAlignment.TOP ? Gravity.TOP : alignment == VerticalAlignment.BOTTOM ? Gravity.BOTTOM : Gravity.CENTER_VERTICAL);
        String text = subtitle != null ? title + "\n" + subtitle : title;
        // Centered notices are always forced and always fade out on their own.
        show(baseLayout, text, gravity, -1, -1, true, true);
    }

    private static void show(ViewGroup baseLayout, String text, int gravity, int top, int bottom, boolean forced, boolean automaticRemoval) {
        // Only the newest notice is a candidate for reuse.
        TextView notice = sNotices.isEmpty() ? null : sNotices.get(sNotices.size() - 1);
        // The notice's parent is its wrapper and the wrapper's parent is the base layout, so this
        // detects a notice shown on a different base layout.
        if (notice != null && (forced || notice.getParent() == null || notice.getParent().getParent() != baseLayout)) {
            hideAllNotice();
            notice = null;
        }
        if (notice == null) {
            notice = new TextView(baseLayout.getContext());
            notice.setTextColor(Color.WHITE);
            notice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
            notice.setGravity(Gravity.CENTER);
            int padding = GlobalResource.getPxInt(10);
            notice.setPadding(padding, padding / 2, padding, padding / 2);
            GradientDrawable background = new GradientDrawable();
            background.setColor(0xB3000000);
            background.setCornerRadius(GlobalResource.getPxInt(14));
            notice.setBackground(background);

            FrameLayout wrap = new FrameLayout(baseLayout.getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, gravity);
            // Margins that are -1 are left at zero, so only the edge named by the gravity gets
            // one.
            if (top >= 0) {
                params.topMargin = top;
            }
            if (bottom >= 0) {
                params.bottomMargin = bottom;
            }
            wrap.addView(notice, params);
            wrap.setClickable(false);
            // The wrapper covers the whole base layout; the notice is placed inside it by the
            // gravity, and the wrapper itself handles no clicks.
            baseLayout.addView(wrap, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            sNotices.add(notice);
        }
        notice.setText(text);
        // Cancelling any pending fade and restoring full alpha makes a reused notice stay visible
        // and restart its delay.
        notice.animate().cancel();
        notice.setAlpha(1f);

        if (automaticRemoval) {
            final TextView removing = notice;
            // The notice stays fully visible for REMOVAL_DELAY (1500 ms), fades for 200 ms, and is
            // removed about 1700 ms after the last show.
            notice.animate().alpha(0f).setStartDelay(REMOVAL_DELAY).setDuration(200).withEndAction(() -> remove(removing)).start();
        }
    }

    private static void remove(TextView notice) {
        // Removed from the list first, so the next show() no longer treats it as the newest
        // notice.
        sNotices.remove(notice);
        ViewParent wrap = notice.getParent();
        // The wrapper is removed from its parent along with the notice; a notice that is already
        // detached is only dropped from the list.
        if (wrap instanceof ViewGroup && wrap.getParent() instanceof ViewGroup) {
            ((ViewGroup) wrap.getParent()).removeView((ViewGroup) wrap);
        }
    }

    public static void hideAllNotice() {
        // Iterates over a copy because remove() modifies sNotices during the loop.
        for (TextView notice : new ArrayList<>(sNotices)) {
            notice.animate().cancel();
            remove(notice);
        }
    }
}
