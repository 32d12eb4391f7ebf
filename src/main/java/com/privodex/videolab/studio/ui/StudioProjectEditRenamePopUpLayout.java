/*
 * Rename dialog that shows an edit field and cancel and rename buttons. After inflation, each
 * child is matched by type and resource id to wire the field and the buttons. The field takes
 * focus and opens the soft keyboard once it is laid out. Both buttons hide the keyboard before
 * calling the listener, and the rename button also passes the current text. setText seeds the
 * field and caps its length.
 */
package com.privodex.videolab.studio.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalResource;
import com.privodex.util.UIUtil;

public class StudioProjectEditRenamePopUpLayout extends ConstraintLayout {
	
	// Rename Pop-Up
	protected AppCompatEditText mKeyboardText;
	private ConstraintLayout mCancelButton, mRenameButton;
	private OnStudioProjectEditRenamePopUpClickListener mRenamePopUpClickListener;
	
	public StudioProjectEditRenamePopUpLayout(Context context) {
		this(context, null, 0);
	}
	
	public StudioProjectEditRenamePopUpLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public StudioProjectEditRenamePopUpLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		// Consumes every touch so that views behind the dialog cannot be reached while it is
		// showing.
		setOnTouchListener((v, event) -> {
			return true;
		});
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		UIUtil.enumerateChild(this, new UIUtil.UIUtilViewEnumerable() {
			@Override
			public void enumerateView(View view, int id) {
				// Each child must match both the expected class and the resource id, and only the
				// first match is kept.
				if (mKeyboardText == null && view instanceof EditText &&
						id == GlobalResource.getId("id", "studio_edit_rename_pop_up_edit_text")) {
					mKeyboardText = (AppCompatEditText) view;
					// Posting defers focus and keyboard display until the view is attached and
					// laid out, when the request can take effect.
					mKeyboardText.post(new Runnable() {
						@Override
						public void run() {
							mKeyboardText.requestFocus();
							// Places the cursor after any existing text, so that typing appends to
							// the current name.
							mKeyboardText.setSelection(mKeyboardText.getText().length());
							InputMethodManager imm = (InputMethodManager) mKeyboardText.getContext()
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.showSoftInput(mKeyboardText, InputMethodManager.SHOW_FORCED);
						}
					});
				}
				
				if (mCancelButton == null && view instanceof ConstraintLayout &&
						id == GlobalResource.getId("id", "studio_edit_rename_pop_up_cancel_wrap_layout")) {
					mCancelButton = (ConstraintLayout) view;
					mCancelButton.setOnClickListener(wrapLayout -> {
						if (mRenamePopUpClickListener != null) {
							if (mKeyboardText != null) {
								InputMethodManager imm = (InputMethodManager) mKeyboardText.getContext()
										.getSystemService(Context.INPUT_METHOD_SERVICE);
								// The keyboard is hidden before the listener runs, so the listener
								// can remove this dialog without leaving the keyboard open.
								imm.hideSoftInputFromWindow(mKeyboardText.getWindowToken(), 0);
							}
							mRenamePopUpClickListener.onRenamePopUpCancelButtonClicked();
						}
					});
				}
				
				if (mRenameButton == null && view instanceof ConstraintLayout &&
						id == GlobalResource.getId("id", "studio_edit_rename_pop_up_rename_wrap_layout")) {
					mRenameButton = (ConstraintLayout) view;
					mRenameButton.setOnClickListener(wrapLayout -> {
						if (mRenamePopUpClickListener != null) {
							if (mKeyboardText != null) {
								InputMethodManager imm = (InputMethodManager) mKeyboardText.getContext()
										.getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(mKeyboardText.getWindowToken(), 0);
							}
							mRenamePopUpClickListener.onRenamePopUpRenameButtonClicked(mKeyboardText.getText().toString());
						}
					});
				}
				
			}
		});
	}
	
	/**
	 * Maximum name length enforced by the watcher that setText adds.
	 */
	int defaultMaxLen = 50;
	CharSequence beforeSequence;
	/**
	 * Does nothing unless the edit field was found during inflation.
	 */
	public void setText(String text) {
		if (mKeyboardText != null) {
			
			defaultMaxLen = 50;
			
			// A seed text longer than 50 raises the cap to its own length, so a 60-character name
			// stays editable at 60 instead of being cut.
			if(text.length() > defaultMaxLen) {
				defaultMaxLen = text.length();
			}
			// The text is set before the watcher is added, so the initial value is never trimmed
			// by it.
			mKeyboardText.setText(text);
			
			mKeyboardText.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					beforeSequence = s;
				}
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Pasting to 55 characters under a cap of 50 keeps the first 50 and moves the
					// cursor to 50. The nested setText triggers this method again, but the length
					// then equals the cap, so it stops.
					if (s.length() > defaultMaxLen) {
						String entryStr = s.toString().substring(0, defaultMaxLen);
						mKeyboardText.setText(entryStr);
						mKeyboardText.setSelection(entryStr.length());
					}
				}
				
				@Override
				public void afterTextChanged(Editable editable) {
				
				}
			});
		}
	}
	
	public void setRenamePopUpMenuClickListener(OnStudioProjectEditRenamePopUpClickListener renamePopUpClickListener) {
		mRenamePopUpClickListener = renamePopUpClickListener;
	}
	
	public interface OnStudioProjectEditRenamePopUpClickListener {
		void onRenamePopUpCancelButtonClicked();
		void onRenamePopUpRenameButtonClicked(String renameText);
	}
}
