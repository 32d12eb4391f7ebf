/*
 * Builds the intro screen's whole view tree in code and keeps it in one static shared instance.
 * The constructor only creates the root layout and waits for its first layout with a non-zero
 * size. It then posts init, which sizes the video area from that layout, prepares a MediaPlayer on
 * the bundled intro video, and stacks the bottom image, pager, page indicator, top video frame and
 * dim overlay before running the caller's completion. The pager's scroll and selection callbacks,
 * forwarded into actionPageScrolled and actionPageSelected, grow the top video frame and fade
 * views, and they add the logo and start-button page the first time the last page is selected.
 * release and releaseMediaPlayer tear down the views and the player separately.
 */
package com.privodex.videolab.intro.manager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.geometry.Size;
import com.privodex.ui.TextureLayout;
import com.privodex.videolab.intro.adapter.IntroPagerAdapter;
import com.privodex.videolab.intro.ui.IntroCircleAnimatedView;
import com.privodex.videolab.intro.ui.IntroCircleView;
import com.privodex.videolab.intro.ui.IntroIndicatorView;
import com.privodex.videolab.intro.ui.IntroNonExtraSpaceTextView;
import com.privodex.videolab.intro.ui.fragment.TextFragment;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Almost every field stays null until the posted init has run, so the getters return null before
 * the completion passed to newManager fires.
 */
public class IntroViewManager {
	private static final String TAG = IntroViewManager.class.getSimpleName();

	private final float SPLASH_ANIMATION_DELAY = 2.0f;

	// Shared instance
	private static IntroViewManager sharedInstance;

	// Create
	public static void newManager(Context context, FragmentManager fragmentManager, Runnable completion) {
		// Overwrites the shared instance without calling release on any previous one;
		// releaseManager is the path that releases it.
		sharedInstance = new IntroViewManager(context, fragmentManager, completion);
	}

	// Getter
	public static IntroViewManager getManager() {
		return sharedInstance;
	}

	/**
	 * Detaches and drops the views, then clears the static reference. The MediaPlayer is not
	 * touched here, so releaseMediaPlayer has to be called on its own.
	 */
	public static void releaseManager() {
		if (sharedInstance != null) {
			sharedInstance.release();
			sharedInstance = null;
		}
	}

	// UI
	private ViewPager viewPagerView;
	private RelativeLayout rootLayout;
	private RelativeLayout bottomTextureFrameView;
	private RelativeLayout topTextureFrameView;

	private ImageView logoView;
	private LinearLayout lastLayout;
	private IntroNonExtraSpaceTextView startMessageTextView;
	private RelativeLayout startButtonLayout;
	private IntroCircleAnimatedView circleAnimatedView;
	private IntroCircleView circleView;
	private View backgroundLayout;
	private IntroIndicatorView indicatorView;
	private IntroPagerAdapter viewPagerAdapter;

	// Texture view
	private ImageView bottomImageView;
	private TextureLayout topTextureLayout;
	private MediaPlayer mediaPlayer;
	private float videoWidth, videoHeight;

	private AssetFileDescriptor assetFileDescriptor;

	/**
	 * Set to true when the last-page animation ends. From then on actionPageScrolled ignores
	 * scrolling, so the top video frame stays at full-screen size.
	 */
	private boolean viewPagerNonTouch = false;

	// Size
	private int introVideoWidth, introVideoHeight;

	// UI Layout Setting
	public int getBottomMinimumHeight() {
		// Height kept free below the video area; initValue shrinks the video height so that at
		// least this much remains.
		if (GlobalFeature.getScreenType().isTablet()) {
			return GlobalResource.getPxInt(260f);
		} else {
			return GlobalResource.getPxInt(260f);
		}
	}

	public int getIndicatorHorizontalSpacing() {
		return GlobalResource.getPxInt(10f);
	}

	public int getIndicatorBottomMargin() {
		if (GlobalFeature.getScreenType().isTablet()) {
			// 12% of the space below the video, passed through getDip and then getPxInt. It reads
			// introVideoHeight, so it is only meaningful after initValue. For example, a 1920 long
			// side and a 1188 video height give 732 * 0.12 = 87.84 before conversion.
			return GlobalResource.getPxInt(GlobalResource.getDip((GlobalFeature.getContentSize().getLongLength() - introVideoHeight) * 0.12f));
		} else {
			return GlobalResource.getPxInt(GlobalResource.getDip((GlobalFeature.getContentSize().getLongLength() - introVideoHeight) * 0.12f));
		}
	}

	public int getIndicatorSize() {
		return GlobalResource.getPxInt(3.5f);
	}

	public int getLogoViewWidth() {
		return GlobalResource.getPxInt(250f * getScreenScale());
	}

	public int getLogoViewHeight() {
		return GlobalResource.getPxInt(58f * getScreenScale());
	}

	public int getLogoTextSpacing() {
		return GlobalResource.getPxInt(26f * getScreenScale());
	}

	public int getLogoStartTextSize() {
		return GlobalResource.getPxInt(21f * getScreenScale());
	}

	public int getStartTextButtonSpacing() {
		return GlobalResource.getPxInt(18f * getScreenScale());
	}

	public int getStartButtonLayoutSize() {
		return GlobalResource.getPxInt(90f * getScreenScale());
	}

	public int getStartButtonSize() {
		return GlobalResource.getPxInt(64f * getScreenScale());
	}

	/**
	 * Multiplier for the last-page sizes. Phones use 1. Tablets use width * 1.25 / getPx(600); for
	 * example, a width of 1600 with getPx(600) at 1200 gives about 1.67.
	 */
	private float getScreenScale() {
		if (GlobalFeature.getScreenType().isTablet()) {

			return GlobalFeature.getContentSize().width * 1.25f / GlobalResource.getPx(600f);
		} else {
			return 1.0f;
		}
	}

	// Get size
	private Rect getSplashIconViewRect() {
		// Centered square. On tablets it is 32% of the short side, so 1200x1920 gives 384 at (408,
		// 768); on phones it is getPxInt(133).
		int size;
		if (GlobalFeature.getScreenType().isTablet()) {
			size = (int) ((float) GlobalFeature.getContentSize().getShortLength() * 0.32f);
		} else {
			size = GlobalResource.getPxInt(133f);
		}

		int x = (GlobalFeature.getContentSize().width - size) / 2;
		int y = (GlobalFeature.getContentSize().height - size) / 2;

		return new Rect(x, y, x + size, y + size);
	}

	// Initialize
	private IntroViewManager(Context context, FragmentManager fragmentManager, Runnable completion) {

		rootLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(layoutParams);

		// Build the content once the root layout has a real size
		rootLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
				if (view.getWidth() != 0 && view.getHeight() != 0) {
					view.post(new Runnable() {
						@Override
						public void run() {
							init(context, fragmentManager);

							if (completion != null) {
								completion.run();
							}
						}
					});

					rootLayout.removeOnLayoutChangeListener(this);
				}
			}
		});

	}

	/**
	 * initValue must come first because every later step reads introVideoWidth and
	 * introVideoHeight. The addView order below sets the z-order from back to front, and
	 * lastLayout is added later, so it ends up above all of these.
	 */
	private void init(Context context, FragmentManager fragmentManager) {

		initValue(context);
		initMediaData(context);
		initViewPagerView(context, fragmentManager);
		initIndicatorView(context);
		initTextureView(context);
		initBackgroundLayout(context);

		// Add root layout
		topTextureLayout.setVisibility(View.VISIBLE);
		rootLayout.addView(bottomTextureFrameView);
		rootLayout.addView(viewPagerView);
		rootLayout.addView(indicatorView);
		rootLayout.addView(topTextureFrameView);
		rootLayout.addView(backgroundLayout);
	}

	public void release() {

		if (viewPagerAdapter != null) {
			viewPagerAdapter = null;
		}

		if (viewPagerView != null) {
			viewPagerView.removeAllViews();
			viewPagerView = null;
		}

		if (lastLayout != null) {
			if (lastLayout.getChildCount() > 0) {
				lastLayout.removeAllViews();
			}
			lastLayout = null;
		}

		if (startButtonLayout != null) {
			if (startButtonLayout.getChildCount() > 0) {
				startButtonLayout.removeAllViews();
			}
			startButtonLayout = null;
		}

		if (rootLayout != null) {
			if (rootLayout.getChildCount() > 0) {
				rootLayout.removeAllViews();
			}
			rootLayout = null;
		}
	}

	/**
	 * Gives the video 1.1 times the short side unless that would leave less than the bottom
	 * minimum. Example: a 1080x1920 root with a bottom minimum of 780 gives 1188 + 780 = 1968 >
	 * 1920, so the height becomes 1920 - 780 = 1140; with a bottom minimum of 500 it stays 1188.
	 */
	private void initValue(Context context) {
		Size contentSize = new Size(rootLayout.getWidth(), rootLayout.getHeight());
		int bottomMinimumHeight = getBottomMinimumHeight();
		if ((int) (contentSize.getShortLength() * 1.1f) + bottomMinimumHeight > contentSize.getLongLength()) {
			introVideoHeight = contentSize.getLongLength() - bottomMinimumHeight;
		} else {
			introVideoHeight = (int) (contentSize.getShortLength() * 1.1f);
		}

		introVideoWidth = contentSize.getShortLength();

		getOriginalVideoSize(context);
	}

	/**
	 * Only sets the data source; preparing and starting are left to whoever calls getMediaPlayer.
	 * On IOException the trace is printed and the player is kept without a data source.
	 */
	public void initMediaData(Context context) {
		mediaPlayer = new MediaPlayer();

		try {
			assetFileDescriptor = context.getAssets().openFd("video/intro.mp4");

			mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
					assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());

			// setDataSource has already been handed the descriptor's offset and length, so the
			// asset descriptor is closed right away.
			assetFileDescriptor.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void initViewPagerView(Context context, FragmentManager fragmentManager) {
		viewPagerView = new ViewPager(context);
		RelativeLayout.LayoutParams viewPagerViewParams
				= new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		viewPagerView.setLayoutParams(viewPagerViewParams);
		viewPagerView.setId(GlobalControl.generateViewId());

		// pager sliding content
		viewPagerAdapter = new IntroPagerAdapter(fragmentManager);

		viewPagerView.setAdapter(viewPagerAdapter);
		// The pager sits above the bottom image in z-order, so a transparent background lets that
		// image show through between pages.
		viewPagerView.setBackgroundColor(0x00000000);

	}

	private void initIndicatorView(Context context) {
		// indicator
		int indicatorHorizontalSpacing = getIndicatorHorizontalSpacing();
		int indicatorSize = getIndicatorSize();
		int indicatorBottomMargin = getIndicatorBottomMargin();

		// The dot count of 6 is fixed here and is not taken from viewPagerAdapter.getCount().
		indicatorView = new IntroIndicatorView(context, 6, indicatorSize, indicatorHorizontalSpacing);
		RelativeLayout.LayoutParams indicatorViewLayoutParams
				= new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		indicatorViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		indicatorViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		indicatorViewLayoutParams.setMargins(0, 0, 0, indicatorBottomMargin);
		indicatorView.setLayoutParams(indicatorViewLayoutParams);
	}

	/**
	 * The top video layout starts as GONE with a still image and is only made visible in init. The
	 * bottom image area is as wide as the video and as tall as the leftover space, and it is
	 * pinned to the bottom of the root.
	 */
	private void initTextureView(Context context) {
		Bitmap introDefaultBitmap = getAssetsBitmap(context, getIntroDefaultBitmapFileName());

		topTextureLayout = new TextureLayout(context, introDefaultBitmap);
		topTextureLayout.setVisibility(View.GONE);
		// background image
		bottomImageView = new ImageView(context);
		RelativeLayout.LayoutParams imageLayoutParams
				= new RelativeLayout.LayoutParams(introVideoWidth, GlobalFeature.getContentSize().getLongLength() - introVideoHeight);
		bottomImageView.setLayoutParams(imageLayoutParams);
		bottomImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		Bitmap introBackgroundBitmap = getAssetsBitmap(context, getIntroBackgroundBitmapFileName());
		bottomImageView.setImageBitmap(introBackgroundBitmap);

		topTextureFrameView = new RelativeLayout(context);
		RelativeLayout.LayoutParams topTextureFrameViewParams
				= new RelativeLayout.LayoutParams(introVideoWidth, introVideoHeight);
		topTextureFrameViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		topTextureFrameView.setLayoutParams(topTextureFrameViewParams);

		// Must run after topTextureFrameView exists, because it sets that view's layout params as
		// well as the texture layout's transform.
		updateTextureViewSize(introVideoWidth, introVideoHeight);

		bottomTextureFrameView = new RelativeLayout(context);
		RelativeLayout.LayoutParams bottomTextureFrameViewParams
				= new RelativeLayout.LayoutParams(
				introVideoWidth, GlobalFeature.getContentSize().getLongLength() - introVideoHeight);
		bottomTextureFrameViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		bottomTextureFrameView.setLayoutParams(bottomTextureFrameViewParams);

		topTextureFrameView.addView(topTextureLayout);
		bottomTextureFrameView.addView(bottomImageView);

	}

	private void initBackgroundLayout(Context context) {
		backgroundLayout = new View(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		backgroundLayout.setLayoutParams(layoutParams);
		// Black at alpha 64 of 255 lies over everything but the last page. The view itself starts
		// fully transparent, and actionPageScrolled raises it as the pager approaches the last
		// page.
		backgroundLayout.setBackgroundColor(Color.argb(64, 0, 0, 0));
		backgroundLayout.setAlpha(0f);
	}

	/**
	 * Vertical column centered in the root that holds the logo, the start text and the start
	 * button, in that order (see addLastPage).
	 */
	private void initLastLayout(Context context) {
		lastLayout = new LinearLayout(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		lastLayout.setLayoutParams(layoutParams);
		lastLayout.setOrientation(LinearLayout.VERTICAL);
	}

	private void initLogoView(Context context) {
		int logoWidth = getLogoViewWidth();
		int logoHeight = getLogoViewHeight();
		int logoTextSpaceing = getLogoTextSpacing();
		Drawable splashLogo = GlobalResource.getDrawable("intro_logo");
		splashLogo.setBounds(0, 0, logoWidth, logoHeight);
		logoView = new ImageView(context);
		logoView.setImageDrawable(splashLogo);
		LinearLayout.LayoutParams logoViewParams = new LinearLayout.LayoutParams(logoWidth, logoHeight);
		logoViewParams.setMargins(0, 0, 0, logoTextSpaceing);
		logoViewParams.gravity = Gravity.CENTER_HORIZONTAL;
		logoView.setLayoutParams(logoViewParams);
		// Starts invisible and is faded in by showLastPageWithAnimate.
		logoView.setAlpha(0f);
	}

	private void initStartTextView(Context context) {
		int describeSpaceing = getStartTextButtonSpacing();
		startMessageTextView = new IntroNonExtraSpaceTextView(context);
		LinearLayout.LayoutParams describeParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		describeParams.setMargins(0, 0, 0, describeSpaceing);
		describeParams.gravity = Gravity.CENTER_HORIZONTAL;
		startMessageTextView.setLayoutParams(describeParams);
		startMessageTextView.setText(GlobalResource.getString("intro_start"));
		// The size is given in pixels, so getLogoStartTextSize is applied without any further
		// scaling.
		startMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getLogoStartTextSize());
		startMessageTextView.setTextColor(0xFFFFFFFF);
		startMessageTextView.setAlpha(0f);

	}

	/**
	 * The container is 90 units square and holds two 64-unit circles centered on top of each
	 * other. The animated one is added first, so it draws beneath the static circle and its pulse
	 * shows around the circle's edge.
	 */
	private void initStartButtonLayout(Context context) {
		int startButtonLayoutSize = getStartButtonLayoutSize();

		startButtonLayout = new RelativeLayout(context);
		LinearLayout.LayoutParams startButtonLayoutParams
				= new LinearLayout.LayoutParams(startButtonLayoutSize, startButtonLayoutSize);
		startButtonLayoutParams.gravity = Gravity.CENTER;
		startButtonLayout.setLayoutParams(startButtonLayoutParams);
		// Set to 0.6 when the last-page animation starts.
		startButtonLayout.setAlpha(0f);

		int startButtonSize = getStartButtonSize();

		circleAnimatedView = new IntroCircleAnimatedView(context);
		RelativeLayout.LayoutParams circleAnimatedViewParams = new RelativeLayout.LayoutParams(startButtonSize, startButtonSize);
		circleAnimatedViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		circleAnimatedView.setLayoutParams(circleAnimatedViewParams);

		circleView = new IntroCircleView(context);
		RelativeLayout.LayoutParams circleViewParams = new RelativeLayout.LayoutParams(startButtonSize, startButtonSize);
		circleViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		circleView.setLayoutParams(circleViewParams);

		startButtonLayout.addView(circleAnimatedView);
		startButtonLayout.addView(circleView);

	}

	/**
	 * Uses the root layout's context because no context is kept in a field. Adding lastLayout
	 * after every other child puts it above the dim overlay.
	 */
	private void addLastPage() {
		initLastLayout(rootLayout.getContext());
		initLogoView(rootLayout.getContext());
		initStartTextView(rootLayout.getContext());
		initStartButtonLayout(rootLayout.getContext());

		lastLayout.addView(logoView);
		lastLayout.addView(startMessageTextView);
		lastLayout.addView(startButtonLayout);

		rootLayout.addView(lastLayout);
	}

	// Getter
	public RelativeLayout getRootLayout() {
		return rootLayout;
	}

	public ViewPager getViewPager() {
		return viewPagerView;
	}

	public PagerAdapter getViewPagerAdapter() {
		return viewPagerAdapter;
	}

	public TextureLayout getTopTextureLayout() {
		return topTextureLayout;
	}

	public IntroCircleView getCircleView() {
		return circleView;
	}

	public RelativeLayout getTopTextureFrameView() {
		return topTextureFrameView;
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	/**
	 * Source frame size used by the scale math in updateTextureViewSize and topTextureViewScroll.
	 * The values are fixed here, not read from the video file.
	 */
	private void getOriginalVideoSize(Context context) {
		videoWidth = 960;
		videoHeight = 640;
	}

	private String getIntroDefaultBitmapFileName() {
		return "video/intro.jpg";
	}

	private String getIntroBackgroundBitmapFileName() {
		return "bg/intro_bg.jpg";
	}

	/**
	 * Returns null if the asset can't be opened or decoded, and that null is passed directly to
	 * TextureLayout or the ImageView.
	 */
	private Bitmap getAssetsBitmap(Context context, String assetsPath) {
		Bitmap bitmap = null;

		try {
			InputStream inputStream = context.getResources().getAssets().open(assetsPath);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;

			bitmap = BitmapFactory.decodeStream(inputStream);

			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * Builds a center-pivot scale matrix that makes up for the view's aspect ratio differing from
	 * the video's. Example: a 960x640 video in a 1080x1188 view is smaller on both sides, so
	 * scaleY = 1080/960 = 1.125 and scaleX = 1188/640 = 1.856. Dividing both by scaleY gives 1 and
	 * 1.65, which equals the video aspect of 1.5 over the view aspect of 0.909. The texture and
	 * its frame are also resized to the view.
	 */
	public void updateTextureViewSize(float viewWidth, float viewHeight) {
		float scaleX = 1, scaleY = 1;
		if (videoWidth > viewWidth && videoHeight > viewHeight) {
			scaleX = videoWidth / viewWidth;
			scaleY = videoHeight / viewHeight;
		} else if (videoWidth < viewWidth && videoHeight < viewHeight) {
			scaleY = viewWidth / videoWidth;
			scaleX = viewHeight / videoHeight;
		} else if (viewWidth > videoWidth) {
			scaleY = (viewWidth / videoWidth) / (viewHeight / videoHeight);
		} else if (viewHeight > videoHeight) {
			scaleX = (viewHeight / videoHeight) / (viewWidth / videoWidth);
		}

		// Normalize both scales by the vertical one
		float scale = scaleY / 1.0f;
		scaleY = scaleY / scale;
		scaleX = scaleX / scale;

		// Calculate pivot points, in our case crop from center
		int pivotPointX = (int) (viewWidth / 2);
		int pivotPointY = (int) (viewHeight / 2);

		Matrix matrix = new Matrix();
		matrix.setScale(scaleX, scaleY, pivotPointX, pivotPointY);

		topTextureLayout.setTransform(matrix);

		RelativeLayout.LayoutParams topTextureViewParams
				= new RelativeLayout.LayoutParams((int) viewWidth, (int) viewHeight);
		topTextureLayout.setLayoutParams(topTextureViewParams);

		RelativeLayout.LayoutParams topTextureFrameViewParams
				= new RelativeLayout.LayoutParams((int) viewWidth, (int) viewHeight);
		topTextureFrameView.setLayoutParams(topTextureFrameViewParams);
	}

	/**
	 * Scales uniformly so the width becomes exactly targetX, then centers the result vertically
	 * over a solid red fill. Example: a 480x320 bitmap with a 1080x1188 target gives a scale of
	 * 2.25 and a height of 720, so it is drawn at y = (1188 - 720) / 2 = 234. When the width
	 * already equals targetX, the scale is 1.
	 */
	public Bitmap resizeBitmap(Bitmap bitmap, float targetX, float targetY) {
		float scaleX, scaleY;

		Matrix matrix = new Matrix();

		if (bitmap.getWidth() > targetX) {
			scaleX = scaleY = Math.min(bitmap.getWidth(), targetX) / Math.max(bitmap.getWidth(), targetX);
		} else {
			scaleX = scaleY = Math.max(bitmap.getWidth(), targetX) / Math.min(bitmap.getWidth(), targetX);
		}

		float xTranslation = 0.0f,
				y1Translation = (targetY - bitmap.getHeight() * scaleY) / 2.0f;

		matrix.setScale(scaleX, scaleY);
		matrix.postTranslate(Math.round(xTranslation), Math.round(y1Translation));

		Bitmap background = Bitmap.createBitmap((int) targetX, (int) targetY, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(background);

		canvas.drawColor(0xFFFF0000);
		// Left Top basis scale, translate
		canvas.drawBitmap(bitmap, matrix, new Paint());
		return background;
	}

	// Action
	public void actionPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (position == viewPagerAdapter.getCount() - 2 && !viewPagerNonTouch) {
			topTextureViewScroll(introVideoWidth, introVideoHeight + ((GlobalFeature.getContentSize().getLongLength() - introVideoHeight) * positionOffset));

			// With a 1080 short side, 0 px of offset gives 1 and 540 px gives 0.5. The indicator
			// and the current page's text fade with this value while the dim overlay gains its
			// complement.
			float alpha = (float) Math.abs(positionOffsetPixels - GlobalFeature.getContentSize().getShortLength()) / GlobalFeature.getContentSize().getShortLength();
			if (alpha < 0) {
				alpha = 0f;
			} else if (alpha > 1) {
				alpha = 1f;
			}
			indicatorView.setAlpha(alpha);
			backgroundLayout.setAlpha(1 - alpha);

			// The cast assumes the adapter's item at the second-to-last position is a
			// TextFragment.
			TextFragment currentFragment = (TextFragment) (viewPagerView.getAdapter().instantiateItem(viewPagerView, position));
			if (currentFragment != null) {
				currentFragment.setAlpha(alpha);
			}
		}
	}

	public void actionPageSelected(int position) {
		// Keeps the indicator dot in step with the pager on every selection; invalidate forces a
		// redraw.
		indicatorView.setCurrentPage(position);
		indicatorView.invalidate();

		// Reaching the last page for the first time builds the logo, text and start button layout
		// and adds it above every other view. The fade-in starts 100 ms later.
		if (position == viewPagerAdapter.getCount() - 1 && lastLayout == null) {
			addLastPage();

			lastLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					showLastPageWithAnimate();
				}
			}, 100);
		}
	}

	/**
	 * Stops and then frees the player and clears the field, so repeated calls do nothing.
	 */
	public void releaseMediaPlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Uses the same scale math as updateTextureViewSize, applied to a height that changes while
	 * the user scrolls. Example: with a 1920 long side and a 1188 video area, an offset of 0.5
	 * gives a 1080x1554 view. That gives scaleY = 1.125 and scaleX = 1554/640 = 2.428, which
	 * normalize to 1 and about 2.16.
	 */
	public void topTextureViewScroll(float viewWidth, float viewHeight) {
		float scaleX = 1, scaleY = 1;
		if (videoWidth > viewWidth && videoHeight > viewHeight) {
			scaleX = videoWidth / viewWidth;
			scaleY = videoHeight / viewHeight;
		} else if (videoWidth < viewWidth && videoHeight < viewHeight) {
			scaleY = viewWidth / videoWidth;
			scaleX = viewHeight / videoHeight;
		} else if (viewWidth > videoWidth) {
			scaleY = (viewWidth / videoWidth) / (viewHeight / videoHeight);
		} else if (viewHeight > videoHeight) {
			scaleX = (viewHeight / videoHeight) / (viewWidth / videoWidth);
		}

		// Normalize both scales by the vertical one
		float scale = scaleY / 1.0f;
		scaleY = scaleY / scale;
		scaleX = scaleX / scale;

		// Calculate pivot points, in our case crop from center
		int pivotPointX = (int) (viewWidth / 2);
		int pivotPointY = (int) (viewHeight / 2);

		Matrix matrix = new Matrix();
		matrix.setScale(scaleX, scaleY, pivotPointX, pivotPointY);

		topTextureLayout.setTransform(matrix);

		RelativeLayout.LayoutParams topTextureViewParams
				= new RelativeLayout.LayoutParams((int) viewWidth, (int) viewHeight);
		topTextureLayout.setLayoutParams(topTextureViewParams);

		RelativeLayout.LayoutParams topTextureFrameViewParams
				= new RelativeLayout.LayoutParams((int) viewWidth, (int) viewHeight);
		topTextureFrameView.setLayoutParams(topTextureFrameViewParams);
	}

	/**
	 * The logo and text fade in over 300 ms while the static circle shrinks from 1.2 to 1 over 150
	 * ms, all started together. When the set ends, the pulse starts, the top video frame is
	 * stretched to the full content size, and viewPagerNonTouch stops later scroll callbacks from
	 * resizing it again.
	 */
	private void showLastPageWithAnimate() {
		long duration = 300;

		// intro logo fade in
		Animator logoAnimate = ObjectAnimator.ofFloat(logoView, "alpha", 1f);
		logoAnimate.setDuration(duration);

		// intro describe fade in
		Animator describeAnimate = ObjectAnimator.ofFloat(startMessageTextView, "alpha", 1f);
		describeAnimate.setDuration(duration);

		// intro touch button
		Animator circleXAnimate = ObjectAnimator.ofFloat(circleView, "scaleX", 1.2f, 1f);
		circleXAnimate.setDuration(duration / 2);

		Animator circleYAnimate = ObjectAnimator.ofFloat(circleView, "scaleY", 1.2f, 1f);
		circleYAnimate.setDuration(duration / 2);

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(logoAnimate, describeAnimate, circleXAnimate, circleYAnimate);
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				startButtonLayout.setAlpha(0.6f);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				IntroViewManager.this.startCircleAnimatedView();
				IntroViewManager.this.topTextureViewScroll(GlobalFeature.getContentSize().getShortLength(), GlobalFeature.getContentSize().getLongLength());
				viewPagerNonTouch = true;
			}
		});
		animatorSet.start();
	}

	/**
	 * Builds two animators on the animated circle through GlobalAnimator.animateView: one fades it
	 * to alpha 0 and one scales it to 1.3, so the ring grows as it fades. Each is given an
	 * infinite repeat count, and the casts rely on animateView returning an ObjectAnimator.
	 */
	private void startCircleAnimatedView() {
		ObjectAnimator circleAlphaAnimate = (ObjectAnimator) GlobalAnimator.animateView(circleAnimatedView, 1.4f, new GlobalAnimator.AnimatorCallback() {
			@Override
			public void animatorAnimateView(View view, List<PropertyValuesHolder> holderList) {
				holderList.add(GlobalAnimator.getAlphaHolder(0.0f));
			}
		});
		circleAlphaAnimate.setRepeatCount(ValueAnimator.INFINITE);

		ObjectAnimator sizeAnimate = (ObjectAnimator) GlobalAnimator.animateView(circleAnimatedView, 1.4f, new GlobalAnimator.AnimatorCallback() {
			@Override
			public void animatorAnimateView(View view, List<PropertyValuesHolder> holderList) {
				List<PropertyValuesHolder> scaleList = GlobalAnimator.getScaleXYHolder(1.3f, 1.3f);
				holderList.add(scaleList.get(0));
				holderList.add(scaleList.get(1));
			}
		});
		sizeAnimate.setRepeatCount(ValueAnimator.INFINITE);
	}
}
