/*
 * Overlay that offers copy, rename and delete actions for a selected studio project. After
 * inflation it finds its three button wrappers and a transparent backdrop by resource id, and
 * sends each click to the registered listener as an Event value, with a backdrop tap sent as
 * DISMISS_VIEW. setClickedBoundRect places two guidelines at the selected item's top and bottom
 * edges, and removeCurrentView detaches the overlay from its parent.
 */
package com.privodex.videolab.studio.ui;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewManager;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.privodex.GlobalResource;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;

public class StudioProjectEditMenuPopUpLayout extends RefConstraintLayout {
	
	/**
	 * Action sent to the listener; DISMISS_VIEW comes from a tap on the transparent backdrop, not
	 * from a button.
	 */
	public enum Event {
		COPY,
		RENAME,
		DELETE,
		DISMISS_VIEW,
	}
	
	public interface OnStudioProjectEditMenuPopUpEventListener {
		void onMenuPopUpClicked(Event event);
	}
	
	/**
	 * May be null; clicks that arrive before a listener is set are dropped.
	 */
	protected OnStudioProjectEditMenuPopUpEventListener mMenuPopUpEventListener;
	
	private StudioProjectEditMenuPopUpButtonLayout mCopyWrapLayout, mRenameWrapLayout, mDeleteWrapLayout;
	private ConstraintLayout mTransparentWrapLayout;
	
	private Guideline mGuideLineTop, mGuideLineBottom;
	private RectF mSelectedProjectContentRect;
	
	public StudioProjectEditMenuPopUpLayout(Context context) {
		this(context, null, 0); // Defines which constructor to use
	}
	
	public StudioProjectEditMenuPopUpLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0); // Defines which constructor to use
	}
	
	public StudioProjectEditMenuPopUpLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		// Returning true consumes every touch that reaches this layout, so views beneath the
		// overlay never receive it.
		setOnTouchListener((v, event) -> {
			return true;
		});
	}
	
	public void setMenuPopUpEventListener(OnStudioProjectEditMenuPopUpEventListener menuPopUpEventListener) {
		mMenuPopUpEventListener = menuPopUpEventListener;
	}
	
	/**
	 * Expects a non-null rect on the first call, made after inflation. The guidelines are
	 * positioned only once; later calls replace the stored rect but leave the guidelines where
	 * they are.
	 */
	public void setClickedBoundRect(RectF contentRect) {
		mSelectedProjectContentRect = contentRect;
		
		if (mGuideLineTop == null) {
			final int guideLinePaddingTopID = GlobalResource.getId("id", "studio_project_edit_menu_guide_line_top");
			mGuideLineTop = findViewById(guideLinePaddingTopID);
			// The float edge is truncated to whole pixels, so a top of 120.7 becomes a begin
			// offset of 120.
			mGuideLineTop.setGuidelineBegin((int) mSelectedProjectContentRect.top);
		}
		
		if (mGuideLineBottom == null) {
			final int guideLinePaddingBottomID = GlobalResource.getId("id", "studio_project_edit_menu_guide_line_bottom");
			mGuideLineBottom = findViewById(guideLinePaddingBottomID);
			mGuideLineBottom.setGuidelineBegin((int) mSelectedProjectContentRect.bottom);
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// The callback runs for each enumerated child, but every lookup below is guarded by a null
		// check, so it happens only on the first callback. findViewById searches the whole
		// subtree, so the current child passed in is not used.
		UIUtil.enumerateChild(this, new UIUtil.UIUtilViewEnumerable() {
			@Override
			public void enumerateView(View view, int id) {
				if (mTransparentWrapLayout == null) {
					final int transParentLayoutID = GlobalResource.getId("id", "studio_project_edit_menu_pop_up_transparent_wrap_layout");
					mTransparentWrapLayout = findViewById(transParentLayoutID);
					// A backdrop tap does not remove the overlay itself; the listener decides what
					// to do with DISMISS_VIEW.
					mTransparentWrapLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mMenuPopUpEventListener != null) {
								mMenuPopUpEventListener.onMenuPopUpClicked(Event.DISMISS_VIEW);
							}
						}
					});
				}
				
				if (mCopyWrapLayout == null) {
					final int duplicateWrapLayoutID = GlobalResource.getId("id", "studio_project_edit_menu_pop_up_duplicate_wrap_layout");
					mCopyWrapLayout = findViewById(duplicateWrapLayoutID);
					mCopyWrapLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mMenuPopUpEventListener != null) {
								mMenuPopUpEventListener.onMenuPopUpClicked(Event.COPY);
							}
						}
					});
				}
				
				if (mRenameWrapLayout == null) {
					final int renameWrapLayout = GlobalResource.getId("id", "studio_project_edit_menu_pop_up_rename_wrap_layout");
					mRenameWrapLayout = findViewById(renameWrapLayout);
					mRenameWrapLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mMenuPopUpEventListener != null) {
								mMenuPopUpEventListener.onMenuPopUpClicked(Event.RENAME);
							}
						}
					});
				}
				
				if (mDeleteWrapLayout == null) {
					final int deleteWrapLayout = GlobalResource.getId("id", "studio_project_edit_menu_pop_up_delete_wrap_layout");
					mDeleteWrapLayout = findViewById(deleteWrapLayout);
					mDeleteWrapLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mMenuPopUpEventListener != null) {
								mMenuPopUpEventListener.onMenuPopUpClicked(Event.DELETE);
							}
						}
					});
				}
			}
		});
	}
	
	/**
	 * Throws if the overlay has no parent, because getParent then returns null.
	 */
	public void removeCurrentView() {
		((ViewManager) this.getParent()).removeView(this);
	}
}
