/*
 * Edit-mode variant of OrderContentLayout that builds its own background, clip-count/duration
 * text, title, and confirm, cancel and delete buttons in code, then places them through the shared
 * constraint set mSet. onTouch updates the buttons' pressed look and then passes the event to the
 * base class. Single taps on children come back through onContentChildViewSingleTapped and become
 * CONFIRM or CANCEL events or a delete request. Deleting one clip or all clips first asks for
 * confirmation in an AlertDialog built by createDialog. After the removal completes, the time text
 * is recomputed from the remaining items' durations. The delete button scales up and vibrates when
 * pressed, and isPressedDeleteButton keeps this from repeating.
 */
package com.privodex.videolab.edit.ui.order;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintSet;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.lang.Log;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.ui.SelectedImageView;
import com.privodex.ui.order.ui.OrderContentLayout;
import com.privodex.ui.order.ui.OrderItemLayout;
import com.privodex.util.PositionUtil;
import com.privodex.videolab.edit.ui.order.gesture.EditOrderGesture;
import com.pelratec.GlobalStateList;

import java.util.ArrayList;

public class EditOrderContentLayout extends OrderContentLayout {
    
    /**
     * The removal callbacks are fired before the confirmation dialog is answered, so they signal a
     * request rather than a finished removal.
     */
    public interface OnItemEventListener {
        void onItemOrderEnded(EditOrderContentLayout orderContentLayout, EditOrderItemLayout orderItemLayout);
        void onItemOrderRemove(EditOrderContentLayout orderContentLayout);
        void onItemOrderRemoveAll(EditOrderContentLayout orderContentLayout);
    }
    
    protected OnItemEventListener mItemEventListener;

    protected View mBackgroundView;
    protected TextView mTimeTextView;
    protected TextView mTitleTextView;
    
    protected SelectedImageView mConfirmButton;
    protected SelectedImageView mCancelButton;
    public ImageView mDeleteButton;

    /**
     * Last scale state of the delete button. animateScaleDeleteButton compares against it so the
     * animation and vibration run only when the state actually changes.
     */
    private boolean isPressedDeleteButton;

    /**
     * Built once in initVibrationEffect as a 50 ms one-shot at default amplitude, then reused by
     * occurImpact.
     */
    private VibrationEffect mVibrationEffect;

    public EditOrderContentLayout(Context context) {
        super(context);
    }

    public EditOrderContentLayout(Context context, String scrollViewDirection) {
        super(context, scrollViewDirection);
    }


    @Override
    protected void initOrderGesture() {
        // Supplies the edit-specific gesture handler in place of the base one.
        mOrderGesture = new EditOrderGesture(getContext(), this);
    }

    @Override
    protected void initContentViews() {
        // The base content is set up first, then this layout's own children are added.
        // initConstraintSet uses their generated ids.
        super.initContentViews();

        initBackground();
        initTimeTextView();
        initTitleTextView();
        initButtons();

        initVibrationEffect();
    }

    private void initBackground() {
        mBackgroundView = new View(getContext());
        mBackgroundView.setId(View.generateViewId());
        mBackgroundView.setBackground(GlobalResource.getDrawable("transition_bg"));
        // Inserted at index 0 so the background draws beneath every other child.
        addView(mBackgroundView, 0);
    }

    private void initTimeTextView() {
        mTimeTextView = new TextView(getContext());
        mTimeTextView.setId(View.generateViewId());
        mTimeTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));
        mTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTimeTextSize());
        mTimeTextView.setTextColor(Color.WHITE);
        addView(mTimeTextView);
    }

    private void initTitleTextView() {
        mTitleTextView = new TextView(getContext());
        mTitleTextView.setId(View.generateViewId());
        mTitleTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));
        mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTitleTextSize());
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setText(GlobalResource.getString("order"));
        addView(mTitleTextView);
    }

    private void initButtons() {

        mConfirmButton = new SelectedImageView(getContext());
        mConfirmButton.setId(View.generateViewId());
        mConfirmButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mConfirmButton.setImageDrawable(getConfirmButtonDrawable());
        addView(mConfirmButton);

        mCancelButton = new SelectedImageView(getContext());
        mCancelButton.setId(View.generateViewId());
        mCancelButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mCancelButton.setImageDrawable(getCancelButtonDrawable());
        addView(mCancelButton);

        mDeleteButton = new ImageView(getContext());
        mDeleteButton.setId(View.generateViewId());
        mDeleteButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mDeleteButton.setImageDrawable(getDeleteButtonDrawable());
        // Returning true consumes the long press so it goes no further; the handler itself only
        // writes a log line.
        mDeleteButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Log.i("test", "delete long click");
                return true;
            }
        });
        addView(mDeleteButton);

        isPressedDeleteButton = false;
    }

    private void initVibrationEffect() {
        if (mVibrationEffect == null) {
            // Guarded so that repeated initialisation keeps the first effect instance.
            mVibrationEffect = VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE);
        }
    }

    @Override
    protected void initConstraintSet() {

        // The background is stretched to all four parent edges.
        mSet.connect(mBackgroundView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        mSet.connect(mBackgroundView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        mSet.connect(mBackgroundView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        mSet.connect(mBackgroundView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        // The scroll view is pinned to the top with side margins, and its height is fixed by
        // getScrollViewHeight rather than wrapping its content.
        mSet.connect(mScrollView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, getScrollViewTopMargin());
        mSet.connect(mScrollView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, getScrollViewLeftMargin());
        mSet.connect(mScrollView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, getScrollViewRightMargin());
        mSet.constrainHeight(mScrollView.getId(), getScrollViewHeight());

        // The time text is centred horizontally and placed below a top margin with a fixed height.
        mSet.connect(mTimeTextView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        mSet.connect(mTimeTextView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        mSet.connect(mTimeTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, getTimeTextViewTopMargin());
        mSet.constrainWidth(mTimeTextView.getId(), ConstraintSet.WRAP_CONTENT);
        mSet.constrainHeight(mTimeTextView.getId(), getTimeTextViewHeight());

        // The title is centred at the bottom, raised by its bottom margin.
        mSet.connect(mTitleTextView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        mSet.connect(mTitleTextView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        mSet.connect(mTitleTextView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, getTitleTextViewBottomMargin());
        mSet.constrainWidth(mTitleTextView.getId(), ConstraintSet.WRAP_CONTENT);
        mSet.constrainHeight(mTitleTextView.getId(), ConstraintSet.WRAP_CONTENT);

        // Confirm goes to the bottom-right and cancel to the bottom-left. Delete is centred
        // horizontally above a bottom margin, so it sits over the title area.
        mSet.connect(mConfirmButton.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        mSet.connect(mConfirmButton.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        mSet.constrainWidth(mConfirmButton.getId(), getConfirmButtonLength());
        mSet.constrainHeight(mConfirmButton.getId(), getConfirmButtonLength());

        mSet.connect(mCancelButton.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        mSet.connect(mCancelButton.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        mSet.constrainWidth(mCancelButton.getId(), getCancelButtonLength());
        mSet.constrainHeight(mCancelButton.getId(), getCancelButtonLength());

        mSet.connect(mDeleteButton.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        mSet.connect(mDeleteButton.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        mSet.connect(mDeleteButton.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, getDeleteButtonBottomMargin());
        mSet.constrainWidth(mDeleteButton.getId(), getDeleteButtonLength());
        mSet.constrainHeight(mDeleteButton.getId(), getDeleteButtonLength());

    }


    /**
     * Scroll view item 을 선택하여 위치 이동.
     *
     * @param index item 위치.
     */
    public void setScrollViewItemSelected(int index) {
        // Looks up the item at the index and delegates to the View overload.
        setScrollViewItemSelected(mScrollView.getItemLayoutAt(index));
    }

    @Override
    public void setScrollViewItemSelected(View selectedItemView) {
        // The previous selection is cleared first so that only one item shows as selected.
        if (mScrollView.getSelectedItemLayout() != null) {
            mScrollView.getSelectedItemLayout().setSelected(false);
        }
        mScrollView.setSelectedState(selectedItemView, false);
    }

    public void setTimeText(int clipCount, TimeRange timeRange) {
        setTimeText(clipCount, timeRange.getDurationValue());
    }

    /**
     * Rounds to whole seconds, then splits into h:m:s. For example, 3,725,400,000 µs is 3725.4 s,
     * which rounds to 3725 and becomes 62 minutes and 5 seconds, so hour 1 and minute 2 give
     * "01:02:05". 90,500,000 µs rounds to 91 s and gives "01:31". Hours wrap modulo 24, and a
     * count of 0 or 1 uses the singular label.
     */
    public void setTimeText(int clipCount, long durationMicroSecond) {
        int second = Math.round(durationMicroSecond / 1000f / 1000f);
        int minute = second / 60;
        int hour = minute / 60 % 24;

        minute = minute % 60;
        second = second % 60;

        String time;
        if (hour > 0) {
            time = String.format("%02d:%02d:%02d", hour, minute, second);
        }
        else {
            time = String.format("%02d:%02d", minute, second);
        }

        String totalText;
        if (clipCount <= 1) {
            totalText = String.format("%d %s, %s", clipCount, GlobalResource.getString("clip"), time);
        }
        else {
            totalText = String.format("%d %s, %s", clipCount, GlobalResource.getString("clips"), time);
        }

        mTimeTextView.setText(totalText);
    }

    public void setDeleteButtonPressed(boolean pressed) {

        // The scale animation is started before the pressed drawable state is applied.
        animateScaleDeleteButton(pressed);
        mDeleteButton.setPressed(pressed);
    }

    private void animateScaleDeleteButton(boolean pressed) {

        // Repeated calls with the same state return here, so ACTION_DOWN and
        // setDeleteButtonPressed cannot restart the animation or vibrate twice.
        if (isPressedDeleteButton == pressed) return;

        isPressedDeleteButton = pressed;

        // Pressing animates from 1 to 1.1, and releasing swaps the values to go from 1.1 back to
        // 1.
        float firstScale = 1f;
        float lastScale = 1.1f;
        if (!isPressedDeleteButton) {
            lastScale = firstScale;
            firstScale = 1.1f;
        }

        ObjectAnimator animation = GlobalAnimator.getObjectAnimator(mDeleteButton,
                GlobalAnimator.getScaleXYHolder(firstScale, firstScale, lastScale, lastScale));

        AnimatorSet set = new AnimatorSet();

        set.setDuration(200);
        set.play(animation);
        set.start();

        // Vibration happens only on the press edge, never on release.
        if (isPressedDeleteButton) {
            occurImpact();
        }
    }

    public void setOnItemEventListener(OnItemEventListener itemEventListener) {
        mItemEventListener = itemEventListener;
    }

    /**
     * The selected item is cast to EditOrderItemLayout. If nothing is selected, the listener
     * receives null.
     */
    public void setItemOrderEnded() {
        if (mItemEventListener != null) {
            mItemEventListener.onItemOrderEnded(this,
                    (EditOrderItemLayout) mScrollView.getSelectedItemLayout());
        }
    }

    private int getTimeTextViewHeight() {
        return GlobalResource.getPxInt(15f);
    }

    private int getTimeTextViewTopMargin() {
        return GlobalResource.getPxInt(19f);
    }
    
    private int getTitleTextViewBottomMargin() {
        return GlobalResource.getPxInt(12.5f);
    }

    private int getConfirmButtonLength() {
        return GlobalResource.getPxInt(42f);
    }

    private int getCancelButtonLength() {
        return GlobalResource.getPxInt(42f);
    }

    private int getDeleteButtonLength() {
        return GlobalResource.getPxInt(36f);
    }

    private int getDeleteButtonBottomMargin() {
        return GlobalResource.getPxInt(52f);
    }

    private Drawable getDeleteButtonDrawable() {
        // State list built from an off image and an on image, with the on image given twice.
        return GlobalStateList.getStateListDrawable("order_delete_off", "order_delete_on", "order_delete_on");
    }

    private Drawable getConfirmButtonDrawable() {
        return GlobalResource.getDrawable("list_view_apply");
    }

    private Drawable getCancelButtonDrawable() {
        return GlobalResource.getDrawable("list_view_back");
    }

    /**
     * Text sizes are in dip, matching the COMPLEX_UNIT_DIP unit used in setTextSize.
     */
    private float getTimeTextSize() {
        return 11.4f;
    }

    private float getTitleTextSize() {
        return 13.0f;
    }

    /**
     * Overrides the base sizing. initConstraintSet reads it to fix the scroll view height.
     */
    @Override
    public int getScrollViewHeight() {
        return GlobalResource.getPxInt(52f);
    }

    @Override
    public int getScrollViewTopMargin() {
        return GlobalResource.getPxInt(43f);
    }



    /**
     * Builds an AlertDialog and, when isShow is set, displays it through showCapitalizedDialog. A
     * button is added only if its text or its runnable is given, with missing text falling back to
     * the "ok" or "cancel" string. performDelete passes null texts, an ok runnable and an empty
     * cancel runnable, so both buttons get default labels. A cancel then runs only the empty
     * runnable.
     */
    public AlertDialog.Builder createDialog(Context context, CharSequence title, CharSequence message,
                                                    boolean isShow,
                                                    CharSequence okText, CharSequence cancelText,
                                                    Runnable okRunnable, Runnable cancelRunnable) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        if (title != null) {
            builder.setTitle(title);
        }

        if (message != null) {
            builder.setMessage(message);
        }

        // A positive button is added when either the ok text or the ok runnable is present. Its
        // handler runs okRunnable (if any) and then dismisses.
        if (okText != null || okRunnable != null) {
            builder.setPositiveButton(okText == null ? GlobalResource.getString("ok") : okText,
                    (dialog, i) -> {

                        if (okRunnable != null) {
                            okRunnable.run();
                        }

                        dialog.dismiss();
                    });

            // Only when no negative button will exist does cancelling the dialog run the ok
            // action.
            if (cancelText == null && cancelRunnable == null) { // By touch outside
                builder.setOnCancelListener(dialogInterface -> {
                    if (okRunnable != null) okRunnable.run();
                });
            }
        }

        if (cancelText != null || cancelRunnable != null) {
            builder.setNegativeButton(cancelText == null ? GlobalResource.getString("cancel") : cancelText,
                    (dialog, i) -> {
                        if (cancelRunnable != null) {
                            cancelRunnable.run();
                        }

                        dialog.dismiss();
                    });

            // When a cancel runnable exists, this listener replaces any cancel listener set in the
            // ok branch, so cancelling runs the cancel action instead.
            if (cancelRunnable != null) { // By touch outside
                builder.setOnCancelListener(dialogInterface -> {
                    if (cancelRunnable != null) cancelRunnable.run();
                });
            }
        }

        // The dialog actually displayed is the one created inside showCapitalizedDialog by
        // builder.show().
        builder.create();
        if (isShow) {
            showCapitalizedDialog(builder);
        }

        return builder;
    }

    public void showCapitalizedDialog(AlertDialog.Builder builder) {
        if (builder != null) {
            AlertDialog dialog = builder.show();
            
            // Both button labels keep the case they were given instead of being shown in all caps.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                  .setAllCaps(false);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                  .setAllCaps(false);
            
            // Touching outside will not dismiss the dialog, so the cancel listeners from
            // createDialog run only for other cancels, such as the back key.
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    public boolean containsDeleteButton(Rect touchRect) {
        // Rect.intersect overwrites touchRect with the overlap when the rects meet, so the
        // caller's rect changes on a true result.
        return touchRect.intersect(PositionUtil.getRawRectOnParent(mDeleteButton, (View) getParent()));
    }

    /**
     * Removes the selected clip only after the user confirms. The index is captured before the
     * dialog opens, so the item that was selected at tap time is the one removed. Nothing happens
     * if there is no selection or the list is empty.
     */
    public void performDelete() {
        
        // Remove selected item.
        OrderItemLayout removeItemLayout = mScrollView.getSelectedItemLayout();
        
        // Delete selected item and Change selected item after all done.
        if (removeItemLayout != null && mScrollView.getItemCount() > 0) {
            
            // Get removal item index.
            int removalIndex = mScrollView.getItemLayoutIndex(removeItemLayout);

            // Event.
            if (mItemEventListener != null) {
                // The listener is notified even if the user later cancels the dialog.
                mItemEventListener.onItemOrderRemove(this);
            }

            // dialog
            createDialog(getContext(),
                    GlobalResource.getString("edit_delete_clip_title"),
                    GlobalResource.getString("edit_delete_clip_message"),
                    true, null, null, () -> {
                
                        // Remove item at index.
                        removeItemLayout(removalIndex, true,
                                () -> {
                    
                                    // Change select position after removal done.
                                    if (mScrollView.getItemCount() > 0) {
                                        // The selection moves to the first item rather than a
                                        // neighbour of the removed one.
                                        setScrollViewItemSelected(mScrollView.getItemLayoutAt(0));
                                    }
                                    // Runs after the removal completes, so the count and total
                                    // cover only the remaining clips.
                                    refreshTimeText();

                                });
                        
                    }, () -> {});
            
        }
        
    }

    /**
     * Asks for confirmation and then removes every item. The remove-all listener is notified
     * before the answer, as in performDelete.
     */
    public void performDeleteAll() {

        // Event.
        if (mItemEventListener != null) {
            mItemEventListener.onItemOrderRemoveAll(this);
        }

        // delete
        createDialog(getContext(),
                GlobalResource.getString("delete_all_clip_title"),
                GlobalResource.getString("delete_all_clip_message"),
                true, null, null, () -> {
            
                    // Remove all items.
                    removeAllItemLayout(true,
                                        () -> {

                                            // With no items left, this shows a count of 0 and
                                            // "00:00".
                                            refreshTimeText();

                                            // Remove event.
                                            if (mOnOrderItemRemoveListener != null) {
                                                // The remove listener gets null instead of a
                                                // specific item when everything was removed.
                                                mOnOrderItemRemoveListener.onOrderItemRemoved(null);
                                            }
                                        });

                }, () -> {});

    }

    public void refreshTimeText() {

        // Every item is cast to EditOrderItemLayout, so any other item type in the scroll view
        // would fail here.
        ArrayList<OrderItemLayout> clipLayoutList = mScrollView.getItemList(null);

        Time totalTime = Time.zero();
        for (int i = 0; i < clipLayoutList.size(); i++) {
            EditOrderItemLayout clipLayout = (EditOrderItemLayout) clipLayoutList.get(i);
            totalTime = totalTime.add(clipLayout.getDuration());
        }

        // The summed Time value is passed as the microsecond duration that setTimeText expects.
        setTimeText(clipLayoutList.size(), totalTime.getValue());
    }

    protected void occurImpact() {
        // Skipped when there is no vibrator service or the device has no vibrator hardware.
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(mVibrationEffect);
        }
    }

    @Override
    public void onTouch(MotionEvent event) {

        // Button rects are recomputed on every event in the parent's coordinates, so event x/y
        // must be in that same space.
        Rect confirmRect = PositionUtil.getRawRectOnParent(mConfirmButton, (View) getParent());
        Rect cancelRect = PositionUtil.getRawRectOnParent(mCancelButton, (View) getParent());
        Rect deleteRect = PositionUtil.getRawRectOnParent(mDeleteButton, (View) getParent());

        // On down, each button under the finger looks pressed. The delete button also scales up
        // and vibrates.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (confirmRect.contains((int) event.getX(), (int) event.getY())) {
                mConfirmButton.setPressed(true);
            }

            if (cancelRect.contains((int) event.getX(), (int) event.getY())) {
                mCancelButton.setPressed(true);
            }

            if (deleteRect.contains((int) event.getX(), (int) event.getY())) {
                animateScaleDeleteButton(true);
                mDeleteButton.setPressed(true);
            }
        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // On move, only confirm and cancel are released when the finger leaves them. The
            // delete button keeps its state until up, cancel, or a setDeleteButtonPressed call.
            if (!confirmRect.contains((int) event.getX(), (int) event.getY())) {
                mConfirmButton.setPressed(false);
            }

            if (!cancelRect.contains((int) event.getX(), (int) event.getY())) {
                mCancelButton.setPressed(false);
            }
        }
        else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Up or cancel releases all three buttons unconditionally.
            mConfirmButton.setPressed(false);
            mCancelButton.setPressed(false);
            animateScaleDeleteButton(false);
            mDeleteButton.setPressed(false);
        }


        // The base class always receives the event after the press handling, so gesture processing
        // is not blocked.
        super.onTouch(event);
    }

    public void onContentLayoutCancelEvented() {
        if (mEventListener != null) {
            // Emits the same CANCEL event as a tap on the cancel button, which reaches it through
            // onContentChildViewSingleTapped.
            mEventListener.onOrderContentLayoutEvent(this, EventType.CANCEL);
        }
    }

    @Override
    public boolean onContentChildViewSingleTapped(View childView, MotionEvent event) {

        // Returns true when one of the three buttons handled the tap. Any other child returns
        // false so the caller handles it.
        if (childView == mConfirmButton) {
            if (mEventListener != null) {
                mEventListener.onOrderContentLayoutEvent(this, EventType.CONFIRM);
            }
        }
        else if (childView == mCancelButton) {
            onContentLayoutCancelEvented();
        }
        else if (childView == mDeleteButton) {
            // A tap on delete opens the confirmation dialog for the selected clip.
            performDelete();
        }
        else {
            return false;
        }

        return true;
    }
}
