/*
 * Gives every activity built on it an AppActivityLayout as its root view, created in onCreate and
 * kept in mAppActivityLayout for subclasses.
 */
package com.privodex.app;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The app's activity base: its content view is an AppActivityLayout, to which the screen adds its
 * views.
 */
public class AppActivity extends AppCompatActivity {

    protected AppActivityLayout mAppActivityLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAppActivityLayout = new AppActivityLayout(this);
        setContentView(mAppActivityLayout);
    }
}
