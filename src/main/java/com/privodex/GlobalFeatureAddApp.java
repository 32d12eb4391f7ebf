/*
 * Static helpers that read app-wide settings from GlobalFeature's static fields and turn them into
 * store links, tutorial video URIs, policy URIs and view intents. Many getters return a
 * GlobalFeature field as is. The store-link getters pick a string by testing the service mode
 * first and the external-mode flag second, so a store-specific service mode wins over the flag.
 * Those fields are read at call time, so they must be set before these helpers are used. URL
 * opening builds ACTION_VIEW intents and hands them to GlobalControl, choosing the path by
 * external mode.
 */
package com.privodex;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.privodex.lang.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 앱별 기능 제어를 위한 클래스 정의.
 */
class GlobalFeatureAddApp {

    /**
     * Writes a fixed banner and then the current app settings to the log, one value per line, all
     * through Log.a.
     */
    protected static void printInformation() {

        Log.a("-------------------------");
        Log.a("-- FEATURE INFORMATION --");
        Log.a("-------------------------");

        // The timestamp has no separators other than the underscore: four-digit year, two-digit
        // month and day, then hours (24-hour clock), minutes and seconds.
        Log.a("TIME : " + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()));
        Log.a("APP NAME : " + getAppName());
        Log.a("APP PACKAGE NAME : " + getAppPackageName());
        Log.a("APP PACKAGE VERSION NAME : " + getAppPackageVersionName());
        Log.a("APP PACKAGE VERSION CODE : " + getAppPackageVersionCode());

        // The manifest metadata Bundle may be absent, so it is logged only when present. Other
        // values are logged even if null, which prints the text "null".
        if(GlobalFeature.appMetadata != null) {
            Log.a("APP META DATA:" + GlobalFeature.appMetadata);
        }

        // A blank entry closes the block so that repeated dumps stay visually separate in the log.
        Log.a(" ");
    }

    /** 외부 모드 **/

    protected static final boolean isAppExternalMode() { return GlobalFeature.appExternalMode; }

    /** 릴리즈 모드 **/

    protected static final boolean isAppReleaseMode() { return GlobalFeature.appReleaseMode; }

    /** 서비스 모드 **/

    protected static final GlobalFeature.ServiceMode getAppServiceMode() { return GlobalFeature.appServiceMode; }

    /** 패키지 모드 **/

    protected static final GlobalFeature.PackageMode getAppPackageMode() { return GlobalFeature.appPackageMode; }

    /** 앱 경로 **/

    protected static final String getAppPath() { return getAppPath(GlobalFeature.appPackageMode); }

    /**
     * Converts the mode name with PackageMode.asMode and then uses the enum overload, so a name
     * that asMode does not map to one of the three handled modes ends in the RookieCam fallback
     * below.
     */
    protected static final String getAppPath(String aAppPackageMode) { return getAppPath(GlobalFeature.PackageMode.asMode(aAppPackageMode)); }

    /**
     * Maps a package mode to its store link. PICSPLAY, MOLDIV and VIDEO_LAB have their own
     * branches. Every other value, null included, falls through to the RookieCam link.
     */
    protected static final String getAppPath(GlobalFeature.PackageMode aAppPackageMode) {

        if(aAppPackageMode == GlobalFeature.PackageMode.PICSPLAY) {
            return getPicsPlayPath();
        }
        else if(aAppPackageMode == GlobalFeature.PackageMode.MOLDIV) {
            return getMoldivPath();
        }
        else if(aAppPackageMode == GlobalFeature.PackageMode.VIDEO_LAB) {
            return getVideoLabPath();
        }

        return getRookieCamPath();
    }

    // 루키캠 패키지 이름 획득.
    protected static final String getRookieCamPackageName() { return GlobalFeature.PackageMode.ROOKIE_CAM.asPackageName(); }

    // 몰디브 패키지 이름 획득.
    protected static final String getMoldivPackageName() { return GlobalFeature.PackageMode.MOLDIV.asPackageName(); }

    // 픽스플레이 패키지 이름 획득.
    protected static final String getPicsPlayPackageName() { return GlobalFeature.PackageMode.PICSPLAY.asPackageName(); }

    // VideoLab  패키지 이름 획득.
    protected static final String getVideoLabPackageName() { return GlobalFeature.PackageMode.VIDEO_LAB.asPackageName(); }

    // 개발사 URL 획득.
    protected static final String getCreatedByPrivoDexPath() {
        // Service mode is tested before the external flag. For example, with service mode SAMSUNG
        // and external mode off, the Samsung seller link is still returned and the internal site
        // is not.
        if(GlobalFeature.appServiceMode == GlobalFeature.ServiceMode.AMAZON) {
            return "http://www.amazon.com/gp/mas/dl/android?p=com.privodex.fx&showAll=1";
        }
        else if(GlobalFeature.appServiceMode == GlobalFeature.ServiceMode.SAMSUNG) {
            return "samsungapps://SellerDetail/SELLER_ID";
        }
        else if(!GlobalFeature.appExternalMode) {
            // Reached only when no store-specific service mode matched and the app is not in
            // external mode.
            return "https://www.appmaker.example";
        }

        // Default for external mode with any service mode not tested above.
        return "https://play.google.com/store/apps/dev?id=DEVELOPER_ID";
    }

    // 루키캠 URL 획득.
    protected static final String getRookieCamPath() { return getRookieCamPath(GlobalFeature.appServiceMode); }

    /**
     * Same order of checks as the developer link: AMAZON, then SAMSUNG, then the internal site
     * when external mode is off, and otherwise the market scheme link.
     */
    protected static final String getRookieCamPath(GlobalFeature.ServiceMode aServiceMode) {
        if(aServiceMode == GlobalFeature.ServiceMode.AMAZON) {
            return "http://www.amazon.com/gp/mas/dl/android?p=com.privodex.rookie";
        }
        else if(aServiceMode == GlobalFeature.ServiceMode.SAMSUNG) {
            return "samsungapps://ProductDetail/com.privodex.rookie.samsungapps";
        }
        else if(!GlobalFeature.appExternalMode) {
            return "https://www.appmaker.example/rookiecam";
        }

        return "market://details?id=com.privodex.rookie";
    }

    // 몰디브 URL 획득.
    protected static final String getMoldivPath() { return getMoldivPath(GlobalFeature.appServiceMode); }

    /**
     * Like the RookieCam link, but with an extra SMART_PASS branch that is tested before the
     * external-mode check.
     */
    protected static final String getMoldivPath(GlobalFeature.ServiceMode aServiceMode) {
        if(aServiceMode == GlobalFeature.ServiceMode.AMAZON) {
            return "http://www.amazon.com/gp/mas/dl/android?p=com.privodex.Moldiv";
        }
        else if(aServiceMode == GlobalFeature.ServiceMode.SAMSUNG) {
            return "samsungapps://ProductDetail/com.privodex.Moldiv";
        }
        else if(aServiceMode == GlobalFeature.ServiceMode.SMART_PASS) {
            return "https://pass.auone.jp/app/detail?app_id=MOLDIV_APP_ID";
        }
        else if(!GlobalFeature.appExternalMode) {
            return "https://www.appmaker.example/moldiv";
        }

        return "market://details?id=com.privodex.Moldiv";
    }

    // 픽스플레이 URL 획득.
    protected static final String getPicsPlayPath() { return getPicsPlayPath(GlobalFeature.appServiceMode); }

    /**
     * Same order of checks as the Moldiv link, SMART_PASS included, with the PicsPlay package
     * identifiers.
     */
    protected static final String getPicsPlayPath(GlobalFeature.ServiceMode aServiceMode) {
        if(aServiceMode == GlobalFeature.ServiceMode.AMAZON) {
            return "http://www.amazon.com/gp/mas/dl/android?p=com.privodex.fxfree";
        }
        else if(aServiceMode == GlobalFeature.ServiceMode.SAMSUNG) {
            return "samsungapps://ProductDetail/com.privodex.fxfree";
        }
        else if(aServiceMode == GlobalFeature.ServiceMode.SMART_PASS) {
            return "https://pass.auone.jp/app/detail?app_id=PICSPLAY_APP_ID";
        }
        else if(!GlobalFeature.appExternalMode) {
            return "https://www.appmaker.example/picsplay";
        }

        return "market://details?id=com.privodex.fxfree";
    }

    // VideoLab URL 획득.
    protected static final String getVideoLabPath() { return getVideoLabPath(GlobalFeature.appServiceMode); }

    /**
     * The result depends only on the external-mode flag, giving the internal page when it is off
     * and the market link when it is on.
     */
    protected static final String getVideoLabPath(GlobalFeature.ServiceMode aServiceMode) {
        if(!GlobalFeature.appExternalMode) {
            return "https://www.appmaker.example/videolab";
        }

        return "market://details?id=com.privodex.videolab";
    }

    /** 앱 이름 **/

    protected static final String getAppName() { return GlobalFeature.appName; }

    /** 앱 태그 이름 **/

    protected static final String getAppTagName() { return GlobalFeature.appTagName; }

    /** 앱 지역화 이름 **/

    protected static final String getAppLocaleName() { return GlobalFeature.appLocaleName; }

    /** 앱 패키지 이름 **/

    protected static final String getAppPackageName() { return GlobalFeature.appPackageName; }

    /** 앱 알림 바 아이콘 색 **/

    protected static final int getAppNotificationIconColor() { return GlobalFeature.appNotificationIconColor; }

    /** 패키지 버전 이름 **/

    protected static final String getAppPackageVersionName() { return GlobalFeature.appPackageVersionName; }

    /** 패키지 버전 코드 **/

    protected static final Integer getAppPackageVersionCode() { return GlobalFeature.appPackageVersionCode; }

    /** 매니패스트 메타 데이터 **/

    protected static final Bundle getAppMetadata() { return GlobalFeature.appMetadata; }

    /** App language code.*/
    protected static final String getAppLanguageCode() { return GlobalFeature.appLanguageCode; }

    /** 유투브 아이디 **/

    protected static final String getTutorialYoutubeId(GlobalFeature.PackageMode aPackageMode) { return aPackageMode.asYoutubeId(); }

    /** 유쿠 아이디 **/

    protected static final String getTutorialYoukuId(GlobalFeature.PackageMode aPackageMode) { return aPackageMode.asYoukuId(); }

    /** 프로모션 배너 URL 획득 **/

    protected static final String getPromotionBannerPath(GlobalFeature.PackageMode aPromotionPackageMode) {
        // Delegates to GlobalFeature's same-named no-argument getters rather than the ones in this
        // class, so the current service mode decides the result.
        if(aPromotionPackageMode == GlobalFeature.PackageMode.ROOKIE_CAM) {
            return GlobalFeature.getRookieCamPath();
        }
        else if(aPromotionPackageMode == GlobalFeature.PackageMode.MOLDIV) {
            return GlobalFeature.getMoldivPath();
        }
        else if(aPromotionPackageMode == GlobalFeature.PackageMode.PICSPLAY) {
            return GlobalFeature.getPicsPlayPath();
        }
        else if(aPromotionPackageMode == GlobalFeature.PackageMode.VIDEO_LAB) {
            return GlobalFeature.getVideoLabPath();
        }

        // Null for any other mode, including null, so callers must handle a missing banner link.
        return null;
    }

    /** 가이드북 총기능 동영상 **/

    protected static final Uri getTutorialYoutubeUri() {
        // The vnd.youtube scheme targets an installed video app. The id comes from the current
        // package mode's asYoutubeId.
        return Uri.parse(String.format("vnd.youtube:%s", getTutorialYoutubeId(GlobalFeature.getAppPackageMode())));
    }

    protected static final Uri getTutorialYoutubeSubUri() {
        // Web short-link form of the same video id, for use when the app scheme cannot be handled.
        return Uri.parse(String.format("http://youtu.be/%s", getTutorialYoutubeId(GlobalFeature.getAppPackageMode())));
    }

    protected static final Uri getTutorialYoukuUri() {
        // The Youku id is inserted between the fixed page prefix and the ".html" suffix.
        return Uri.parse(String.format("http://v.youku.com/v_show/id_%s.html", getTutorialYoukuId(GlobalFeature.getAppPackageMode())));
    }

    /**
     * Chooses the video host from the device's default locale.
     */
    protected static final Uri getTutorialLocalizedUri() {

        Locale lLocale = Locale.getDefault();
        // Both language and country must match SIMPLIFIED_CHINESE, so a Chinese locale with
        // another country falls through to the YouTube link.
        if(lLocale.getLanguage().equals(Locale.SIMPLIFIED_CHINESE.getLanguage()) && lLocale.getCountry().equals(Locale.SIMPLIFIED_CHINESE.getCountry())) {
            return getTutorialYoukuUri();
        }

        // Every other locale gets the app-scheme YouTube URI.
        return getTutorialYoutubeUri();
    }

    /**
     * Counterpart of getTutorialLocalizedUri that returns the web link instead of the app scheme
     * for non-matching locales.
     */
    protected static final Uri getTutorialLocalizedSubUri() {

        Locale lLocale = Locale.getDefault();
        if(lLocale.getLanguage().equals(Locale.SIMPLIFIED_CHINESE.getLanguage()) && lLocale.getCountry().equals(Locale.SIMPLIFIED_CHINESE.getCountry())) {
            // The same Youku page is returned here as in the primary variant, since Youku has only
            // the one web form.
            return getTutorialYoukuUri();
        }

        return getTutorialYoutubeSubUri();
    }

    /** 음원 라이선스 **/

    protected static final Uri getMusicLicenseUri() {
        return Uri.parse("https://appmaker.example/policy/musiclicense_videolab_a.html");
    }

    /** 사용약관 페이지 **/

    protected static final Uri getTermsUri() { return Uri.parse("https://appmaker.example/terms"); }

    /** 개인정보 처리방침 **/

    protected static final Uri getPrivacyPolicyUri() { return Uri.parse("https://appmaker.example/privacy"); }

    /** 패키지 설치 여부.*/
    protected static final boolean getInstalledPackage(String aPackageName) {
        // Probes the package manager with the given name, and the returned PackageInfo itself is
        // discarded.
        try {
            GlobalContext.context().getPackageManager().getPackageInfo(aPackageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // The package manager throws NameNotFoundException when no package by that name is
            // installed, which is reported as false.
            return false;
        } catch (Throwable tr) {
            return true;
        }
    }

    /** 카운틀리 호스트 **/

    protected static final String getCountlyHostPath() {
        return "https://log.applog.example";
    }

    /** 자사 앱 패키지 여부.*/
    protected static final boolean checkedPrivoDexApp(String aPackageName) {

        // The prefix includes the trailing dot, so "com.privodex.rookie" matches but
        // "com.privodexfoo" does not. A null name throws NullPointerException, because startsWith
        // is called on it directly.
        if(aPackageName.startsWith("com.privodex.")) {
            return true;
        }

        return false;
    }

    /************************
     * External Open URL
     */

    protected static void openExternalUrl(final Uri aRequestUri, final Uri aHttpUri) {

        // Both intents are built up front, but only the external-mode branch uses the request
        // intent.
        Intent lRequestIntent = new Intent(Intent.ACTION_VIEW, aRequestUri);
        Intent lHttpIntent = new Intent(Intent.ACTION_VIEW, aHttpUri);

        // 외면 모드.
        if(GlobalFeature.isAppExternalMode()) {
            // In external mode, GlobalControl receives both intents: the given request URI, for
            // example a market or app scheme, and the HTTP fallback.
            GlobalControl.startActivityCatchIntentExternal(lRequestIntent, lHttpIntent);
        }
        // 내면모드.
        else {
            // In internal mode, only the HTTP URI is opened.
            GlobalControl.startActivityExternal(lHttpIntent);
        }
    }

    /**
     * Opens the URL first and then, when a callback is given, schedules it after aDelayMills
     * milliseconds, whatever happened with the launch.
     */
    protected static void openExternalUrl(final Uri aRequestUri, final Uri aHttpUri, Runnable aRunnable, long aDelayMills) {

        openExternalUrl(aRequestUri, aHttpUri);

        if(aRunnable != null) {

            // The no-argument Handler binds to the calling thread's Looper, so this must run on a
            // thread that has one, such as the main thread, and the callback runs on that same
            // thread.
            Handler lHandler = new Handler();
            lHandler.postDelayed(aRunnable, aDelayMills);
        }
    }
}
