/*
 * A horizontal LinearLayout holding an ImageView and a single-line TextView, each with its own
 * start margin. The getters let the caller set the icon and text. Every click goes through
 * GalleryControlManager's shared instance with this layout as the argument.
 */
package com.privodex.support.gallery.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privodex.support.gallery.manager.GalleryControlManager;

/**
 * Condition-bar button: an optional image followed by a label. A click goes to
 * GalleryControlManager, which tells the back button from the cancel button.
 */
public class GalleryCancelLayout extends LinearLayout {

    private final ImageView imageView;
    private final TextView textView;

    /** The margins are the image's start margin and the label's start margin, in px. */
    public GalleryCancelLayout(Context context, int imageMarginStart, int textMarginStart) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        imageView = new ImageView(context);
        LayoutParams imageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // setMarginStart follows the layout direction, so in right-to-left layouts the margin is
        // on the right.
        imageParams.setMarginStart(imageMarginStart);
        addView(imageView, imageParams);

        textView = new TextView(context);
        textView.setSingleLine(true);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.setMarginStart(textMarginStart);
        addView(textView, textParams);

        // The manager may not exist yet, and then the click does nothing.
        setOnClickListener(v -> {
            if (GalleryControlManager.getManager() != null) {
                // Passes itself so the manager can compare it with the back button.
                GalleryControlManager.getManager().onCancelLayoutClick(this);
            }
        });
    }

    public ImageView getImageView() {
        return imageView;
    }

    public TextView getTextView() {
        return textView;
    }
}
