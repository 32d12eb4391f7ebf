/*
 * Collects app identity and device facts behind static methods. registerApp, called once at start,
 * fills the package-private app fields from its arguments and the package manager, while most app
 * getters and all link getters delegate to GlobalFeatureAddApp. Screen getters query the display
 * and resources on each call, except the content size, which calculateWindowInset stores after an
 * activity's window is laid out and getContentSize hands out. Quality fixes export sizes and
 * bitrates, and the video getters derive sizes from it and the texture limit. System getters read
 * build constants, storage, memory and network state at the moment of the call.
 */
package com.privodex;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import androidx.core.view.ViewCompat;

import com.privodex.geometry.Ratio;
import com.privodex.geometry.Size;
import com.privodex.lang.time.Time;

import java.util.Locale;

/**
 * What the app is (name, package, store, version), what the device is (screen, system) and the
 * app-wide settings derived from both. The per-app paths and links are GlobalFeatureAddApp's.
 */
public class GlobalFeature {

    /** The store the build is published in. */
    public enum ServiceMode {
        GOOGLE("Google Play"), AMAZON("Amazon Appstore"), SAMSUNG("Galaxy Store"), SMART_PASS("au Smart Pass");

        private final String serviceName;

        ServiceMode(String aServiceName) { serviceName = aServiceName; }

        public String asServiceName() { return serviceName; }
    }

    /** The company's apps. */
    public enum PackageMode {
        ROOKIE_CAM("com.privodex.rookie"), MOLDIV("com.privodex.Moldiv"), PICSPLAY("com.privodex.fxfree"), VIDEO_LAB("com.privodex.videolab");

        private final String packageName;

        PackageMode(String aPackageName) { packageName = aPackageName; }

        /** Finds the mode by its name or its package name; null when none matches. */
        public static PackageMode asMode(String aMode) {
            for (PackageMode lMode : values()) {
                if (lMode.name().equalsIgnoreCase(aMode) || lMode.packageName.equals(aMode)) {
                    return lMode;
                }
            }
            return null;
        }

        public String asPackageName() { return packageName; }

        /** The app's page in the build's store. */
        public Uri asUri() { return Uri.parse(GlobalFeatureAddApp.getAppPath(this)); }

        /** The tutorial video ids are not known to this build: the tutorial opens the site's start page. */
        public String asYoutubeId() { return ""; }

        public String asYoukuId() { return ""; }

        /** The name the app is logged under. */
        public String asCountlyKey() { return name(); }
    }

    /** Export quality: the short side of the video and its bitrate. */
    public enum Quality {
        /**
         * The first number is the short side in pixels and the second the video bitrate in bits
         * per second, which is why asByte divides by 8 to get bytes.
         */
        HD(1080, 10_000_000), HIGH(720, 5_000_000), MEDIUM(480, 2_500_000);

        private final int length;
        private final int videoBitrate;

        Quality(int aLength, int aVideoBitrate) {
            length = aLength;
            videoBitrate = aVideoBitrate;
        }

        public int asVideoBitrate() { return videoBitrate; }

        /**
         * Stereo is 128 kbit/s and mono 64 kbit/s, in the same bits-per-second unit as the video
         * bitrate.
         */
        public int asAudioBitrate(boolean aStereo) { return aStereo ? 128_000 : 64_000; }

        /** The file size a video of this quality reaches in aDuration. */
        public long asByte(Time aDuration) {
            // Always counts stereo audio. For HD that is (10,000,000 + 128,000) / 8 = 1,266,000
            // bytes per second, so a 60,000 ms duration gives 75,960,000 bytes. The cast truncates
            // any fraction.
            return (long) ((videoBitrate + asAudioBitrate(true)) / 8.0 * aDuration.getMillis() / 1000.0);
        }
    }

    public enum ScreenType {
        PHONE, TABLET;

        public boolean isPhone() { return this == PHONE; }

        public boolean isTablet() { return this == TABLET; }
    }

    /**
     * These are package-private so other classes in this package, such as GlobalFeatureAddApp, can
     * read them. All are null, false or 0 until registerApp runs.
     */
    static boolean appExternalMode;
    static boolean appReleaseMode;
    static ServiceMode appServiceMode;
    static PackageMode appPackageMode;
    static String appName;
    static String appTagName;
    static String appLocaleName;
    static String appLanguageCode;
    static String appPackageName;
    static String appPackageVersionName;
    static Integer appPackageVersionCode;
    static int appNotificationIconColor;
    static Bundle appMetadata;

    /**
     * Both are private. The first is set by registerSettingWatermarkDisabledKey, and the second
     * stays null until calculateWindowInset measures a laid-out window.
     */
    private static String settingWatermarkDisabledKey;
    private static Size contentSize;

    /**
     * Registers the app and reads the rest from its package: release builds (not debuggable) run
     * in external mode, where links go to the store rather than to the web site.
     */
    public static void registerApp(String aAppName, String aTagName, PackageMode aPackageMode, ServiceMode aServiceMode, int aNotificationIconColor) {
        Context lContext = GlobalContext.context();

        appName = aAppName;
        appTagName = aTagName;
        appPackageMode = aPackageMode;
        appServiceMode = aServiceMode;
        appNotificationIconColor = aNotificationIconColor;
        appPackageName = lContext.getPackageName();
        appLanguageCode = Locale.getDefault().getLanguage();
        appLocaleName = lContext.getApplicationInfo().loadLabel(lContext.getPackageManager()).toString();
        // A build counts as release when the manifest's debuggable flag is clear. External mode
        // copies that result, so after this call debug builds are never in external mode.
        appReleaseMode = (lContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
        appExternalMode = appReleaseMode;

        // If the package lookup fails, the exception is only printed. The version name, version
        // code and metadata keep their earlier values (null on a first call), and printInformation
        // still runs.
        try {
            PackageInfo lPackageInfo = lContext.getPackageManager().getPackageInfo(appPackageName, 0);
            appPackageVersionName = lPackageInfo.versionName;
            appPackageVersionCode = lPackageInfo.versionCode;
            appMetadata = lContext.getPackageManager().getApplicationInfo(appPackageName, PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        GlobalFeatureAddApp.printInformation();
    }

    /**
     * Activities that show the system bars measure the content area once their window is laid
     * out; the others (launch, intro, ads) measure it themselves or not at all.
     */
    public static void registerActivity(final Activity aActivity, boolean aWithSystemBars) {
        if (aWithSystemBars) {
            // Posting to the decor view defers the measurement until after the current layout
            // pass. Measuring right away could meet an empty frame, which calculateWindowInset
            // skips, leaving the display size in use.
            aActivity.getWindow().getDecorView().post(() -> calculateWindowInset(aActivity, true));
        }
    }

    /**
     * Measures the content size from the window's visible frame. Without the status bar (full
     * screen), the area under it counts as content. Before the window is laid out the frame is
     * empty and the display size stays in use.
     */
    public static void calculateWindowInset(Activity aActivity, boolean aWithStatusBar) {
        android.graphics.Rect lFrame = new android.graphics.Rect();
        aActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(lFrame);
        // An empty frame returns without touching contentSize, so an earlier measurement, or the
        // display-size fallback, stays in effect.
        if (lFrame.isEmpty()) {
            return;
        }
        // With the status bar, the content height is the frame's height. Without it, bottom also
        // counts the strip above the frame: a frame from top 63 to bottom 2200 gives 2137 versus
        // 2200 pixels.
        contentSize = new Size(lFrame.width(), aWithStatusBar ? lFrame.height() : lFrame.bottom);
    }

    /** Pads the activity's content by the system bars it is drawn under (edge to edge). */
    public static void registerWindowInset(Activity aActivity) {
        View lContent = aActivity.findViewById(android.R.id.content);
        // Each time insets are dispatched, the content's padding is replaced by the current
        // system-bar insets. The insets are returned unconsumed so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(lContent, (v, insets) -> {
            v.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                    insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
            return insets;
        });
        // Requests a fresh inset dispatch, so the listener also runs for a window that already
        // received its insets.
        ViewCompat.requestApplyInsets(lContent);
    }

    /** Settings **/

    public static void registerSettingWatermarkDisabledKey(String aKey) {
        // Must run before the watermark setter and getter, because both store under this key. A
        // flag that was never written reads as false.
        settingWatermarkDisabledKey = aKey;
    }

    public static void setSettingWatermarkDisabled(boolean aDisabled) {
        GlobalPreferences.editPreferences(editor -> editor.putBoolean(settingWatermarkDisabledKey, aDisabled));
    }

    public static boolean getSettingWatermarkDisabled() {
        return GlobalPreferences.getDefaultPreferences().getBoolean(settingWatermarkDisabledKey, false);
    }

    /** App **/

    public static String getAppName() { return GlobalFeatureAddApp.getAppName(); }

    public static String getAppLocaleName() { return GlobalFeatureAddApp.getAppLocaleName(); }

    public static String getAppLanguageCode() { return GlobalFeatureAddApp.getAppLanguageCode(); }

    public static PackageMode getAppPackageMode() { return GlobalFeatureAddApp.getAppPackageMode(); }

    public static ServiceMode getAppServiceMode() { return GlobalFeatureAddApp.getAppServiceMode(); }

    public static boolean isAppExternalMode() { return GlobalFeatureAddApp.isAppExternalMode(); }

    public static String getAppPackageVersionName() { return GlobalFeatureAddApp.getAppPackageVersionName(); }

    /** e.g. "1.0.0 (1)". */
    public static String getAppPackageVersionString() {
        return GlobalFeatureAddApp.getAppPackageVersionName() + " (" + GlobalFeatureAddApp.getAppPackageVersionCode() + ")";
    }

    public static String getAppPath() { return GlobalFeatureAddApp.getAppPath(); }

    public static String getRookieCamPath() { return GlobalFeatureAddApp.getRookieCamPath(); }

    public static String getMoldivPath() { return GlobalFeatureAddApp.getMoldivPath(); }

    public static String getPicsPlayPath() { return GlobalFeatureAddApp.getPicsPlayPath(); }

    public static String getVideoLabPath() { return GlobalFeatureAddApp.getVideoLabPath(); }

    public static String getCreatedByPrivoDexPath() { return GlobalFeatureAddApp.getCreatedByPrivoDexPath(); }

    public static String getCountlyHostPath() { return GlobalFeatureAddApp.getCountlyHostPath(); }

    public static Uri getTutorialLocalizedUri() { return GlobalFeatureAddApp.getTutorialLocalizedUri(); }

    public static Uri getTutorialLocalizedSubUri() { return GlobalFeatureAddApp.getTutorialLocalizedSubUri(); }

    public static Uri getMusicLicenseUri() { return GlobalFeatureAddApp.getMusicLicenseUri(); }

    public static Uri getTermsUri() { return GlobalFeatureAddApp.getTermsUri(); }

    public static Uri getPrivacyPolicyUri() { return GlobalFeatureAddApp.getPrivacyPolicyUri(); }

    public static boolean getInstalledPackage(String aPackageName) { return GlobalFeatureAddApp.getInstalledPackage(aPackageName); }

    public static void openExternalUrl(Uri aRequestUri, Uri aHttpUri) { GlobalFeatureAddApp.openExternalUrl(aRequestUri, aHttpUri); }

    public static void openExternalUrl(Uri aRequestUri, Uri aHttpUri, Runnable aRunnable, long aDelayMills) {
        GlobalFeatureAddApp.openExternalUrl(aRequestUri, aHttpUri, aRunnable, aDelayMills);
    }

    /** Screen **/

    private static Display getDisplay() {
        return ((WindowManager) GlobalContext.context().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    private static DisplayMetrics getDisplayMetrics() {
        return GlobalContext.context().getResources().getDisplayMetrics();
    }

    /** The whole screen, system bars included. */
    public static Size getScreenSize() {
        Point lPoint = new Point();
        getDisplay().getRealSize(lPoint);
        return new Size(lPoint.x, lPoint.y);
    }

    /** The area apps are given on the screen. */
    public static Size getDisplaySize() {
        return new Size(getDisplayMetrics().widthPixels, getDisplayMetrics().heightPixels);
    }

    /** The area the app's content has, measured by calculateWindowInset; the display size until then. */
    public static Size getContentSize() {
        // Hands out contentSize.clone() rather than the stored field, so callers that change the
        // returned Size leave the measurement alone.
        return contentSize != null ? contentSize.clone() : getDisplaySize();
    }

    /** The screen's long side. */
    public static float getScreenStandardLength() {
        return getScreenSize().getLongLength();
    }

    /** Tablets are screens at least 600dp wide on their short side. */
    public static ScreenType getScreenType() {
        // For example, a smallest width of 411dp gives PHONE and 800dp gives TABLET. Because it is
        // the smallest width, the answer does not change with rotation.
        return GlobalContext.context().getResources().getConfiguration().smallestScreenWidthDp >= 600 ? ScreenType.TABLET : ScreenType.PHONE;
    }

    /** The display's rotation in degrees. */
    public static int getDisplayDefaultRotation() {
        // getRotation returns one of the Surface.ROTATION_ constants 0 to 3, so ROTATION_90 (1)
        // becomes 90 and ROTATION_270 (3) becomes 270.
        return getDisplay().getRotation() * 90;
    }

    public static float getScreenDensity() { return getDisplayMetrics().density; }

    public static int getScreenDensityDpi() { return getDisplayMetrics().densityDpi; }

    public static double getScreenInch() {
        DisplayMetrics lMetrics = new DisplayMetrics();
        getDisplay().getRealMetrics(lMetrics);
        // Divides each real pixel count by that axis's dots per inch and takes the diagonal. For
        // example, 1080 / 400 = 2.7 and 2340 / 400 = 5.85 inches give about 6.44 inches.
        return Math.hypot(lMetrics.widthPixels / lMetrics.xdpi, lMetrics.heightPixels / lMetrics.ydpi);
    }

    public static boolean isSupportSharedElementTransition() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** Video **/

    /** The long side of a project in its ratio: the HD size's long side. */
    public static int getStandardVideoLength() { return 1920; }

    public static int getStandardVideoFrameRate() { return 30; }

    public static int getStandardRefreshFrameRate() { return 60; }

    /** The texture side every supported GPU takes. */
    public static int getGlMaximumTextureLength() { return 4096; }

    /** The quality storage is reserved for before a save: the largest one. */
    public static Quality getQuality() { return Quality.HD; }

    /** The video size of the ratio with the quality's length on the short side. */
    public static Size getQualityVideoSize(Ratio aRatio, Quality aQuality) {
        // The short-side length comes from the quality and the limit from
        // getGlMaximumTextureLength; the size calculation itself is done by Ratio.getSize.
        return aRatio.getSize(aQuality.length, getGlMaximumTextureLength(), false);
    }

    public static Size getQualityVideoSize(Size aSize, Quality aQuality) {
        return getQualityVideoSize(new Ratio(aSize), aQuality);
    }

    /** System **/

    public static long getAvailableInternalMemory() {
        // Free bytes on the file system that holds the app's private files directory.
        return new StatFs(GlobalContext.context().getFilesDir().getPath()).getAvailableBytes();
    }

    public static boolean isConnectedInternet(Context aContext) {
        NetworkInfo lInfo = ((ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network gives null and so false; a network that exists but is not connected
        // also gives false.
        return lInfo != null && lInfo.isConnected();
    }

    public static String getSystemCPUName() {
        // From Android 12 the system-on-chip model is reported. Older versions fall back to the
        // hardware name, which getSystemHardwareName also returns.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? Build.SOC_MODEL : Build.HARDWARE;
    }

    /** The GPU names are read from the GL context current on the calling thread (null without one). */
    public static String getSystemGPUName() { return GLES20.glGetString(GLES20.GL_RENDERER); }

    public static String getSystemGPUVersionName() { return GLES20.glGetString(GLES20.GL_VERSION); }

    public static String getSystemDeviceName() { return Build.DEVICE; }

    public static String getSystemHardwareName() { return Build.HARDWARE; }

    public static String getSystemManufactureName() { return Build.MANUFACTURER; }

    /**
     * Upper-cases with Locale.US so the result does not depend on the device language, for example
     * the Turkish dotted and dotless i.
     */
    public static String getSystemManufactureType() { return Build.MANUFACTURER.toUpperCase(Locale.US); }

    public static String getSystemModelName() { return Build.MODEL; }

    public static String getSystemProductName() { return Build.PRODUCT; }

    public static int getSystemVersion() { return Build.VERSION.SDK_INT; }

    public static String getSystemVersionName() { return Build.VERSION.RELEASE; }

    /** Total memory, e.g. "3821 MB". */
    public static String getSystemMemoryName() {
        ActivityManager.MemoryInfo lInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) GlobalContext.context().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(lInfo);
        // Integer division truncates, so 3,221,749,760 bytes (3072.5 MiB) prints as "3072 MB".
        return (lInfo.totalMem / (1024 * 1024)) + " MB";
    }
}
