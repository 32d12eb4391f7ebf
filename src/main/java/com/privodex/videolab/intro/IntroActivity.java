/*
 * Entry screen that either sends the user straight to HomeActivity or, on first run, shows the
 * intro pager built by IntroViewManager. The choice rests on the stored INTRO_PREFERENCE_KEY
 * value. On the intro path, IntroControlManager is created once the views exist and this activity
 * registers as its start-click listener. Tapping start requests permissions, and the permission
 * result stores the hide flag and opens home with the intro flag set. Both managers are static
 * singletons that this activity releases in onDestroy.
 */
package com.privodex.videolab.intro;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalPreferences;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.videolab.home.HomeActivity;
import com.privodex.videolab.intro.manager.IntroControlManager;
import com.privodex.videolab.intro.manager.IntroViewManager;

public class IntroActivity extends FragmentActivity implements IntroControlManager.OnStartClickListener {

    public static final String INTRO_PREFERENCE_KEY = "IntroSkip";
    public static final String EVENT_START_APPLICATION_KEY = "event_start_application";

    public static final int INTRO_HIDE = 1;
    public static final int INTRO_SHOW = 0;

    private boolean mInitFirstTime = true;
    private boolean mEventStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate so the splash style applies to the window being created.
        this.setTheme(R.style.SplashBackground);

        // Window features must be requested before any content is set, which is why all window
        // setup precedes super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);

        // hardware acceleration.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // Keeps the display awake while this window is shown, including on the skip path before
        // finish runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        // Read once here and forwarded unchanged to HomeActivity as "startApplicationWithEvent".
        mEventStart = getIntent().getBooleanExtra(EVENT_START_APPLICATION_KEY, false);

        // A missing key defaults to INTRO_SHOW (0), so the intro appears on first launch; any
        // other stored value, such as INTRO_HIDE (1), skips it.
        if (GlobalPreferences.getSharedPreferences(getApplicationContext()).getInt(INTRO_PREFERENCE_KEY, INTRO_SHOW) != INTRO_SHOW) {
            startActivity(false);

            // Returning here means IntroViewManager is never created for this instance.
            return;
        }

        // IntroControlManager is built inside this callback because its constructor looks up the
        // texture view and view pager through IntroViewManager.getManager().
        IntroViewManager.newManager(getApplicationContext(), getSupportFragmentManager(), new Runnable() {
            @Override
            public void run() {
                IntroControlManager.newManger(getApplicationContext());
                IntroControlManager.getManager().setStartClickListener(IntroActivity.this);
            }
        });
        this.setContentView(IntroViewManager.getManager().getRootLayout());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        IntroViewManager.releaseManager();
        IntroControlManager.releaseManager();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs again after every return from the background; the flag limits the inset
        // calculation to the first start of this instance.
        if (mInitFirstTime) {
            mInitFirstTime = false;

            GlobalFeature.calculateWindowInset(IntroActivity.this, false);
        }
    }

    @Override
    protected void onResume() {

        // The player is rebuilt only when absent, then sized to the top frame view's current width
        // and height when that view exists.
        if (IntroViewManager.getManager().getMediaPlayer() == null) {
            IntroViewManager.getManager().initMediaData(getApplicationContext());
            if(IntroViewManager.getManager().getTopTextureFrameView() != null) IntroViewManager.getManager().updateTextureViewSize(IntroViewManager.getManager().getTopTextureFrameView().getWidth(), IntroViewManager.getManager().getTopTextureFrameView().getHeight());
        }

        super.onResume();
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // grantResults is not inspected, so any outcome, granted or denied, marks the intro hidden
        // and opens home.
        SharedPreferences.Editor prefEditor = GlobalPreferences.getSharedPreferences(getApplicationContext()).edit();
        prefEditor.putInt(INTRO_PREFERENCE_KEY, INTRO_HIDE);
        // commit writes synchronously, so the flag is stored before this activity finishes; the
        // lint suppression covers that choice.
        prefEditor.commit();

        startActivity(true);
    }

    @Override
    public void onStartClickEvent() {
        // Request code 0; the answer arrives in onRequestPermissionsResult above.
        requestPermissions(GlobalControl.getPermissionsForReadTotalAndWrite(), 0);
    }

    /**
     * showIntro is true only after the intro was shown and false on the skip path in onCreate.
     */
    public void startActivity(boolean showIntro) {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("startApplication", true);
        intent.putExtra("startApplicationWithIntro", showIntro);
        intent.putExtra("startApplicationWithEvent", mEventStart);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
        overridePendingTransition(GlobalResource.getId("anim", "control_activity_fade_in"), GlobalResource.getId("anim", "control_activity_fade_out"));
        // Finishing removes this screen from the back stack, so Back from home does not return to
        // the intro.
        finish();
    }
}
