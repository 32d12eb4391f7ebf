/*
 * Builds the studio screen's project list and the menus around it. After inflation it finds the
 * list, the bottom guideline, the add button and the ad banner among its children, and binds the
 * list to the shared track data. It then relays list, menu, rename and banner events to one
 * StudioFragmentLayoutEventListener. A project picked by an edit button or a swipe delete is held
 * in mCurrentSelectedItem, which later menu, rename and delete steps read, so the selection must
 * come before those events. Copy and rename change mData in place and refresh the adapter. Delete
 * from the menu only reports the identifier outward, while deleteItem does the removal from
 * storage and list.
 */
package com.privodex.videolab.studio.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.privodex.GlobalLog;
import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.av.multitrack.studio.StudioManager;
import com.privodex.av.multitrack.studio.StudioTrackData;
import com.privodex.ui.SelectedImageView;
import com.privodex.ui.helper.ConstraintLayoutHelper;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;
import com.privodex.videolab.R;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Implements the adapter, edit menu, rename popup and banner listener interfaces, so each of those
 * child views reports straight back to this layout.
 */
public class StudioFragmentLayout extends RefConstraintLayout implements StudioProjectListAdapter.OnStudioProjectListItemEventListener, StudioProjectEditMenuPopUpLayout.OnStudioProjectEditMenuPopUpEventListener, StudioProjectEditRenamePopUpLayout.OnStudioProjectEditRenamePopUpClickListener, StudioAdBannerLayout.OnEventListener {

    /**
     * Callbacks to the host; every call site checks for null first, so events are dropped while no
     * listener is set.
     */
    public interface StudioFragmentLayoutEventListener {
        void onProjectSelected(long id);
        void onProjectAddButtonClicked();
        void onProjectDeleted(long id);
        void onProjectRemoveAdViewClicked();
        void onProjectPromotionViewClicked();
    }

    /**
     * Created in onFinishInflate over mData; every change to mData below is followed by a notify
     * call on this adapter.
     */
    StudioProjectListAdapter mStudioProjectListAdapter;

    private StudioProjectListRecyclerView mProjectListRecyclerView;
    /**
     * The same list object returned by StudioManager.getTrackDatas() and handed to the adapter, so
     * edits here are what the adapter is told about.
     */
    private ArrayList<StudioTrackData> mData;

    protected StudioFragmentLayoutEventListener mStudioFragmentLayoutEventListener;

    private Guideline mStudioBottomGuideLine;

    private SelectedImageView mAddVideoButton;
    protected StudioProjectEditMenuPopUpLayout mStudioProjectEditMenuPopUpLayout;
    protected StudioProjectEditRenamePopUpLayout mStudioProjectEditRenamePopUpLayout;
    /**
     * Set by an edit button or a swipe delete and read by the menu, rename and delete handlers;
     * copy and deleteItem reset it to null.
     */
    protected StudioTrackData mCurrentSelectedItem;

    /**
     * Replaced each time the rename popup opens; removeStudioProjectEditRenamePopUpLayout
     * dismisses the latest one.
     */
    private PopupWindow mRenamePopupWindow;

    protected StudioAdBannerLayout mAdBannerLayout;

    public StudioFragmentLayout(Context context) {
        this(context, null, 0);
    }

    public StudioFragmentLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StudioFragmentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // VIEW
        UIUtil.enumerateChild(this, (child, childId)->{
            // List < Project.. >
            if (mProjectListRecyclerView == null) {
                // Only the first list found is bound, because the enclosing null check skips later
                // ones; it gets a vertical LinearLayoutManager and an adapter over the track data.
                if (child instanceof StudioProjectListRecyclerView) {
                    mProjectListRecyclerView = (StudioProjectListRecyclerView) child;
                    mProjectListRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

                    // Fetched once here; later list changes reach the screen only through this
                    // reference.
                    mData = StudioManager.getTrackDatas();
                    mStudioProjectListAdapter = new StudioProjectListAdapter(getContext(), mData, this);
                    mProjectListRecyclerView.setAdapter(mStudioProjectListAdapter);
                    // Adds empty space below the last row.
                    mProjectListRecyclerView.addItemDecoration(new StudioItemDecoration());
                }
            }

            if (child instanceof Guideline) {
                // Bottom Guide Line
                if (childId == GlobalResource.getId("id", "studio_bottom_guide_line")) {
                    mStudioBottomGuideLine = (Guideline) child;
                    // Starts the guideline flush with the bottom edge until setBottomGuideLineEnd
                    // moves it.
                    setBottomGuideLineEnd(0);
                }
            }

            if (child instanceof SelectedImageView) {
                // Add Video Button
                if (childId == GlobalResource.getId("id", "studio_add_video_button")) {
                    mAddVideoButton = (SelectedImageView) child;
                    mAddVideoButton.setImageDrawable(getAddVideoDrawable(), getAddVideoSelectedDrawable());
                    // Pressed state is tracked by hand so that sliding off the button cancels the
                    // click. For example, on a 100×100 button, moving to x=120 clears pressed, and
                    // a release there fires nothing.
                    mAddVideoButton.setOnTouchListener(new View.OnTouchListener() {
                        @SuppressLint("ClickableViewAccessibility")
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            int action = motionEvent.getAction();

                            // getLocalVisibleRect gives bounds in the view's own coordinates, the
                            // same frame as the event's getX and getY.
                            Rect bounds = new Rect();
                            mAddVideoButton.getLocalVisibleRect(bounds);
                            if (action == MotionEvent.ACTION_DOWN) {
                                mAddVideoButton.setPressed(true);
                            } else if (action == MotionEvent.ACTION_MOVE) {
                                boolean pressed = bounds.contains((int) motionEvent.getX(), (int) motionEvent.getY());
                                mAddVideoButton.setPressed(pressed);
                            } else if (action == MotionEvent.ACTION_UP) {
                                // Select Clicked
                                if (mAddVideoButton.isPressed() == true) {
                                    // Motion Up with Bounds
                                    if (bounds.contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
                                        if (mStudioFragmentLayoutEventListener != null) {
                                            mStudioFragmentLayoutEventListener.onProjectAddButtonClicked();
                                        }
                                    }
                                }
                                // Pressed is cleared on every release, whether or not the click
                                // fired.
                                mAddVideoButton.setPressed(false);
                            }

                            // Consuming every event keeps the whole gesture on this button.
                            return true;
                        }
                    });
                }

            }

            // Only the first banner child is kept.
            if (mAdBannerLayout == null && child instanceof StudioAdBannerLayout) {
                mAdBannerLayout = (StudioAdBannerLayout) child;
            }
        });

        // Runs after enumeration so mAdBannerLayout is already set if the layout has a banner.
        initAdBannerLayout();
    }

    /**
     * Without premium, the banner gets a fixed id so ConstraintSet can address it, and its height
     * is set from getAdLayoutHeight. Cloning copies the current constraints of all children, so
     * applyTo changes only that height. With premium the banner is hidden with GONE.
     */
    private void initAdBannerLayout() {
        if (mAdBannerLayout == null) {
            return;
        }

        if (GlobalPayment.ownedPremium() == false) {
            mAdBannerLayout.setId(R.id.studio_ad_banner_wrap_view);
            mAdBannerLayout.setRemoveAdViewClickListener(this);

            ConstraintSet set = new ConstraintSet();
            set.clone(this);
            set.constrainHeight(mAdBannerLayout.getId(), mAdBannerLayout.getAdLayoutHeight());
            set.applyTo(this);
        } else {
            mAdBannerLayout.setVisibility(GONE);
        }
    }


    /**
     * Ui
     */

    public void setBottomGuideLineEnd(int toBottom) {
        // Does nothing when the layout has no bottom guideline.
        if (mStudioBottomGuideLine != null) {
            mStudioBottomGuideLine.setGuidelineEnd(toBottom);
        }
    }


    /**
     * Event Listener
     */

    public void setStudioFragmentLayoutEventListener(StudioFragmentLayoutEventListener studioFragmentLayoutEventListener) {
        this.mStudioFragmentLayoutEventListener = studioFragmentLayoutEventListener;
    }


    /**
     * Add Video Button
     */

    protected Drawable getAddVideoDrawable() {
        // Protected so a subclass can supply its own button images.
        return GlobalResource.getDrawable("studio_newvideo");
    }

    protected Drawable getAddVideoSelectedDrawable() {
        return GlobalResource.getDrawable("studio_newvideo_touch");
    }


    /**
     *  Item Click Event
     * @param studioProjectData
     */

    @Override
    public void onListItemClicked(StudioTrackData studioProjectData) {
        if (mStudioFragmentLayoutEventListener != null) {
            mStudioFragmentLayoutEventListener.onProjectSelected(studioProjectData.getIdentifier());
        }
    }

    @Override
    public void onEditButtonClicked(RectF clickedBoundRect, StudioTrackData studioProjectData) {
        // Opens the edit menu next to the clicked bounds for this project.
        initStudioProjectEditMenuPopUpLayout(clickedBoundRect, studioProjectData);
    }

    @Override
    public void onDeleteButtonClicked(int index) {
        // Index is an adapter position into mData. The item is kept as the current selection so
        // deleteItem can remove it later.
        mCurrentSelectedItem = mData.get(index);

        if (mStudioFragmentLayoutEventListener != null) {
            // Logged only when a listener is set, together with the delete report.
            GlobalLog.performSafety(() -> GlobalLog.logEvent("Studio", GlobalLog.getParam("MenuAction", "SwipeDelete")));
            mStudioFragmentLayoutEventListener.onProjectDeleted(mCurrentSelectedItem.getIdentifier());
        }
    }

    /**
     * MenuPopUpLayout
     * @param clickedBoundRect
     * @param studioProjectData
     */

    public void initStudioProjectEditMenuPopUpLayout(RectF clickedBoundRect, StudioTrackData studioProjectData) {
        // The selection is stored before the menu exists, so any menu event can use it.
        mCurrentSelectedItem = studioProjectData;

        // A fresh menu is inflated with no parent on each call, given parent-fit params and added
        // on top of this layout's children.
        mStudioProjectEditMenuPopUpLayout = (StudioProjectEditMenuPopUpLayout) LayoutInflater.from(getContext()).inflate(R.layout.studio_project_edit_menu_pop_up_layout, null);
        mStudioProjectEditMenuPopUpLayout.setClickedBoundRect(clickedBoundRect);

        ConstraintLayout.LayoutParams layoutParams = ConstraintLayoutHelper.getParentFitParams();
        mStudioProjectEditMenuPopUpLayout.setLayoutParams(layoutParams);

        mStudioProjectEditMenuPopUpLayout.setMenuPopUpEventListener(this);
        addView(mStudioProjectEditMenuPopUpLayout);
    }

    public void removeStudioProjectEditMenuPopUpLayout() {
        removeView(mStudioProjectEditMenuPopUpLayout);
        mStudioProjectEditMenuPopUpLayout = null;
    }

    @Override
    public void onMenuPopUpClicked(StudioProjectEditMenuPopUpLayout.Event event) {
        // Logged before handling; DISMISS_VIEW is not logged.
        studioSubEventLog(event);

        // The menu is removed before the rename popup opens; mCurrentSelectedItem stays set for
        // the rename callback.
        if (event == StudioProjectEditMenuPopUpLayout.Event.RENAME) {
            removeStudioProjectEditMenuPopUpLayout();
            initStudioProjectEditRenamePopUpLayout(mCurrentSelectedItem);
        } else if (event == StudioProjectEditMenuPopUpLayout.Event.DELETE) {
            // The menu stays up here; deleteItem removes it along with the row.
            if (mStudioFragmentLayoutEventListener != null) {
                mStudioFragmentLayoutEventListener.onProjectDeleted(mCurrentSelectedItem.getIdentifier());
            }
        } else if (event == StudioProjectEditMenuPopUpLayout.Event.COPY) {
            removeStudioProjectEditMenuPopUpLayout();

            if (mCurrentSelectedItem != null) {
                // Picks the first free suffix from 02 upward, e.g. "Clip" becomes "Clip-02", or
                // "Clip-03" if "Clip-02" is taken.
                String newName = getDuplicateString(mCurrentSelectedItem.getProjectName());
                StudioTrackData newProject = StudioManager.copyProjectData(mCurrentSelectedItem.getIdentifier(), newName);
                // Position is set to the list size before insertion, while the copy is placed at
                // the head of the list.
                newProject.setPosition(mData.size());

                mData.add(0, newProject);
                // A full refresh, because inserting at index 0 shifts every row.
                mStudioProjectListAdapter.notifyDataSetChanged();
                mCurrentSelectedItem = null;
            }
        } else if (event == StudioProjectEditMenuPopUpLayout.Event.DISMISS_VIEW) {
            removeStudioProjectEditMenuPopUpLayout();
        }
    }

    /**
     * Removes the menu, deletes the project from StudioManager, then drops its row using the
     * position stored on the item.
     */
    public void deleteItem() {
        removeStudioProjectEditMenuPopUpLayout();
        if (mCurrentSelectedItem != null) {
            StudioManager.deleteProject(mCurrentSelectedItem.getIdentifier());
            int position = mCurrentSelectedItem.getPosition();

            // Checked before removal. With 5 items, position 4 is last and gets a full refresh;
            // position 1 rebinds rows from 1 on, since each position below it shifts up by one.
            boolean lastPosition = (position == mData.size() - 1);
            mData.remove(mCurrentSelectedItem);
            mStudioProjectListAdapter.notifyItemRemoved(position);

            if (lastPosition == true) {
                mStudioProjectListAdapter.notifyDataSetChanged();
            } else {
                mStudioProjectListAdapter.notifyItemRangeChanged(position, mStudioProjectListAdapter.getItemCount());
            }
            mCurrentSelectedItem = null;
        }
    }

    /**
     * Clears the banner's children, detaches its listener and hides it, so no further banner
     * clicks reach this layout.
     */
    public void removeAdView() {
        if (mAdBannerLayout != null) {
            mAdBannerLayout.removeAllViews();
            mAdBannerLayout.mEventListener = null;
            mAdBannerLayout.setVisibility(GONE);
        }
    }

    /**
     * Rename PopUp
     */

    public void initStudioProjectEditRenamePopUpLayout(StudioTrackData studioProjectData) {
        // A new rename layout is inflated each time and prefilled with the project's current name.
        mStudioProjectEditRenamePopUpLayout = (StudioProjectEditRenamePopUpLayout) LayoutInflater.from(getContext()).inflate(R.layout.studio_project_edit_rename_pop_up_layout, null);

        ConstraintLayout.LayoutParams layoutParams = ConstraintLayoutHelper.getParentFitParams();
        mStudioProjectEditRenamePopUpLayout.setRenamePopUpMenuClickListener(this);
        mStudioProjectEditRenamePopUpLayout.setText(studioProjectData.getProjectName());

        // The popup takes its width and height from the parent-fit params.
        mRenamePopupWindow = new PopupWindow(mStudioProjectEditRenamePopUpLayout, layoutParams.width, layoutParams.height);
        // Keeps the keyboard visible and resizes the window so the input stays visible above it.
        mRenamePopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Focusable so the popup's text input can receive key events.
        mRenamePopupWindow.setFocusable(true);
        mRenamePopupWindow.showAtLocation(mStudioProjectEditRenamePopUpLayout, Gravity.CENTER, 0, 0);
    }

    /**
     * Only dismisses; the window object is kept until the next rename replaces it.
     */
    public void removeStudioProjectEditRenamePopUpLayout() {
        if (mRenamePopupWindow != null) {
            mRenamePopupWindow.dismiss();
        }
    }

    @Override
    public void onRenamePopUpCancelButtonClicked() {
        removeStudioProjectEditRenamePopUpLayout();
    }

    @Override
    public void onRenamePopUpRenameButtonClicked(String renameString) {
        removeStudioProjectEditRenamePopUpLayout();

        // The new name is applied to the held item after the popup closes, then every row is
        // rebound.
        mCurrentSelectedItem.setProjectName(renameString);
        mStudioProjectListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSwipeStateChanged(StudioTrackData studioTrackData) {
        // Closes every row flagged open. A row that is off screen has no view, so requireNonNull
        // throws, the exception is swallowed, and its flag stays set.
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).mIsOpened == true) {
                try {
                    StudioProjectContentLayout contentLayout = (StudioProjectContentLayout) Objects.requireNonNull(mProjectListRecyclerView.getLayoutManager().findViewByPosition(i));

                    if (contentLayout.isOpen() == true) {
                        contentLayout.setOpen(false, true);
                        // The flag is cleared only when the view really was open.
                        mData.get(i).mIsOpened = false;
                    }
                } catch (Exception ignored) {}
            }
        }
    }

    public String getDuplicateString(String originString) {
        int index = 2;
        // %02d pads to two digits: 2 gives "02", and 100 stays "100".
        String duplicateString = originString + "-" + String.format("%02d", index);
        while (isExist(duplicateString)) {
            index++;
            duplicateString = originString + "-" + String.format("%02d", index);
        }
        return duplicateString;
    }

    /**
     * Exact, case-sensitive match on project names; a null target or a null mData gives false.
     */
    public boolean isExist(String targetString) {
        if (targetString == null) {
            return false;
        }

        boolean result = false;

        if (mData != null) {
            for (StudioTrackData studioTrackData : mData) {
                // Stops at the first match.
                if (studioTrackData.getProjectName().equals(targetString)) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    @Override
    public void onRemoveAdViewClicked(StudioAdBannerLayout adBannerLayout, View view) {
        // Forwarded to the host with no banner details.
        if (mStudioFragmentLayoutEventListener != null) {
            mStudioFragmentLayoutEventListener.onProjectRemoveAdViewClicked();
        }
    }

    @Override
    public void onPromotionViewClicked(StudioAdBannerLayout adBannerLayout, View view) {
        if (mStudioFragmentLayoutEventListener != null) {
            mStudioFragmentLayoutEventListener.onProjectPromotionViewClicked();
        }
    }

    /**
     * Maps RENAME, DELETE and COPY to their analytics names under the "Studio" event.
     */
    private void studioSubEventLog(StudioProjectEditMenuPopUpLayout.Event event) {
        if (event == StudioProjectEditMenuPopUpLayout.Event.DISMISS_VIEW) {
            return;
        }    // DISMISS_VIEWは除く

        String name = "";

        if (event == StudioProjectEditMenuPopUpLayout.Event.RENAME) {
            name = "Rename";
        } else if (event == StudioProjectEditMenuPopUpLayout.Event.DELETE) {
            name = "Delete";
        } else if (event == StudioProjectEditMenuPopUpLayout.Event.COPY) {
            name = "Copy";
        }

        GlobalLog.logEvent("Studio", GlobalLog.getParam("MenuAction", name));
    }

}
