/*
 * Shows an EditorProgressLayout as the content of a title-less dialog fragment, forwards progress
 * calls to it, and reports the layout's cancel and finish callbacks to an OnEventListener. The
 * layout is inflated once in onCreate and handed back from onCreateView. The "presented" event
 * comes from the start of the enter animation, and "dismissed" comes from
 * dismissAllowingStateLoss. Both dismissAllowingStateLoss and onDestroyView drop the layout
 * reference. After that, every forwarding method does nothing and isProgressing reports false.
 */
package com.privodex.videolab.edit.ui.loading;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.ui.helper.ConstraintLayoutHelper;
import com.privodex.ui.progress.EditorProgressLayout;

import java.util.Objects;

public class LoadingProgressDialog extends DialogFragment implements EditorProgressLayout.OnEventListener {

    /**
     * Callbacks for the dialog's lifecycle. The host receives this dialog instance so it can tell
     * several dialogs apart.
     */
    public interface OnEventListener {
        void onLoadingProgressPresented(LoadingProgressDialog dialog);
        void onLoadingProgressFinished(LoadingProgressDialog dialog);
        void onLoadingProgressCanceled(LoadingProgressDialog dialog);
        void onLoadingProgressDismissed(LoadingProgressDialog dialog);
    }

    /**
     * Created in onCreate and returned as the content view. Set to null on dismiss or view
     * destruction, which every method here checks.
     */
    private EditorProgressLayout mEditorLoadingProgressLayout;

    private OnEventListener mOnEventListener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 로딩 뷰 생성
        mEditorLoadingProgressLayout =
                (EditorProgressLayout) LayoutInflater.from(getContext()).inflate(R.layout.av_editor_loading_progress_layout, null);

        // 부모 레이아웃의 전체 크기로 설정
        ConstraintLayout.LayoutParams params = ConstraintLayoutHelper.getParentFitParams();

        mEditorLoadingProgressLayout.setOnEventListener(this);
        mEditorLoadingProgressLayout.setLayoutParams(params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Hands back the view built in onCreate instead of inflating a new one.
        return mEditorLoadingProgressLayout;
    }

    public void setOnEventListener(OnEventListener listener) {
        mOnEventListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Requested here because a window feature can only be requested before content is added,
        // and the fragment view is attached later.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void dismissAllowingStateLoss() {
        // The listener hears about the dismiss first. Then the layout is hidden and released, so
        // later setProgress calls become no-ops.
        super.dismissAllowingStateLoss();

        if (mOnEventListener != null) {
            mOnEventListener.onLoadingProgressDismissed(this);
        }

        if (mEditorLoadingProgressLayout != null) {
            mEditorLoadingProgressLayout.showHideProgressLayout(false, true);
            mEditorLoadingProgressLayout = null;
        }

    }

    @Override
    public void onProgressLayoutCanceled(EditorProgressLayout layout, EditorProgressLayout.Event event) {
        // Every cancel is forwarded, whatever the event value.
        if (mOnEventListener != null) {
            mOnEventListener.onLoadingProgressCanceled(this);
        }
    }

    @Override
    public void onProgressLayoutFinished(EditorProgressLayout layout, EditorProgressLayout.Event event) {
        // Only the FINISH event is forwarded; any other event arriving here is ignored.
        if (event == EditorProgressLayout.Event.FINISH && mOnEventListener != null) {
            mOnEventListener.onLoadingProgressFinished(this);
        }
    }

    public void setProgress(int progressValue) {
        if (mEditorLoadingProgressLayout != null) {
            mEditorLoadingProgressLayout.setProgressingValue(progressValue);
        }
    }

    public void setProgress(int progressValue, int total, boolean animated) {
        if (mEditorLoadingProgressLayout != null) {
            mEditorLoadingProgressLayout.setProgressingValue(progressValue, total, animated);
        }
    }

    public void setProgress(int progressValue, int total, boolean animated, Runnable runnable) {
        if (mEditorLoadingProgressLayout != null) {
            mEditorLoadingProgressLayout.setProgressingValue(progressValue, total, animated, runnable);
        }
    }

    public void finalizedProgress(long durationMs) {
        if (mEditorLoadingProgressLayout != null) {
            mEditorLoadingProgressLayout.finalizeProgressingValue(durationMs);
        }
    }

    public void clearProgress() {
        if (mEditorLoadingProgressLayout != null) {
            mEditorLoadingProgressLayout.clearProgressingValue();
        }
    }

    public boolean isProgressing() {
        boolean isProgressing = false;
        if (mEditorLoadingProgressLayout != null) {
            // Reports false once the layout has been released.
            isProgressing = mEditorLoadingProgressLayout.isProgressing();;
        }
        return isProgressing;
    }

    public void showHideCancelButton(boolean show) {
        if (mEditorLoadingProgressLayout != null) {
            mEditorLoadingProgressLayout.showHideCancelButton(show);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Releasing the listener here means it must be set again if this fragment is to report
        // events later.
        if (mOnEventListener != null) mOnEventListener = null;
        if (mEditorLoadingProgressLayout != null) mEditorLoadingProgressLayout = null;
    }

    @Nullable
    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {

        // Entering holds the view in place and exiting fades it out. Both resource ids are looked
        // up by name at runtime.
        int theme = enter
                ? GlobalResource.getId("anim", "fragment_hold")
                : GlobalResource.getId("anim", "fragment_fade_out_linear");

        Animation animation = AnimationUtils.loadAnimation(getActivity(), theme);
        LoadingProgressDialog dialog = this;
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

                // Fires only on the enter animation, and only while both a listener and the layout
                // are still present.
                if (mOnEventListener != null) {

                    Objects.nonNull(mEditorLoadingProgressLayout);
                    if (mEditorLoadingProgressLayout != null && enter) {
                        mOnEventListener.onLoadingProgressPresented(dialog);
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        return animation;
    }
}
