/*
 * Fragment that inflates the studio screen once and reuses it across view recreation. It wires the
 * StudioFragmentLayout, found by type and root id, to itself, and the StudioTitleLayout to a
 * stored title listener. Layout events are forwarded to an outer listener set by the host, except
 * project deletion, which is confirmed here through a dialog. It also shows or clears a guide
 * bubble over the add-video button, depending on whether any projects exist.
 */
package com.privodex.videolab.studio.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.privodex.GlobalControl;
import com.privodex.GlobalResource;
import com.privodex.geometry.PointF;
import com.privodex.av.multitrack.studio.StudioManager;
import com.privodex.ui.guide.GuideManager;
import com.privodex.ui.guide.GuideTapHereView;
import com.privodex.util.UIUtil;
import com.privodex.videolab.R;

import java.util.HashMap;
import java.util.Objects;

public class StudioFragment extends Fragment implements StudioFragmentLayout.StudioFragmentLayoutEventListener {

    private StudioFragmentLayout.StudioFragmentLayoutEventListener mStudioFragmentLayoutListener;
    /**
     * Read only during the first onCreateView, so it must be set before the view is created; later
     * calls do not reach the title layout.
     */
    private StudioTitleLayout.OnEventListener mTitleEventListener;

    protected View mBaseLayout;
    private StudioFragmentLayout mFragmentLayout;
    private StudioTitleLayout mTitleLayout;
    private final static String TAP_HERE_STUDIO_KEY = "TAP_HERE_STUDIO_KEY";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated tree is kept and returned on later calls, so children are looked up and
        // listeners wired only once.
        if (mBaseLayout == null) {
            mBaseLayout = inflater.inflate(R.layout.studio_fragment, container, false);

            UIUtil.enumerateChild(mBaseLayout, (view, id) -> {
                // The fragment layout must also match the root id, while any StudioTitleLayout
                // matches by type alone.
                if (view instanceof StudioFragmentLayout && id == R.id.studio_root_layout) {
                    mFragmentLayout = (StudioFragmentLayout) view;
                    mFragmentLayout.setStudioFragmentLayoutEventListener(this);
                } else if (view instanceof StudioTitleLayout) {
                    mTitleLayout = (StudioTitleLayout) view;
                    mTitleLayout.setEventListener(mTitleEventListener);
                }
            });
        }

        return mBaseLayout;
    }

    public void setStudioTitleLayoutEventListener(StudioTitleLayout.OnEventListener listener) {
        mTitleEventListener = listener;
    }

    public void setStudioFragmentLayoutListener(StudioFragmentLayout.StudioFragmentLayoutEventListener listener) {
        mStudioFragmentLayoutListener = listener;
    }

    public boolean hasPopUpLayout(){

        // The id is resolved by name, so this is true only while an edit-menu pop-up with that id
        // is inside the fragment layout.
        StudioProjectEditMenuPopUpLayout layout = mFragmentLayout.findViewById(GlobalResource.getId("id", "studio_project_edit_menu_pop_up_root_layout"));
        if (layout != null){
            return true;
        }
        else{
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // ------------------------------------------------------------------------------------------------------------------------------
    // region StudioFragmentLayoutEventListener
    // ------------------------------------------------------------------------------------------------------------------------------

    @Override
    public void onProjectSelected(long linkId) {
        // Without an outer listener, the event is dropped.
        if (mStudioFragmentLayoutListener != null) {
            mStudioFragmentLayoutListener.onProjectSelected(linkId);
        }
    }

    @Override
    public void onProjectAddButtonClicked() {
        if (mStudioFragmentLayoutListener != null) {
            mStudioFragmentLayoutListener.onProjectAddButtonClicked();
        }
    }

    @Override
    public void onProjectRemoveAdViewClicked() {
        if (mStudioFragmentLayoutListener != null) {
            mStudioFragmentLayoutListener.onProjectRemoveAdViewClicked();
        }
    }

    @Override
    public void onProjectPromotionViewClicked() {
        if (mStudioFragmentLayoutListener != null) {
            mStudioFragmentLayoutListener.onProjectPromotionViewClicked();
        }
    }

    @Override
    public void onProjectDeleted(long linkId) {

        // Deletion runs only from the confirm action; the cancel action is null.
        GlobalControl.showAdxDialog(
                getActivity(),
                GlobalResource.getString("studio_delete_video_title"),
                GlobalResource.getString("studio_delete_video_message"),
                GlobalResource.getString("ok"),
                GlobalResource.getString("cancel"),
                () -> {
                    mFragmentLayout.deleteItem();
                    // After deletion the guide is evaluated again, so it reappears when the last
                    // project was removed.
                    showHideStudioTapHere(true);
                }, null);
    }

    // endregion
    // ------------------------------------------------------------------------------------------------------------------------------

    public View getBaseLayout() { return mBaseLayout; }

    public void removeAdView() {
        mFragmentLayout.removeAdView();
    }

    public void showHideStudioTapHere(boolean show) {

        // Any existing project clears the guide regardless of show; for example, a count of 3 with
        // show set to true still clears it.
        if (StudioManager.getProjectCount() > 0) {
            didFinishUsingStudioTapHere();
        } else {
            if (show) {
                showStudioTapHere();
            } else {
                didFinishUsingStudioTapHere();
            }
        }
    }

    private void showStudioTapHere(){
        // staticAlwaysShow bypasses the stored flag; otherwise the guide is added only while the
        // flag stored under TAP_HERE_STUDIO_KEY is false, and requireNonNull throws if no manager
        // exists.
        if (!GuideManager.staticAlwaysShow) {
            if (!Objects.requireNonNull(GuideManager.getManager()).getBoolValue(getContext(), TAP_HERE_STUDIO_KEY)) {
                addStudioTapHereLayout(TAP_HERE_STUDIO_KEY);
            }
        } else {
            addStudioTapHereLayout(TAP_HERE_STUDIO_KEY);
        }
    }

    private void addStudioTapHereLayout(String key){
        String title = GlobalResource.getString("tap_here_make_video");
        float textSize = 11.0f;

        HashMap<String, Object> options = new HashMap<>();
        options.put("key", key);
        options.put("title", title);
        options.put("textSize", GlobalResource.getPx(textSize));
        options.put("verticalSpacing", GlobalResource.getPx(6.0f));
        options.put("horizontalSpacing", GlobalResource.getPx(11.5f));
        options.put("arrowSpacing", GlobalResource.getPx(6.0f));

        View anchorView = mFragmentLayout.findViewById(R.id.studio_add_video_button);

        // The callback moves the placed guide view up by the same 6.0 converted through getPx that
        // is used for its spacing.
        GuideManager.getManager().addTapHere(getActivity(), mFragmentLayout, anchorView, key, GuideManager.TapHereType.TEXT_FADE, options, new GuideManager.Runnable() {
            @Override
            public void run(GuideTapHereView tapHereView) {
                PointF point = new PointF(tapHereView.getX(), tapHereView.getY());
                tapHereView.setY(point.y - GlobalResource.getPx(6.0f));
            }
        });
    }

    /**
     * Reports the guide as finished through the manager rather than only hiding it, and does
     * nothing when there is no manager or no guide under the key.
     */
    private void didFinishUsingStudioTapHere(){
        if (GuideManager.getManager() != null) {
            GuideTapHereView tapHereView = GuideManager.getManager().getTapHereView(TAP_HERE_STUDIO_KEY);
            if (tapHereView != null) {
                GuideManager.getManager().didFinishUsingTapHere(tapHereView);
            }
        }
    }
    /**
     * Only hides the guide view, and does nothing when there is no manager or no guide under the
     * key.
     */
    private void removeStudioTapHere(){

        if (GuideManager.getManager() != null) {
            GuideTapHereView tapHereView = GuideManager.getManager().getTapHereView(TAP_HERE_STUDIO_KEY);
            if (tapHereView != null) {
                GuideManager.getManager().hideTapHere(tapHereView);
            }
        }
    }
}
