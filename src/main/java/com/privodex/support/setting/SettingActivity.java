package com.privodex.support.setting;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the settings screens: an AppCompat activity, so they can hold support fragments.
 */
public class SettingActivity extends AppCompatActivity {
}
