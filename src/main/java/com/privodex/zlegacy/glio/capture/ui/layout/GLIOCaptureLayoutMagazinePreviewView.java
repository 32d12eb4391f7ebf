/*
 * Overlay that dims its whole area with a translucent background and shows a square preview image
 * on top, fading the whole group in or out. Measuring sizes the background to the view and the
 * image to a fixed square. Layout centers the image horizontally and places it vertically by
 * screen type, above a bottom margin that callers can change at any time. Show and hide calls
 * share one counter, so when requests overlap only the newest one runs its end-of-fade work.
 */
package com.privodex.zlegacy.glio.capture.ui.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.geometry.Size;

public class GLIOCaptureLayoutMagazinePreviewView extends ViewGroup {

	private static final String TAG = "MagazinePreviewView";
	
	private Size imageSize;
	
	private View backgroundView;
	private ImageView imageView;
	private int imageViewMarginBottom = 0;
	
	/**
	 * Every show or hide call bumps this, and each fade keeps the value it got. Example: show
	 * takes 1, then hide takes 2 before the fade ends, so at the end the show completion is
	 * skipped and only the hide acts.
	 */
	private int showHideCount = 0;
	
	public boolean shown = false;

	/**
	 * Holds only the most recent fade; the non-animated show cancels it before forcing full alpha.
	 */
	private AnimatorSet animatorSet;
	
	public GLIOCaptureLayoutMagazinePreviewView(Context context) {
		
		super(context);
		
		initViewSize();
		initPreviewView(context);

	}

	private void initViewSize() {
		// Both sides read the same dimension, so the preview is square.
		imageSize = new Size((int) GlobalResource.getDimension("capture_layout_preview_length"), (int) GlobalResource.getDimension("capture_layout_preview_length"));
	}

	private void initPreviewView(Context context) {
		
		backgroundView = new View(context);
		// The background is 80% opaque and gets a color only on phone screens.
		backgroundView.setAlpha(0.8f);
		if (GlobalFeature.getScreenType().isPhone()) {
			backgroundView.setBackgroundColor(GlobalResource.getColor("capture_collage_list_layout"));
		}
		
		imageView = new ImageView(context);
		
		this.addView(backgroundView);
		this.addView(imageView);
		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The background is forced to exactly this view's measured size, and the image to the
		// fixed square whatever the parent asks.
		backgroundView.measure(MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(this.getMeasuredHeight(), MeasureSpec.EXACTLY));
		imageView.measure(MeasureSpec.makeMeasureSpec(imageSize.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(imageSize.height, MeasureSpec.EXACTLY));
		
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
		// Child coordinates are local, so the background spans width r - l and height b - t.
		backgroundView.layout(0, 0, r - l, b - t);
		layoutImageView();
		
	}

	private void layoutImageView() {
		
		// image view 

		int x = (this.getMeasuredWidth() - imageSize.width) / 2;
		int y;

		if (GlobalFeature.getScreenType().isPhone()) {
			// On phones the image is centered in the height left above the margin: height 1000,
			// margin 200 and side 300 give y = (1000 - 200 - 300) / 2 = 250.
			y =	(this.getMeasuredHeight() - imageViewMarginBottom - imageSize.height) / 2;
		} else {
			// Otherwise it sits at the bottom, above the margin plus a fixed gap from
			// GlobalResource.getPxInt(34.f).
			y = this.getMeasuredHeight() - imageViewMarginBottom - imageSize.height - GlobalResource.getPxInt(34.f);
		}
		
		imageView.layout(x, y, x + imageView.getMeasuredWidth(), y + imageView.getMeasuredHeight());
		
	}

	public void setImageBitmap(Bitmap bitmap) {
		
		if (imageView != null)	imageView.setImageBitmap(bitmap);
		
	}
	
	public void setImageMarginBottom(int imageMarginBottom) {
		
		this.imageViewMarginBottom = imageMarginBottom;

		// Re-places the image at once from the current measured size, without asking for a new
		// layout pass.
		layoutImageView();
		
	}
	
	public void showWithAnimated(boolean isAnimated, final Runnable completion) {

		final int nowShowHideCount = ++showHideCount;

		if (isAnimated) {
			
			// Made visible before fading so the fade can be seen; the fade starts from whatever
			// alpha the view has now.
			this.setVisibility(View.VISIBLE);
			
			Animator backgroundAnimator = GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.ALPHA, 1.f);
			backgroundAnimator.setDuration(200);
			backgroundAnimator.addListener(new AnimatorListenerAdapter() {
				
				@Override
				public void onAnimationEnd(Animator animation) {
					
					super.onAnimationEnd(animation);
					
					// only the latest show/hide request runs its completion
					if (nowShowHideCount == showHideCount) {
						if (completion != null) completion.run();
					}
					
				}
			});
			
			
			animatorSet = new AnimatorSet();
			animatorSet.play(backgroundAnimator);
			animatorSet.start();

		} else {
			
			if (animatorSet != null) animatorSet.cancel();
			this.setVisibility(View.VISIBLE);
			this.setAlpha(1.f);
			
			if (completion != null) completion.run();
			
		}

		
	}
	
	public void hideWithAnimated(boolean isAnimated, final Runnable completion) {

		final int nowShowHideCount = ++showHideCount;

		if (isAnimated) {
			
			Animator backgroundAnimator = GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.ALPHA, 0.f);
			backgroundAnimator.setDuration(200);
			backgroundAnimator.addListener(new AnimatorListenerAdapter() {

				@Override
				public void onAnimationEnd(Animator animation) {

					super.onAnimationEnd(animation);

					if (nowShowHideCount == showHideCount) {
						// Goes invisible only if this hide is still the latest request, so a show
						// issued during the fade is not undone.
						GLIOCaptureLayoutMagazinePreviewView.this.setVisibility(View.INVISIBLE);
						if (completion != null) completion.run();
					}

				}
			});


			animatorSet = new AnimatorSet();
			animatorSet.play(backgroundAnimator);
			animatorSet.start();

		} else {

			this.setAlpha(0.f);
			this.setVisibility(View.INVISIBLE);
			
			if (completion != null) completion.run();
			
		}
		
	}
}
