/*
 * Button made of two equally sized, centered image views: a base image with an overlay drawn above
 * it. The button tracks at most one overlay animator at a time. Orientation, transform and
 * highlight flags are stored for callers. Only the highlight setter changes the look at once,
 * dimming the button to 40% alpha; the orientation shows only when applyButtonTransform rotates
 * the view.
 */
package com.privodex.zlegacy.glio.capture.ui.option;

import android.animation.Animator;
import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.geometry.Orientation;
import com.privodex.geometry.Size;
import com.privodex.ui.StateImageView;

public class GLIOCaptureButtonView extends RelativeLayout {

	public StateImageView imageView;
	public StateImageView overlayImageView;
	protected Animator overlayImageViewAnimator;

	protected Size layoutSize;
	
	public boolean shown = false;

	protected Orientation buttonOrientation = Orientation.DEGREE_0;
	
	protected boolean useButtonTransform;
	protected boolean useButtonHighlightAlpha;


	public GLIOCaptureButtonView(Context context, Size layoutSize) {

		super(context);

		this.layoutSize = layoutSize;

		// initView can be overridden and runs inside the constructor, before subclass field
		// initializers. It must leave both image views non-null for the addView calls that follow.
		initView(context);

		addView(imageView);
		addView(overlayImageView);

		shown = true;
		
	}

	protected void initView(Context context) {

		// Both images share one params object, so they get the same size and the same centering.
		RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(layoutSize.width, layoutSize.height);
		buttonLayoutParams.addRule(CENTER_IN_PARENT);

		imageView = new StateImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setLayoutParams(buttonLayoutParams);

		overlayImageView = new StateImageView(context);
		overlayImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		overlayImageView.setLayoutParams(buttonLayoutParams);
		
	}

	/**
	 * After this, both images are detached and their bitmaps are cleared; nothing here adds them
	 * back.
	 */
	public void release() {

		removeAllAnimations();
		this.removeAllViews();
		
		imageView.setImageBitmap(null);
		overlayImageView.setImageBitmap(null);

	}
	
	public void setShown(boolean shown) {
		this.shown = shown;
	}

	public void setButtonOrientation(Orientation buttonOrientation) {
		this.buttonOrientation = buttonOrientation;
	}
	
	public void setUseButtonTransform(boolean useButtonTransform) {
		this.useButtonTransform = useButtonTransform;
	}

	public void setUseButtonHighlightAlpha(boolean useButtonHighlightAlpha) {
		this.useButtonHighlightAlpha = useButtonHighlightAlpha;
		if (useButtonHighlightAlpha) {
			GLIOCaptureButtonView.this.setAlpha(0.4f);
		} else {
			GLIOCaptureButtonView.this.setAlpha(1.f);
		}
	}

	public void addAnimation(Animator animator) {

		// Stops the previous animator and removes its listeners, so only the newly started one is
		// kept.
		removeAllAnimations();

		overlayImageViewAnimator = animator;
		overlayImageViewAnimator.start();

	}

	public void removeAllAnimations() {

		if (overlayImageViewAnimator != null) {

			overlayImageViewAnimator.cancel();
			overlayImageViewAnimator.removeAllListeners();

		}

	}

	public void applyButtonTransform() {
		
		// Rotates the whole button by the orientation's integer value; until this is called,
		// setButtonOrientation has no visible effect.
		setRotation(buttonOrientation.asInt());
		
	}
	
}
