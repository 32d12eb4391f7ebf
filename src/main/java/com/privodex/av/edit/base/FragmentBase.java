/*
 * Gives editor fragments fixed hook points around view creation and shared dialog helpers.
 * Subclasses override the empty hooks and read mBaseLayout, which is set in onCreateView and
 * cleared in onDestroyView, so it may be used only between those two calls. The static showDialog
 * methods fill an AlertDialog builder and show it at once. Because ShownBuilder keeps the one
 * dialog it made, later show() or create() calls on that builder never open a second dialog.
 */
package com.privodex.av.edit.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.privodex.GlobalResource;

/**
 * Fragment that inflates defaultLayoutId() as mBaseLayout, then walks its views in two steps:
 * initChildFront, initChildView for every view of the tree (parents before children),
 * initChildBack; once the view is created it runs initFinalizeFront, initFinalize and
 * initFinalizeBack, in that order.
 */
public class FragmentBase extends Fragment {

    /**
     * The root of this fragment's tree. When a layout id is given, the inflated root must be a
     * ViewGroup, or the cast in onCreateView throws ClassCastException.
     */
    protected ViewGroup mBaseLayout;

    /** The layout inflated as mBaseLayout; null gives an empty frame. */
    public Integer defaultLayoutId() {
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Integer layoutId = defaultLayoutId();
        if (layoutId != null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself. The container is still passed so the root gets layout params that
            // fit it.
            mBaseLayout = (ViewGroup) inflater.inflate(layoutId, container, false);
        } else {
            mBaseLayout = new android.widget.FrameLayout(inflater.getContext());
        }

        // Front runs before any child hook and back runs after all of them, so initChildBack may
        // rely on work initChildView did for every view.
        initChildFront();
        initChildViews(mBaseLayout);
        initChildBack();

        return mBaseLayout;
    }

    /**
     * The walk is depth-first with a parent before its children, in child order. For example, a
     * root holding A and B, with C inside B, is visited as root, A, B, C. Only ViewGroups are
     * descended into.
     */
    private void initChildViews(View view) {
        initChildView(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // getChildCount is read on every pass, so children that initChildView added to this
            // group before the loop are walked too.
            for (int i = 0; i < group.getChildCount(); i++) {
                initChildViews(group.getChildAt(i));
            }
        }
    }

    public void initChildFront() { }

    public void initChildView(View view) { }

    public void initChildBack() { }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These hooks run from onViewCreated, after onCreateView has returned the walked tree, so
        // they see every view already handled by initChildView.
        initFinalizeFront();
        initFinalize();
        initFinalizeBack();
    }

    protected void initFinalizeFront() { }

    protected void initFinalize() { }

    protected void initFinalizeBack() { }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The reference is dropped so the fragment does not keep the destroyed view tree; the next
        // onCreateView builds a new one.
        mBaseLayout = null;
    }

    /** Back pressed: true when this fragment handled it. */
    public boolean dispatchBackPressed() {
        return false;
    }

    /**
     * Shows a dialog. A null button text leaves that button out; a button with no runnable only
     * closes the dialog.
     */
    public static AlertDialog showDialog(Context context, String title, String message, String positiveText, String negativeText, Runnable positiveRun, Runnable negativeRun) {
        // Calls the builder-returning overload with cancelable set to true. The extra show()
        // returns the dialog that overload already showed, so exactly one dialog appears.
        return showDialog(context, title, message, true, positiveText, negativeText, positiveRun, negativeRun).show();
    }

    /**
     * Shows the dialog and returns its builder, whose show() and create() hand back the dialog
     * already showing; cancelable says whether back and outside taps close it. A button with a
     * runnable but no text gets the "ok" or "cancel" text.
     */
    public static AlertDialog.Builder showDialog(Context context, String title, String message, boolean cancelable, String positiveText, String negativeText, Runnable positiveRun, Runnable negativeRun) {
        AlertDialog.Builder builder = new ShownBuilder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(cancelable);
        // For example, a null positiveText with a runnable gets the "ok" text, while a null text
        // with no runnable adds no positive button at all.
        if (positiveText == null && positiveRun != null) {
            positiveText = GlobalResource.getString("ok");
        }
        if (negativeText == null && negativeRun != null) {
            negativeText = GlobalResource.getString("cancel");
        }
        if (positiveText != null) {
            // AlertDialog closes itself when any of its buttons is pressed, so the listener only
            // runs the command.
            builder.setPositiveButton(positiveText, (dialog, which) -> {
                if (positiveRun != null) {
                    positiveRun.run();
                }
            });
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, (dialog, which) -> {
                if (negativeRun != null) {
                    negativeRun.run();
                }
            });
        }
        // The dialog is shown before the builder is returned. Setters called on the builder
        // afterwards do not change the dialog, because create() keeps handing back the cached one.
        builder.show();
        return builder;
    }

    /** A builder that makes one dialog: show() shows it once, later calls return it. */
    private static class ShownBuilder extends AlertDialog.Builder {

        /**
         * The only dialog this builder ever makes, set by the first create().
         */
        private AlertDialog mDialog;

        ShownBuilder(Context context) {
            super(context);
        }

        @NonNull
        @Override
        public AlertDialog create() {
            if (mDialog == null) {
                mDialog = super.create();
            }
            return mDialog;
        }

        @Override
        public AlertDialog show() {
            AlertDialog dialog = create();
            // This guard stops a repeated show() from showing the dialog twice. A dialog that was
            // dismissed is shown again as the same instance.
            if (!dialog.isShowing()) {
                dialog.show();
            }
            return dialog;
        }
    }
}
