/*
 * Builds and owns the view tree for a gallery screen: a root RelativeLayout holding a child layout
 * (album list plus a top condition bar) and a non-touch overlay, with a photo list added on
 * demand. Managers are kept in a static map keyed by a Context's hashCode. One "target" manager is
 * the one returned by the no-argument getManager; newManager creates and targets, resumeManager
 * re-targets and releaseManager removes and tears down. Sort mode is static, shared by every
 * manager, and sets the grid column count used by the sizing helpers. The "WithHide" point helpers
 * give shown and hidden coordinates that both the animated and immediate show/hide methods apply.
 */
package com.privodex.support.gallery.manager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.support.gallery.ui.GalleryAlbumListView;
import com.privodex.support.gallery.ui.GalleryCancelLayout;
import com.privodex.support.gallery.ui.GalleryFastScrollBar;
import com.privodex.support.gallery.ui.GalleryNonTouchView;
import com.privodex.support.gallery.ui.GalleryPhotoListView;
import com.privodex.util.PositionUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GalleryViewManager
{
    private static final String TAG = "GalleryViewManager";

	/**
	 * asInt turns a mode into a grid column count: BIG is 3 and SMALL is 4. That count feeds
	 * getPhotoListItemWidth and getDisplayItemCount.
	 */
	public static enum SortMode {

		BIG, SMALL;
		
		public int asInt() {
			switch (this) {
			case BIG:
				return 3;
			case SMALL:
				return 4;
			}
			// Not reached for the two constants; javac still requires a return after a switch over
			// an enum.
			return 3;
		}
		
		/**
		 * Writes the shared static sortMode whichever constant it is called on; any idx other than
		 * 3 or 4 leaves the mode unchanged. It does not touch the sort button image, so
		 * setSortButtonImage must be called to bring the button in line.
		 */
		public void asMode(int idx) {
			switch (idx) {
			case 3:
				GalleryViewManager.sortMode = SortMode.BIG;
				break;
			case 4:
				GalleryViewManager.sortMode = SortMode.SMALL;
				break;
			}
		}
		
	}
	
	public enum ListMode {
		
		ALBUM, PHOTO
		
	}
	
	
	// =============================================================================
	// static
	// =============================================================================
	
	public static String PreferenceKey = "GalleryPhotoSortMode";

	/**
	 * Static, so a change made through any manager or through SortMode.asMode is seen by all
	 * managers; starts as BIG.
	 */
	private static SortMode sortMode = SortMode.BIG;
	private static GalleryViewManager sharedTargetInstance;
	/**
	 * Stays null until newManagerMap runs. The lookup methods below dereference it directly, so
	 * newManager or newManagerMap must be called before resumeManager, getManager(Context) or
	 * releaseManager.
	 */
	private static Map<Integer, GalleryViewManager> sharedInstanceMap = null;
	
	public static void newManagerMap() {
		if (sharedInstanceMap == null)
			sharedInstanceMap = new LinkedHashMap<>();
	}
	
	/**
	 * A second call with the same Context, or any Context with an equal hashCode, reuses the
	 * stored manager without calling init again and only makes it the target.
	 */
	public static void newManager(Context context) {
		newManagerMap();
		
		int key = context.hashCode();
		if (!sharedInstanceMap.containsKey(key)) {
			GalleryViewManager manager = new GalleryViewManager();
			sharedInstanceMap.put(key, manager);
			manager.init(context);
		}
		sharedTargetInstance = sharedInstanceMap.get(key);
	}
	
	/**
	 * A Context with no stored manager leaves the current target as it is.
	 */
	public static void resumeManager(Context context) {
		int key = context.hashCode();
		
		if (!sharedInstanceMap.containsKey(key))
			return;
		
		sharedTargetInstance = sharedInstanceMap.get(key);
	}
	
	/**
	 * Returns null for a Context that has no manager; the target is not changed.
	 */
	public static GalleryViewManager getManager(Context context) {
		int key = context.hashCode();
		if (sharedInstanceMap.containsKey(key)) {
			return sharedInstanceMap.get(key);
		} else {
			return null;
		}
	}
	
	/**
	 * Null before the first newManager call and after the target manager has been released.
	 */
	public static GalleryViewManager getManager() {
		return sharedTargetInstance;
	}
	
	/**
	 * release() runs only when the Context's key is present, and it runs on the manager passed in
	 * rather than on the one looked up. The target is cleared whenever it is that manager, even if
	 * the key was missing. Returns true only when an entry was removed.
	 */
	public static boolean releaseManager(Context context, GalleryViewManager manager) {
		int key = context.hashCode();
		
		boolean result = false;
		if (sharedInstanceMap.containsKey(key)) {
			sharedInstanceMap.remove(key);
			manager.release();
			result = true;
		}
		
		if (sharedTargetInstance == manager)
			sharedTargetInstance = null;
		
		return result;
	}
	

	// =============================================================================
	// private method
	// =============================================================================
	
	private int getCancelButtonTextMarginStart() {
		return GlobalResource.getPxInt(18.0F);
	}

	private int getBackButtonTextMarginStart() {
		// Negative start margin pulls the back button's text toward its image.
		return -GlobalResource.getPxInt(4.0F);
	}
	
	
	// =============================================================================
	// // Manager Status Variables

	// =============================================================================
	private ListMode listMode = ListMode.ALBUM;

	
	// =============================================================================
	// manager init/release methods

	// =============================================================================
	public void init(Context context) {
		// Initial values
		initValue();

		// Declare views
		initRootLayout(context);
		// The album list and condition bar read conditionHeight and the title-image sizes, so they
		// must be built after initValue.
		initAlbumListView(context);
		initConditionBar(context);
		initNonTouchView(context);

		// Add Views
		childLayout.addView(albumListView);
		// Added after the album list, so the condition bar is drawn above it.
		childLayout.addView(conditionBar);
		rootLayout.addView(childLayout);
		// Added last, so the non-touch overlay sits above the whole child layout once it is made
		// visible.
		rootLayout.addView(nonTouchView);
	}

	/**
	 * Detaches all children from both layouts; the view fields keep pointing at the detached
	 * views.
	 */
	public void release() {
		childLayout.removeAllViews();
		rootLayout.removeAllViews();
	}
	
	
	
	// =============================================================================
	// // View sizes

	// =============================================================================
	private int firstPosition;
	/**
	 * Height of the condition bar. It is also passed into the album list and photo list
	 * constructors.
	 */
	private int conditionHeight;
	private int albumListTitleImageSize;
	private int albumListTitleImageHorizontalMargin;
	private int albumListTitleImageVerticalMargin;
	private int photoListItemSpacing;
	/**
	 * Kept unconverted; getAdHeight converts it on each call.
	 */
	private int adHeightDip;
	
	
	/**
	 * Each (int) cast drops the fractional part of a resource dimension.
	 */
	private void initValue() {
		conditionHeight = (int) GlobalResource.getDimension("gallery_conditionbar_height");

		albumListTitleImageSize = (int) GlobalResource.getDimension("gallery_album_title_image_size");
		albumListTitleImageHorizontalMargin = (int) GlobalResource
				.getDimension("gallery_album_title_image_horizontal_margin");
		albumListTitleImageVerticalMargin = (int) GlobalResource
				.getDimension("gallery_album_title_image_vertical_margin");

		photoListItemSpacing = (int) GlobalResource.getDimension("gallery_photo_image_spacing");
		
		adHeightDip = GlobalResource.getDimensionInt("advertise_gallery_height");

	}
	
	

	// =============================================================================
	// // Basic Views

	// =============================================================================
	// created by developer, not internal layout
	private RelativeLayout rootLayout;
	/**
	 * Parent of the album list, photo list and condition bar; initRootLayout turns off child
	 * clipping.
	 */
	private RelativeLayout childLayout;
	/**
	 * Null until createPhotoListWithAnimate runs; each call replaces it with a new view.
	 */
	private GalleryPhotoListView photoListView;
	private GalleryCancelLayout cancelButton;
	private GalleryCancelLayout backButton;
	private ImageButton sortButton;
	private GalleryFastScrollBar fastScrollView;
	private GalleryNonTouchView nonTouchView;
	private TextView conditionBarPhotoTextView;
	private TextView conditionBarAlbumTextView;

	public RelativeLayout getRootLayout() {
		return rootLayout;
	}
	public GalleryAlbumListView getAlbumListView() {
		return albumListView;
	}
	
	public GalleryPhotoListView getPhotoListView() {
		return photoListView;
	}
	public GalleryFastScrollBar getFastScrollView() {
		return fastScrollView;
	}
	public GalleryCancelLayout getCancelButton() {
		return cancelButton;
	}
	public GalleryCancelLayout getBackButton() {
		return backButton;
	}
	public ImageButton getSortButton() {
		return sortButton;
	}
	public TextView getConditionBarPhotoTextView() {
		return conditionBarPhotoTextView;
	}

	/**
	 * Builds "album (where)" and, if it is too wide for the space beside the back button, cuts the
	 * album name and adds "...". The bound counts the back text's right edge twice, so a centred
	 * title clears it on the left and keeps equal room on the right. Example: root 1080 wide, back
	 * text right edge 200 and margin 48 give 1080 - 400 - 48 = 632. Before the root is measured
	 * its width is 0, so the bound is negative and the full string comes back unchanged.
	 */
	public String getConditionBarPhotoString(String album, String whereString) {
		String conditionBarString = album +" (" + whereString + ")";
		
		TextPaint textPaint = conditionBarPhotoTextView.getPaint();
		
		Rect outRect = new Rect();
		// The measured range ends one character short of the whole string.
		textPaint.getTextBounds(conditionBarString, 0, conditionBarString.length()-1, outRect);
		
		Rect rect = PositionUtil.getRectInWindow(backButton.getTextView());
		
		int viewSize = outRect.width();
		int margin = GlobalResource.getPxInt(16.0F);
		int defaultRightMargin = rootLayout.getMeasuredWidth()-(rect.right*2)-margin;
		
		if (viewSize > defaultRightMargin) {
			
			// shorten the album name until the text fits
			for (int i=0; i<album.length(); ++i) {
				// Tries prefixes of growing length, "A... (where)", "Al... (where)" and so on, and
				// keeps each one that is narrower than the bound.
				String splitText = album.substring(0, i+1)+"... ("+whereString+")";
				
				textPaint.getTextBounds(splitText, 0, splitText.length()-1, outRect);
				if (outRect.width() < defaultRightMargin)
					conditionBarString = splitText;
				else {
					// Stops at the first prefix that does not fit and returns the last one that
					// did. If even the one-character prefix is too wide, the untruncated string is
					// returned.
					return conditionBarString;
				}
			}
		}
		
		return conditionBarString;
	}
	
	/** main **/
	public int getConditionBarHeight() {
		return conditionHeight;
	}

	/** main **/
	public int getPhotoListItemVerticalSpacing() {
		return photoListItemSpacing;
	}
	
	/** setting **/
	public SortMode getSortMode() {
		return GalleryViewManager.sortMode;
	}
	/**
	 * Sets the shared mode and swaps the sort button image: BIG shows gallery_2view_off and SMALL
	 * shows gallery_3view_off. Needs init to have created the button.
	 */
	public void setSortMode(SortMode sortMode) {
		GalleryViewManager.sortMode = sortMode;
		if (sortMode.equals(SortMode.BIG))
			getSortButton().setImageResource(GlobalResource.getId("drawable", "gallery_2view_off"));
		else
			getSortButton().setImageResource(GlobalResource.getId("drawable", "gallery_3view_off"));
	}

	public int getFirstPosition() {
		return firstPosition;
	}

	public void setFirstPosition(int firstPosition) {
		this.firstPosition = firstPosition;
	}
	
	public void setListMode(ListMode listMode) {
		this.listMode = listMode;
	}
	
	public ListMode getListMode() {
		return this.listMode;
	}
	
	/**
	 * Same image choice as setSortMode but reads the current shared mode. Use it after the mode
	 * was changed without the button being updated, for example through SortMode.asMode.
	 */
	public void setSortButtonImage() {
		if (this.getSortMode().equals(SortMode.BIG))
			this.sortButton.setImageResource(GlobalResource.getId("drawable", "gallery_2view_off"));
		else
			this.sortButton.setImageResource(GlobalResource.getId("drawable", "gallery_3view_off"));
	}
	
	
	public int getAdHeight() {
		return GlobalResource.getPxInt(adHeightDip);
	}
	
	/**
	 * Items are spaced at both outer edges and between each other, so there are gridPerLine + 1
	 * gaps. Example: short side 1080, spacing 4 and 3 per line give gaps of 16 and (1080 - 16) / 3
	 * = 354, rounded down by integer division. gridPerLine must be positive; 0 throws
	 * ArithmeticException.
	 */
	public int getPhotoListItemWidth(int gridPerLine) {
		int allSpace = photoListItemSpacing * (gridPerLine+1);
		
		return (GlobalFeature.getContentSize().getShortLength()-allSpace)/gridPerLine;
	}
	
	/**
	 * Pixels left over after integer division in getPhotoListItemWidth. With the example there,
	 * 1080 - 354*3 - 16 = 2. For positive inputs it is between 0 and gridPerCount - 1.
	 */
	public int getExtraRange(int gridPerCount) {
		int allSpace = photoListItemSpacing * (gridPerCount+1);
		int size = getPhotoListItemWidth(gridPerCount);
		
		return GlobalFeature.getContentSize().getShortLength()-(size*gridPerCount)-allSpace;
	}
	
	public void setExtraRange(int gridPerCount) {
	}
	
	/**
	 * itemWidth actually holds the column count (3 or 4). The result is the number of rows that
	 * fit along the long side times the columns. Example: long side 1920 and item 354 + spacing 4
	 * = 358 give 1920 / 358 = 5 rows, times 3 = 15. It goes through the static target manager,
	 * which must be non-null.
	 */
	public int getDisplayItemCount() {
		int itemWidth = getManager().getSortMode().asInt();
		
		int space = getPhotoListItemWidth(getManager().getSortMode().asInt())+photoListItemSpacing;
		return (GlobalFeature.getContentSize().getLongLength()/space)*itemWidth;
	}
	
	
	
	// =============================================================================
	// // Album List

	// =============================================================================
	private GalleryAlbumListView albumListView;

	// =============================================================================
	// // Condition Bar Area

	// =============================================================================
	private RelativeLayout conditionBar;

	// =============================================================================
	// // TouchThrough Area

	// =============================================================================

	public void createPhotoListWithAnimate(Context context) {
		// The photo list starts invisible and parked at the hidden point, off the right edge by
		// the short side length. Callers must make it visible and move it, for example with
		// showHidePhotoViewWithAnimate(false).
		photoListView = new GalleryPhotoListView(context, childLayout,
				GlobalResource.getPxInt(1.0F), conditionHeight);

		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		photoListView.setLayoutParams(param);
		photoListView.setBackgroundColor(Color.WHITE);
		photoListView.setVisibility(View.INVISIBLE);
		photoListView.setX(photoViewWithHide(true).x);
		photoListView.setY(photoViewWithHide(true).y);
		
		setExtraRange(getManager().getSortMode().asInt());
		
		// Inserted right after the album list, which puts it above the album list but below the
		// condition bar. If the album list is not a child, indexOfChild gives -1 and the list goes
		// in at index 0.
		int lastViewIndex = childLayout.indexOfChild(albumListView);
		childLayout.addView(photoListView, lastViewIndex+1);
	}

	/**
	 * Hiding uses INVISIBLE, not GONE, so the overlay keeps its layout slot.
	 */
	public void hideNonTouchView(boolean isHide) {
		if (!isHide)
			nonTouchView.setVisibility(View.VISIBLE);
		else
			nonTouchView.setVisibility(View.INVISIBLE);
	}

	private void initNonTouchView(Context context) {
		nonTouchView = new GalleryNonTouchView(context);
		nonTouchView.setVisibility(View.INVISIBLE);
	}

	// =============================================================================
	// // FastScroll

	// =============================================================================

	public void createFastScrollView(Context context) {
	}

	/**
	 * Hiding removes the view from the layout and drops the reference; showing only sets it
	 * visible.
	 */
	public void hideFastScrollView(boolean isHide) {
		if (isHide) {
			if (fastScrollView != null) {
				childLayout.removeView(fastScrollView);
				fastScrollView = null;
			}
		} else if (fastScrollView != null) {
			fastScrollView.setVisibility(View.VISIBLE);
		}

	}

	// =============================================================================
	// // Animation View State Setter

	// =============================================================================
	public Point rootLayoutWithHide(boolean isHide) {
		// Hidden means shifted down by the long side length, which puts the layout just below the
		// content area.
		if (!isHide) {
			return new Point(0, 0);
		} else {
			return new Point(0, GlobalFeature.getContentSize().getLongLength());
		}
	}

	/**
	 * Hidden means shifted right by the short side length, which puts the view just past the right
	 * edge.
	 */
	public Point photoViewWithHide(boolean isHide) {
		if (!isHide) {
			return new Point(0, 0);
		} else {
			return new Point(GlobalFeature.getContentSize().getShortLength(), 0);
		}
	}

	/**
	 * Although it is named convertPxToDip, the helper treats its argument as dp and returns
	 * pixels. The hidden album list therefore moves left by 50 dp, for example -150 px at density
	 * 3. The float is truncated toward zero by the int cast.
	 */
	public Point albumViewWithHide(boolean isHide) {
		if (!isHide) {
			return new Point(0, 0);
		} else {
			int translation = 0 - 50;
			return new Point((int) convertPxToDip(translation), 0);
		}
	}

	public Point albumTextViewWithHide(boolean isHide) {
		// measure(0, 0) measures with UNSPECIFIED specs, giving the text's natural width even
		// before layout.
		conditionBarAlbumTextView.measure(0, 0);

		if (!isHide) {
			// Shown means centred across the short side. Example: width 1080 and text 200 give x =
			// 440. Hidden means pinned at x = 0.
			return new Point((GlobalFeature.getContentSize().getShortLength() - conditionBarAlbumTextView
					.getMeasuredWidth()) / 2, 0);
		} else {
			return new Point(0, 0);
		}
	}

	public Point photoTextViewWithHide(boolean isHide) {
		conditionBarPhotoTextView.measure(0, 0);
		if (!isHide) {
			return new Point((GlobalFeature.getContentSize().getShortLength() - conditionBarPhotoTextView
					.getMeasuredWidth()) / 2, 0);
		} else {
			// Hidden sends the photo title past the right edge, so it slides in from the right as
			// the photo list does.
			return new Point(GlobalFeature.getContentSize().getShortLength(), 0);
		}
	}
	
	/**
	 * The y value keeps the ad at the bottom, its height above the long side's end, in both
	 * states; hiding only moves it right by the short side.
	 */
	public Point adMobLayoutWithHide(boolean isHide) {
		if (!isHide) {
			return new Point(0, GlobalFeature.getContentSize().getLongLength()-getAdHeight());
		} else {
			return new Point(GlobalFeature.getContentSize().getShortLength(), GlobalFeature.getContentSize().getLongLength()-getAdHeight());
		}
	}

	/**
	 * Reads display metrics through rootLayout, so init must have run.
	 */
	private float convertPxToDip(int dip) {
		Resources r = rootLayout.getContext().getResources();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				r.getDisplayMetrics());
	}

	// =============================================================================
	// // Animation Functions

	// =============================================================================

	public Animator showHidePhotoViewWithAnimate(final boolean isHide,
			final Runnable complete) {
		// The callback works out the target point when GlobalAnimator asks for holders, and only
		// the first two holders from getTranslationXYHolder are used.
		Animator animator = GlobalAnimator.animateView(photoListView,
				0.3F, new GlobalAnimator.AnimatorCallback() {

					@Override
					public void animatorAnimateView(View view,
							List<PropertyValuesHolder> holder) {
						Point moveTo = photoViewWithHide(isHide);
						List<PropertyValuesHolder> list = GlobalAnimator
								.getTranslationXYHolder(moveTo.x, moveTo.y);
						holder.add(list.get(0));
						holder.add(list.get(1));
					}
				});

		// onAnimationEnd also fires after a cancel, so complete runs whether the slide finishes or
		// is cancelled; null means no callback.
		animator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				if (complete != null)
					complete.run();
			}

		});

		return animator;
	}

	/**
	 * Sets the end translation at once. Does nothing when view is null, for example before the
	 * photo list has been created.
	 */
	public void hidePhotoViewWithoutAnimate(View view, boolean isHide) {
		if (view != null) {
			Point moveTo = photoViewWithHide(isHide);
			view.setTranslationX(moveTo.x);
			view.setTranslationY(moveTo.y);
		}
	}

	public Animator showHideRootLayoutWithAnimate(final boolean isHide) {
		return GlobalAnimator.animateView(rootLayout,
				0.3F, new GlobalAnimator.AnimatorCallback() {

					@Override
					public void animatorAnimateView(View view,
							List<PropertyValuesHolder> holder) {
						Point moveTo = rootLayoutWithHide(isHide);
						List<PropertyValuesHolder> list = GlobalAnimator
								.getTranslationXYHolder(moveTo.x, moveTo.y);
						holder.add(list.get(0));
						holder.add(list.get(1));
					}
				});
	}

	public Animator showHideAlbumViewWithAnimate(final boolean isHide) {
		return GlobalAnimator.animateView(albumListView,
				0.3F, new GlobalAnimator.AnimatorCallback() {

					@Override
					public void animatorAnimateView(View view,
							List<PropertyValuesHolder> holder) {
						Point moveTo = albumViewWithHide(isHide);
						List<PropertyValuesHolder> list = GlobalAnimator
								.getTranslationXYHolder(moveTo.x, moveTo.y);
						holder.add(list.get(0));
						holder.add(list.get(1));
					}

				});
	}

	/**
	 * Unlike the photo variant, view must not be null.
	 */
	public void hideAlbumViewWithoutAnimate(View view, boolean isHide) {
		Point moveTo = albumViewWithHide(isHide);
		view.setTranslationX(moveTo.x);
		view.setTranslationY(moveTo.y);
	}

	/**
	 * Resets the start alpha before animating: showing goes from 0 to 1, and hiding first jumps to
	 * 0.3 and then fades to 0.
	 */
	public Animator showHideButtonViewWithAnimate(View view, final boolean isHide) {
		if (!isHide)
			view.setAlpha(0.0f);
		else
			view.setAlpha(0.3f);

		return GlobalAnimator.animateView(view,
				0.3F, new GlobalAnimator.AnimatorCallback() {

					@Override
					public void animatorAnimateView(View view,
							List<PropertyValuesHolder> holder) {
						if (!isHide)
							holder.add(GlobalAnimator.getAlphaHolder(1.0F));
						else
							holder.add(GlobalAnimator.getAlphaHolder(0.0F));
					}

				});
	}

	public void showButtonViewWithoutAnimate(View view, boolean isHide) {
		if (!isHide)
			view.setAlpha(0.0f);
		else
			view.setAlpha(1.0f);
	}

	/**
	 * Slides and fades the album title at the same time. Hiding moves it to x = 0 while fading
	 * out; the returned set is not started here.
	 */
	public AnimatorSet showHideAlbumListTextViewWithAnimate(final boolean isHide) {

		Animator textTransAnimate = GlobalAnimator.animateView(conditionBarAlbumTextView, 0.3F, new GlobalAnimator.AnimatorCallback() {

			@Override
			public void animatorAnimateView(View view, List<PropertyValuesHolder> holder) {
				Point moveTo = albumTextViewWithHide(isHide);
				List<PropertyValuesHolder> list = GlobalAnimator.getTranslationXYHolder(moveTo.x, moveTo.y);
				holder.add(list.get(0));
				holder.add(list.get(1));
			}

		});

		Animator alphaAnimate = GlobalAnimator.animateView(conditionBarAlbumTextView, 0.3F, new GlobalAnimator.AnimatorCallback() {

			@Override
			public void animatorAnimateView(View view, List<PropertyValuesHolder> holder) {
				if (!isHide)
					holder.add(GlobalAnimator.getAlphaHolder(1.0F));
				else
					holder.add(GlobalAnimator.getAlphaHolder(0.0F));
			}

		});

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(textTransAnimate, alphaAnimate);

		return animatorSet;
	}

	/**
	 * Applies the same end position and alpha as the animated version, with no animation.
	 */
	public void hideAlbumListTextViewWithoutAnimate(boolean isHide) {
		Point moveTo = albumTextViewWithHide(isHide);
		conditionBarAlbumTextView.setTranslationX(moveTo.x);
		conditionBarAlbumTextView.setTranslationY(moveTo.y);
		if (!isHide)
			conditionBarAlbumTextView.setAlpha(1.0f);
		else
			conditionBarAlbumTextView.setAlpha(0.0f);
	}

	/**
	 * Same as the album title version, but hiding slides the photo title off to the right while it
	 * fades out.
	 */
	public AnimatorSet showHidePhotoListTextViewWithAnimate(final boolean isHide) {
		Animator textTransAnimate = GlobalAnimator.animateView(conditionBarPhotoTextView, 0.3F, new GlobalAnimator.AnimatorCallback() {

			@Override
			public void animatorAnimateView(View view, List<PropertyValuesHolder> holder) {
				Point moveTo = photoTextViewWithHide(isHide);
				List<PropertyValuesHolder> list = GlobalAnimator.getTranslationXYHolder(moveTo.x, moveTo.y);
				holder.add(list.get(0));
				holder.add(list.get(1));
			}

		});

		Animator alphaAnimate = GlobalAnimator.animateView(conditionBarPhotoTextView, 0.3F, new GlobalAnimator.AnimatorCallback() {

			@Override
			public void animatorAnimateView(View view, List<PropertyValuesHolder> holder) {
				if (!isHide)
					holder.add(GlobalAnimator.getAlphaHolder(1.0F));
				else
					holder.add(GlobalAnimator.getAlphaHolder(0.0F));
			}

		});

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(textTransAnimate, alphaAnimate);

		return animatorSet;
	}

	public void hidePhotoListTextViewWithoutAnimate(boolean isHide) {
		Point moveTo = photoTextViewWithHide(isHide);
		conditionBarPhotoTextView.setTranslationX(moveTo.x);
		conditionBarPhotoTextView.setTranslationY(moveTo.y);
		if (!isHide)
			conditionBarPhotoTextView.setAlpha(1.0f);
		else
			conditionBarPhotoTextView.setAlpha(0.0f);
	}
	
	
	// =============================================================================
	// // Widget Setting (Non Animation View)

	// =============================================================================
	private void initRootLayout(Context context) {
		rootLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams rootParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(rootParam);

		childLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams childParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		childLayout.setLayoutParams(childParam);
		// With clipping off, children moved outside the child layout's bounds are still drawn.
		childLayout.setClipChildren(false);
	}

	private void initAlbumListView(Context context) {
		albumListView = new GalleryAlbumListView(context,
				albumListTitleImageSize, albumListTitleImageHorizontalMargin,
				albumListTitleImageVerticalMargin, conditionHeight);

		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		albumListView.setLayoutParams(param);
		albumListView.setBackgroundColor(Color.WHITE);
		albumListView.setVisibility(View.VISIBLE);
		// Items may draw into the padding area instead of being cut off at it.
		albumListView.setClipToPadding(false);
	}

	/**
	 * The cancel and back buttons share the same left, vertically centred slot; cancel starts
	 * visible and back starts invisible, so callers switch between them.
	 */
	private void initConditionBar(Context context) {
		conditionBar = new RelativeLayout(context);

		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, conditionHeight);
		conditionBar.setLayoutParams(param);
		conditionBar.setBackgroundColor(GlobalResource
				.getColor("gallery_conditionbar_background"));

		param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				conditionHeight);
		param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		param.addRule(RelativeLayout.CENTER_VERTICAL);

		cancelButton = new GalleryCancelLayout(context,
				0, getCancelButtonTextMarginStart());
		cancelButton.setLayoutParams(param);
		cancelButton.getTextView().setText(GlobalResource.getString("cancel"));
		cancelButton.getTextView().setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				GlobalResource.getPxInt(16.0F));
		cancelButton.getTextView().setTextColor(
				GlobalResource.getColor("gallery_conditionbar_cancel"));
		cancelButton.setVisibility(View.VISIBLE);

		param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				conditionHeight);
		param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		param.addRule(RelativeLayout.CENTER_VERTICAL);
		backButton = new GalleryCancelLayout(context,
				0, getBackButtonTextMarginStart());
		backButton.setLayoutParams(param);
		backButton.getImageView().setImageResource(
				GlobalResource.getId("drawable", "gallery_back_off"));
		backButton.getTextView()
				.setText(GlobalResource.getString("photos"));
		backButton.getTextView().setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				GlobalResource.getPxInt(16.0F));
		backButton.getTextView().setTextColor(
				GlobalResource.getColor("gallery_conditionbar_cancel"));
		backButton.setVisibility(View.INVISIBLE);

		// Phones only. The listener removes itself first so it runs once, after the back button's
		// first layout. The room is 120 converted by getPx minus the text's left edge in the
		// window. If the text is wider, the size is scaled by the same ratio; for example, room
		// 300 and text 400 give i = 0.75 and a size of 0.75 times getPxInt(16).
		if (GlobalFeature.getScreenType().isPhone()) {
			// shrink the back button text when it does not fit on phones
			backButton.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							backButton.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);

							Rect boundsRect = new Rect();
							backButton
									.getTextView()
									.getPaint()
									.getTextBounds(
											(String) backButton.getTextView()
													.getText(),
											0,
											backButton.getTextView().getText()
													.length(), boundsRect);

							RectF rect = PositionUtil
									.getRectFInWindow(backButton.getTextView());
							float maxSize = GlobalResource.getPx(120.0F) - rect.left;
							if (boundsRect.width() > maxSize) {
								float i = (maxSize / boundsRect.width());
								backButton
										.getTextView()
										.setTextSize(
												TypedValue.COMPLEX_UNIT_PX,
												GlobalResource
														.getPxInt(16.0F) * i);
							}
						}
					});
		}

		int textSize = (int) GlobalResource.getDimension("gallery_conditionbar_text_size");

		conditionBarAlbumTextView = new TextView(context);

		param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.CENTER_VERTICAL);
		conditionBarAlbumTextView.setLayoutParams(param);

		// The album title relies on end ellipsizing, while the photo title gets none;
		// getConditionBarPhotoString makes a shortened string for it.
		conditionBarAlbumTextView.setEllipsize(TextUtils.TruncateAt.END);
		conditionBarAlbumTextView.setSingleLine(true);
		conditionBarAlbumTextView.setText(GlobalResource.getString("photos"));
		conditionBarAlbumTextView.setTextColor(GlobalResource
				.getColor("gallery_conditionbar_title"));
		conditionBarAlbumTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				textSize);
		// Initial state matches album mode: the album title sits centred and the photo title waits
		// at its hidden point past the right edge.
		conditionBarAlbumTextView.setX(albumTextViewWithHide(false).x);

		conditionBarPhotoTextView = new TextView(context);

		param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.CENTER_VERTICAL);
		conditionBarPhotoTextView.setLayoutParams(param);
		conditionBarPhotoTextView.setSingleLine(true);
		conditionBarPhotoTextView.setTextColor(GlobalResource
				.getColor("gallery_conditionbar_title"));
		conditionBarPhotoTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				textSize);
		conditionBarPhotoTextView.setX(photoTextViewWithHide(true).x);

		// Starts invisible with no image; setSortMode or setSortButtonImage supplies the image.
		sortButton = new ImageButton(context);
		int width = (int) GlobalResource.getDimension("gallery_conditionbar_sort_size_width");
		int height = (int) GlobalResource.getDimension("gallery_conditionbar_sort_size_height");
		param = new RelativeLayout.LayoutParams(width, height);
		param.addRule(RelativeLayout.CENTER_VERTICAL);
		param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		sortButton.setLayoutParams(param);
		sortButton.setVisibility(View.INVISIBLE);
		sortButton.setBackgroundColor(Color.TRANSPARENT);

		// bottom line view
		param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				GlobalResource.getPxInt(1.0F));
		param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		View lineView = new View(context);
		lineView.setLayoutParams(param);
		// A 1-unit bottom divider in black at alpha 77 out of 255.
		lineView.setBackgroundColor(Color.argb(77, 0, 0, 0));

		// Later children draw above earlier ones, so the divider is drawn last over the rest of
		// the bar.
		conditionBar.addView(cancelButton);
		conditionBar.addView(backButton);
		conditionBar.addView(conditionBarAlbumTextView);
		conditionBar.addView(conditionBarPhotoTextView);
		conditionBar.addView(sortButton);
		conditionBar.addView(lineView);
	}

}
