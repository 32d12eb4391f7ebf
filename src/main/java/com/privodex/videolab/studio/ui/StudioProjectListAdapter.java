/*
 * Binds a list of StudioTrackData projects to swipeable StudioProjectContentLayout rows.
 * onCreateViewHolder inflates a row, the view holder finds its subviews once, and onBindViewHolder
 * fills in the texts, loads the cover thumbnail, restores the row's open state and routes taps,
 * swipes, edit and delete clicks to one OnStudioProjectListItemEventListener. The first five
 * positions decode their covers on the calling thread and later ones use a shared bounded pool.
 * Each holder's identifier lets a late decode skip a row that has since been rebound. The item's
 * mIsOpened flag holds each row's swipe state across rebinds.
 */
package com.privodex.videolab.studio.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.av.multitrack.studio.StudioManager;
import com.privodex.av.multitrack.studio.StudioTrackData;
import com.privodex.ui.RoundedImageView;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.PositionUtil;
import com.privodex.util.UIUtil;
import com.privodex.videolab.R;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class StudioProjectListAdapter extends RecyclerView.Adapter<StudioProjectListAdapter.StudioProjectViewHolder> {

    private Context mContext;
    private List<StudioTrackData> mData;
    /**
     * Owned by the adapter and shared by every holder's asynchronous thumbnail decode.
     */
    private ThreadPoolExecutor mThumbThreadPoolExecutor;

    private OnStudioProjectListItemEventListener mOnStudioProjectListItemEventListener;

    public StudioProjectListAdapter(Context context, List<StudioTrackData> data, OnStudioProjectListItemEventListener onStudioProjectListItemEventListener) {
        mContext = context;
        mData = data;

        mOnStudioProjectListItemEventListener = onStudioProjectListItemEventListener;

        // Three core threads, up to ten threads once ten tasks are queued, and idle extra threads
        // end after one minute. With ten threads busy and ten tasks queued, a further execute
        // drops the oldest queued decode to make room.
        ArrayBlockingQueue<Runnable> threadPoolQueue = new ArrayBlockingQueue<>(10);
        mThumbThreadPoolExecutor = new ThreadPoolExecutor(3, 10,
                1, TimeUnit.MINUTES, threadPoolQueue, new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    @Override
    public StudioProjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        StudioProjectContentLayout itemLayout = (StudioProjectContentLayout) LayoutInflater.from(mContext).inflate(R.layout.studio_project_content_layout, parent, false);

        return new StudioProjectViewHolder(itemLayout);
    }

    @Override
    public void onBindViewHolder(StudioProjectViewHolder holder, int position) {
        // Final so the listeners below report the item bound at this call.
        final StudioTrackData item = mData.get(position);
        holder.setStudioProjectItem(item, position);
        // Positions 0 to 4 get a null executor and decode synchronously, so the first rows show
        // covers as soon as they bind.
        if (position >= 0 && position < 5) {
            holder.loadThumbnail(null);
        }
        else {
            holder.loadThumbnail(mThumbThreadPoolExecutor);
        }

        // Applied instantly so a recycled row does not keep the previous item's scroll offset.
        if (item.mIsOpened) {
            holder.mItemLayout.setOpen(true, false);
        } else {
            holder.mItemLayout.setOpen(false, false);
        }

        // The swipe state is written back to the item, so a rebind restores it, and only while an
        // event listener is set.
        holder.mItemLayout.setOnStateChangeListener(new StudioProjectContentLayout.OnStateChangeListener() {
            @Override
            public void onChange(StudioProjectContentLayout layout, boolean isOpen) {
                if (mOnStudioProjectListItemEventListener != null) {
                    item.mIsOpened = isOpen;
                    mOnStudioProjectListItemEventListener.onSwipeStateChanged(item);
                }
            }
        });

        // Setting a click listener makes the row clickable, so the base onTouchEvent consumes the
        // gesture; real taps are reported through the touch listener below.
        holder.mItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Fires for short taps, excluding taps over the delete area while the row is open.
        holder.mItemLayout.setOnTouchEventListener(new StudioProjectContentLayout.OnTouchEventListener() {
            @Override
            public void onClickEvent(StudioProjectContentLayout layout) {
                if (mOnStudioProjectListItemEventListener != null) {
                    mOnStudioProjectListItemEventListener.onListItemClicked(item);
                }
            }
        });

        holder.mEditButtonWrapLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnStudioProjectListItemEventListener != null) {
                    // The edit button's rectangle in window coordinates tells the listener where
                    // the button sits on screen.
                    RectF editButtonRectInsWindow = PositionUtil.getRectFInWindow(holder.mEditButtonWrapLayout);
                    mOnStudioProjectListItemEventListener.onEditButtonClicked(editButtonRectInsWindow, item);
                }
            }
        });

        holder.mDeleteWrapLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnStudioProjectListItemEventListener != null) {
                    // Reports the adapter position captured when this row was bound.
                    mOnStudioProjectListItemEventListener.onDeleteButtonClicked(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public static class StudioProjectViewHolder extends RecyclerView.ViewHolder {

        private StudioProjectContentLayout mItemLayout;
        private ConstraintLayout mContentWrapLayout;
        private ConstraintLayout mEditButtonWrapLayout;
        private StudioProjectContentDeleteLayout mDeleteWrapLayout;

        private SingleLineTextView mDeleteButton;

        private RoundedImageView mThumbnailView;
        private TextView mContentNameTextView;
        private TextView mContentTimeTextView;
        private TextView mContentDateTextView;

        private StudioTrackData mItem;

        /**
         * Identifier of the bound item, or -1 without one; compared by asynchronous decodes to
         * detect a rebind.
         */
        private long mIdentifier;

        private int mPosition;

        public StudioProjectViewHolder(StudioProjectContentLayout layout) {
            super(layout);

            mItemLayout = layout;

            // Text views are capped at 55% of screen width, e.g. 594 px on a 1080 px wide screen.
            int maxTextWidth = (int) ((float) GlobalFeature.getScreenSize().width * 0.55f);

            // Each field takes the first visited view with its id; the null checks skip the
            // comparison once a field is set.
            UIUtil.enumerateChild(layout, (view, id)-> {
                if (mContentWrapLayout == null) {
                    if (id == GlobalResource.getId("id", "studio_project_text_content_wrap_layout")) {
                        mContentWrapLayout = (ConstraintLayout) view;
                    }
                }

                if (mEditButtonWrapLayout == null) {
                    if (id == GlobalResource.getId("id", "studio_project_content_edit_button_wrap_layout")) {
                        mEditButtonWrapLayout = (ConstraintLayout) view;
                    }
                }

                if (mContentNameTextView == null) {
                    if (id == GlobalResource.getId("id", "studio_project_content_name_text_view")) {
                        mContentNameTextView = (TextView) view;
                        mContentNameTextView.setMaxWidth(maxTextWidth);
                    }
                }

                if (mContentTimeTextView == null) {
                    if (id == GlobalResource.getId("id", "studio_project_content_time_text_view")) {
                        mContentTimeTextView = (TextView) view;
                        mContentTimeTextView.setMaxWidth(maxTextWidth);
                    }
                }

                if (mContentDateTextView == null) {
                    if (id == GlobalResource.getId("id", "studio_project_content_date_text_view")) {
                        mContentDateTextView = (TextView) view;
                        mContentDateTextView.setMaxWidth(maxTextWidth);
                    }
                }

                if (mDeleteWrapLayout == null) {
                    if (view instanceof ConstraintLayout) {
                        if (id == GlobalResource.getId("id", "studio_project_content_delete_wrap_layout")) {
                            mDeleteWrapLayout = (StudioProjectContentDeleteLayout) view;
                        }
                    }
                }

                if (mDeleteButton == null) {
                    if (view instanceof SingleLineTextView) {
                        if (id == GlobalResource.getId("id", "studio_project_content_delete_text_view")) {
                            mDeleteButton = (SingleLineTextView) view;
                        }
                    }
                }

                if (mThumbnailView == null) {
                    if (view instanceof RoundedImageView) {
                        if (id == GlobalResource.getId("id", "studio_project_content_thumbnail_image_view")) {
                            mThumbnailView = (RoundedImageView) view;

                            // Crops the cover to fill the rounded frame without distortion.
                            mThumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }
                    }
                }
            });
        }

        /**
         * Must run before loadThumbnail, which reads mItem and mIdentifier.
         */
        public void setStudioProjectItem(StudioTrackData item, int position) {
            mItem = item;
            mItem.setPosition(position);

            if (mItem != null) {
                mIdentifier = mItem.getIdentifier();
            }
            else {
                mIdentifier = -1;
            }

            mContentNameTextView.setText(item.getProjectName());
            mContentTimeTextView.setText(item.getTotalDurationTimeString());
            mContentDateTextView.setText(item.getModifiedDateString());
        }

        public void loadThumbnail(ThreadPoolExecutor threadPoolExecutor) {
            if (mItem == null) {
                return;
            }

            // Snapshot of the identifier at request time, compared once decoding finishes.
            long loadingIdentifier = mIdentifier;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 2 halves each dimension, so the bitmap has a quarter of the pixels.
            options.inSampleSize = 2;

            if (threadPoolExecutor != null) {
                threadPoolExecutor.execute(() -> {
                    Bitmap bitmap = BitmapFactory.decodeFile(StudioManager.getProjectCoverPath(StudioManager.projectIdString(loadingIdentifier)), options);

                    // A missing or unreadable cover leaves the current image in place.
                    if (bitmap == null) {
                        return;
                    }

                    // Skip if the holder was rebound to another item while decoding
                    if (loadingIdentifier == mIdentifier) {
                        // The bitmap is set through post because views must be updated on the UI
                        // thread.
                        mThumbnailView.post(() -> {
                            mThumbnailView.setImageBitmap(bitmap);
                        });
                    }
                });
            }
            else {
                // On this path a failed decode passes null, which clears the image.
                Bitmap bitmap = BitmapFactory.decodeFile(StudioManager.getProjectCoverPath(StudioManager.projectIdString(loadingIdentifier)), options);

                mThumbnailView.setImageBitmap(bitmap);
            }
        }

        /**
         * Recycles only a non-null bitmap that is not already recycled.
         */
        public void destroyThumbnail(Bitmap bitmap) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

    }

    public interface OnStudioProjectListItemEventListener {
        void onListItemClicked(StudioTrackData item);
        void onEditButtonClicked(RectF editButtonRectF, StudioTrackData item);
        void onDeleteButtonClicked(int position);
        void onSwipeStateChanged(StudioTrackData trackData);
    }

}
