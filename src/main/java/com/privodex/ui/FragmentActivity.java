package com.privodex.ui;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens that host fragments: an AppCompatActivity, so the AppCompat theme and
 * widgets, the support fragment manager and activity result launchers are at hand.
 */
public class FragmentActivity extends AppCompatActivity {
}
