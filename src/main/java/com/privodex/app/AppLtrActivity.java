/*
 * Forces left-to-right layout on the window's decor view after AppActivity sets up its content, so
 * views that inherit direction are not mirrored in right-to-left locales.
 */
package com.privodex.app;

import android.os.Bundle;
import android.view.View;

/**
 * An AppActivity laid out left to right whatever the language's direction.
 */
public class AppLtrActivity extends AppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    }
}
