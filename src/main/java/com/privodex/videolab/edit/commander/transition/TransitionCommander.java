/*
 * Drives the transition-editing screen: the user picks a transition preset for the boundary after
 * the selected clip, tunes its duration and hue with two seek bars, previews it, and then applies
 * or backs out. A tap on a quick-bar or history-bar item goes through onCategoryItem. Masking
 * presets are prepared on a background thread and complex presets through the web cache before
 * applyTransition runs; other presets go straight to applyTransition. applyTransition waits 0.25
 * s, builds the option map and sends it to the track as a command. Preparation and download
 * results come back to the main thread as Handler messages that carry the preset name, so a result
 * for a preset that is no longer current is dropped. Previews play the transition range padded by
 * 0.5 s before and 1.0 s after, and player events switch the play icons on the current quick and
 * history item layouts.
 */
package com.privodex.videolab.edit.commander.transition;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GR;
import com.privodex.GlobalControl;
import com.privodex.GlobalFont;
import com.privodex.GlobalLog;
import com.privodex.GlobalResource;
import com.privodex.geometry.Size;
import com.privodex.geometry.SizeF;
import com.privodex.app.AppActivityLayout;
import com.privodex.app.AppThread;
import com.privodex.av.asset.Asset;
import com.privodex.av.asset.AssetImageLoader;
import com.privodex.av.edit.Command;
import com.privodex.av.edit.CommandTask;
import com.privodex.av.edit.CommanderAddNotice;
import com.privodex.av.edit.CommanderBase;
import com.privodex.av.edit.base.FragmentBase;
import com.privodex.av.edit.service.PlayerService;
import com.privodex.av.edit.ui.ControlLayout;
import com.privodex.av.engine.legacy.AVPlayer;
import com.privodex.av.engine.legacy.AVPlayerState;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.MultiTrackPremiumChecker;
import com.privodex.av.multitrack.clip.AssetClip;
import com.privodex.av.multitrack.transition.AssetTransition;
import com.privodex.av.multitrack.transition.ComplexTransition;
import com.privodex.av.multitrack.transition.Transition;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.payment.subscription.SubscriptionLayout;
import com.privodex.payment.subscription.banner.SubscriptionBannerLayout;
import com.privodex.preset.transition.TransitionPresetData;
import com.privodex.preset.transition.TransitionPresetGroup;
import com.privodex.preset.transition.TransitionPresetItem;
import com.privodex.support.web.WebCache;
import com.privodex.support.web.WebCacheString;
import com.privodex.support.web.WebFeature;
import com.privodex.ui.RoundedConstraintLayout;
import com.privodex.ui.SeekBar;
import com.privodex.ui.SelectedImageView;
import com.privodex.ui.download.DownloadProgressLayout;
import com.privodex.ui.ref.RefTextView;
import com.privodex.ui.relay.RelayHorizontalScrollView;
import com.privodex.ui.timeline.TimelineLayout;
import com.privodex.ui.timeline.layout.ClipLayout;
import com.privodex.ui.timeline.layout.MainLayout;
import com.privodex.ui.timeline.trimmer.view.TrimmerEdgeView;
import com.privodex.util.PositionUtil;
import com.privodex.videolab.R;
import com.privodex.videolab.edit.TrackCommander;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Transition 편집 화면
 */
public class TransitionCommander extends TrackCommander implements PlayerService.EventCallback,
        TransitionQuickLayout.EventCallback, TransitionOverlayBottomLayout.OnTransitionOverlayListener, MainLayout.OnEventListener, SubscriptionLayout.OnSubscriptionEventListener {

	static final String TAG = "TransitionCommander";

	// ------- Non-state listed constant -------

	private static final double PLAYING_DURATION_FRONT = 0.5;
	private static final double PLAYING_DURATION_BACK = 1.0;

	/**
	 * Message code for a finished masking-preset preparation; message.obj carries the transition
	 * name, which the handler compares with the current preset before applying.
	 */
	private static final int PREPARE_COMPLETE = 1000;

	// Maximum number of concurrent prepares.
	private static final int PREPARE_MAX = 2;

	// Progress
	private static final int DOWNLOAD_COMPLETE				= 2000;
	/**
	 * Download message codes. DOWNLOAD_FAILED hides the progress overlay, and DOWNLOAD_PROGRESS
	 * carries its progress in arg1, truncated to an int by webCacheRequestProgress.
	 */
	private static final int DOWNLOAD_FAILED				= 2001;
	private static final int DOWNLOAD_PROGRESS				= 2002;
	private static final int DOWNLOAD_START					= 2003;


	/**
	 * Full-screen download overlay added to the base layout by initDownloadProgressLayout; the
	 * handler hides it and sets this field back to null once a download completes or fails, so
	 * null means no overlay is up.
	 */
	protected DownloadProgressLayout    mDownloadProgressLayout;

	// ------- Non-state listed view -------

	private MainLayout mMainLayout;
	/**
	 * Preset picker with category and item bars; it is assigned in initChildView, and destroy
	 * releases it and sets the field to null.
	 */
	private TransitionQuickLayout mQuickLayout;
	/**
	 * History list taken from mQuickLayout; item layouts for the same preset are looked up in both
	 * bars so that their play icons stay in step.
	 */
	private TransitionHistoryQuickLayout mHistoryLayout;

	/**
	 * Bottom overlay holding the seek bars: index 0 is duration and index 1 is hue, as
	 * getSeekBarCount and the seek bar handlers assume.
	 */
	private TransitionOverlayBottomLayout mOverlayLayout;

	/**
	 * "Apply to all clips" button; its press feedback and action are handled by onTouchListener at
	 * the end of the class.
	 */
	private RoundedConstraintLayout mAllApplyButton;
	private RefTextView mAllApplyButtonText;

	// ------- State value -------

	private HashMap<String, Transition> mLoadingInfo;

	// Current selected transition item(with processing).
	private TransitionPresetItem mCurrentPresetItem = null;

	// Hue 값
	private float mHueValue;

	/**
	 * Created without a Looper argument, so it is bound to the Looper of the thread that builds
	 * the commander; preparation and download callbacks send messages here so that the follow-up
	 * work runs on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);

			// Messages that arrive after the commander has been destroyed are dropped, so no
			// command is sent for a dead screen.
			if (mDestroyed) return;

			if (message.what == PREPARE_COMPLETE) {
				// Applies only if the prepared preset is still the selected one. If the user taps
				// A and then B while A prepares, A's message has obj "A", which does not equal
				// "B", so nothing is applied.
				if (mCurrentPresetItem != null && mCurrentPresetItem.getName().equals(message.obj)) {
					applyTransition();
				}

			} else if (message.what == DOWNLOAD_FAILED) {
				// On failure the overlay is hidden and the field is cleared, so later progress
				// messages do nothing until a new overlay is created.
				if (mDownloadProgressLayout != null) {
					mDownloadProgressLayout.showHideProgressLayout(false, true);
					mDownloadProgressLayout = null;
				}

			} else if (message.what == DOWNLOAD_PROGRESS) {
				if (mDownloadProgressLayout != null) {
					mDownloadProgressLayout.setProgressingValue(message.arg1);
				}

			} else if (message.what == DOWNLOAD_COMPLETE && mCurrentPresetItem != null
					&& mCurrentPresetItem.getName().equals(message.obj)) {
				if (mDownloadProgressLayout != null) {
					// Fills the bar to 100 %, hides the overlay a second later and clears the
					// field, while applyTransition below runs at once without waiting for the
					// hide.
					mDownloadProgressLayout.post(new Runnable() {
						@Override
						public void run() {
							mDownloadProgressLayout.setProgressingValue(1.0f);
						}
					});
					mDownloadProgressLayout.postDelayed(new Runnable() {
						@Override
						public void run() {
							mDownloadProgressLayout.showHideProgressLayout(false, true);
							mDownloadProgressLayout = null;
						}
					}, 1000L);
				}
				applyTransition();
			}
		}
	};

	/**
	 * Subscription banner found in initChildView; its visibility shifts notice and toast offsets
	 * and it is hidden during full screen.
	 */
	private SubscriptionBannerLayout mSubscriptionBanner;

	// Selected clip's index.
	private int mSelectedClipIndex;

	// Last pressed item.
	private TransitionPresetItem mLastPresetItem = null;

	// The item list with temp history.
	private ArrayList<TransitionPresetItem> mTempHistoryPresetItem = new ArrayList<TransitionPresetItem>();

	// Current set duration.
	private long mDurationValue = 0L;

	// Name of the transition being prepared.
	private String mPreparingTransition = "";

	// Current preset category item layout.
	private TransitionQuickItemLayout mCurrentQuickItemLayout = null;

	// Current preset history item layout.
	private TransitionQuickItemLayout mCurrentHistoryItemLayout = null;

    // 사용자 리소스로 Prepare 가 이루어지고 있는 상태인지를 가늠하기 위한 Count
    // Default : 0 / Start : +1 / Prepared : -1
    private volatile int mPrepareThreadCount = 0;

	/**
	 * Each flag records that its seek bar has seen one TOUCH_UP. The command or preview runs only
	 * on the second consecutive TOUCH_UP of the same bar, and a TOUCH_UP on the other bar or a
	 * RESET clears the flag.
	 */
	private boolean isFirstSeekBarTouchUp = false;
	private boolean isSecondSeekBarTouchUp = false;
	/**
	 * Name of the item whose play icon was hidden when a preview started; on PAUSE or END only the
	 * item layouts with this name (or any layout while it is null) get their icon back.
	 */
	private String mPlayingTransitionItemName;

	// ------- Override from super class -------

	@Override
	public String defaultTitle() {
		return GlobalResource.getString("edit_transitions");
	}

	@Override
	public Integer defaultLayoutId() {
		return R.layout.av_transition_commander;
	}

	@Override
	protected void initEditingTrack() {
		super.initEditingTrack();
	}

	/**
	 * Takes the timeline's main layout, lets it auto-select a transition boundary and routes its
	 * transition events to this commander; many later methods dereference mMainLayout without a
	 * null check.
	 */
	@Override
	protected void initTimelineTimeFront() {
		mMainLayout = mTimelineLayout.getTimelineMainLayout();
		mMainLayout.performAutoSelectedTransition();
		mMainLayout.setOnTransitionEventListener(this);
	}

	@Override
	protected void initTimelineTimePerform() {
		// -1 means no clip is selected; the preparation callbacks skip their clip-index comparison
		// when the captured index is negative.
		mSelectedClipIndex = -1;

		if (mTimelineLayout != null) {
			MainLayout mainLayout = mTimelineLayout.getTimelineContent().getMainLayout();

			ClipLayout selectedClipLayout = mainLayout.getSelectedClipLayout();
			if (selectedClipLayout != null) {
				mSelectedClipIndex = selectedClipLayout.getClipIndex();

				// Only a clip that has a following clip has a boundary, so nothing seeks when the
				// last clip is selected.
				if (mSelectedClipIndex < mainLayout.getClipLayouts().size()-1) {

					List<ClipLayout> clipLayouts = mainLayout.getClipLayouts();
					// Seeks to PLAYING_DURATION_FRONT (0.5 s) before the start of the next clip,
					// passing Time.zero() as the lower argument of subtract; if the next clip
					// starts at 4.0 s, the timeline and the player go to 3.5 s.
					Time time = clipLayouts.get(mSelectedClipIndex + 1).getClip().getStart().subtract(Time.valueOf(PLAYING_DURATION_FRONT), Time.zero());

					mTimelineLayout.setTime(time, false);
					mPlayerService.commandSeekConfirm(time);
				}
			}
		}
	}

	@Override
	protected void initFinalizeBack() {
		super.initFinalizeBack();

		// Keyed by preset name, it holds the transitions whose resources are still loading, so
		// destroy can release their image loaders.
		mLoadingInfo = new HashMap<String, Transition>();

		// Re-enables the transition button when the screen is set up; onResume does the same.
		setTransitionButtonEnabled(true);

		boolean isAutoPlay = false;
		TransitionPresetItem selectedItem = null;

		// No transition, set to first item.
        if (mMainLayout.getSelectedClipLayout().getClip().hasTransition()) {

            // When the boundary already has a transition, the picker, the scroll position and the
            // seek bars are restored from that transition's stored category, name, duration and
            // hue.
            Transition currentTransition = mMainLayout.getSelectedClipLayout().getClip().getTransition();
            if (currentTransition != null) {

                String categoryName = currentTransition.getCategoryName();
                String itemName = currentTransition.getName();

                mQuickLayout.getItemBar().changedSelectedItem(categoryName, itemName);

                selectedItem = mQuickLayout.getPresetData().getGroup(categoryName).getItem(itemName);
                mQuickLayout.scrollToCenterWithItemIndex(mQuickLayout.getItemAdapter().totalItemIndexOf(selectedItem), false);

                if (selectedItem != null) {

                    setCurrentItemLayout(selectedItem);

                    refreshDurationSeekBar(currentTransition.getDuration().getValue(), selectedItem);

                    // Only a ComplexTransition restores the hue bar; for other transitions the hue
                    // bar keeps its previous value.
                    if (currentTransition instanceof ComplexTransition) {
                        refreshHueSeekBar(currentTransition.getHue());
                    }
                }

                // Only an existing transition triggers the automatic preview; a boundary without
                // one stays silent until the user picks an item.
                isAutoPlay = true;
            }

        } else {

            // With no transition, the first item of group 0 is highlighted, or the first item of
            // group 1 when group 0 has no items. Nothing is applied, so the boundary keeps having
            // no transition until a tap.
            TransitionPresetGroup categoryLayout = mQuickLayout.getPresetData().getGroup(0);
            if (categoryLayout.getItems().size() > 0) {

                String categoryName = mQuickLayout.getPresetData().getGroup(0).getName();
                selectedItem = mQuickLayout.getPresetData().getItem(0, 0);

                mQuickLayout.getItemBar().changedSelectedItem(categoryName, selectedItem.getName());

            } else {

                String categoryName = mQuickLayout.getPresetData().getGroup(1).getName();
                selectedItem = mQuickLayout.getPresetData().getItem(1, 0);

                mQuickLayout.getItemBar().changedSelectedItem(categoryName, selectedItem.getName());
            }
        }

		// Records the highlighted preset as current so that the overlay and later option maps use
		// it; no command is sent here.
		if (selectedItem != null) {
            mCurrentPresetItem = selectedItem;
			mOverlayLayout.refreshOverlayLayout(selectedItem);
		}

		// Puts the main layout into transition mode; destroy, performBack and the apply path
		// switch it off again.
		mMainLayout.setIsTransitionMode(true, true);

		// Auto play preview.
		if (isAutoPlay) playPreview();

		// Makes the title bar fully transparent (alpha 0) and raises it above sibling views.
		mTitleLayout.setBackgroundColor(Color.argb(0, 0, 0, 0));
		mTitleLayout.bringToFront();

		subscriptionBannerChangeShownWithOptions(null);
	}

	@Override
	protected void initOption(CommanderBase.InitialOption initialOption) {
		super.initOption(initialOption);
	}


	// ------- Override from super class -------

	@Override
    public void onResume() {
        super.onResume();
        setTransitionButtonEnabled(true);
    }

	@Override
	public void onDestroy() {
		// Drops the main layout and the handler; the callbacks that run after this check
		// mDestroyed before using them.
		super.onDestroy();

		mMainLayout = null;
		mHandler = null;
	}

	/**
	 * Releases the picker, destroys the image loader of every AssetTransition still registered as
	 * loading, takes the main layout out of transition mode and then calls super.
	 */
	@Override
	public void destroy() {
		if (mQuickLayout != null) {
			mQuickLayout.destroy();
			mQuickLayout = null;
		}

		if (mLoadingInfo != null) {
            for (String key : mLoadingInfo.keySet()) {
                Transition item = mLoadingInfo.get(key);

                // Only AssetTransition entries own an image loader to destroy; any other entry is
                // simply dropped by clear().
                if (item instanceof AssetTransition) {
                    AssetTransition assetTransition = (AssetTransition) item;
                    assetTransition.destroyAssetImageLoader();
                }
            }

            mLoadingInfo.clear();
            mLoadingInfo = null;
        }
		if (mMainLayout != null)
			mMainLayout.setIsTransitionMode(false, true);

		super.destroy();
	}

	/**
	 * After the superclass applies a command result, logs the track's time ranges, rescales the
	 * timeline to the edited track and re-lays out the timeline content and the main layout so the
	 * new transition widths show.
	 */
	@Override
	public void onChangeTask(CommandTask task, int index, Command command, MultiTrack track, OptionMap options) {
		super.onChangeTask(task, index, command, track, options);

		mEditingTrack.logTimeRanges();

		if (mTimelineLayout != null) {
			mTimelineLayout.changeTrackProtectScale(mEditingTrack, true);
			mTimelineLayout.getTimelineContent().requestLayout();
		}

		if (mMainLayout != null) {
			mMainLayout.requestLayout();
		}
	}

	@Override
	public void onChangeTaskFinalize(OptionMap options) {
		// Previews only when the command options carried playPreview=true, which applyTransition
		// sets; seekCommand calls playPreview itself instead.
		if (options != null && options.getBoolean("playPreview")) {
			playPreview();
		}
	}

	@Override
	public Class defaultCommandClass() {
		return TransitionCommand.class;
	}

	/**
	 * Locks or unlocks every overlay seek bar; it is disabled while a seek command or preview
	 * starts, and completion runnables enable it again.
	 */
	protected void setSeekBarEnabled(boolean enable) {
		for (int i = 0; i < getSeekBarCount(); i++) {
			mOverlayLayout.seekBarAtIndex(i).setEnabled(enable);
		}
	}

    /**
     * Finds the layouts for the given preset in both the quick bar and the history bar by group
     * and item name. A bar that has no such layout keeps its previous current layout rather than
     * getting null.
     */
    private void  setCurrentItemLayout(TransitionPresetItem selectedItem) {
        if (selectedItem != null){
            TransitionQuickItemLayout tql = mQuickLayout.getItemBar().getItemLayout(selectedItem.getGroup().getName(), selectedItem.getName());
            if (tql != null) {
                mCurrentQuickItemLayout = tql;
            }
            TransitionQuickItemLayout historyTl = mHistoryLayout.getItemBar().getItemLayout(selectedItem.getGroup().getName(), selectedItem.getName());
            if (historyTl != null) {
                mCurrentHistoryItemLayout = historyTl;
            }
        }
    }

    private void refreshCurrentItemLayouts() {
        setCurrentItemLayout(mCurrentPresetItem);
    }

	@Override
	public OptionMap getCommandOptionMap() {
		// Builds the options read by TransitionCommand. Duration is in microseconds
		// (seekValueChange shows mDurationValue / 1,000,000 as seconds) and hue is in degrees.
		OptionMap options = super.getCommandOptionMap();

		if (mCurrentPresetItem != null) {

			// A history entry is swapped for the preset item with the same group and name in the
			// quick layout's preset data. This also overwrites mCurrentPresetItem, so the swap
			// persists after the call.
			if (mCurrentPresetItem.isHistory()) {
				mCurrentPresetItem = mQuickLayout.getPresetData().getItem(mCurrentPresetItem.getGroup().getName(), mCurrentPresetItem.getName());
			}

			options.put("transition_preset_item", mCurrentPresetItem);
		}

		ClipLayout selectedClipLayout = mMainLayout.getSelectedClipLayout();

		// Without a selected clip only the preset item is put; clip, size, duration and hue are
		// added only for a selected clip.
		if (selectedClipLayout != null) {

			options.put("current_clip", selectedClipLayout.getClip().getIdentifier());
			options.put("transition_size", new Size(mEditingTrack.getSize()));
			options.put("transition_preset_item", mCurrentPresetItem);
			options.put("transition_duration", mDurationValue);
			options.put("transition_hue", mHueValue);
		}

		return options;
	}

    public String getAllApplyButtonText() {
        return GlobalResource.getString("apply_all_clips");
    }

	// ------- Override EventCallback (From payment event) -------

	@Override
	public void performApply() {
        logFromEvent("Apply");
		super.performApply();
	}


	/**
	 * On a successful apply, first records every temporarily tried preset that is still used by
	 * some clip, then the last pressed preset (unless "NONE"), then leaves transition mode and
	 * stops listening to the player.
	 */
	@Override
	protected void onCheckPerformApplyFrontSuccess() {
		performHistory();
		if (mLastPresetItem != null && !mLastPresetItem.getName().equals("NONE")) {
			// apply 누른 시간 기반 히스토리 등록
			mQuickLayout.getTransitionHistoryQuickLayout().updateHistoryData(mLastPresetItem);
		}

		mOverlayLayout.setVisibility(View.GONE);
		PlayerService.service().removeEventCallback(this);

		if (mMainLayout != null) {
			mMainLayout.setIsTransitionMode(false, false);
			mMainLayout.setOnTransitionEventListener(null);
			mMainLayout.setShowHideTransitionPopup(false);
		}

		super.onCheckPerformApplyFrontSuccess();
	}

	@Override
	public void performApplyToSubscription() {
		HashMap<String, String> options = new HashMap<String, String>();
		// The access point tag tells the subscription screen it was opened from the apply action
		// of this screen; the banner uses "TransitionsBanner" instead.
		options.put("accessPoint", "TransitionsApply");

		presentSubscriptionWithOptions(options);
	}

	@Override
	public void performBack() {
        logFromEvent("Back");
        // Same teardown as the apply path, but without writing history: the overlay is hidden,
        // player events stop, and transition mode and its popup are switched off.
        mOverlayLayout.setVisibility(View.GONE);
		PlayerService.service().removeEventCallback(this);

		if (mMainLayout != null) {
			mMainLayout.setIsTransitionMode(false, false);
			mMainLayout.setOnTransitionEventListener(null);
			mMainLayout.setShowHideTransitionPopup(false);
		}
		super.performBack();
	}

	/**
	 * For each tried preset, in the order it was last tapped, records it in the history once if
	 * any clip's current transition has the same name, ignoring case. A preset tried and then
	 * replaced on every clip is not recorded, and the break keeps it from being recorded once per
	 * matching clip.
	 */
	public void performHistory() {
        List<ClipLayout> clipLayouts = mMainLayout.getClipLayouts();

        for (TransitionPresetItem addItem : mTempHistoryPresetItem) {
            for (ClipLayout clipLayout : clipLayouts) {

                Clip clip = clipLayout.getClip();

                if (clip.hasTransition()) {
                    if (addItem.getName().equalsIgnoreCase(clip.getTransition().getName())) {
                        mQuickLayout.getTransitionHistoryQuickLayout().updateHistoryData(addItem);
                        break;
                    }
                }
            }
        }
	}

	@Override
	public void onSubscriptionBannerClicked() {
		HashMap<String, String> options = new HashMap<String, String>();
		options.put("accessPoint", "TransitionsBanner");
		presentSubscriptionWithOptions(options);
	}


	// ------- Override OnTransitionEventListener from superclass for initialize -------

	@Override
	public void initChildView(View childView) {
		// Each branch keeps a reference to the child view it recognizes by class or id and wires
		// its listener.
		super.initChildView(childView);

		if (childView instanceof TransitionQuickLayout){
			mQuickLayout = (TransitionQuickLayout)childView;
			mQuickLayout.setEventCallback(this);

            mHistoryLayout = mQuickLayout.getTransitionHistoryQuickLayout();

		} else if (childView.getId() == R.id.av_apply_all_button_text){
            mAllApplyButtonText = (RefTextView)childView;
            mAllApplyButtonText.setText(getAllApplyButtonText());
            mAllApplyButtonText.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_700));

        }

		// The apply-all container must match both the class and the id; its press handling lives
		// in onTouchListener.
		if (childView instanceof RoundedConstraintLayout && childView.getId() == R.id.av_apply_all_button){
			mAllApplyButton = (RoundedConstraintLayout)childView;
			mAllApplyButton.setOnTouchListener(onTouchListener);

		} else if (childView instanceof TransitionOverlayBottomLayout) {
			mOverlayLayout = (TransitionOverlayBottomLayout) childView;
			mOverlayLayout.transitionOverlayListener = this;
			// Two seek bars (duration and hue); the overlay is shown without animation and the
			// favorite icon is hidden, since addFavoriteTransition does nothing here.
			mOverlayLayout.setSeekBarCount(getSeekBarCount());

			mOverlayLayout.showHideTransitionOverlayLayout(true, false);
			// mCurrentPresetItem may still be null at this point, so the overlay is only refreshed
			// once a preset exists.
			if (mCurrentPresetItem != null)
				mOverlayLayout.refreshOverlayLayout(mCurrentPresetItem);
            mOverlayLayout.setFavoriteIconViewVisibility(View.GONE);
		}

		if (childView instanceof SubscriptionBannerLayout) {
			mSubscriptionBanner = (SubscriptionBannerLayout) childView;
			// When the banner text is wider than getPxInt(127), the banner is widened to the text
			// width plus getPxInt(80), and its height is set to getPxInt(52) so the text fits.
			if (mSubscriptionBanner.getTextWidth() > GlobalResource.getPxInt(127)) {
				ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mSubscriptionBanner.getLayoutParams();
				params.width = mSubscriptionBanner.getTextWidth() + GlobalResource.getPxInt(80);
				params.height = GlobalResource.getPxInt(52);
				mSubscriptionBanner.setLayoutParams(params);
			}
			mSubscriptionBanner.setSubscriptionBannerEventListener(this);
		}
	}

	@Override
	public void onTimelineScrollEvent(TimelineLayout timelineLayout, int x, int y, int changedX, int changedY, RelayHorizontalScrollView.EventState state) {
		super.onTimelineScrollEvent(timelineLayout, x, y, changedX, changedY, state);
	}

	@Override
	protected void onCheckPerformBackSuccess() {
		// Unlike performBack, this path does not switch off the transition popup on the main
		// layout.
		super.onCheckPerformBackSuccess();

		mOverlayLayout.setVisibility(View.GONE);
		PlayerService.service().removeEventCallback(this);

		if (mMainLayout != null) {
			mMainLayout.setIsTransitionMode(false, false);
			mMainLayout.setOnTransitionEventListener(null);
		}
	}

	/**
	 * The empty body replaces the superclass behavior, so this screen sets up no title background
	 * overlay.
	 */
	@Override
	protected void initTitleBackgroundOverlayView() {
    }


	// ------- Implements EventCallback <TransitionQuickItemLayout> -------

	@Override
	public void onCategory(int position, Object group) {
        // Nothing to sync without a current preset item.
        TransitionPresetItem currentItem = mCurrentPresetItem;
        if (currentItem == null) return;

		// After a category switch the item bar may show different layouts, so the current item's
		// layout is looked up again; a miss keeps the previous one.
		TransitionQuickItemLayout tql = mQuickLayout.getItemBar().getItemLayout(currentItem.getGroupName(), currentItem.getName());
		if (tql != null) {
            mCurrentQuickItemLayout = tql;
        }
	}

    @Override
    public void onControlLayout(final ControlLayout controlLayout, final View tappedView) {

        // tappedView must carry a tag, since getTag().toString() is called without a null check.
        logFromEvent(tappedView.getTag().toString());

        if (tappedView.getId() == com.privodex.R.id.av_play_button) {
            mTimelineLayout.getScrollView().stopFling();

            // When starting playback, any range play is cancelled first; if the player sits at the
            // end time, it seeks to the start and then plays from zero, otherwise it plays from
            // the timeline's current time.
            if (!mPlayer.isPlaying()) {
                if (mPlayer != null) mPlayer.playRangeCancel();

                if (isOnPlayerEndTime()) {
                    performPlayerSeekToStart(new Runnable() {
                        @Override
                        public void run() {
                            PlayerService.service().commandPlayPause(Time.zero());
                        }
                    });
                } else {
                    PlayerService.service().commandPlayPause(mTimelineLayout.getTime());
                }
            } else {
                PlayerService.service().commandPlayPause(mTimelineLayout.getTime());
            }
        } else if (tappedView.getId() == com.privodex.R.id.av_full_screen_button) {
            // Full screen is only entered when it is not already shown.
            if (!mPlayLayout.isFullScreen()) {
                presentFullScreen();
            }
        }
    }

    /**
     * Compares preset names ignoring case and is false when nothing is selected; isNewItem returns
     * the exact opposite for the same argument.
     */
    public boolean isEqualItem(TransitionPresetItem selectedItem) {
		return mCurrentPresetItem != null && mCurrentPresetItem.getName().equalsIgnoreCase(selectedItem.getName());
	}

	public boolean isNewItem(TransitionPresetItem selectedItem) {
		return mCurrentPresetItem == null || !mCurrentPresetItem.getName().equalsIgnoreCase(selectedItem.getName());
	}

    private void setTransitionPlayingItemName(String itemName) {
        mPlayingTransitionItemName = itemName;
    }

	@Override
	public void onCategoryItem(Object group, Object item, final TransitionQuickItemLayout tl){
		// Nothing happens without a main layout, a selected clip layout or its clip.
		if (mMainLayout == null) return;
		ClipLayout selectedClipLayout = mMainLayout.getSelectedClipLayout();
		if (selectedClipLayout == null) return;

		Clip selectedClip = selectedClipLayout.getClip();
		if (selectedClip == null) return;
		// The clip index at tap time; preparation callbacks compare it with mSelectedClipIndex and
		// treat a move to another boundary as a failure.
		final int targetClipIndex = mSelectedClipIndex;

		final TransitionPresetItem newItem = (TransitionPresetItem)item;

		setCurrentItemLayout(newItem);

		if (!mOverlayLayout.getShownTransitionOverlayLayout()) {
			mOverlayLayout.showHideTransitionOverlayLayout(true, true);
        }

		boolean isTooShortClip = false;

		long identifier = selectedClip.getIdentifier();
		SelectedImageView selectedButton = null;

		// A disabled transition button for this clip marks a clip too short for a transition; the
		// dialog is shown and the selection is left unchanged.
		if (mMainLayout.getTransitionButtons().containsKey(identifier)) {
			selectedButton  = mMainLayout.getTransitionButtons().get(identifier);
		}

		if (selectedButton != null) {
			if (!selectedButton.isEnabled()) {
				isTooShortClip = true;
			}
		}

		// Clip is too short for a transition.
		if (isTooShortClip) {
			showTooShortDialog();
			return;

		} else {

			// Tapping the current preset again is ignored while the player runs; when it is
			// paused, the tap falls through and the preset is applied and previewed again.
			if (isEqualItem(newItem)) {
				// if is same item name, block function.
				if (mPlayer.isPlaying()) {
					return;
				}

			} else if (isNewItem(newItem)) {
				// A different preset resets the seek bars to its default duration, and the hue to
				// zero for complex presets.
				refreshAllSeekBar(newItem);
			}
		}

		this.mCurrentPresetItem = newItem;

		if (mOverlayLayout.isShown())
			mOverlayLayout.refreshOverlayLayout(mCurrentPresetItem);

		// Maps seek bar 0 (0–100) onto 0.2 s..max. With max 1,500,000 µs and value 50, the result
		// is 50 × 1,300,000 / 100 + 200,000 = 850,000 µs; results below 200,000 are raised to it.
		long maxDurationValue = getMaxDuration(mMainLayout.getSelectedClipLayout());

		long minDurationValue = 200000L;

		mDurationValue = (long) (mOverlayLayout.seekBarAtIndex(0).getValue() * (maxDurationValue - minDurationValue) / 100.0f + minDurationValue);
		if (mDurationValue < minDurationValue) {
			mDurationValue = minDurationValue;
		}

		// For a boundary without a transition, moves the timeline to the clip end minus 0.5 s
		// minus the preset's default duration: with a clip ending at 10 s and a 1 s default, it
		// moves to 8.5 s.
		if (!selectedClip.hasTransition()) {
			if (mCurrentPresetItem != null && !mCurrentPresetItem.getName().equalsIgnoreCase("NONE")) {
                Time srcTime = new Time(0.5);
                Time resultTime = selectedClip.getTimeRangePassRanged().getEnd().subtract(srcTime, Time.zero()).subtract(mCurrentPresetItem.getDefaultDuration());

				mTimelineLayout.setTime(resultTime, false);
			}
		}

		// Masking presets need prepared resources. A second tap on the preset already being
		// prepared returns at once instead of starting another thread.
		if (mCurrentPresetItem.isMasking()) {
			if (mPreparingTransition != null) {
				if (mCurrentPresetItem.getName().equals(mPreparingTransition)) {
					return;
				}
			}
			mPreparingTransition = mCurrentPresetItem.getName();
			// The transition built from the current options is used here to check and prepare
			// resources. When the resources are already present, or none was created, the else
			// branch applies immediately.
			AssetTransition transition = (AssetTransition) TransitionCommand.createTransition(getCommandOptionMap());
			Time assetTransitionDuration = mCurrentPresetItem.getDefaultDuration();
            if (transition != null && !transition.checkResource(assetTransitionDuration) ) {
                final TransitionPresetItem item1 = mCurrentPresetItem;
				mPreparingTransition = mCurrentPresetItem.getName();

                // Cancels any range preview so it does not play while resources load.
                mPlayerService.commandPlayRangeCancel();

				Thread prepareThread = new Thread(new Runnable() {
					@Override
					public void run() {

                        // The progress spinner on the tapped item is started via mBaseLayout.post,
                        // since this code runs on the preparation thread.
                        mBaseLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                tl.runProgress();
                            }
                        });

                        // Waits in 10 ms steps until fewer than PREPARE_MAX (2) preparations are
                        // counted, then counts itself; the complete and failure runnables subtract
                        // it again. The count is shared with the download path.
                        if (mPrepareThreadCount >= PREPARE_MAX) {
                            while (mPrepareThreadCount >= PREPARE_MAX) {
                                try {
                                    Thread.sleep(10);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        mPrepareThreadCount++;

						// Success: PREPARE_COMPLETE lets the handler apply if the preset is still
						// current. Then the item's spinner stops, the loading entry is dropped,
						// the loader is destroyed, the preparing name is cleared and the count
						// goes down.
						final Runnable complete = new Runnable() {
							@Override
							public void run() {
								if (mDestroyed == true) return;

								Message message = new Message();
								message.what = PREPARE_COMPLETE;
								message.obj = transition.getName();
								mHandler.sendMessage(message);

								String groupName = transition.getGroupName();
								String itemName = transition.getName();
								final TransitionQuickItemLayout quickItemLayout = mQuickLayout.getItemBar().getItemLayout(groupName, itemName);
                                mBaseLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (quickItemLayout != null) {
                                            if (quickItemLayout.getProgressBar() != null) {
                                                quickItemLayout.stopProgress();
                                            }
                                        }
                                    }
                                });

								if (mLoadingInfo != null && mLoadingInfo.containsKey(item1.getName())) {
									mLoadingInfo.remove(item1.getName());
								}

								transition.destroyAssetImageLoader();
								mPreparingTransition = null;
                                mPrepareThreadCount--;
							}
						};

						// Failure: same cleanup as success, but with no message, and
						// mCurrentPresetItem is cleared, so sendCommand does nothing until another
						// preset is picked.
						final Runnable failure = new Runnable() {
							@Override
							public void run() {
                                if (mDestroyed == true) return;

                                AppThread.runAsyncOnMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        TransitionQuickItemLayout quickItemLayout = mQuickLayout.getItemBar().getItemLayout(transition.getGroupName(), transition.getName());
                                        if (quickItemLayout != null) {
                                            quickItemLayout.stopProgress();
                                        }

                                    }
                                });

                                if (mLoadingInfo != null && mLoadingInfo.containsKey(item1.getName())) {
                                    mLoadingInfo.remove(item1.getName());
                                }

                                transition.destroyAssetImageLoader();
                                mCurrentPresetItem = null;
                                mPreparingTransition = null;
                                mPrepareThreadCount--;
                            }
						};

						// Registered before loading starts so that destroy can release the loader
						// if the screen closes mid-load.
						if (mLoadingInfo != null) {
							mLoadingInfo.put(item1.getName(), transition);
						}

						// onComplete applies the same clip-index check as the multi-source path;
						// onCanceled only removes the loading entry, and progress is ignored.
						transition.setCompleteListener(new AssetImageLoader.OnCompleteListener() {

							@Override
							public void onComplete(int index) {
								if (targetClipIndex >= 0) {
                                    if (targetClipIndex != mSelectedClipIndex) {
                                        failure.run();
                                        return;
                                    }
                                }

								complete.run();
							}

							@Override
							public void onFailed() {
								failure.run();
							}

							@Override
							public void onCanceled() {
								if (mLoadingInfo != null && mLoadingInfo.containsKey(item1.getName())) {
									mLoadingInfo.remove(item1.getName());
								}
							}

							@Override
							public void onProgress(double progress) {}
                        });

                        // Multi-source presets load sources sized to the editing track and finish
                        // through the runnable given to prepareMultiSource; single-source presets
                        // finish through the complete listener set above.
                        if (item1.isMultipleSource()) {
							SizeF editingTrackSize = mEditingTrack.getSize();
							List assetList = item1.getSources(new Size((int) editingTrackSize.width, (int) editingTrackSize.height));
                            String groupName = item1.getGroupName();
                            transition.prepareMultiSource(getContext(), assetList, groupName, assetTransitionDuration, new Runnable() {
                                @Override
                                public void run() {

                                    if (targetClipIndex >= 0) {
                                        if (targetClipIndex != mSelectedClipIndex) {
                                            failure.run();
                                            return;
                                        }
                                    }

                                    complete.run();
                                }
                            }, failure);
                        } else {
                            // single
                            transition.prepareResource(getContext(), assetTransitionDuration);
                        }

					}
				});

                // The thread name carries the preset name, which identifies the thread in a thread
                // dump.
                prepareThread.setName("PrepareThread " + mPreparingTransition);
                prepareThread.start();

			} else {
                applyTransition();
            }

		} else if (mCurrentPresetItem.isComplex()) {

			// Complex presets are downloaded or taken from the web cache by downLoadTransition;
			// the same guard stops a second run for the preset already in progress.
			if (mPreparingTransition != null) {
				if (mCurrentPresetItem.getName().equals(mPreparingTransition)) {
					return;
				}
			}

			mPreparingTransition = mCurrentPresetItem.getName();
			if (mCurrentPresetItem.isComplex()) {
				downLoadTransition(getContext(), tl, mCurrentPresetItem);
			}

		} else {

            // Presets that need no preparation, "NONE" included, are applied directly; choosing
            // "NONE" also pauses playback first.
            if (mCurrentPresetItem != null &&
                    mCurrentPresetItem.getName().equalsIgnoreCase("NONE") &&
                    mPlayerService.stateIsPlaying()) {
                mPlayerService.commandPause();
            }

            applyTransition();
		}

        subscriptionBannerChangeShownWithOptions(null);
	}

    @Override
    public void onHistoryCategoryItem(Object group, Object item, final TransitionQuickItemLayout tl) {
        // Shares all selection logic with onCategoryItem, then syncs the quick bar highlight to
        // the same preset. The history item's play icon copies the quick item's icon, so both
        // lists show the same state.
        onCategoryItem(group, item, tl);
        TransitionPresetItem newItem = (TransitionPresetItem)item;

        TransitionQuickItemLayout tql = mQuickLayout.getItemBar().getItemLayout(newItem.getGroupName(), newItem.getName());
        if (tql != null) {
            mCurrentQuickItemLayout = tql;
        }

        TransitionQuickItemLayout historyTl = mHistoryLayout.getItemBar().getItemLayout(newItem.getGroup().getName(), newItem.getName());
        if (historyTl != null) {
            mCurrentHistoryItemLayout = historyTl;
        }

        mQuickLayout.getItemBar().changedSelectedItem(mCurrentPresetItem.getGroupName(), mCurrentPresetItem.getName(), false);

        if (mCurrentHistoryItemLayout != null) {
            mCurrentHistoryItemLayout.showHidePlayImageView(mCurrentQuickItemLayout.playImageViewIsShown());
        }
    }

    @Override
    public void onHistoryCategory() {
        // The history is shown even without a current preset item, but nothing is synced then.
        TransitionPresetItem selectedItem = mCurrentPresetItem;
        // The history list is shown and the category tab deselected even when nothing is selected;
        // the item syncing below needs a current preset.
        mQuickLayout.setHistoryLayout(true);
        mQuickLayout.getCategoryBar().getSelectedLayout().setSelected(false);
        if (selectedItem == null) return;

        TransitionQuickItemLayout tql = mHistoryLayout.getItemBar().getItemLayout(selectedItem.getGroup().getName(), selectedItem.getName());
        if (tql != null) {
            mCurrentHistoryItemLayout = tql;
        }

        if (mCurrentHistoryItemLayout != null) {
            boolean set = false;

            if (mCurrentQuickItemLayout != null) {
                // The history item's play icon copies the quick item's icon, or is hidden when
                // there is no current quick layout.
                set = mCurrentQuickItemLayout.playImageViewIsShown();
            }

            mCurrentHistoryItemLayout.showHidePlayImageView(set);
        }
    }

	public void applyTransition() {
		if (mDestroyed == true) return;
		// Clears the preparing name so the same preset can be prepared again by a later tap.
		mPreparingTransition = null;

		if (mMainLayout != null) {
            ClipLayout selectedClipLayout = mMainLayout.getSelectedClipLayout();
            if (selectedClipLayout != null)
				selectedClipLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						mLastPresetItem = mCurrentPresetItem;
						addTempHistory(mCurrentPresetItem);

						OptionMap options = getCommandOptionMap();
						options.put("playPreview", true);

						sendCommand(options);
					}
				}, Time.valueMillisFrom(0.25));
		}
	}

	/**
	 * Keeps the tried presets in order of last tap without repeats: remove followed by add moves
	 * an existing entry to the end, so [A, B] plus A gives [B, A]. Null and "NONE" are skipped.
	 */
	public void addTempHistory(TransitionPresetItem item) {

		if (item == null || item.getName().equals("NONE")) {
			return;
		}
		mTempHistoryPresetItem.remove(item);
		mTempHistoryPresetItem.add(item);
	}

    public void sendCommand(OptionMap options) {
        // No command is sent while no preset is selected, for example after a failed preparation
        // cleared it.
        if (mCurrentPresetItem != null) {
            taskCommandToTrack(options);
		}
    }

	@Override
	public void taskCommandToTrack(OptionMap options) {
		super.taskCommandToTrack(options);
	}

	@Override
	public void onSeekBarEvented(final SeekBar seekBar, int index, SeekBar.TouchEventType touchEventType) {

		// While dragging, playback is paused and the value is applied live to the clip's
		// transition through seekValueChange, without sending a command.
		if (touchEventType == SeekBar.TouchEventType.CHANGED){

			if (mPlayerService != null) {
                if (mPlayerService.stateIsPlaying()) {
                    mPlayerService.commandPause();
                }
            }
			seekValueChange(index, seekBar, false);

		} else if (touchEventType == SeekBar.TouchEventType.TOUCH_UP) {

			if (index == 0) {
				isSecondSeekBarTouchUp = false;

				// The second consecutive touch-up on the duration bar sends the command and plays
				// the preview, with both bars disabled until seekCommand's runnable runs.
				if (isFirstSeekBarTouchUp) {
					setSeekBarEnabled(false);
					CommanderAddNotice.hideAllNotice();

					seekCommand(new Runnable() {
						@Override
						public void run() {
							setSeekBarEnabled(true);
						}
					});
					isFirstSeekBarTouchUp = false;

				} else {
					isFirstSeekBarTouchUp = true;
				}

			} else {
				isFirstSeekBarTouchUp = false;

				// The second touch-up on the hue bar only plays a preview; the hue was already
				// written to the transition during the drag.
				if (isSecondSeekBarTouchUp) {
					setSeekBarEnabled(false);
					CommanderAddNotice.hideAllNotice();

					Time currentTime = mTimelineLayout.getTime();

					Time front = new Time(0.5);
					Time back = new Time(1.0);

					ClipLayout clipLayout = mMainLayout.getSelectedClipLayout();
					long clipIdentifier = clipLayout.getIdentifier();
					Clip clip = mEditingTrack.getClip(clipIdentifier);
					// The selected clip must already have a transition, since its time range is
					// read without a null check.
					Transition transition = clip.getTransition();
					TimeRange timeRange = transition.getTimeRange();

					Time frontSrcTime = timeRange.getStart();
					Time start = frontSrcTime.subtract(front, Time.zero());

					Time backSrcTime = timeRange.getDuration();
					Time duration = backSrcTime.add(back);

					// Padded preview range: with a transition starting at 5.0 s and lasting 0.8 s,
					// the range starts at 4.5 s and lasts 1.8 s.
					TimeRange newTimeRange = new TimeRange(start, duration);

					// If the current time plus the minimum trim time lies inside the range,
					// playback resumes from there; otherwise the whole padded range is played.
					if (newTimeRange.contains(currentTime.add(Time.minTrimTime()))) {

						mPlayer.play(new Runnable() {
							@Override
							public void run() {
                                setSeekBarEnabled(true);
							}
						});

					} else {
						if (mPlayerService != null) {
							mPlayerService.commandPlayRange(newTimeRange, new Runnable() {
								@Override
								public void run() {
									setSeekBarEnabled(true);
								}
							});
						}
					}

					isSecondSeekBarTouchUp = false;

				} else {
					isSecondSeekBarTouchUp = true;
				}
			}
			mTimelineLayout.refreshCurrentTimeToTimeLayout();

		} else if (touchEventType == SeekBar.TouchEventType.TOUCH_DOWN) {
            // Pressing a seek bar stops playback so the preview doesn't run while the value
            // changes.
            stopPlayer();

		} else if (touchEventType == SeekBar.TouchEventType.RESET) {
			// Reset disables the bars, stops playback, puts the bar back to its default, applies
			// the change with isReset set, sends the command with a preview and shows a "reset"
			// notice.
			setSeekBarEnabled(false);

            stopPlayer();

			float value = 0.0f;
			if (index == 0) {
				// The duration bar returns to the preset's default percentage; the hue resets to 0
				// degrees, which is also the bar value 0.
				value = refreshDurationSeekBar(mCurrentPresetItem);
				isFirstSeekBarTouchUp = false;

			} else {
				mHueValue = 0.0f;
				isSecondSeekBarTouchUp = false;
			}


			seekBar.setValue(value);
			seekBar.invalidate();

			seekValueChange(index, seekBar, true);

			seekCommand(new Runnable() {
                @Override
                public void run() {
                    setSeekBarEnabled(true);
                }
            });

			showSeekBarNotice(GlobalResource.getString("reset"), true, true);
            mTimelineLayout.refreshCurrentTimeToTimeLayout();
		}
	}

	public void seekCommand(final Runnable completion) {
		// Removes every pending runnable and message on the handler first, including queued
		// prepare and download messages and earlier seek commands, so rapid touch-ups lead to one
		// command.
		mHandler.removeCallbacksAndMessages(null);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				sendCommand(getCommandOptionMap());
				playPreview();

				if(completion != null) {
					completion.run();
				}
			}
		});
	}

	private void showSeekBarNotice(String message, boolean showInfo, boolean showNoticeTail) {
		CommanderAddNotice.showNotice(this, getBaseLayout(), mPlayLayout, message, false, showInfo, showNoticeTail);
	}



	/**
	 * Duration goes to the preset default; hue is reset to zero only for complex presets and
	 * otherwise keeps its value.
	 */
	public void refreshAllSeekBar(TransitionPresetItem selectedItem) {

		refreshDurationSeekBar(selectedItem);

		if (selectedItem.isComplex()) {
			refreshHueSeekBar(0.0F);
		}
	}

	@Override
	public void onMainLayoutTransitionButtonClicked(MainLayout mainLayout, ClipLayout previousTransitionClipLayout, int enable, final SelectedImageView transitionButton) {
		// enable == 1 marks a boundary too short for a transition; playback is paused and the
		// dialog is shown instead of selecting it.
		if (enable == 1) {

			if (mPlayer != null && mPlayer.isPlaying()) {
				PlayerService.service().commandPause();
			}

			showTooShortDialog();
		}
		else {
			final ClipLayout clipLayout = previousTransitionClipLayout;
            onMainLayoutTransitionButtonClickedPerform(clipLayout, transitionButton);
		}
	}

    public void onMainLayoutTransitionButtonClickedPerform(ClipLayout clipLayout, SelectedImageView transitionButton) {
        int clipIndex = clipLayout.getClipIndex();
        Clip clip = clipLayout.getClip();
        onMainLayoutTransitionButtonClickedPerform(clipIndex, clip, transitionButton);
    }

    public void onMainLayoutTransitionButtonClickedPerform(int clipIndex, Clip clip, SelectedImageView transitionButton) {
        // Updating the index makes in-flight preparations for the previous boundary fail their
        // clip-index check.
        mSelectedClipIndex = clipIndex;

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The apply-all path passes a null button, in which case the button images are
                // left alone.
                if (mMainLayout != null && transitionButton != null) {
                    mMainLayout.setTransitionButtonResource(clip, transitionButton);
                    mMainLayout.resetButtonImages((Long)transitionButton.getTag());
                }

                // The clip must be an AssetClip; the cast is unchecked.
                AssetClip assetClip = (AssetClip)clip;
                if (assetClip != null && assetClip.hasTransition()) {

                    Transition transition = assetClip.getTransition();
                    if (transition != null) {

                        // Scroll and touch stay ignored until the preview below finishes and its
                        // completion ends ignoring both.
                        beginIgnoringScroll();
                        AppActivityLayout.beginIgnoringTouch();

                        String categoryName = transition.getCategoryName();
                        String itemName = transition.getName();

                        mQuickLayout.getItemBar().changedSelectedItem(categoryName, itemName, true);

                        // The preset is looked up in the shared TransitionPresetData rather than
                        // the quick layout's copy; an unknown name leaves the current preset
                        // unchanged.
                        TransitionPresetItem selectedItem = TransitionPresetData.data().getGroup(categoryName).getItem(itemName);

                        if (selectedItem != null) {
                            mCurrentPresetItem = selectedItem;
                            refreshDurationSeekBar(transition.getDuration().getValue(), selectedItem);

                            if (transition instanceof ComplexTransition) {
                                refreshHueSeekBar(transition.getHue());
                            }

                            // Syncs whichever list is visible, either the category items or the
                            // history, scrolling the matching item to the center.
                            if (mQuickLayout != null) {
                                if (!mQuickLayout.isHistoryShown()) {
                                    mQuickLayout.setHistoryLayout(false);
                                    mQuickLayout.getCategoryBar().getSelectedLayout().setSelected(true);
                                    int index = mQuickLayout.getItemAdapter().totalItemIndexOf(selectedItem);
                                    mQuickLayout.scrollToCenterWithItemIndex(index, true);

                                    TransitionQuickItemLayout tql = mQuickLayout.getItemBar().getItemLayout(selectedItem.getGroup().getName(), selectedItem.getName());
                                    if (tql != null) {
                                        tql.showHidePlayImageView(true);
                                    }
                                    mCurrentQuickItemLayout = tql;
                                } else {
                                    mQuickLayout.setHistoryLayout(true);
                                    mQuickLayout.getCategoryBar().getSelectedLayout().setSelected(false);
                                    mHistoryLayout.setSelectedItem(selectedItem.getName());
                                    int index = mHistoryLayout.getItemAdapter().totalItemIndexOf(selectedItem);
                                    mHistoryLayout.getItemBar().scrollToCenter(index, true);

                                    mCurrentHistoryItemLayout = mHistoryLayout.getItemBar().getItemLayout(selectedItem.getGroup().getName(), selectedItem.getName());
                                }
                            }

                            if (mOverlayLayout.isShown())
                                mOverlayLayout.refreshOverlayLayout(mCurrentPresetItem);
                        }


                        // Starts the preview through AppThread.runAsync with a 0.01 delay
                        // argument.
                        AppThread.runAsync(new Runnable() {
                            @Override
                            public void run() {
                                playPreview(new Runnable() {
                                    @Override
                                    public void run() {
                                        endIgnoringScroll();
                                        AppActivityLayout.endIgnoringTouch();
                                    }
                                });
                            }
                        }, 0.01f);

                    }

                    subscriptionBannerChangeShownWithOptions(null);

                } else {
                    // For a boundary without a transition, only the timeline moves to 0.5 s before
                    // the clip end and the first item of group 0 is highlighted; no command is
                    // sent and the subscription banner is hidden.
                    Time srcTime = Time.valueOf(0.5);
                    Time resultTime = clip.getTimeRangePassRanged().getEnd().subtract(srcTime, Time.zero());

                    if (mTimelineLayout != null) {
                        mTimelineLayout.setTime(resultTime, false);
                    }

                    //quick layout refresh
                    String categoryName = mQuickLayout.getPresetData().getGroup(0).getName();
                    String itemName = mQuickLayout.getPresetData().getGroup(0).getItem(0).getName();

                    TransitionPresetItem defaultSelectItem = TransitionPresetData.data().getGroup(categoryName).getItem(itemName);

                    if (defaultSelectItem != null) {
                        if (!mQuickLayout.isHistoryShown()) {
                            mQuickLayout.setHistoryLayout(false);
                            mQuickLayout.getCategoryBar().getSelectedLayout().setSelected(true);
                            int index = mQuickLayout.getItemAdapter().totalItemIndexOf(defaultSelectItem);
                            mQuickLayout.scrollToCenterWithItemIndex(index, true);

                            TransitionQuickItemLayout tql = mQuickLayout.getItemBar().getItemLayout(defaultSelectItem.getGroup().getName(), defaultSelectItem.getName());
                            if (tql != null) {
                                tql.showHidePlayImageView(true);
                            }

                        } else {
                            mQuickLayout.setHistoryLayout(true);
                            mQuickLayout.getCategoryBar().getSelectedLayout().setSelected(false);
                            mHistoryLayout.setSelectedItem(defaultSelectItem.getName());
                            int index = mHistoryLayout.getItemAdapter().totalItemIndexOf(defaultSelectItem);
                            mHistoryLayout.getItemBar().scrollToCenter(index, true);
                        }
                    }

                    mQuickLayout.getItemBar().changedSelectedItem(categoryName, itemName, true);
                    showHideSubscriptionBanner(false);
                }
            }
        };

			// When playing, the selection runs only after the pause completes, so the preview does
			// not clash with the running playback.
			if (mPlayer != null && mPlayer.isPlaying()) {
				PlayerService.service().commandPause(new Runnable() {
					@Override
					public void run() {
						runnable.run();
					}
				});
			} else {
				runnable.run();
			}
    }

	@Override
	public void performCommandApply(final boolean completed, final Runnable completion) {
		// Cancels range playback before the superclass applies or discards the edit.
		mPlayerService.commandPlayRangeCancel();
		super.performCommandApply(completed, completion);
	}

	@Override
	public void performCommandBack(final boolean completed, final Runnable completion) {
		mPlayerService.commandPlayRangeCancel();
		super.performCommandBack(completed, completion);
	}

	public void playPreview() {
		playPreview(null);
	}

	public void playPreview(final Runnable completion) {

		// When destroyed or without a preset, the completion still runs, so callers such as the
		// boundary selection always get to end touch and scroll ignoring.
		if (mDestroyed == true) {
			if (completion != null) completion.run();
			return;
		}

		if (mCurrentPresetItem != null) {

			ClipLayout selectedClipLayout = mMainLayout.getSelectedClipLayout();
			Clip selectedClip = mEditingTrack.getClip((long) selectedClipLayout.getIdentifier());
			// Hides the play icons of the current quick and history item layouts and remembers the
			// item name; when both exist, the history layout's name is stored last.
			final Runnable addCompletion = new Runnable() {
				@Override
				public void run() {

                    if (mCurrentQuickItemLayout != null) {
                        mCurrentQuickItemLayout.showHidePlayImageView(false);
                        setTransitionPlayingItemName(mCurrentQuickItemLayout.getItemName());
                    }
                    if (mCurrentHistoryItemLayout != null) {
                        mCurrentHistoryItemLayout.showHidePlayImageView(false);
                        setTransitionPlayingItemName(mCurrentHistoryItemLayout.getItemName());
                    }
                }
			};

			// With a transition, plays the range from 0.5 s before its start to 1.0 s after its
			// end. Without one, it only moves the timeline to 0.5 s before the clip end.
			if (selectedClip != null && selectedClip.hasTransition() == true) {
				Time front = new Time(0.5);
				Time back = new Time(1.0);

				Transition transition = selectedClip.getTransition();
				TimeRange timeRange = transition.getTimeRange();

				Time frontSrcTime = timeRange.getStart();
				Time start = frontSrcTime.subtract(front, Time.zero());

				Time backSrcTime = timeRange.getDuration();
				Time duration = backSrcTime.add(back);

				TimeRange newTimeRange = new TimeRange(start, duration);

				// Touch input is ignored and then allowed again after a fixed 200 ms, independent
				// of when playback finishes.
				AppActivityLayout.beginIgnoringTouch();

				// A running player is paused first and the range is played from the pause
				// completion.
				if (mPlayerService.stateIsPlaying()) {
					mPlayerService.commandPause(new Runnable() {
						@Override
						public void run() {
							addCompletion.run();

							mPlayerService.commandPlayRange(newTimeRange, new Runnable() {
								@Override
								public void run() {
									if (completion != null) completion.run();
								}
							});
						}
					});

					mBaseLayout.postDelayed(new Runnable(){

						@Override
						public void run() {
							AppActivityLayout.endIgnoringTouch();
						}
					}, 200L);

				} else {
					addCompletion.run();

					mPlayerService.commandPlayRange(newTimeRange, new Runnable() {
						@Override
						public void run() {
							if (completion != null) completion.run();
						}
					});

					mBaseLayout.postDelayed(new Runnable(){

						@Override
						public void run() {
							AppActivityLayout.endIgnoringTouch();
						}
					}, 200L);
				}
			} else {

				addCompletion.run();

				Time srcTime = Time.valueOf(0.5);
				Time startTime = selectedClip.getTimeRangePassRanged().getEnd().subtract(srcTime, Time.zero());
				mTimelineLayout.setTime(startTime, false);

				if (completion != null)
					completion.run();
			}
		} else  {
			if (completion != null)
				completion.run();
		}
	}

    public void seekValueChange(int index, SeekBar seekBar, boolean isReset) {

		// Duration bar: integer division by 100 comes first. With max 1,500,000 and progress 37.5,
		// the result is 1,300,000 / 100 = 13,000 × 37.5 = 487,500, plus 200,000 gives 687,500 µs,
		// shown as "0.69s".
		if (index == 0) {
            String title = getResources().getString(R.string.general_duration);

			ClipLayout selectedClipLayout = mMainLayout.getSelectedClipLayout();
            if (selectedClipLayout != null) {
                float progress = seekBar.getValue();
				long maxDurationValue = getMaxDuration(selectedClipLayout);
				long minDurationValue = 200000L;
				mDurationValue = (long) (((maxDurationValue - minDurationValue) / 100L) * progress) + minDurationValue;

				if (!isReset) {
					showSeekBarNotice(String.format(Locale.US, title + " %.2fs", mDurationValue / 1000000.0f), false, false);
				}

				Clip clip = selectedClipLayout.getClip();
				// The new duration goes straight into the clip's existing transition, and the clip
				// is handed to the player and the layouts are re-measured, so the edit shows
				// before a command is sent.
				if (clip.getTransition() != null) {
					Time duration = new Time(mDurationValue);

					Transition transition = clip.getTransition();
					transition.setDuration(duration);

					clip.setTransition(transition);
				}

                mPlayer.updateClip(clip);
				mMainLayout.measureClipLayouts(true);
			}

		} else {
            // Hue bar: 0–100 maps to 0–360 degrees, so 50 gives 180. On reset nothing is applied
            // here; the RESET branch sets mHueValue to 0 and seekCommand sends it.
            if (!isReset) {
                float progress = seekBar.getValue();
                String title = getResources().getString(R.string.general_hue);

                mHueValue = progress * 3.6f;

                showSeekBarNotice(String.format(title + " +%d", (int) (mHueValue)), false, false);

                ClipLayout selectedClipLayout = mMainLayout.getSelectedClipLayout();
                if (selectedClipLayout != null) {
                    long identifier = selectedClipLayout.getClip().getIdentifier();
                    setTransitionHue(identifier, mHueValue);
                }
            }
		}
	}

    public void setTransitionHue(long identifier, float progress) {
		Clip clip = mEditingTrack.getClip(identifier);
		// Changes only a clip that exists and has a transition, then redraws the current frame so
		// the new hue shows without playing.
		if (clip != null && clip.getIdentifier() == identifier) {
			if (clip.hasTransition()) {
                float hue = progress;

				Transition transition = clip.getTransition();
                transition.setHue(hue);

                mPlayer.refreshFrame();
			}
		}
	}

	public void showTooShortDialog() {

		// show dialog
		String message = GlobalResource.getString("edit_clip_short");
		String plusButton = GlobalResource.getString("ok");

		// The OK-only dialog reports that the clip is too short for a transition.
		FragmentBase.showDialog(getActivity(), null, message, plusButton, null, null, null);
	}

    protected void initDownloadProgressLayout(Context context) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflates a full-size download overlay and adds it to the base layout; the handler later
        // hides it and drops the reference.
        mDownloadProgressLayout = (DownloadProgressLayout) inflater.inflate(com.privodex.R.layout.ui_download_progress_layout, null);
        mDownloadProgressLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mBaseLayout.addView(mDownloadProgressLayout);
    }

	public void downLoadTransition(final Context context, final TransitionQuickItemLayout transitionQuickItemLayout, TransitionPresetItem transitionPresetItem) {
        // Clip index at tap time, compared in the download completion like in the masking path.
        final int targetClipIndex = mSelectedClipIndex;

        // Complex presets come from the web cache, keyed from the preset's sub path. A cached,
        // unprepared preset is built from its mp4 and prepared; a cached, prepared one applies at
        // once; anything else is downloaded first.
        mPlayerService.commandPlayRangeCancel();
        String plginName= transitionPresetItem.getSourceSubPath();
        try {
            final URL url = WebFeature.cacheURL(plginName);
            final String cacheKey = WebFeature.cacheKeyFromURL(url);
            final Time prepareDuration = transitionPresetItem.getDefaultDuration();

            // A cache hit needs both the key and its "<key>.mp4" file.
            if (WebCache.existCacheKey(cacheKey) && WebCache.existCachePath(cacheKey, cacheKey + ".mp4")) {

                final TransitionQuickItemLayout itemLayout = transitionQuickItemLayout;

                // click item이 prepared가 되어있지 않을때, 캐시 있음
                if (!transitionPresetItem.isPrepared()) {
                    transitionQuickItemLayout.runProgress();

                    String filePath = WebCacheString.fileDirectoryPath() + "/" + cacheKey;
                    String fileName = cacheKey + ".mp4";

                    ComplexTransition transition = (ComplexTransition) TransitionCommand.createTransition(getCommandOptionMap());
                    Asset asset = transition.getAssetTransition().getAssetDirect(context, filePath, fileName);
                    AssetTransition assetTransition = transition.getAssetTransition();
                    assetTransition.setAsset(asset);
                    assetTransition.setFileName(fileName);
                    assetTransition.setFilePath(filePath);

                    // Stops the spinner and hides the download icon on the tapped item; success,
                    // failure and cancel all run it.
                    final Runnable completionProgressRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (mDestroyed == true ) return;
                            if (itemLayout != null) {
                                itemLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        itemLayout.stopProgress();
                                        itemLayout.getDownLoadView().setVisibility(View.GONE);
                                    }
                                });
                            }
                        }
                    };

                    // Only onComplete applies the transition; this path does not touch
                    // mPrepareThreadCount or mLoadingInfo and does no clip-index check.
                    assetTransition.setCompleteListener(new AssetImageLoader.OnCompleteListener() {

                                @Override
                                public void onComplete(final int index) {
                                    completionProgressRunnable.run();
                                    if (mDestroyed == false) {
                                        AppThread.runAsyncOnMain(new Runnable() {
                                            @Override
                                            public void run() {
                                                applyTransition();
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onFailed() {
                                    completionProgressRunnable.run();
                                }

                                @Override
                                public void onCanceled() {
                                    completionProgressRunnable.run();
                                }

                                @Override
                                public void onProgress(double progress) {
                                }
                            }

                    );

                    assetTransition.prepareResource(getContext(), prepareDuration);

                } else {
                    applyTransition();
                }

            } else  {
                transitionQuickItemLayout.runProgress();

                // The options are taken before the download starts, so the transition is built
                // from the selection at tap time.
                final OptionMap options = getCommandOptionMap();
                final TransitionQuickItemLayout itemLayout = transitionQuickItemLayout;

                WebCache.requestDownloadCache(url, cacheKey, new WebCache.WebCacheRequestListener() {
                    @Override
                    public void webCacheRequestCompleted(String _cacheFileDirectoryPath, String _cacheKey) {
                        if (mDestroyed == true) return;

                        TransitionQuickItemLayout transitionQuickItemLayout = itemLayout;

                        final ComplexTransition transition = (ComplexTransition) TransitionCommand.createTransition(options);

                        // Uses the same PREPARE_MAX throttle and shared count as the masking path.
                        if (mPrepareThreadCount >= PREPARE_MAX) {
                            while (mPrepareThreadCount >= PREPARE_MAX) {
                                try {
                                    Thread.sleep(10);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        mPrepareThreadCount++;

                        Asset asset = transition.getAssetTransition().getAssetDirect(context, _cacheFileDirectoryPath, _cacheKey + ".mp4");
                        AssetTransition assetTransition = transition.getAssetTransition();
                        assetTransition.setAsset(asset);
                        assetTransition.setFileName(_cacheKey + ".mp4");
                        assetTransition.setFilePath(_cacheFileDirectoryPath);
                        if (mLoadingInfo != null) {
                            mLoadingInfo.put(assetTransition.getName(), assetTransition);
                        }

                        // Success: DOWNLOAD_COMPLETE lets the handler fill the overlay and apply
                        // if the preset is still current; then the spinner stops, the loading
                        // entry is dropped, the loader is destroyed, the preparing name is cleared
                        // and the count goes down.
                        final Runnable complete = new Runnable() {
                            @Override
                            public void run() {

                                if (mDestroyed == true) return;
                                Message message = new Message();
                                message.what = DOWNLOAD_COMPLETE;
                                message.obj = transition.getName();
                                mHandler.sendMessage(message);

                                if (itemLayout != null) {
                                    itemLayout.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            itemLayout.stopProgress();
                                            itemLayout.getDownLoadView().setVisibility(View.GONE);
                                        }
                                    });
                                }

                                if (mLoadingInfo != null && mLoadingInfo.containsKey(assetTransition.getName())) {
                                    mLoadingInfo.remove(assetTransition.getName());
                                }

                                assetTransition.destroyAssetImageLoader();
                                mPreparingTransition = null;
                                mPrepareThreadCount--;
                            }
                        };

                        // Failure: stops the spinner, clears the current preset so no command can
                        // be sent, releases the loader and the loading entry, and lowers the
                        // count.
                        final Runnable failure = new Runnable() {
                            @Override
                            public void run() {

                                if (mDestroyed == true) return;

                                if (itemLayout != null) {
                                    itemLayout.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            itemLayout.stopProgress();
                                        }
                                    });
                                }

                                mCurrentPresetItem = null;
                                assetTransition.destroyAssetImageLoader();

                                if (mLoadingInfo != null && mLoadingInfo.containsKey(assetTransition.getName())) {
                                    mLoadingInfo.remove(assetTransition.getName());
                                }

                                mPreparingTransition = null;
                                mPrepareThreadCount--;
                            }
                        };

                        assetTransition.setCompleteListener(new AssetImageLoader.OnCompleteListener() {

                                    @Override
                                    public void onComplete(int index) {
                                        if (targetClipIndex >= 0) {
                                            if (targetClipIndex != mSelectedClipIndex) {
                                                failure.run();
                                                return;
                                            }
                                        }
                                        complete.run();
                                    }

                                    @Override
                                    public void onFailed() {
                                        failure.run();
                                    }

                                    @Override
                                    public void onCanceled() {
                                    }

                                    @Override
                                    public void onProgress(double progress) {
                                    }
                                }
                        );

                        // If the downloaded resources are already prepared, the count and the
                        // loading entry are undone and DOWNLOAD_COMPLETE is sent directly.
                        if (!assetTransition.checkResource(prepareDuration)) {
                            assetTransition.prepareResource(getContext(), prepareDuration);

                        } else {
                            if (mLoadingInfo != null) {
                                mLoadingInfo.remove(assetTransition.getName());
                            }
                            mPrepareThreadCount--;

                            Message message = new Message();
                            message.what = DOWNLOAD_COMPLETE;
                            message.obj = transition.getName();
                            mHandler.sendMessage(message);

                            if (transitionQuickItemLayout != null) {
                                transitionQuickItemLayout.stopProgress();
                            }
                        }
                    }

                    @Override
                    public void webCacheRequestFailed(URL requestURL, String uniqueKey, Exception exception) {
                        Log.d("JBTEST", "REQUEST FAILED");
                        if (mDestroyed == true) return;
                        // A failed download clears the preparing name, hides the overlay through
                        // DOWNLOAD_FAILED, and shows an error dialog whose OK action stops the
                        // spinner and highlights the first item of group 0.
                        mPreparingTransition = null;

                        mHandler.sendEmptyMessage(DOWNLOAD_FAILED);

                        AppThread.runAsyncOnMain(new Runnable() {
                            @Override
                            public void run() {
                                FragmentBase.showDialog(getActivity(), null, GlobalResource.getString("iap_error_message"), GlobalResource.getString("ok"),
                                        null, new Runnable() {
                                            @Override
                                            public void run() {
                                                itemLayout.stopProgress();

                                                // category, item 선택 취소
                                                String groupName = mQuickLayout.getPresetData().getGroup(0).getName();
                                                String itemName = mQuickLayout.getPresetData().getGroup(0).getItem(0).getName();
                                                mQuickLayout.getItemBar().changedSelectedItem(groupName, itemName, true);

                                            }
                                        }, null);
                            }
                        });

                    }

                    @Override
                    public void webCacheRequestProgress(String uniqueKey, double progress) {
                        // Progress is forwarded to the overlay as an int in arg1, with the
                        // fractional part dropped.
                        if (mDestroyed == true || mHandler == null) return;
                        Message message = new Message();
                        message.what = DOWNLOAD_PROGRESS;
                        message.arg1 = (int) progress;
                        mHandler.sendMessage(message);
                    }
                });
            }
        } catch (Exception e) {
            // Any exception from building the URL or setting up the cache request is printed and
            // the tap has no further effect.
            e.printStackTrace();
        }
	}

	@Override
	public void onPlayerServiceEvent(AVPlayer player, AVPlayerState.Event event, OptionMap options) {
		super.onPlayerServiceEvent(player, event, options);

		// On PLAY, the play icon is hidden on current items marked as playing; "NONE" items never
		// show the icon.
		if (event == AVPlayerState.Event.PLAY) {

            if (mCurrentQuickItemLayout != null) {
                if (!mCurrentQuickItemLayout.getItem().getName().equals("NONE")) {
                    if (mCurrentQuickItemLayout.isPlayingTransition()) {
                        mCurrentQuickItemLayout.showHidePlayImageView(false);
                    }
                }
            }
            if (mCurrentHistoryItemLayout != null) {
                if (!mCurrentHistoryItemLayout.getItem().getName().equals("NONE")) {
                    if (mCurrentHistoryItemLayout.isPlayingTransition()) {
                        mCurrentHistoryItemLayout.showHidePlayImageView(false);
                    }
                }
            }

		} else if (event == AVPlayerState.Event.PAUSE || event == AVPlayerState.Event.END) {
			// On PAUSE or END, the play button resets and the current layouts are looked up again;
			// items matching mPlayingTransitionItemName (or any item while it is null) lose their
			// playing mark and show the play icon.
			mControlLayout.setPlayPause(false);

            refreshCurrentItemLayouts();

			if (mCurrentQuickItemLayout != null) {

                if (mPlayingTransitionItemName == null || mCurrentQuickItemLayout.getItemName().equals(mPlayingTransitionItemName)) {
                    mCurrentQuickItemLayout.setPlayTransition(false);

                    if (!mCurrentQuickItemLayout.getItem().getName().equals("NONE")) {
                        mCurrentQuickItemLayout.showHidePlayImageView(true);
                    }
                }
            }

            if (mCurrentHistoryItemLayout != null) {

                if (mPlayingTransitionItemName == null || mCurrentHistoryItemLayout.getItemName().equals(mPlayingTransitionItemName)) {
                    mCurrentHistoryItemLayout.setPlayTransition(false);

                    if (!mCurrentHistoryItemLayout.getItem().getName().equals("NONE")) {
                        mCurrentHistoryItemLayout.showHidePlayImageView(true);
                    }
                }
            }
		}
	}

	public long getMaxDuration(ClipLayout clipLayout){
		TransitionPresetItem assetItem = mCurrentPresetItem;
		return getMaxDuration(clipLayout, assetItem);
	}

	/**
	 * The limit is half the shorter of this clip and the next one, capped at 3 s unless the
	 * preset's default exceeds 6 s. Clips of 4 s and 10 s give 2 s; 8 s and 10 s give 3 s; with a
	 * 7 s default, 8 s and 10 s give 4 s.
	 */
	public long getMaxDuration(ClipLayout clipLayout, TransitionPresetItem presetItem ) {

		TransitionPresetItem assetItem = presetItem;
		int index = mMainLayout.getClipLayoutIndexByIdentifier(clipLayout.getClip().getIdentifier());
		int nextIndex = index + 1;

		// The clip must have a following clip, since index + 1 is read without a bound check.
		ClipLayout nextClipLayout = mMainLayout.getClipLayouts().get(nextIndex);

		long nextDurationValue = nextClipLayout.getClip().getDurationPassRanged().getValue();
		long currentDurationValue = clipLayout.getClip().getDurationPassRanged().getValue();

		long minDurationValue = Math.min(nextDurationValue, currentDurationValue);

		// 50 % 한계
		long threeSeconds = 3000000L;
		long maxDuration;

		if (threeSeconds < assetItem.getDefaultDuration().getValue() / 2) {
			maxDuration = minDurationValue / 2;

		} else if (threeSeconds < minDurationValue / 2) {
			maxDuration = threeSeconds;

		} else {
			maxDuration = minDurationValue / 2;
		}

		return maxDuration;
	}

	/**
	 * Maps 0.2 s..max onto 0–100. A default above max is pulled down to max and hides the limit
	 * dot, and so does the current value when it too exceeds max. Returns the default's percentage
	 * and sets mDurationValue from the current one.
	 */
	public float refreshDurationSeekBar(long duration, TransitionPresetItem presetItem) {
		SeekBar seekBar = mOverlayLayout.seekBarAtIndex(0);
		TransitionPresetItem assetItem = presetItem;

		long minDurationValue = 200000L;

		long currentDurationValue = duration;
		long defaultDuration = assetItem.getDefaultDuration().getValue();
		long maxDurationValue = getMaxDuration(mMainLayout.getSelectedClipLayout(), assetItem);
		boolean showLimitDot = false;

		if (defaultDuration > maxDurationValue) {
			showLimitDot = false;

			if (currentDurationValue > maxDurationValue) {
				currentDurationValue = maxDurationValue;
				defaultDuration = maxDurationValue;
			} else {
				defaultDuration = maxDurationValue;
			}

		} else {
			showLimitDot = true;
		}

		// default 값 계산
		long durationRange = maxDurationValue - minDurationValue;
		float percentageRangeA = 0;
		// With min 200,000, max 2,000,000, default 1,000,000 and current 1,100,000, the range is
		// 1,800,000: the default sits at about 44.4 % and the current at 50 %, which gives back
		// 1,100,000 µs.
		percentageRangeA = ((float) (defaultDuration - minDurationValue) / (float)durationRange) * 100.0f;

		// current 값 계산
		float percentageRangeB = 0;
		percentageRangeB = ((float)(currentDurationValue - minDurationValue) / (float)durationRange) * 100.0f;

		seekBar.setShowDot(showLimitDot);
		mOverlayLayout.setShowDot(showLimitDot);

		seekBar.updateSeekBarValue(0.0f, 100.0f, percentageRangeA, percentageRangeB);

		mDurationValue = (long) ((percentageRangeB * durationRange / 100.0f) + minDurationValue);

		if (mDurationValue < minDurationValue) {
			mDurationValue = minDurationValue;
		}
		return percentageRangeA;
	}

	public float refreshDurationSeekBar(TransitionPresetItem presetItem) {
		return refreshDurationSeekBar(presetItem.getDefaultDuration().getValue(), presetItem);
	}

	public float refreshHueSeekBar(float hue) {
		// Hue degrees 0–360 map onto 0–100 and the reference mark stays at 0; 90 degrees gives 25.
		SeekBar seekBar = mOverlayLayout.seekBarAtIndex(1);

		float hueRange = 360.0f;
		float percentageRangeA = (0.0f * 100) / hueRange;
		float percentageRangeB = (hue * 100) / hueRange;

		seekBar.updateSeekBarValue(0.0f, 100.0f, percentageRangeA, percentageRangeB);
		mHueValue = hue;

		return percentageRangeB;
	}

	// ------- Override EventCallback <TransitionOverlay> -------
	
	protected int getSeekBarCount() {
        // Two seek bars, duration at index 0 and hue at index 1, matching the index checks in the
        // seek bar handlers.
        return 2;
	}	

	
    // ------- Override from super class for using commander notice -------

    @Override
    public int defaultNoticeMarginHeight() {
        // Notices sit getPxInt(55) higher, and another getPxInt(63) higher while the subscription
        // banner is shown.
        int marginHeight = GlobalResource.getPxInt(-55);

        if (mSubscriptionBanner.isShown()) {
            marginHeight -= GlobalResource.getPxInt(63);
        }
        return marginHeight;
    }


    // ------- Override from super class for using commander notice -------

	@Override
	public int getOverlayLayoutBottomHeight() {
		return GR.dimenInt("av_overlay_bottom_layout_height");
	}
	
	@Override
	public boolean defaultUseOverlayBottomLayout() {
		return true;
	}

	@Override
	public boolean getShownOverlayBottomLayout(){
		return mOverlayLayout.isShown();
	}


    // ------- SubscriptionLayout Aspect -------

    @Override
    public boolean isSubscriptionEnabledFromCommander() {
        // True only for a user without a subscription who has a premium preset selected;
        // mCurrentPresetItem must not be null here.
        boolean isEnabled = false;

        if (!isSubscriptionOwned()) {
            if (mCurrentPresetItem.isPremium()) {
                isEnabled = true;
            }
        }
        return isEnabled;
    }

    @Override
    public boolean getSubscriptionEnabledFromEditingTrack() {
        boolean isEnabled = false;

        if (!isSubscriptionOwned()) {
            // Checks every clip of the edited track for a premium transition, but only when the
            // user has no subscription.
            isEnabled = MultiTrackPremiumChecker.hasPremiumItemCheckTransitionWithClips(mEditingTrack.getClips());
        }
        return isEnabled;
    }

    @Override
    public void presentFullScreen() {
        // Hides the banner, cancels range playback, and hides the title and the overlay before
        // entering full screen; dismissFullScreen shows the title and the overlay again.
        if (mSubscriptionBanner.isShown()) {
            mSubscriptionBanner.setVisibility(View.GONE);
        }

		if (mPlayer != null) {
			mPlayer.playRangeCancel();
		}

        mTitleLayout.setVisibility(View.GONE);
        mOverlayLayout.setVisibility(View.GONE);

        super.presentFullScreen();
    }

    @Override
    public void dismissFullScreen() {
        super.dismissFullScreen();
        mTitleLayout.setVisibility(View.VISIBLE);
        mOverlayLayout.setVisibility(View.VISIBLE);

        if (mSubscriptionBanner.isShown()) {
            mSubscriptionBanner.setVisibility(View.VISIBLE);
        }
    }

    private void showNotConnectedNetwork() {
        GlobalControl.showPositiveDialog(null, GlobalResource.getString("iap_error_message"), GlobalResource.getString("ok"), null);
    }


    @Override
    public int getToastOffsetY() {
        // Adds the control height plus getPxInt(34) and the content height; with the overlay
        // shown, getPxInt(32) more for a visible duration bar and getPxInt(64) for the banner,
        // otherwise getPxInt(45) for the banner.
        int height = 0;

        if (mControlLayout != null) {
            height += mControlLayout.getHeight() + GlobalResource.getPxInt(34);
            if (mContentLayout != null) {
                height += mContentLayout.getHeight();
            }
        }

        if (mOverlayBottomLayout.isShown()) {
            if (mOverlayLayout.seekBarAtIndex(0).getVisibility() == View.VISIBLE) {
                height += GlobalResource.getPxInt(32);
            }

            if (mSubscriptionBannerLayout != null && mSubscriptionBannerLayout.isShown()) {
                height += GlobalResource.getPxInt(64);
            }

        } else {

            if (mSubscriptionBannerLayout != null && mSubscriptionBannerLayout.isShown()) {
                height += GlobalResource.getPxInt(45);
            }
        }

        return height;
    }
    /*
    * Log
    * */

    private void logFromEvent(String tag) {

        // Maps tap tags to analytics menu names; "play" logs Play or Pause from the state before
        // the toggle, and unknown tags log an empty name.
        String menu = "";

        if (tag.equalsIgnoreCase("play")) {

            if (!mPlayer.isPlaying()) {
                menu = "Play";
            } else {
                menu = "Pause";
            }
        } else if (tag.equalsIgnoreCase("full_screen")) {
            menu = "FullScreen";
        } else if (tag.equalsIgnoreCase("ApplyToAllClips") || tag.equalsIgnoreCase("Back") || tag.equalsIgnoreCase("Apply")) {
            menu = tag;
        }

        GlobalLog.logEvent("Transitions", GlobalLog.getParam("Menu", menu));
    }

    @Override
    public void logFromResult(CommanderBase.ApplyResult result){
        GlobalLog.performSafety(new Runnable() {
            @Override
            public void run() {
                // For each clip with a transition, logs duration, category and name, plus hue for
                // four names. Each history entry with the same name adds a HISTORY event, and the
                // final count is logged.
                List<Clip> clips = result.track.getClips();
                int countTransitions = 0;

                for (int index = 0; index < clips.size(); index++) {

                    HashMap<String, String> params = new HashMap();
                    AssetClip assetClip = (AssetClip)clips.get(index);

                    if (assetClip.hasTransition()) {
                        countTransitions++;
                        Transition transition = assetClip.getTransition();

                        String category = transition.getCategoryName().toUpperCase();
                        String title = transition.getName().toUpperCase();
                        params.put("Duration", transition.getDuration().toTimeString(Time.TimeStringType.NORMAL));
                        params.put("Category", category);
                        params.put("AllTransitions", title);

                        if (transition.getName().equalsIgnoreCase("LIGHT-A") || transition.getName().equalsIgnoreCase("LIGHT-B") ||
                                transition.getName().equalsIgnoreCase("JEWEL-A") || transition.getName().equalsIgnoreCase("JEWEL-B")) {
                            params.put("Hue", getHueValue(transition.getHue()));
                        }

                        GlobalLog.logEvent("Transitions", params);
                        GlobalLog.logEvent("TransitionsCategory", GlobalLog.getParams(category, title));

                        int historyItemCount =  mQuickLayout.getTransitionHistoryQuickLayout().historyGroup.getItemCount();
                        for (int i = 0; i < historyItemCount; i++) {
                            if (mQuickLayout.getTransitionHistoryQuickLayout().historyGroup.getItem(i).getName().equalsIgnoreCase(title)) {
                                GlobalLog.logEvent("Transitions", GlobalLog.getParam("Category", "HISTORY"));
                            }
                        }
                    } else {
                        // A clip without a transition logs "NONE" unless it is the last clip,
                        // which has no following boundary.
                        if (index < clips.size()-1) {
                            GlobalLog.logEvent("Transitions", GlobalLog.getParams("AllTransitions", "NONE"));
                        }
                    }
                }
                GlobalLog.logEvent("Transitions", GlobalLog.getParams("CountTransitions", String.valueOf(countTransitions)));
            }
        });
    }

    private String getHueValue(float value) {

        // Truncates the hue to whole degrees for logging, so 179.9 is logged as "179".
        String hue = String.valueOf((int)value);

        return hue;
    }

    // ------- Override Optional Option from EventCallback <TransitionOverlay> -------

    @Override
    public void onMainLayoutTrimmerSelected(MainLayout mainLayout, ClipLayout trimmerSelectedClipLayout, Clip newSelectedClip) {
    }

    /**
     * Trimmer events from the main layout are ignored on this screen.
     */
    @Override
    public void onMainLayoutTrimmerUnselected(MainLayout mainLayout, ClipLayout trimmerUnselectedClipLayout, Clip newSelectedClip) {
    }

    @Override
    public void onMainLayoutTrimmerEdgeBegin(MainLayout mainLayout, ClipLayout trimmerEdgeSelectedClipLayout, TrimmerEdgeView.Position edgePosition) {
    }

    @Override
    public void onMainLayoutTrimmerEdgeEnded(MainLayout mainLayout, ClipLayout trimmerEdgeSelectedClipLayout, TrimmerEdgeView.Position edgePosition) {
    }

    @Override
    public void onMainLayoutTrimmerEdgeMoved(MainLayout mainLayout, ClipLayout trimmerEdgeSelectedClipLayout, TrimmerEdgeView.Position edgePosition, Time changedTime) {
    }

    /**
     * Empty on purpose of this screen's setup: the favorite icon is hidden in initChildView.
     */
    @Override
    public void addFavoriteTransition() {
    }

	// ------- Touch Event 리스너 -------

	protected View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Gives pressed feedback on the apply-all button and applies only when the finger is
			// lifted inside it; every event is consumed.
			final int action = event.getAction();

			Rect rectClipApplyToAllButton = PositionUtil.getRectOnParent(mAllApplyButton);
			// offsetTo keeps the button's size but moves the rect to the origin, so it can be
			// compared with event coordinates relative to the button.
			rectClipApplyToAllButton.offsetTo(0, 0); // the event is in the button's own coordinates
			
			if (action == MotionEvent.ACTION_DOWN) {
				mAllApplyButton.setAlpha(0.5f);
				mAllApplyButton.setPressed(true);
			}
			else if (action == MotionEvent.ACTION_MOVE) {
				if (rectClipApplyToAllButton.contains((int)event.getX(), (int)event.getY())) {
					mAllApplyButton.setAlpha(0.5f);
					mAllApplyButton.setPressed(true);
				}
				else {
					mAllApplyButton.setAlpha(1.0f);
					mAllApplyButton.setPressed(false);
				}
			}
			else if (action == MotionEvent.ACTION_UP) {
				if (rectClipApplyToAllButton.contains((int)event.getX(), (int)event.getY())) {

                    // log
                    logFromEvent("ApplyToAllClips");

					// Apply-all stops playback, sends the current options with apply_all=true, and
					// re-selects the current boundary so the picker and preview follow the result.
					stopPlayer();

					if (mCurrentPresetItem != null) {

						OptionMap options = getCommandOptionMap();
						options.put("apply_all", true);

						sendCommand(options);
					}
                    mTimelineLayout.refreshCurrentTimeToTimeLayout();
					makeToast(GlobalResource.getString("applied_all_clips"));

					// mSelectedClipIndex must be a valid index here; with -1, get would fail.
					ClipLayout clipLayout = mMainLayout.getClipLayouts().get(mSelectedClipIndex);
					onMainLayoutTransitionButtonClickedPerform(clipLayout, null);
				}
				mAllApplyButton.setAlpha(1.0f);
				mAllApplyButton.setPressed(false);
			}

			return true;
		}
	};


}
