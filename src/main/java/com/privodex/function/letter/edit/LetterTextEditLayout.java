package com.privodex.function.letter.edit;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.privodex.function.letter.LetterText;
import com.privodex.lang.time.Time;

/**
 * The text editing panel: a field whose typing goes to the edited text through its manager.
 * confirm keeps the text, cancel puts back the text it had when editing began.
 */
public class LetterTextEditLayout extends FrameLayout {

    /**
     * Whether the panel was last opened for a new text or to edit an existing one.
     */
    public enum EnterType {
        NEW, EDIT
    }

    private final LetterTextEdit mManager = new LetterTextEdit();
    private EditText mEditText;
    private EnterType mRecentEnterType = EnterType.NEW;
    private String mOriginalText;
    private Time mTime = Time.zero();
    private boolean mShown;
    private boolean mIgnoringTextChange;

    public LetterTextEditLayout(Context context) {
        super(context);
        init(context);
    }

    public LetterTextEditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mEditText = new EditText(context);
        addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                if (!mIgnoringTextChange) mManager.editOptionMap("text", s.toString());
            }
        });
        setVisibility(GONE);
    }

    public LetterTextEdit getManager() { return mManager; }

    public void setCallback(LetterTextEdit.Callback callback) { mManager.setCallback(callback); }

    public LetterText getEditingText() { return mManager.getEditingText(); }

    public EnterType getRecentEnterType() { return mRecentEnterType; }

    public boolean getShown() { return mShown; }

    public void newText(LetterText letterText, Time offset) {
        begin(letterText, offset, EnterType.NEW);
    }

    public void editText(LetterText letterText, Time start) {
        begin(letterText, start, EnterType.EDIT);
    }

    private void begin(LetterText letterText, Time time, EnterType enterType) {
        mRecentEnterType = enterType;
        mManager.setEditingText(letterText);
        mOriginalText = letterText.getText();
        mTime = time;
        mIgnoringTextChange = true;
        mEditText.setText(mOriginalText);
        mIgnoringTextChange = false;
    }

    public void confirm() {
        animateShown(false);
    }

    public void cancel() {
        if (getEditingText() != null && mOriginalText != null && !mOriginalText.equals(getEditingText().getText())) {
            mManager.editOptionMap("text", mOriginalText);
        }
        animateShown(false);
    }

    public void animateShown(boolean shown) {
        mShown = shown;
        setVisibility(shown ? VISIBLE : GONE);
    }

    /**
     * With play, the text's animation is shown again from the time editing began; otherwise it
     * pauses.
     */
    public void refreshTextAnimation(boolean play) {
        if (getEditingText() == null) return;
        getEditingText().setAnimationPause(!play);
        if (play) mManager.play(mTime);
    }

    public void destroy() {
        mManager.setCallback(null);
        removeAllViews();
    }
}
