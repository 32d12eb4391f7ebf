/*
 * Drives the video editor screen: it shows a loading overlay first, picks the entry mode from the
 * intent's "key" extra and builds the starting track from picked assets, a saved studio project or
 * an empty square track. The overlay's progress moves in stages: it goes to the start value before
 * createEditor, then to the middle and end values once the editor reports its load is complete,
 * and is then finalized. When the dialog reports it has finished, the editor is shown and the
 * dialog is dismissed 200 ms later, which also re-enables back. Back is ignored while
 * mBackButtonEnabled is false. finishEditor lets the editor consume back first, deletes the
 * current project, and returns RESULT_CANCELED if the overlay is still present. onActivityResult
 * handles coming back from the picker, which adds more clips, and from settings.
 */
package com.privodex.videolab.edit;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.FragmentManager;

import com.privodex.GR;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.geometry.Ratio;
import com.privodex.app.AppThread;
import com.privodex.av.asset.Asset;
import com.privodex.av.edit.EditorBase;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.MultiTrackResult;
import com.privodex.av.multitrack.clip.AssetClip;
import com.privodex.av.multitrack.studio.StudioManager;
import com.privodex.lang.OptionMap;
import com.privodex.lang.Progressable;
import com.privodex.support.picker.PickerService;
import com.privodex.videolab.edit.ui.loading.LoadingProgressDialog;
import com.privodex.videolab.setting.SettingActivity;

import java.util.ArrayList;
import java.util.List;

public class EditActivity extends com.privodex.av.edit.EditActivity implements LoadingProgressDialog.OnEventListener {

    static final String TAG = "EditActivity";

    // MARK: - Loading Progress
    private final int PROGRESS_START_VALUE = 20, PROGRESS_MIDDLE_VALUE = 45, PROGRESS_END_VALUE = 90;
    /**
     * Each duration goes with the progress value of the same stage; the overlay moves through 20,
     * then 45, then 90, then finalizes.
     */
    private final int PROGRESS_START_DURATION = 500, PROGRESS_MIDDLE_DURATION = 600, PROGRESS_END_DURATION = 400, PROGRESS_FINALIZE_DURATION = 300;
    /**
     * Non-null while the overlay is present; finishEditor reads this to choose RESULT_CANCELED and
     * mark loading as canceled, and dismissLoadingDialog clears it.
     */
    private LoadingProgressDialog mLoadingProgressDialog;
    /**
     * Stays -1 unless the activity is entered from the studio; createEditorOption loads a stored
     * track only when this is 0 or more.
     */
    private long projectIdentifier = -1;

    // MARK: - Back
    private boolean mBackButtonEnabled = true;
    /**
     * Makes sure the finishing steps in finishEditor run at most once, even if back is pressed
     * again.
     */
    private boolean mFinished = false;

    /**
     * Picker results that createEditorOption turns into clips; replaced when more assets are
     * picked later.
     */
    private List<Asset> receivedAssetList;
    private EditorBase.EnterType mEnterType;

    // MARK: - Override

    @Override
    public Class defaultClass() {
        return Editor.class;
    }

    @Override
    protected void onCreateEditBefore(Bundle savedInstanceState) {
        super.onCreateEditBefore(savedInstanceState);

        // The overlay is added before the layout and editor exist, so it covers their creation.
        showLoadingDialog();
    }

    @Override
    protected void onCreateEditLayout(Bundle savedInstanceState, String editorKey) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // 현재 sdk 에서 edge-to-edge 작업 전까지는 설정해 주어야 한다.
            getWindow().setStatusBarColor(GR.color("editBackground"));
        }

        // Keeps the display awake for as long as the editor window is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        final String key;

        if (getIntent() != null) {

            key = getIntent().getStringExtra("key");

            // Matching uses contains and checks picker, studio and load in that order, so a key
            // holding both "picker" and "studio" is treated as a gallery entry.
            if (key != null && key.contains("picker")) {
                mEnterType = EditorBase.EnterType.GALLERY;

                // The editor is created only after the assets arrive, so createEditorOption sees
                // receivedAssetList filled in.
                PickerService.service().loadAssetItemList(this, new PickerService.OnAssetItemLoadCallback() {
                    @Override
                    public void onAssetItemLoadCompleted(PickerService service, List<Asset> assetList) {
                        receivedAssetList = assetList;

                        // Prevents a second editor from being created if the callback fires after
                        // one already exists.
                        if (mEditor == null) {
                            if (mLoadingProgressDialog != null) {
                                AppThread.runAsync(() -> {
                                    // createEditor runs only when the first progress stage's
                                    // animation completes.
                                    mLoadingProgressDialog.setProgress(PROGRESS_START_VALUE, PROGRESS_START_DURATION, true, () -> {
                                        createEditor(editorKey);
                                    });
                                }, AppThread.Type.MAIN, 0.2f);
                            } else {
                                createEditor(editorKey);
                            }
                        }
                    }
                });

            } else if (key != null && key.contains("studio")) {
                // Without a "track" extra this stays -1, so createEditorOption builds a new empty
                // track instead.
                projectIdentifier = getIntent().getLongExtra("track", -1L);
                mEnterType = EditorBase.EnterType.STUDIO;

                if (mLoadingProgressDialog != null) {
                    AppThread.runAsync(() -> {
                        mLoadingProgressDialog.setProgress(PROGRESS_START_VALUE, PROGRESS_START_DURATION, true, () -> {
                            createEditor(editorKey);
                        });
                    }, AppThread.Type.MAIN, 0.2f);
                } else {
                    createEditor(editorKey);
                }
            } else if (key != null && key.contains("load")) {
                // The LOAD entry only records the type; no editor is created on this branch.
                mEnterType = EditorBase.EnterType.LOAD;
            }
        }
    }

    /**
     * Passed to the editor through createEditorOption and set to null in onDestroy.
     */
    protected EditorBase.LoadCallback mLoadCallback = new EditorBase.LoadCallback() {
        @Override
        public void onLoadProgress(float progress) { }

        @Override
        public void onLoadCompleted() {
            if (mLoadingProgressDialog != null) {
                // 로드 후의 로딩 화면 애니메이션을 위한 딜레이
                mLoadingProgressDialog.setProgress(PROGRESS_MIDDLE_VALUE, PROGRESS_MIDDLE_DURATION, true, () -> {
                    mLoadingProgressDialog.setProgress(PROGRESS_END_VALUE, PROGRESS_END_DURATION, true, () -> {
                        mLoadingProgressDialog.finalizedProgress(PROGRESS_FINALIZE_DURATION);
                    });
                });
            }
        }

        @Override
        public void onLoadFailed() {

        }

    };

    @Override
    protected void createEditorOption(EditorBase.InitialOption option) {
        if (option != null) {
            option.loadCallback = mLoadCallback;
        }
        option.enterType = mEnterType;

        MultiTrackResult result;
        // A saved project takes priority over any received assets.
        if (projectIdentifier >= 0) {
            result = StudioManager.getTrackResultByIdentifier(projectIdentifier);
        } else {
            List<String> eventList = new ArrayList<>();
            // New tracks carry the "new_track" event, which is handed to the editor as
            // option.events.
            eventList.add("new_track");

            if (receivedAssetList != null && receivedAssetList.size() > 0) {

                Asset firstAsset = receivedAssetList.get(0);

                // The track's ratio comes from the first asset; for example, a portrait first clip
                // gives a portrait track. Every asset, including the first, is then inserted as a
                // clip in list order.
                result = MultiTrackResult.get(new MultiTrack(firstAsset.getNaturalRatio(), 1080), eventList);
                result.getTrack().setIdentifier(StudioManager.newProjectId());
                for (Asset selectedAsset : receivedAssetList) {
                    AssetClip newClip = new AssetClip(
                            new OptionMap("asset", selectedAsset,
                                    "track-path", result.getTrack().getTrackPath())
                    );

                    result.getTrack().insertClip(newClip);
                }
            } else {
                // With no assets, an empty 1:1 track is created and still gets a fresh project id.
                result = MultiTrackResult.get(new MultiTrack(new Ratio(1, 1), 1080), eventList);
                result.getTrack().setIdentifier(StudioManager.newProjectId());
            }

        }

        option.track = result.getTrack();
        option.events = result.getEvents();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops the callback so the editor no longer reaches this activity through it.
        mLoadCallback = null;

        if (receivedAssetList != null) {
            receivedAssetList.clear();
            receivedAssetList = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // The cast happens before the request code is checked, so it applies to every result.
        Editor editor = (Editor)mEditor;
        // A successful return from the picker that the editor launched.
        if (requestCode == Editor.REQUEST_CODE && resultCode == RESULT_OK) {
            final String function = data.getStringExtra("function");
            finishActivity(requestCode);

            // 아무것도 선택하지 않고 돌아온 경우
            if (function.equals("picker_back")) {
                ((Editor) mEditor).refreshTrack();
            } else {
                // 추가로 영상을 가져온 경우
                showLoadingDialog();

                // Posted so that it runs after the newly added overlay; back stays disabled until
                // onLoadingProgressFinished turns it on again.
                mEditLayout.post(() -> {
                    setBackButtonEnabled(false);

                    if (!editor.isFirstEnter()) {
                        // 백 버튼과 연결
                        mLoadingProgressDialog.showHideCancelButton(isBackButtonEnabled());
                    }
                });
                PickerService.service().loadAssetItemList(this, new PickerService.OnAssetItemLoadCallback() {
                    @Override
                    public void onAssetItemLoadCompleted(PickerService service, List<Asset> assetList) {
                        receivedAssetList = assetList;

                        // 추가로 선택된 에셋들을 클립으로 생성
                        editor.performAddClip(receivedAssetList, new Progressable() {
                            @Override
                            public void progress(float progress, boolean completed, OptionMap info) {

                                // Only an exact 1.0f finalizes the overlay, after 150 ms and over
                                // 250; intermediate values do nothing.
                                if (progress == 1.0f ) {
                                    mEditLayout.postDelayed(() -> {
                                        if (mLoadingProgressDialog != null) {
                                            mLoadingProgressDialog.finalizedProgress(250);
                                        }
                                    }, 150);
                                }
                            }
                        });
                    }
                });
            }
        } else {
            // Both subscription result codes open the subscription screen and close the settings
            // layout.
            if (resultCode == SettingActivity.BANNER_SUBSCRIPTION_OPEN
                    || resultCode == SettingActivity.REMOVE_WATERMARK_SUBSCRIPTION_OPEN) {
                ((Editor) mEditor).presentSubscriptionWithOptions(null);
                ((Editor) mEditor).setShownSettingLayout(false);
            } else if (resultCode == SettingActivity.SETTING_CLOSE){
                ((Editor) mEditor).setShownSettingLayout(false);
            }
        }

        ((Editor) mEditor).refreshPlayLayoutWatermark();
    }

    private void setBackButtonEnabled(boolean enabled) {
        this.mBackButtonEnabled = enabled;
    }

    private boolean isBackButtonEnabled() {
        return mBackButtonEnabled;
    }

    @Override
    public void onBackPressed() {
        // While disabled, back does nothing at all, not even the editor's own handling.
        if (isBackButtonEnabled()) {
            finishEditor();
        }
    }

    private void finishEditor() {
        if (mEditor != null) {
            // The editor can consume back itself, in which case the activity stays open.
            if (mEditor.dispatchBackPressed()) {
                return;
            }
        }

        if (!mFinished) {
            mFinished = true;

            int resultCode;

            if (mLoadingProgressDialog != null) {	// 로딩 중에 back 버튼을 사용했다면
                resultCode = RESULT_CANCELED;
            } else {
                resultCode = RESULT_OK;
            }

            if (mEditor != null && mEditor instanceof Editor) {
                Editor editor = (Editor) mEditor;

                if (mLoadingProgressDialog != null) {
                    // Lets onLoadingProgressFinished skip showing the editor after a canceled
                    // load.
                    editor.setLoadingCanceled(true);
                }

                // The current project is deleted on every exit through this path.
                editor.deleteCurrentProject();
            }

            super.onBackPressed();

            setResult(resultCode);
            finish();

            // Only a normal exit slides down; a canceled load leaves with no visible transition.
            if (resultCode == RESULT_OK) {
                overridePendingTransition(R.anim.activity_hold, R.anim.fragment_slide_out_to_bottom_linear);
            } else {
                overridePendingTransition(R.anim.activity_hold, R.anim.activity_hold);
            }
        }
    }

    // MARK: - LoadingProgressDialog

    public void showLoadingDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        // Each call makes a new dialog and replaces the reference to any earlier one.
        mLoadingProgressDialog = new LoadingProgressDialog();
        mLoadingProgressDialog.setOnEventListener(this);
        // Added over the content root and onto the back stack; state loss is allowed so it can be
        // shown after state is saved.
        fragmentManager.beginTransaction()
                .add(android.R.id.content, mLoadingProgressDialog)
                .addToBackStack("LoadingProgressDialog")
                .commitAllowingStateLoss();
        overridePendingTransition(GlobalResource.getId("anim", "fragment_hold"), GlobalResource.getId("anim", "fragment_fade_out_linear"));
    }

    public void dismissLoadingDialog() {
        if (mLoadingProgressDialog != null) {
            mLoadingProgressDialog.dismissAllowingStateLoss();
            // Clearing the field makes later back presses count as a finished load.
            mLoadingProgressDialog = null;
        }
    }

    @Override
    public void onLoadingProgressPresented(LoadingProgressDialog loadingDialog) { }

    @Override
    public void onLoadingProgressDismissed(LoadingProgressDialog loadingDialog) { }

    @Override
    public void onLoadingProgressFinished(LoadingProgressDialog loadingDialog) {

        if (mEditor != null && (mEditor instanceof Editor)) {
            Editor editor = (Editor) mEditor;

            // A canceled load stops here, so the editor is never revealed.
            if (editor.isLoadingCanceled()) {
                return;
            }
        }

        // 프로그래스 애니메이션 200ms되는 동안 내부적으로 화면을 보여주기 위한 로직
        mEditLayout.post(() -> {
            if (mEditor != null && mEditor instanceof Editor) {

                Editor editor = (Editor) mEditor;
                editor.onLoadCompletedFront();
                editor.hideFakeBlackBackgroundView();
            }
        });

        // Uses the same 200 ms as the progress animation, so the editor is already drawn
        // underneath when the overlay goes away.
        mEditLayout.postDelayed(() -> {
            dismissLoadingDialog();
            setBackButtonEnabled(true);

            if (mEditor != null && mEditor instanceof Editor) {
                ((Editor) mEditor).onLoadCompletedBack();
            }
        }, 200);
    }

    @Override
    public void onLoadingProgressCanceled(LoadingProgressDialog loadingDialog) {
        // Cancel goes through onBackPressed, so it is ignored while back is disabled.
        onBackPressed();
    }

}
