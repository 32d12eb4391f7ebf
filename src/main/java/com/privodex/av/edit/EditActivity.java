package com.privodex.av.edit;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.privodex.app.AppActivity;

/**
 * The activity that holds the editor: mEditLayout is the editor fragment's container. The
 * editor (of defaultClass()) is made by createEditor, after its InitialOption was filled in by
 * createEditorOption and registered.
 */
public class EditActivity extends AppActivity {

    public static final String EDITOR_KEY = "editor";
    private static final String EDIT_LAYOUT_ID_KEY = "edit_layout_id";

    protected FrameLayout mEditLayout;
    protected EditorBase mEditor;

    /** The editor class made by createEditor. */
    public Class defaultClass() {
        return Editor.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The editor takes the whole window, as home does: screens laid over it (the
        // subscription) are sized to it.
        getSupportActionBar().hide();

        mEditLayout = new FrameLayout(this);
        mEditLayout.setId(savedInstanceState != null
                ? savedInstanceState.getInt(EDIT_LAYOUT_ID_KEY, View.generateViewId())
                : View.generateViewId());
        mAppActivityLayout.addView(mEditLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        onCreateEditBefore(savedInstanceState);
        onCreateEditLayout(savedInstanceState, EDITOR_KEY);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mEditLayout != null) {
            outState.putInt(EDIT_LAYOUT_ID_KEY, mEditLayout.getId());
        }
    }

    protected void onCreateEditBefore(Bundle savedInstanceState) { }

    /** By default the editor is made at once. */
    protected void onCreateEditLayout(Bundle savedInstanceState, String editorKey) {
        createEditor(editorKey);
    }

    protected void createEditorOption(EditorBase.InitialOption option) { }

    /** Makes the editor with a new registered option and adds it under the key. */
    protected void createEditor(String editorKey) {
        Fragment restored = getSupportFragmentManager().findFragmentByTag(editorKey);
        if (restored instanceof EditorBase) {
            mEditor = (EditorBase) restored;
            return;
        }
        EditorBase.InitialOption option = new EditorBase.InitialOption();
        option.action = getIntent().getStringExtra(EditorBase.Key.INIT_ACTION);
        createEditorOption(option);
        EditorBase.registerOption(option);

        try {
            mEditor = (EditorBase) defaultClass().getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("The editor class cannot be made", e);
        }
        getSupportFragmentManager().beginTransaction()
                .add(mEditLayout.getId(), mEditor, editorKey)
                .commitAllowingStateLoss();
    }
}
