/*
 * Builds the text edit panel entirely in code. The top row holds an EditText and an opacity
 * SeekBar, and three horizontally scrolling rows below hold font, colour and label, and animation
 * buttons. Every control sends a key and value edit to the panel's own LetterTextEdit, which
 * applies it to the current text and tells the callback set through setCallback. newText or
 * editText must run before the controls can act: they set the text on the manager and record the
 * enter type, the original string and the start time. confirm and cancel hide the panel, cancel
 * first restoring the string; animateShown(true) shows it.
 */
package com.privodex.function.letter.edit;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.privodex.GlobalResource;
import com.privodex.function.letter.LetterText;
import com.privodex.function.letter.LetterTextValueLabel;
import com.privodex.preset.PresetData;
import com.privodex.preset.PresetStore;
import com.privodex.preset.font.FontPresetData;
import com.privodex.preset.font.FontPresetItem;
import com.privodex.preset.letter.LetterTextAnimationPresetData;
import com.privodex.preset.letter.LetterTextAnimationPresetItem;
import com.privodex.lang.time.Time;

/**
 * The text editing panel: a field whose typing goes to the edited text through its manager, and
 * rows for its font (the recommended font presets), fill colour, label, opacity and animation.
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
    /**
     * Stays NEW until the first begin, which sets it for each newText or editText call.
     */
    private EnterType mRecentEnterType = EnterType.NEW;
    /**
     * The string the text had when begin ran; cancel compares against it and restores it.
     */
    private String mOriginalText;
    /**
     * The time passed to begin; refreshTextAnimation replays the text from here.
     */
    private Time mTime = Time.zero();
    private boolean mShown;
    /**
     * Raised only while begin fills the EditText, so that programmatic setText is not sent back as
     * a "text" edit.
     */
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
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LinearLayout textRow = new LinearLayout(context);
        // The text row takes all the height left over after the three button rows, which are fixed
        // at getPxInt(24) each.
        column.addView(textRow, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        mEditText = new EditText(context);
        mEditText.setTextSize(12);
        textRow.addView(mEditText, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        // The fonts of the recommended group, by name.
        LinearLayout fonts = addRow(column);
        // When no font preset data is loaded, the font row stays empty.
        if (FontPresetData.data() != null) {
            for (FontPresetItem item : FontPresetData.data().getRecommendGroup().getItems()) {
                // One tap sends the group and the name in a single edit, so the callback receives
                // both in one option map.
                addButton(fonts, item.getName(), v -> mManager.editOptionMap("font-group", item.getGroupName(), "font-name", item.getName()));
            }
        }
        // Fill colours and the label; the opacity beside the text.
        LinearLayout looks = addRow(column);
        // Six fixed swatches. Each is tagged with its hex string, and a tap sends that string, for
        // example "#FF3B30", under "hex_text".
        for (String hex : new String[]{"#FFFFFF", "#000000", "#FF3B30", "#FFCC00", "#34C759", "#007AFF"}) {
            View swatch = new View(context);
            swatch.setTag(hex);
            swatch.setBackgroundColor(Color.parseColor(hex));
            swatch.setOnClickListener(v -> mManager.editOptionMap("hex_text", hex));
            looks.addView(swatch, new LinearLayout.LayoutParams(GlobalResource.getPxInt(26), LayoutParams.MATCH_PARENT));
        }
        // Toggles the label: a text whose label type is NONE gets FILL, and a text with any other
        // type gets NONE. Either way the type's name is what is sent.
        addButton(looks, "Label", v -> mManager.editOptionMap("label_type", getEditingText().getValue().getLabel().getType()
                == LetterTextValueLabel.Type.NONE ? LetterTextValueLabel.Type.FILL.getName() : LetterTextValueLabel.Type.NONE.getName()));
        SeekBar opacity = new SeekBar(context);
        opacity.setTag("opacity");
        opacity.setMax(100);
        opacity.setProgress(100);
        opacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user edit the text. Progress 0 to 100 becomes a 0 to 1
                // "strength", for example 40 becomes 0.4.
                if (fromUser) mManager.editOptionMap("strength", progress / 100f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });
        textRow.addView(opacity, new LinearLayout.LayoutParams(GlobalResource.getPxInt(100), LayoutParams.MATCH_PARENT));
        // The text animations, none first.
        LinearLayout animations = addRow(column);
        // The first animation button sends null under "animation".
        addButton(animations, GlobalResource.getString("text_label_none"), v -> mManager.editOptionMap("animation", null));
        PresetData<?, ?> animationData = PresetStore.store().getData(LetterTextAnimationPresetData.KEY);
        // The null check is part of the loop guard, so with no animation data only the none button
        // is added.
        for (int i = 0; animationData != null && i < animationData.getTotalItemCount(); i++) {
            // The cast assumes every item of this preset data is a LetterTextAnimationPresetItem.
            LetterTextAnimationPresetItem item = (LetterTextAnimationPresetItem) animationData.getItem(i);
            addButton(animations, item.getName(), v -> mManager.editOptionMap("animation", item));
        }
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change sends the whole current string, not the changed span, as the "text"
                // edit.
                if (!mIgnoringTextChange) mManager.editOptionMap("text", s.toString());
            }
        });
        // The panel starts hidden; animateShown(true) makes it visible.
        setVisibility(GONE);
    }

    /**
     * Wraps each row in a HorizontalScrollView so a row wider than the panel scrolls instead of
     * being clipped.
     */
    private LinearLayout addRow(LinearLayout column) {
        HorizontalScrollView scrollView = new HorizontalScrollView(getContext());
        LinearLayout row = new LinearLayout(getContext());
        scrollView.addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        column.addView(scrollView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, GlobalResource.getPxInt(24)));
        return row;
    }

    /** A word button, tagged with its word. */
    private void addButton(LinearLayout row, String title, OnClickListener listener) {
        TextView button = new TextView(getContext());
        button.setText(title);
        // The tag is the button's title, the same word it shows.
        button.setTag(title);
        button.setTextSize(11);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        button.setPadding(GlobalResource.getPxInt(8), 0, GlobalResource.getPxInt(8), 0);
        button.setOnClickListener(listener);
        row.addView(button, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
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

    /**
     * Sets the text on the manager before filling the EditText. The flag is raised around setText
     * because setText triggers afterTextChanged, which would otherwise send the unchanged string
     * back as an edit and fire the callback.
     */
    private void begin(LetterText letterText, Time time, EnterType enterType) {
        mRecentEnterType = enterType;
        mManager.setEditingText(letterText);
        // The text must not be null here, even though the manager itself accepts null.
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
        // Restores only the string, and only when it differs from the one begin saved, so an
        // unchanged cancel sends no edit and no callback. Font, colour, label, opacity and
        // animation edits made during the session stay.
        if (getEditingText() != null && mOriginalText != null && !mOriginalText.equals(getEditingText().getText())) {
            mManager.editOptionMap("text", mOriginalText);
        }
        animateShown(false);
    }

    /**
     * Switches visibility at once and records the state that getShown returns.
     */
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
        // Pauses the animation when play is false. When play is true, the manager's callback is
        // told to show the text again at the time begin saved.
        getEditingText().setAnimationPause(!play);
        if (play) mManager.play(mTime);
    }

    public void destroy() {
        // Detaching the callback first means nothing the manager does afterwards reaches the old
        // listener.
        mManager.setCallback(null);
        removeAllViews();
    }
}
