/*
 * Base editor fragment that keeps the editing tracks and drives a shared PlayerService. A caller
 * stores an InitialOption through the static registerOption before the fragment is created.
 * onCreate consumes that option to start the services, set mTrack, mOriginTrack and mEditingTrack,
 * and hook into the activity layout's height callbacks. Later lifecycle steps finish player setup
 * and push the editing track to the player at time zero. They then deliver the option's load
 * callback, delayed action, events and completion, and clear the static option. Track changes go
 * through changeEditingTrack and refreshEditingTrackPerform, which run the caller's completion
 * directly when no player service or editing track exists, or after the player's frame refresh
 * otherwise.
 */
package com.privodex.av.edit;

import android.os.Bundle;
import android.view.Surface;

import com.privodex.av.edit.base.FragmentBase;
import com.privodex.av.edit.service.PlayerService;
import com.privodex.support.store.StoreService;
import com.privodex.av.engine.legacy.AVPlayer;
import com.privodex.av.engine.legacy.AVPlayerState;
import com.privodex.av.engine.legacy.encoder.AVEncoder;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.gl.EGLSurfaceWindow;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLView;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.app.AppActivityLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Receives render surface events, player events and activity height changes; most handlers here
 * are empty hooks for subclasses.
 */
public class EditorBase extends FragmentBase implements
    GLView.RenderSurfaceListener,
    PlayerService.EventCallback,
    AppActivityLayout.OnChangingHeightCallBack
{

    /* Constants */
    private static final String TAG = "EditorBase";

    /**
     * Copied from InitialOption.enterType into mEnterType during initFinalizeBack.
     */
    public enum EnterType {
        HOME,
        STUDIO,
        GALLERY,
        LOAD
    }

    public class Key {

        /**
         * Event name that initOption hands to changeEditingTrackFromEvent after the first editing
         * track is set.
         */
        public static final String INIT_TRACK = "init-track";

        public static final String INIT_ACTION = "init-action";

    }

    /**
     * Of these, this class calls onLoadCompleted, from initFinalizeBackLoadCompleted, once the
     * player has shown its first frame.
     */
    public interface LoadCallback {
        void onLoadProgress(float progress);
        void onLoadCompleted();
        void onLoadFailed();
    }

    /**
     * Read in two phases. initOption uses track, previousTrack and optionMap. enterType is read in
     * initFinalizeBack, and loadCallback, action, events and completion after the player load
     * completes. Null fields are skipped.
     */
    public static class InitialOption {

        public MultiTrack track = null;
        public MultiTrack previousTrack = null;

        public OptionMap optionMap = null;

        public LoadCallback loadCallback = null;

        public Runnable completion = null;

        public String action = null;
        public List<String> events = new ArrayList<>();

        public EnterType enterType = EnterType.HOME;


    }

    /* Static member variables */
    protected static InitialOption mInitialOption;

    /**
     * Static, so one pending option is shared by all instances and the latest registration
     * replaces any earlier one. It is cleared after load completes, so a fragment created later
     * without a new registration skips initOption.
     */
    public static void registerOption(InitialOption option) {
        mInitialOption = option;
    }

    /* Member variables */
    protected MultiTrack mPreviousTrack;
    /**
     * mTrack is the track handed in, mOriginTrack is built from it at init, and mEditingTrack is
     * the track currently given to the player.
     */
    protected MultiTrack mTrack;
    protected MultiTrack mEditingTrack;
    protected MultiTrack mOriginTrack;

    /**
     * Set once initializePlayer has sent the first track change; later calls only refresh the
     * frame.
     */
    protected boolean mPlayerServiceInitialized;
    /**
     * Ensures the first-surface seek and refresh in onRenderSurfaceAvailable happens once per
     * instance.
     */
    protected boolean mPlayerInitRendered;

    protected Commander mEditingCommander;

    protected PlayerService mPlayerService;
    protected StoreService mStoreService;

    protected String mInitialAction;
    protected int mCommandEventCount;

    protected EnterType mEnterType;

    protected AVEncoder mEncoder;

    protected List<String> mInitialEvents;

    public EditorBase() {

        Log.a("INIT DESTROY");

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a registered option no services start here; initializePlayer starts the player
        // service later on its own.
        if (Objects.nonNull(mInitialOption)) {
            initOption(mInitialOption);
        }

        // Attach
        AppActivityLayout appActivityLayout = AppActivityLayout.getAttachingLayout();
        if (appActivityLayout != null) {
            // Registered under the key "editor", the same key onDestroy removes.
            appActivityLayout.addOnChangingHeightCallBack("editor"  , this);
        }

    }

    protected void initOption(InitialOption initialOption) {

        // Services start first so the player service exists before initEditingTrack pushes the
        // track to it.
        initServices();

        Log.a("EDITOR BASE INIT OPTION");
        if (initialOption.track != null) {
            mTrack = initialOption.track;
        }

        if (initialOption.previousTrack != null) {
            mPreviousTrack = initialOption.previousTrack;
        }

        // Origin multi-track
        mOriginTrack = new MultiTrack(mTrack);

        // Change editing track
        initEditingTrack(Key.INIT_TRACK);

        initOptionMap(initialOption.optionMap);

        initDetails();

    }

    protected void initOptionMap(OptionMap optionMap) { }

    protected void initDetails() { }

    protected void initEditingTrack(String event) {
        // Makes mTrack the editing track and refreshes the player at time zero without restart,
        // then lets subclasses adjust it for the event.
        changeEditingTrack(mTrack, Time.zero(), true, false);
        changeEditingTrackFromEvent(event);
    }

    public void changeEditingTrackFromEvent(String event) {

    }

    protected void initPlayerService() {
        // Only the first call fetches, initialises and subscribes to the service; onDestroy nulls
        // the field, so a later call sets it up again.
        if (mPlayerService == null) {
            mPlayerService = PlayerService.service();
            mPlayerService.init(getContext());
            mPlayerService.addRenderSurfaceListener(this);
            mPlayerService.addEventCallback(this);
        }
    }

    protected void initServices() {
        Log.a("INIT SERVICES");
        if (mStoreService == null) {
            mStoreService = new StoreService();
        }

        initPlayerService();
    }

    public void changeEditingTrack(MultiTrack multiTrack) {
        changeEditingTrack(multiTrack, true, false);
    }

    public void changeEditingTrack(MultiTrack multiTrack, boolean refresh, boolean restart) {
        // A null time makes refreshEditingTrackPerform use the track change command that takes no
        // time argument.
        changeEditingTrack(multiTrack, null, refresh, restart, null);
    }

    public void changeEditingTrack(MultiTrack multiTrack, Time time, final boolean refresh, final boolean restart) {
        changeEditingTrack(multiTrack, time, refresh, restart, null);
    }

    public void changeEditingTrack(MultiTrack multiTrack, Time time, final boolean refresh, final boolean restart, Runnable completion) {

        this.mEditingTrack = multiTrack;

        // With refresh false the player is not told about the new track, and the completion runs
        // at once.
        if (refresh) {
            refreshEditingTrack(time, restart, completion);
        } else if (completion != null) {
            completion.run();
        }

    }

    public void changePlayingTrack() {

    }

    public void changePlayingTrack(MultiTrack multiTrack) {
        // Override
    }

    public void refreshEditingTrack(boolean full) {
        refreshEditingTrack(null, full, null);
    }

    public void refreshEditingTrack(Time time, final boolean full, Runnable completion) {

        refreshEditingTrackPerform(time, full, completion);

    }

    public void refreshEditingTrackPerform(final Time time, final boolean full, final Runnable runnable) {

        Log.a("REFRESH EDITING TRACK PERFORM ON " + time);

        // With no player or no track, the completion still runs so that callers waiting on it can
        // continue.
        if (mPlayerService == null || mEditingTrack == null) {
            if (runnable != null) {
                runnable.run();
            }
            return;
        }

        if (time != null) {
            mPlayerService.commandChangeMultiTrack(mEditingTrack, full, time, () -> {
                // Re-checked because onDestroy may null the service before the player calls back.
                if (mPlayerService != null) {
                    mPlayerService.commandRefreshFrame();
                }

                if (runnable != null) {
                    runnable.run();
                }

            });

        }
        else {
            if (mPlayerService != null) {
                mPlayerService.commandChangeMultiTrack(mEditingTrack, full, () -> {
                    if (mPlayerService != null) {
                        mPlayerService.commandRefreshFrame();
                    }

                    if (runnable != null) {
                        runnable.run();
                    }

                });
            }
            else {
                if (runnable != null) {
                    runnable.run();
                }
            }
        }

    }

    @Override
    protected void initFinalize() {
        super.initFinalize();

        if (mInitialOption != null) {
            // Runs while the static option is still registered; after load completion it is null
            // and this hook is skipped.
            initFinalizeOption(mInitialOption.optionMap);
        }
    }

    @Override
    protected void initFinalizeBack() {

        // The completion arrives only after the player has refreshed at time zero, and the
        // load-completion steps then run.
        initializePlayer(() -> {
            initFinalizeBackLoadCompleted();
        });

        if (mInitialOption != null) {
            mEnterType = mInitialOption.enterType;
        }

        mPlayerService.initPostLayout(mBaseLayout);

    }

    protected void initFinalizeBackLoadCompleted() {

        if (mInitialOption != null) {

            if (mInitialOption.loadCallback != null) {
                mInitialOption.loadCallback.onLoadCompleted();
            }

            if (mInitialOption.action != null) {
                mInitialAction = mInitialOption.action;

                if (mBaseLayout != null) {
                    // The action is performed 450 ms later, and only if the base layout still
                    // exists at that point.
                    mBaseLayout.postDelayed(() -> {

                        if (mBaseLayout != null) {
                            performInitialAction(mInitialAction);
                        }

                    }, 450);
                }
            }

            // Events
            if (mInitialOption.events != null && mInitialOption.events.size() > 0) {
                // Copied so the events outlive the option. A null or empty list yields an empty
                // list, so mInitialEvents is non-null after load.
                mInitialEvents = new ArrayList<>(mInitialOption.events);
            }
            else {
                mInitialEvents = new ArrayList<>();
            }

            if (mInitialOption.completion != null) {
                mInitialOption.completion.run();
            }
            // Cleared so the option is consumed once; initFinalize and initFinalizeBack on any
            // later instance see null.
            mInitialOption = null;
        }

    }

    protected void performInitialAction(final String action) {}

    protected void initFinalizeOption(OptionMap optionMap) { }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mPlayerService != null) {
            // The service is destroyed and this fragment unsubscribed; nulling the field makes
            // pending lambdas skip their player calls.
            mPlayerService.destroy();
            mPlayerService.removeRenderSurfaceListener(this);
            mPlayerService.removeEventCallback(this);
            mPlayerService = null;
        }

        if (AppActivityLayout.getAttachingLayout() != null) {
            AppActivityLayout.getAttachingLayout().removeOnChangingHeightCallBack("editor");
        }
    }

    public MultiTrack getTrack() {
        return mTrack;
    }

    public void cancel(Runnable completion) { }

    public void confirm(Runnable completion) { }

    public void initializePlayer(Runnable completion) {
        initPlayerService();

        // If the service is gone by the time the track change finishes, the caller's completion is
        // not run.
        Runnable mainCompletion = () -> {
            if (mPlayerService != null) {
                mPlayerService.commandRefreshFrame(Time.zero(), completion);
            }
        };

        if (!mPlayerServiceInitialized) {

            // On a first call with no player yet, nothing is sent and the flag stays false, so the
            // completion is not scheduled and a later call retries.
            if (mPlayerService != null && mPlayerService.statePlayerIsNotNull()) {
                mPlayerService.commandChangeMultiTrack(mEditingTrack, false, Time.zero(), mainCompletion);
                mPlayerServiceInitialized = true;
            }
        }
        else {
            mainCompletion.run();
        }

    }

    @Override
    public void onPlayerServiceEvent(AVPlayer avPlayer, AVPlayerState.Event event, OptionMap userInfo) {

    }

    /* GLView */
    @Override
    public void onRenderSurfaceAvailable(GLContext context, EGLSurfaceWindow surfaceWindow, Surface surface, int surfaceWidth, int surfaceHeight) {

        /*
         * 실질적으로 최초 렌더링을 했다는 의미로서,
         * 플레이어 관련해서는 이거를 기준으로 화면 초기 세팅을 하는 부분은 이것을 활용.
         */

        if (!mPlayerInitRendered) {
            // Set before posting so only the first surface callback schedules the seek and
            // refresh.
            mPlayerInitRendered = true;

            // Force seek and refresh
            if (mBaseLayout != null) {
                // Deferred through the layout's message queue rather than run inside the surface
                // callback.
                mBaseLayout.post(() -> {

                    if (mPlayerService != null) {
                        // Force seek and refresh
                        if (!mPlayerService.commandHasSendingCache()) {
                            // Seeks to the current time only when no command is waiting to be
                            // sent; the frame is redrawn in either case.
                            mPlayerService.commandSeekConfirm(mPlayerService.getTime());
                        }
                        mPlayerService.commandRefreshFrame();
                    }

                });
            }
        }

    }

    @Override
    public void onRenderSurfaceSizeChanged(GLContext context, EGLSurfaceWindow surfaceWindow, Surface surface, int surfaceWidth, int surfaceHeight) {

    }

    @Override
    public void onRenderSurfaceUpdated(GLContext context, EGLSurfaceWindow surfaceWindow, Surface surface, boolean zeroTime) {

    }

    @Override
    public void onRenderSurfaceDestroyed(GLContext context, EGLSurfaceWindow surfaceWindow, Surface surface) {

    }

    public void onLoadCompletedFront() { }
    public void onLoadCompletedBack() { }

    @Override
    public void onChangingHeight(AppActivityLayout activityLayout, int height, boolean expand) {

    }
}
