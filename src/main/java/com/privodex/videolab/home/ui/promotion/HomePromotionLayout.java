/*
 * Shows a home-screen promotion slot with one of two contents. When GlobalPayment.ownedPremium()
 * is true it holds a looping pair of bundled videos; otherwise it holds a native ad banner.
 * onFinishInflate binds the child views by resource name, and the first changed layout pass calls
 * initPromotionContent, which builds whichever content is missing for the current premium state. A
 * start index persisted through StoreService picks the video pair; performIncreaseVideoTypeIndex
 * moves it on by two, and resetVideoPlayer rebuilds the player around the new pair. Brand-image,
 * remove-button and ad clicks are forwarded to an optional OnEventListener.
 */
package com.privodex.videolab.home.ui.promotion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.payment.ad.AdEngine;
import com.privodex.payment.ad.AdId;
import com.privodex.payment.ad.AdLocation;
import com.privodex.payment.ad.banner.AdNativeMediumBanner;
import com.privodex.support.store.StoreService;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.AssetUtil;
import com.privodex.util.PositionUtil;
import com.privodex.util.UIUtil;
import com.privodex.videolab.home.HomeActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as both the banner callback and the ExoPlayer listener, so both register this object, and
 * the player listener has to be removed before the player is released.
 */
public class HomePromotionLayout extends ConstraintLayout implements AdNativeMediumBanner.OnMainAdCallback, Player.Listener  {

    /**
     * StoreService key whose value is the start index as a decimal string; getVideoTypeIndex
     * writes "0" when the key is absent.
     */
    final String HOME_VIDEO_TYPE_INDEX_KEY = "HOME_VIDEO_TYPE_INDEX";
    /**
     * Asset name suffixes. A start index s plays entries s and s+1, and stepping from 0 through
     * performIncreaseVideoTypeIndex visits 0, 2, 4, 6, 8 and 10, so s+1 stays within the 12
     * entries.
     */
    private final ArrayList<String> mVideoFileNameList = new ArrayList<>(Arrays.asList("b", "a", "c", "b", "a", "c", "b", "c", "a", "b", "c", "a"));

    /**
     * Players built minus players released by this instance, used only in log output.
     */
    private int mPlayerCount;
    /**
     * Set only by refreshPlayerItem from the stored index; the additional index counts 0 and then
     * 1 for the two queued clips.
     */
    private int mStartVideoTypeIndex;
    private int mAdditionalVideoTypeIndex;

    protected ImageView mPromotionBrandImageView;
    protected RefConstraintLayout mVideoWrapLayout;
    private PlayerView mPlayerView;
    private ImageView mPlayerImageView;
    protected ConstraintLayout mPromotionAdLayout;
    protected ImageView mPromotionRemoveButton;

    protected AdNativeMediumBanner mAdView;

    private SimpleExoPlayer mPlayer;

    public OnEventListener promotionClickListener;

    /**
     * Receiver of user actions. It is optional, and every dispatch below checks
     * promotionClickListener for null.
     */
    public interface OnEventListener {
        public void onPromotionBrandImageClicked();
        public void onPromotionRemoveAdClicked();
        public void onAdClicked();
    }


    public HomePromotionLayout(Context context) {
        super(context);
        init(context, null);
    }

    public HomePromotionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public HomePromotionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    protected void init(Context context, AttributeSet attrs) {
        // Gives the layout a generated id when neither XML nor the caller set one, so it never
        // keeps NO_ID.
        if (getId() == ConstraintLayout.NO_ID) {
            setId(View.generateViewId());
        }
    }

    protected void initVideoExoPlayer() {

        // Builds at most one player, and only after onFinishInflate has found the PlayerView;
        // releasePlayer must null mPlayer before another can be built.
        if(mPlayerView != null && mPlayer == null) {

            mPlayer = new SimpleExoPlayer.Builder(getContext()).build();

            // Registering this routes onPlayWhenReadyChanged here, which reveals the player view
            // once playback is requested.
            mPlayer.addListener(this);
            mPlayerView.setPlayer(mPlayer);

            mPlayerCount++;
            com.privodex.lang.Log.a("INIT EXO PLAYER | " + mPlayerCount);

        }

    }

    private void refreshPlayerItem() {

        // Needs a player from initVideoExoPlayer; called before one exists, this does nothing.
        if(mPlayer == null) return;

        mStartVideoTypeIndex = getVideoTypeIndex();
        mAdditionalVideoTypeIndex = 0;

        // Clearing first keeps the playlist at exactly two clips when this runs again on the same
        // player.
        mPlayer.clearMediaItems();

        // Example: a stored index of 4 queues list entries 4 and then 5.
        Uri uri1 = Uri.fromFile(new File(getVideoFilePath(mStartVideoTypeIndex, mAdditionalVideoTypeIndex)));
        mAdditionalVideoTypeIndex++;
        Uri uri2 = Uri.fromFile(new File(getVideoFilePath(mStartVideoTypeIndex, mAdditionalVideoTypeIndex)));

        MediaItem item1 = MediaItem.fromUri(uri1);
        MediaItem item2 = MediaItem.fromUri(uri2);

        mPlayer.addMediaItem(item1);
        mPlayer.addMediaItem(item2);

        mPlayer.prepare();
        mPlayer.setPlayWhenReady(true);

        // REPEAT_MODE_ALL loops the two-clip playlist back to its first item, so playback never
        // reaches an end.
        mPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
    }

    protected void initPromotionContent() {

        // Each branch runs only when its content is missing, so repeated layout passes never build
        // a second player or banner. The premium branch also tears down any banner left over from
        // before the purchase.
        if(GlobalPayment.ownedPremium() && mPlayer == null) {

            removeAdViews();

            initVideoExoPlayer();

            refreshPlayerItem();

            refreshBrandingFirstImage();

        } else if(!GlobalPayment.ownedPremium() && mAdView == null) {

            // Runs from onLayout, so mPromotionAdLayout already has its size. The banner gets that
            // rect plus a same-sized rect anchored at 0,0.
            Rect wrapRect = PositionUtil.getRectOnParent(mPromotionAdLayout);
            Rect containerRect = new Rect(0, 0, wrapRect.width(), wrapRect.height());
            List<AdId> adIds = AdEngine.getAdmobAdIds(GlobalResource.getString("advertise_home_native_admob"), AdLocation.NATIVE_VIDEO);

            mAdView = new AdNativeMediumBanner(getContext(), adIds, wrapRect, containerRect);
            mAdView.setOnMainAdCallback(this);
            mPromotionAdLayout.addView(mAdView);

            loadAd(true);

        }

    }


    // VIEW LIFE CYCLE

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        // Each id is bound once: the null checks keep the first child found for each name.
        UIUtil.enumerateChild(this, (view, viewId) -> {

            if (viewId == GlobalResource.getId("id", "promotionAdLayout") && mPromotionAdLayout == null) {

                mPromotionAdLayout = (ConstraintLayout) view;

            } else if (viewId == GlobalResource.getId("id", "promotionImageView") && mPromotionBrandImageView == null) {

                mPromotionBrandImageView = (ImageView) view;
                mPromotionBrandImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickedBrandImageView();
                    }
                });

            } else if (viewId == GlobalResource.getId("id", "promotionWrapLayout") && mVideoWrapLayout == null) {

                mVideoWrapLayout = (RefConstraintLayout) view;

            } else if (viewId == GlobalResource.getId("id", "promotionPlayerView") && mPlayerView == null) {

                mPlayerView = (PlayerView) view;
                // Hidden here; onPlayWhenReadyChanged or showHideAdLayout shows it again.
                showHideBrandingPlayerView(false);

            } else if (viewId == GlobalResource.getId("id", "promotionPlayerImageView") && mPlayerImageView == null) {

                mPlayerImageView = (ImageView) view;

            } else if (viewId == GlobalResource.getId("id", "promotionRemoveView") && mPromotionRemoveButton == null) {

                mPromotionRemoveButton = (ImageView) view;

                mPromotionRemoveButton.setImageDrawable(GlobalResource.getDrawable("home_ad_close"));
                // Stays hidden until onMainAdLoaded reports a loaded ad.
                mPromotionRemoveButton.setVisibility(GONE);
                mPromotionRemoveButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickedRemoveView();
                    }
                });
            }

        });

        // Runs after the walk so the visibility calls see the bound views.
        showHideAdLayout(!GlobalPayment.ownedPremium());

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Only layouts that change the bounds reach initPromotionContent, and its guards prevent
        // duplicates on later size changes.
        if(changed) {

            initPromotionContent();

        }

    }


    // RESUME AND PAUSE AD

    public void onResumeAd() {

        // The banner is reloaded only if initPromotionContent created it earlier; the brand image
        // is refreshed either way.
        if(!GlobalPayment.ownedPremium() && mAdView != null) {

            loadAd(true);

        }

        refreshPromotionContent();

    }

    public void onPauseAd() {

        // Destroys the banner but keeps the reference, so onResumeAd calls loadAd on the same
        // object. The remove button stays hidden until the next onMainAdLoaded.
        if(mAdView != null) {
            mAdView.destroy();
        }

        if(mPromotionRemoveButton != null) {
            mPromotionRemoveButton.setVisibility(GONE);
        }

    }


    // PROMOTION CONTENT

    public void performIncreaseVideoTypeIndex() {

        // Advances by two so each step moves to the next pair, and wraps to 0 once the value
        // reaches size-1 (11). Trace: 8 becomes 10 and is kept; 10 becomes 12 and wraps to 0.
        int videoTypeIndex = getVideoTypeIndex();
        videoTypeIndex += 2;
        videoTypeIndex = ((mVideoFileNameList.size() - 1 <= videoTypeIndex) ? 0 : videoTypeIndex);

        storeVideoTypeIndex(String.valueOf(videoTypeIndex));

    }

    private void storeVideoTypeIndex(String typeString) {
        StoreService.service().setValue(HOME_VIDEO_TYPE_INDEX_KEY, typeString);
    }

    protected String getVideoFilePath(int start, int additional) {
        // % binds before +, so the list index is start plus (additional modulo getVideoSetCount).
        // For example, start 4 with additional 1 reads entry 5, and additional 3 also reads entry
        // 5.
        return String.format("//android_asset/video/home_branding_banner_%s.mp4", mVideoFileNameList.get(start + additional % getVideoSetCount()));
    }

    protected String getImageName(int start, int additional) {
        // Uses the same index rule as getVideoFilePath, so the image for additional 0 matches the
        // first clip that refreshPlayerItem queues.
        return String.format("video/home_branding_banner_%s.jpg", mVideoFileNameList.get(start + additional % getVideoSetCount()));
    }

    public Bitmap getPromotionBitmap() {
        // The cast requires the named drawable to be a BitmapDrawable; any other drawable type
        // throws ClassCastException.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) GlobalResource.getDrawable(getPromotionResourceName());
        return bitmapDrawable.getBitmap();
    }

    public String getPromotionResourceName() {
        int patternId = HomeActivity.getHomeBannerPatternId();

        // Java's % keeps the sign, so only positive odd ids give home_banner_02. For example, 3
        // gives 02, while 4 and -1 both give home_banner_01.
        if(patternId % 2 == 1) {
            return "home_banner_02";
        } else {
            return "home_banner_01";
        }

    }

    private int getVideoTypeIndex() {

        String typeString = StoreService.service().getString(HOME_VIDEO_TYPE_INDEX_KEY);
        // The first read seeds the store with 0, so later reads and performIncreaseVideoTypeIndex
        // start from a saved value.
        if(typeString == null) {
            typeString = "0";
            storeVideoTypeIndex(typeString);
        }

        // Integer.valueOf throws NumberFormatException if the stored text is not a decimal
        // integer.
        return Integer.valueOf(typeString);
    }

    private void loadAd(boolean resume) {

        // Ads load only for non-premium users with AdEngine enabled; without a banner from
        // initPromotionContent the call just returns.
        if(!GlobalPayment.ownedPremium() && AdEngine.isAdEnabled()) {

            if(mAdView == null) return;

            mAdView.loadAd(resume);
        }
    }

    public void stopLoadAd() {

        if(!GlobalPayment.ownedPremium() && AdEngine.isAdEnabled()) {

            if(mAdView == null) return;

            // Uses the same gate as loadAd and only passes false to the banner's setAttachAdView.
            mAdView.setAttachAdView(false);
        }
    }

    public void showHideAdLayout(boolean show) {

        // Video and ads are shown one at a time: the player view becomes visible exactly when the
        // ad layout is hidden.
        if(mPlayerView != null) {
            showHideBrandingPlayerView(!show);
        }

        if(show) {

            if(mPlayerImageView != null) {
                // INVISIBLE rather than GONE keeps the hidden views' space, so the layout does not
                // shift when the content switches.
                mPlayerImageView.setVisibility(INVISIBLE);
            }

            if(mPromotionAdLayout != null) {
                mPromotionAdLayout.setVisibility(VISIBLE);
            }

        } else {

            if(mPlayerImageView != null) {
                mPlayerImageView.setVisibility(VISIBLE);
            }

            if(mPromotionAdLayout != null) {
                mPromotionAdLayout.setVisibility(INVISIBLE);
            }

        }

    }

    public void showHideBrandingPlayerView(boolean show) {

        if(mPlayerView != null) {
            if (show) {
                mPlayerView.setVisibility(VISIBLE);
            } else {
                mPlayerView.setVisibility(INVISIBLE);
            }
        }

    }

    public void refreshPromotionImage() {

        if(!GlobalPayment.ownedPremium()) {
            // Unlike refreshPromotionContent, this does not check mPromotionBrandImageView for
            // null, so it needs onFinishInflate to have bound the view.
            mPromotionBrandImageView.setImageBitmap(getPromotionBitmap());
        }
    }


    // VIDEO PLAYER

    public void stopPlayer() {

        if(mPlayer == null) return;

        // stop() runs before the release, and releasePlayer leaves mPlayer null so that a later
        // call can rebuild the player.
        mPlayer.stop();
        releasePlayer();

    }

    public void releasePlayer() {

        if(mPlayer == null) return;

        try {

            // The listener is removed before release so that callbacks from the discarded player
            // do not reach this view.
            mPlayer.removeListener(this);
            mPlayer.release();
            mPlayerView.setPlayer(null);

        } catch (Exception e) {
            e.printStackTrace();
        }

        mPlayerCount--;
        mPlayer = null;

        com.privodex.lang.Log.a("RELEASE EXO PLAYER | " + mPlayerCount);

    }

    public void resetVideoPlayer() {

        // Order matters here. The index is advanced first so refreshPlayerItem and
        // refreshBrandingFirstImage read the new pair, and releasePlayer must clear mPlayer before
        // initVideoExoPlayer will build one.
        performIncreaseVideoTypeIndex();
        releasePlayer();
        initVideoExoPlayer();
        refreshPlayerItem();
        refreshBrandingFirstImage();
        refreshPromotionContent();

    }

    protected void refreshPromotionContent() {

        if(mPromotionBrandImageView != null && !GlobalPayment.ownedPremium()) {
            mPromotionBrandImageView.setImageBitmap(getPromotionBitmap());
        }

    }

    protected void refreshBrandingFirstImage() {

        if(mPlayerImageView == null) return;

        // The still image is the first clip's jpg for the current stored index; the StoreService
        // read also happens on the worker thread.
        Thread thread = new Thread(() -> {

            Bitmap bitmap = AssetUtil.getBitmap(getImageName(getVideoTypeIndex(), 0), Bitmap.Config.ARGB_8888);

            if(mPlayerImageView != null) {
                mPlayerImageView.post(() -> { mPlayerImageView.setImageBitmap(bitmap); });
            }

        });

        // start() executes the lambda on the worker thread, so the asset decode does not block
        // the caller. Only setImageBitmap is deferred through post() onto the view's
        // queue.
        thread.start();

    }

    public void refreshChildViews() {

        // Re-applies the current premium state, for example after a purchase: visibility first,
        // then whichever content is missing, then the brand image.
        showHideAdLayout(!GlobalPayment.ownedPremium());
        initPromotionContent();
        refreshPromotionContent();

    }


    // ADMOB

    private void removeAdViews() {

        // The banner is detached from its parent, destroyed and nulled, so the non-premium branch
        // of initPromotionContent would build a fresh one.
        if(mAdView != null) {
            ViewGroup adViewParent = (ViewGroup) mAdView.getParent();
            if(adViewParent != null) {
                adViewParent.removeView(mAdView);
            }
            mAdView.destroy();
            mAdView = null;
        }

        if(mPromotionRemoveButton != null) {
            mPromotionRemoveButton.setVisibility(GONE);
            // After this, later onMainAdLoaded and onPauseAd calls skip the button; only
            // onFinishInflate ever assigns it.
            mPromotionRemoveButton = null;
        }

    }


    // EXOPLAYER

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {

        // Reveals the video and starts playback when play-when-ready is set, as refreshPlayerItem
        // does. mPlayer is non-null here because the listener is removed before the player is
        // released.
        if(playWhenReady && mPlayerView != null) {
            showHideBrandingPlayerView(true);

            if(!mPlayer.isPlaying()) {
                mPlayer.play();
            }

        }

    }


    // EVENT CALLBACK

    @Override
    public void onMainAdLoaded() {
        // A loaded ad reveals the remove button that onFinishInflate and onPauseAd hide.
        if(mPromotionRemoveButton != null) {
            mPromotionRemoveButton.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onMainAdClicked() {

        if(promotionClickListener != null) {
            promotionClickListener.onAdClicked();
        }

    }

    private void clickedRemoveView() {

        if(promotionClickListener != null) {
            promotionClickListener.onPromotionRemoveAdClicked();
        }

    }

    private void clickedBrandImageView() {

        if(promotionClickListener != null) {
            promotionClickListener.onPromotionBrandImageClicked();
        }

    }


    // CONSTANTS

    private int getVideoSetCount() { return 2; }


}
