/*
 * Lets the user pick items and reports the outcome to the calling screen through the activity
 * result. The launch intent decides the reply. When it was opened with key "editor", that same
 * intent comes back with function insert. Otherwise a fresh intent asks for load and carries any
 * init-action captured when the screen was created.
 */
package com.privodex.videolab.picker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.privodex.lang.Log;
import com.privodex.support.picker.PickerService;

public class PickerActivity  extends com.privodex.support.picker.PickerActivity {

    /**
     * Init-action extra read from the launch intent before super.onCreate, or null when absent; it
     * is forwarded only on the load path.
     */
    protected String mEditorAction;

    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        mEditorAction = null;
        if ( intent.hasExtra( "init-action" ) ) {
            mEditorAction = intent.getStringExtra( "init-action" );
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onFinalizedEvent(FinalizedEvent event) {
        super.onFinalizedEvent(event);
        Log.a("" + PickerService.service().selectedItemList.toString());

        // Only a key extra equal to "editor" takes the insert path; no extras, no key, or any
        // other value falls through to the load reply.
        if(this.getIntent().getExtras() != null && this.getIntent().getExtras().containsKey("key") && this.getIntent().getExtras().get("key").equals("editor")){
            // The launch intent is reused, so every extra it arrived with goes back to the caller
            // alongside function insert.
            Intent resultIntent = this.getIntent();
            resultIntent.putExtra("function", "insert");
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }else {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("perform_action", "editor");
            resultIntent.putExtra("key", "picker");
            resultIntent.putExtra("function", "load");

            if (mEditorAction != null) {
                resultIntent.putExtra("init-action", mEditorAction);
            }

            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }



    }
}
