/*
 * Hosts the settings screen: a main list fragment with at most one sub-list fragment pushed over
 * it, both reporting taps back here through listener callbacks. onContentClickLayout logs each
 * tap, then dispatches on the item's type and often its name. Depending on the item it opens an
 * external link, flips a stored toggle, pushes a sub list, or finishes with a result code.
 * mSubFragment is the shared state that decides whether back pops the sub list or closes the whole
 * screen. Every exit goes through finish, which applies a slide-down transition, and the result
 * code separates a plain close from the two subscription requests.
 */
package com.privodex.videolab.setting;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.os.StatFs;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.privodex.GlobalContext;
import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalFileProvider;
import com.privodex.GlobalLog;
import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.geometry.Size;
import com.privodex.support.setting.ui.SettingTitleLayout;
import com.privodex.support.store.StoreService;
import com.privodex.videolab.R;
import com.privodex.videolab.setting.ui.SettingContentLayout;
import com.privodex.videolab.setting.ui.SettingContentToggleLayout;
import com.privodex.videolab.setting.ui.SettingMainFragment;
import com.privodex.videolab.setting.ui.SettingSubFragment;
import com.privodex.zlegacy.glio.camera.GLIOCameraDevice;

import java.io.File;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends com.privodex.support.setting.SettingActivity implements SettingContentLayout.OnEventListener, SettingTitleLayout.OnEventListener {

    /**
     * Result codes set just before finishing: 10000 for a plain close, 10001 when the premium
     * banner was tapped, 10002 when watermark removal was tried without premium.
     */
    public static int
            SETTING_CLOSE = 10000,
            BANNER_SUBSCRIPTION_OPEN = 10001,
            REMOVE_WATERMARK_SUBSCRIPTION_OPEN = 10002;

    /**
     * Root list fragment, created on each onCreate and added as the first back stack entry.
     */
    private SettingMainFragment mMainFragment;
    /**
     * Sub list currently shown, or null when only the main list is visible; onBackPressed reads it
     * to choose between popping and closing.
     */
    private SettingSubFragment mSubFragment;

    // ------------------------------------------------------------------------------------------ //
    // region<Life Cycle>
    // ------------------------------------------------------------------------------------------ //

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Saved fragment state is not handed on, so each create starts again from the main list.
        super.onCreate(null);

        // Inflate 레이아웃 생성
        View rootView = getLayoutInflater().inflate(R.layout.setting_activity, null);
        setContentView(rootView);
        // The main fragment gets both listeners so its list taps and its title back button both
        // reach this activity.
        mMainFragment = new SettingMainFragment();
        mMainFragment.setContentListListener(this);
        mMainFragment.setMainTitleLayoutEventListener(this);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(com.privodex.R.id.setting_frame_layout, mMainFragment);
        // The add is recorded on the back stack, but back never pops it, because onBackPressed is
        // overridden without calling super.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    // ------------------------------------------------------------------------------------------ //
    // endregion</Life Cycle>
    // ------------------------------------------------------------------------------------------ //

    // ------------------------------------------------------------------------------------------ //
    // region<Override Override>
    // ------------------------------------------------------------------------------------------ //

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();

        // Each time the enter animation completes, a ResultReceiver passed as the completion extra
        // is sent code 0 with an empty bundle; without that extra nothing is sent.
        if (getIntent() != null && (ResultReceiver) getIntent().getParcelableExtra("completion") != null) {
            ((ResultReceiver) getIntent().getParcelableExtra("completion")).send(0, new Bundle());
        }

    }

    @Override
    public void onBackPressed() {
        // System back and the title back button both land here; the fragment back stack changes
        // only through dismissSubFragment, never through the default back handling.
        if (mSubFragment != null) {
            dismissSubFragment();
        } else {
            closeSettingLayout();
        }
    }

    // ------------------------------------------------------------------------------------------ //
    // endregion</Override Override>
    // ------------------------------------------------------------------------------------------ //

    // ------------------------------------------------------------------------------------------ //
    // region<Presentation>
    // ------------------------------------------------------------------------------------------ //

    private void closeSettingLayout() {
        setResult(SETTING_CLOSE);
        finish();
    }

    /**
     * The request code itself becomes the result code, so the caller receives 10001 or 10002
     * rather than 10000.
     */
    private void presentSubscriptionLayout(int requestCode) {
        setResult(requestCode);
        finish();
    }

    // ------------------------------------------------------------------------------------------ //
    // endregion</Presentation>
    // ------------------------------------------------------------------------------------------ //

    // ------------------------------------------------------------------------------------------ //
    // region<Fragment Presentation and Dismiss>
    // ------------------------------------------------------------------------------------------ //

    @Override
    public void finish() {
        super.finish();

        // The transition override follows super.finish so it replaces the default exit animation;
        // every exit path, including the result-code closes, passes through here.
        overridePendingTransition(com.privodex.R.anim.activity_hold, com.privodex.R.anim.fragment_slide_out_to_bottom_linear);
    }

    private void presentSubFragment(SettingContentLayout settingContentLayout) {
        // A new sub fragment is built from the tapped item each time; the title listener routes
        // its back button to onClickedBackButton.
        mSubFragment = new SettingSubFragment(settingContentLayout);
        mSubFragment.setTitleLayoutEventListener(this);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Four animations: enter and exit for this replace, then pop-enter and pop-exit, which
        // play when dismissSubFragment pops the entry.
        transaction.setCustomAnimations(com.privodex.R.anim.fragment_slide_in_from_right_linear, com.privodex.R.anim.fragment_slide_out_to_left_linear, com.privodex.R.anim.fragment_slide_in_from_left_linear, com.privodex.R.anim.fragment_slide_out_to_right_linear);
        transaction.replace(com.privodex.R.id.setting_frame_layout, mSubFragment);
        // Recording the replace on the back stack is what lets the later pop restore the main
        // fragment.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void dismissSubFragment() {
        // With a null name and no flags only the top entry is popped, which is the sub fragment
        // replace; clearing the field makes the next back close the screen.
        getSupportFragmentManager().popBackStack(null, 0);
        mSubFragment = null;
    }

    // ------------------------------------------------------------------------------------------ //
    // endregion</Fragment Presentation and Dismiss>
    // ------------------------------------------------------------------------------------------ //

    // ------------------------------------------------------------------------------------------ //
    // region<Callback Setting Title Layout>
    // ------------------------------------------------------------------------------------------ //

    @Override
    public void onClickedBackButton() {
        // Sends the title back button through the same sub-list-or-close decision as system back.
        onBackPressed();
    }

    // ------------------------------------------------------------------------------------------ //
    // endregion</Callback Setting Title Layout>
    // ------------------------------------------------------------------------------------------ //

    // ------------------------------------------------------------------------------------------ //
    // region<Callback Content Layout>
    // ------------------------------------------------------------------------------------------ //

    @Override
    public void onContentClickLayout(SettingContentLayout settingContentLayout) {
        // The tap is logged by name before dispatch, so it is recorded even when its type matches
        // no branch below.
        settingEventLog(settingContentLayout.getName());

        // Dispatch compares types exactly and case-sensitively; an unknown type is only logged and
        // otherwise ignored.
        if (settingContentLayout.getType().equals("premium_banner")) {
            presentSubscriptionLayout(BANNER_SUBSCRIPTION_OPEN);
        } else if (settingContentLayout.getType().equals("icon_text_sub")) {
            presentSubFragment(settingContentLayout);
        } else if (settingContentLayout.getType().equals("icon_toggle")) {
            toggleContentButtonClick(settingContentLayout);
        } else if (settingContentLayout.getType().equals("photo_banner")) {
            // The item's value is used directly as the user name, with no language suffix added.
            openNormalInstagramUserName(settingContentLayout.getValue());
        } else if (settingContentLayout.getType().equals("instagram_photo_banner") || settingContentLayout.getType().equals("instagram_center_button") || settingContentLayout.getType().equals("instagram_tag_button")) {
            instagramContentButtonClick(settingContentLayout);
        } else if (settingContentLayout.getType().equals("top_uri") || settingContentLayout.getType().equals("bottom")) {
            // Both types ignore the item's own value and open a single fixed path from
            // GlobalFeature, and only when a connection is available.
            appLinkPrivodexButtonClick(settingContentLayout);
        } else if (settingContentLayout.getType().equals("icon_uri")) {
            appLinkContentButtonClick(settingContentLayout);
        } else if (settingContentLayout.getType().equals("icon_text")) {
            textContentButtonClick(settingContentLayout);
        }
    }

    private void toggleContentButtonClick(SettingContentLayout settingContentLayout) {
        // Only toggle layouts are acted on, so any other layout carrying the icon_toggle type is
        // ignored. Names are compared ignoring case here, unlike the other name dispatchers.
        if (settingContentLayout instanceof SettingContentToggleLayout) {
            SettingContentToggleLayout settingContentToggleLayout = (SettingContentToggleLayout) settingContentLayout;

            if (settingContentToggleLayout.getName().equalsIgnoreCase("premium_icon")) {
                setTogglePremiumIcon(settingContentToggleLayout);
            } else if (settingContentLayout.getName().equalsIgnoreCase("remove_watermark")) {
                setToggleRemoveWatermark(settingContentToggleLayout);
            } else if (settingContentLayout.getName().equalsIgnoreCase("notifications")) {
                setToggleNotification(settingContentToggleLayout);
            }
        }
    }

    private void textContentButtonClick(SettingContentLayout settingContentLayout) {

        // Names are matched exactly; a name not listed here does nothing beyond the log entry
        // already written.
        if (settingContentLayout.getName().equals("tutorial")) {
            openTutorialVideo();
        } else if (settingContentLayout.getName().equals("rate_us")) {
            openMarketReviewURL();
        } else if (settingContentLayout.getName().equals("support_feedback")) {
            openFacebookURL();
        } else if (settingContentLayout.getName().equals("tell_a_friend")) {
            tellFriendClicked();
        } else if (settingContentLayout.getName().equals("report_a_problem")) {
            sendEmailWithAppInfo();
        } else if (settingContentLayout.getName().equals("them_of_use")) {
            openTermsOfUseURL();
        } else if (settingContentLayout.getName().equals("privacy_policy")) {
            openPolicyURL();
        } else if (settingContentLayout.getName().equals("music_license_notice")) {
            openMusicLicenseURL();
        }

    }

    private void instagramContentButtonClick(SettingContentLayout settingContentLayout) {

        // Dispatch is on the item's name even though the caller already chose this path by type;
        // the photo banner name opens a fixed video channel page and ignores the value.
        if (settingContentLayout.getName().equals("instagram_photo_banner")) {
            openYoutubeURL();
        } else if (settingContentLayout.getName().equals("instagram_center_button")) {
            openLocaleInstagramUserName(settingContentLayout.getValue());
        } else if (settingContentLayout.getName().equals("instagram_tag_button")) {
            openInstagramTag(settingContentLayout.getValue());
        }

    }

    private void appLinkPrivodexButtonClick(SettingContentLayout settingContentLayout) {

        // The connection check comes first, so an offline tap shows the dialog instead of firing a
        // view intent.
        if (!GlobalFeature.isConnectedInternet(getBaseContext())) {
            showNotConnectedNetwork();
            return;
        }

        GlobalControl.startActivityExternal(new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalFeature.getCreatedByPrivoDexPath())));

    }


    private void appLinkContentButtonClick(SettingContentLayout settingContentLayout) {

        GlobalFeature.PackageMode mode;

        // The value picks a package mode: two known strings map to their own modes, and any other
        // value, empty included, falls to the remaining mode.
        if (settingContentLayout.getValue().equals("MOLDIV")) {
            mode = GlobalFeature.PackageMode.MOLDIV;
        } else if (settingContentLayout.getValue().equals("ROOKIE_CAM")) {
            mode = GlobalFeature.PackageMode.ROOKIE_CAM;
        } else {
            mode = GlobalFeature.PackageMode.PICSPLAY;
        }

        // An installed app is launched directly with no network check; otherwise the mode's store
        // URI is opened, and that path requires a connection.
        if (GlobalFeature.getInstalledPackage(mode.asPackageName())) {

            GlobalControl.startActivityExternal(getBaseContext().getPackageManager().getLaunchIntentForPackage(mode.asPackageName()));

        } else {

            if (!GlobalFeature.isConnectedInternet(getBaseContext())) {
                showNotConnectedNetwork();
                return;
            }

            GlobalControl.startActivityExternal(new Intent(Intent.ACTION_VIEW, mode.asUri()));

        }

    }

    // ------------------------------------------------------------------------------------------ //
    // endregion</Callback Content Layout>
    // ------------------------------------------------------------------------------------------ //

    // ------------------------------------------------------------------------------------------ //
    // region<URL Links>
    // ------------------------------------------------------------------------------------------ //

    private void openFacebookURL() {
        Intent intent;
        try {
            // getPackageInfo throws when the app is not installed, which lands in the catch and
            // opens the mobile web page instead.
            int versionCode = getBaseContext().getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;
            // At or above this version code a plain https page URL is used; below it the
            // app-scheme page URI is used.
            if (versionCode >= 3002850) {
                // newer versions of fb app
                Uri uri = Uri.parse("https://www.facebook.com/MOLDIVVideoLab/");
                intent = new Intent(Intent.ACTION_VIEW, uri);
            } else { // older versions of FB app
                getBaseContext().getPackageManager().getPackageInfo("com.facebook.katana", PackageManager.GET_ACTIVITIES);
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/1912546482405911"));
            }
        } catch (Exception e) {
            // 앱이 없으면 모바일 웹으로
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://touch.facebook.com/MOLDIVVideoLab"));
        }

        // Every branch above assigns intent, so exactly one of the three URIs is always launched.
        GlobalControl.startActivityExternal(intent);
    }

    private void openTermsOfUseURL() {
        GlobalControl.startActivityExternal(new Intent(Intent.ACTION_VIEW, GlobalFeature.getTermsUri()));
    }

    private void openPolicyURL() {
        GlobalControl.startActivityExternal(new Intent(Intent.ACTION_VIEW, GlobalFeature.getPrivacyPolicyUri()));
    }

    private void openMusicLicenseURL() {
        GlobalControl.startActivityExternal(new Intent(Intent.ACTION_VIEW, GlobalFeature.getMusicLicenseUri()));
    }


    private void openTutorialVideo() {
        // Both localized tutorial URIs are handed to openExternalUrl together.
        GlobalFeature.openExternalUrl(GlobalFeature.getTutorialLocalizedUri(), GlobalFeature.getTutorialLocalizedSubUri());
    }

    private void openMarketReviewURL() {
        GlobalControl.startActivityExternal(new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalFeature.getAppPath())));
    }

    private void tellFriendClicked() {
        // The message is the localized invite text, then a blank line, then the fixed store link
        // from getInvitePath.
        GlobalControl.startActivityExternal(GlobalControl.getSendMessageIntent(getBaseContext(), GlobalResource.getString("tell_a_friend_message") + "\n\n" + getInvitePath()));
    }

    /**
     * Fixed store listing link for this package; it is separate from the GlobalFeature.getAppPath
     * value used for reviews.
     */
    private final String getInvitePath() {
        return "https://play.google.com/store/apps/details?id=com.privodex.videolab";
    }

    private void openYoutubeURL() {
        GlobalControl.startActivityExternal(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/PrivoDex")));
    }

    private void openLocaleInstagramUserName(String instagramName) {
        if (GlobalFeature.getAppLanguageCode().equals("ko")) {
            instagramName += ".kr";
        }
        sendInstagram(Uri.parse("http://instagram.com/_u/" + instagramName), Uri.parse("http://instagram.com/" + instagramName));
    }

    private void openNormalInstagramUserName(String instagramName) {
        sendInstagram(Uri.parse("http://instagram.com/_u/" + instagramName), Uri.parse("http://instagram.com/" + instagramName));
    }

    private void openInstagramTag(String instagramTagName) {
        // Tag pages pass the same https URI as both the app attempt and the web alternative.
        sendInstagram(Uri.parse("https://www.instagram.com/explore/tags/" + instagramTagName), Uri.parse("https://www.instagram.com/explore/tags/" + instagramTagName));
    }

    private void sendInstagram(Uri appUri, Uri webUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, appUri);
        Intent webIntent = new Intent(Intent.ACTION_VIEW, webUri);
        // Only the app intent is pinned to the app's package; the unpinned web intent is passed
        // alongside it to startActivityCatchIntentExternal.
        intent.setPackage("com.instagram.android");
        GlobalControl.startActivityCatchIntentExternal(intent, webIntent);
    }

    private void sendEmailWithAppInfo() {
        sendReadPermissionPerform();
    }

    // -------------------------------------------------------------------------- //
    // 메일 전송
    // Email Send Intent
    // -------------------------------------------------------------------------- //
    private void sendReadPermissionPerform() {

        try {
            // Uses the first external cache directory; FileWriter truncates, so each report
            // overwrites the previous log file.
            File cacheDir = ContextCompat.getExternalCacheDirs(GlobalContext.context())[0];
            // 파일 생성
            File file = new File(cacheDir, "info_log.txt");
            FileWriter fw = new FileWriter(file);
            fw.write(getEmailAttachmentString());

            // The writer is flushed and closed before the content URI is built, so the attachment
            // holds the full text.
            fw.flush();
            fw.close();

            // Email the file
            Uri path = Uri.parse("mailto:support@company.example");
            // This mailto SENDTO intent is used only to discover which apps handle email; the
            // intents actually launched are ACTION_SEND.
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
            sendIntent.setData(path);
            String[] emailList = {"support@company.example"};
            String subject = getEmailSubjectString();
            String body = getEmailBodyString();
            GlobalFileProvider.Uris uris = GlobalFileProvider.Uris.getUrisFromFile(GlobalContext.context(), file);
            List<Intent> targetShareIntents = new ArrayList<Intent>();
            Intent shareIntent;

            List<ResolveInfo> resInfos = getBaseContext().getPackageManager().queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY);
            // One explicit ACTION_SEND intent per email handler, each carrying the same
            // recipients, subject, body and the file's content URI.
            for (ResolveInfo resInfo : resInfos) {
                shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_EMAIL, emailList);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                shareIntent.putExtra(Intent.EXTRA_TEXT, body);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uris.contentUri);
                shareIntent.setPackage(resInfo.activityInfo.packageName);
                shareIntent.setComponent(new ComponentName(resInfo.activityInfo.packageName, resInfo.activityInfo.name));
                targetShareIntents.add(shareIntent);
            }

            // The first handler becomes the chooser's main target and the rest are added as
            // initial intents. With no handler, remove(0) throws, the catch prints the trace, and
            // nothing opens; a file write failure ends the same way.
            shareIntent = Intent.createChooser(targetShareIntents.remove(0),
                    GlobalResource.getString("settings_report_a_problem"));

            shareIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
            GlobalControl.startActivityExternal(shareIntent);

        } catch (Exception exception) {

            exception.printStackTrace();

        }

    }

    private String getEmailAttachmentString() {

        // Exactly two fraction digits are kept, so 512 formats as 512.00.
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);

        StatFs sf;

        String description = "";

        // 메모리 정보
        description += "Memory Information\n\n";
        description += "Name : " + GlobalFeature.getSystemMemoryName() + "\n";
        // Integer division by 1048576 drops the remainder before formatting: a 3,500,000-byte heap
        // gives 3 and prints 3.00MB.
        description += "Native Heap : " + df.format(new Double(Debug.getNativeHeapSize() / 1048576)) + "MB" + "\n";
        description += "JVM Max : " + df.format(new Double(Runtime.getRuntime().maxMemory() / 1048576)) + "MB" + "\n";

        description += "\n";
        description += "\n";

        // 저장소 정보
        description += "Storage Information" + "\n";
        description += "\n";
        // Index 0 reads the system root directory and index 1 the external storage directory; each
        // runs in its own try, so a failure drops only that line.
        for (int index = 0; index < 2; index++) {
            try {
                String rootStatus = "";
                if (index == 0) {
                    rootStatus = "Root Free : ";
                    sf = new StatFs(Environment.getRootDirectory().getAbsolutePath());
                } else {
                    rootStatus = "Extra Free : ";
                    sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
                }

                // Block size times block count, then whole megabytes after the integer division
                // below.
                long bytesAvailable = sf.getBlockSizeLong() * sf.getBlockCountLong();
                long megAvailable = bytesAvailable / 1048576;

                description += rootStatus + df.format(new Double(megAvailable)) + "MB\n";
            } catch (Exception e) {

            }
        }

        description += "\n";
        description += "\n";

        // 카메라 정보
        description += "Camera Information\n";
        description += "\n";

        // Camera lines appear only for values the camera device has recorded; a null size, or a
        // null or empty orientation, adds nothing.
        Size size = GLIOCameraDevice.getRecentCaptureSize();
        if (size != null) {
            description += "Capture Size : " + size.width + "x" + size.height + "\n";
        }

        size = GLIOCameraDevice.getRecentPreviewSize();
        if (size != null) {
            description += "Preview Size : " + size.width + "x" + size.height + "\n";
        }

        String string = GLIOCameraDevice.getRecentOrientationString();
        if (string != null && !string.equals("")) {
            description += "Orientation : " + string + "\n";
        }

        // Only null is skipped here, so an empty parameter string still adds a bare newline.
        string = GLIOCameraDevice.getRecentParameterString();
        if (string != null) {
            description += string + "\n";
        }

        description += "\n";
        description += "\n";

        return description;
    }

    private String getEmailBodyString() {

        // The body lists app, OS, hardware and screen details, then a separator line and the
        // localized report text, ending with two newlines.
        String bodyText = "";

        bodyText += "App : " + GlobalFeature.getAppName() + "\n";
        bodyText += "App Version : " + GlobalFeature.getAppPackageVersionString() + "\n";
        bodyText += "App Market : " + GlobalFeature.getAppServiceMode().asServiceName() + "\n";
        bodyText += "Locale : " + GlobalFeature.getAppLocaleName() + "\n";
        bodyText += "\n";
        bodyText += "Android Version : " + GlobalFeature.getSystemVersionName() + "(" + GlobalFeature.getSystemVersion() + ")" + "\n";
        bodyText += "Model : " + GlobalFeature.getSystemModelName() + "(" + GlobalFeature.getSystemDeviceName() + "/" + GlobalFeature.getSystemProductName() + ")" + "\n";
        bodyText += "Manufacture : " + GlobalFeature.getSystemManufactureName() + "\n";
        bodyText += "\n";
        bodyText += "Hardware : " + GlobalFeature.getSystemHardwareName() + "\n";
        bodyText += "CPU : " + GlobalFeature.getSystemCPUName() + "\n";
        bodyText += "GPU : " + GlobalFeature.getSystemGPUName() + "(" + GlobalFeature.getSystemGPUVersionName() + ")" + "\n";
        bodyText += "Resolution : " + GlobalFeature.getScreenSize().width + "x" + GlobalFeature.getScreenSize().height + "\n";
        bodyText += "Inch : " + GlobalFeature.getScreenInch() + "\n";
        bodyText += "Density : " + GlobalFeature.getScreenDensity() + "\n";
        bodyText += "Dpi : " + GlobalFeature.getScreenDensityDpi() + "\n";

        bodyText += "\n";
        bodyText += "---";
        bodyText += "\n";

        bodyText += GlobalResource.getString("settings_report_body");

        bodyText += "\n";
        bodyText += "\n";

        return bodyText;
    }

    private String getEmailSubjectString() {

        // Example: a title "Report", app name "App" and version "1.0" give "Report - App (Android
        // 1.0)".
        String subject = "";

        subject += GlobalResource.getString("settings_report_title") + " - ";
        subject += GlobalFeature.getAppName();
        subject += " (Android " + GlobalFeature.getAppPackageVersionString() + ")";

        return subject;
    }

    // ------------------------------------------------------------------------------------------ //
    // endregion</URL Links>
    // ------------------------------------------------------------------------------------------ //

    // ------------------------------------------------------------------------------------------ //
    // region<Toggle Button Value>
    // ------------------------------------------------------------------------------------------ //

    // 워터마크 제거
    private void setToggleRemoveWatermark(SettingContentToggleLayout settingContentToggleLayout) {
        // Without premium the switch is left unchanged and the screen finishes with
        // REMOVE_WATERMARK_SUBSCRIPTION_OPEN.
        if (!GlobalPayment.ownedPremium()) {
            presentSubscriptionLayout(REMOVE_WATERMARK_SUBSCRIPTION_OPEN);
            return;
        }

        // The switch is flipped before it is read, so the stored value is the new state; swapping
        // these two lines would store the old state.
        settingContentToggleLayout.clickSwitch();
        syncWatermarkValue(settingContentToggleLayout);
    }

    private void syncWatermarkValue(SettingContentToggleLayout settingContentToggleLayout) {
        // Persists the switch state under the watermark key in the shared store.
        StoreService.service().setValue(StoreService.Key.REMOVE_WATERMARK.toKey(), settingContentToggleLayout.getSwitchValue());
    }

    // 앱내 에디터 공지
    private void setToggleNotification(SettingContentToggleLayout settingContentToggleLayout) {
        // No ownership check here: any user can flip this, and the new state is stored under the
        // notification key.
        settingContentToggleLayout.clickSwitch();
        syncNotificationValue(settingContentToggleLayout);
    }

    private void syncNotificationValue(SettingContentToggleLayout settingContentToggleLayout) {
        StoreService.service().setValue(StoreService.Key.NOTIFICATION.toKey(), settingContentToggleLayout.getSwitchValue());
    }

    // 설정기능 아이콘 변경
    private void setTogglePremiumIcon(SettingContentToggleLayout settingContentToggleLayout) {
        // Only the switch flips; nothing is written to the store by this method.
        settingContentToggleLayout.clickSwitch();
    }


    // ------------------------------------------------------------------------------------------ //
    // endregion</Toggle Button Value>
    // ------------------------------------------------------------------------------------------ //

    private void showNotConnectedNetwork() {
        // Reuses the in-app purchase error string as the offline message, shown with a single OK
        // button.
        GlobalControl.showPositiveDialog(null, GlobalResource.getString("iap_error_message"), GlobalResource.getString("ok"), null);
    }

    private void settingEventLog(String settingContentEventName) {
        // A name with no match keeps this empty event name and is still logged.
        String eventName = "";
        if (settingContentEventName.equals("premium_banner")) {
            eventName = "Shop";
        } else if (settingContentEventName.equals("remove_watermark")) {
            eventName = "RemoveWatermark";
        } else if (settingContentEventName.equals("notice")) {
            eventName = "Notice";
        } else if (settingContentEventName.equals("faq")) {
            eventName = "FAQ";
        } else if (settingContentEventName.equals("tutorial")) {
            eventName = "Tutorial";
        } else if (settingContentEventName.equals("rate_us")) {
            eventName = "RateReview";
        } else if (settingContentEventName.equals("support_feedback")) {
            eventName = "SupportFeedback";
        } else if (settingContentEventName.equals("tell_a_friend")) {
            eventName = "TellFriend";
        } else if (settingContentEventName.equals("license")) {
            eventName = "OpenLicense";
        } else if (settingContentEventName.equals("report_a_problem")) {
            eventName = "ReportAProblem";
        } else if (settingContentEventName.equals("notifications")) {
            // "notifications" shares the "Notice" event name with "notice".
            eventName = "Notice";
        } else if (settingContentEventName.equals("them_of_use")) {
            eventName = "TermsOfUse";
        } else if (settingContentEventName.equals("privacy_policy")) {
            eventName = "PrivacyPolicy";
        } else if (settingContentEventName.equals("music_license_notice")) {
            eventName = "MusicLicenseNotice";
        } else if (settingContentEventName.equals("music_license")) {
            eventName = "OSTMusician";
        } else if (settingContentEventName.equals("instagram_photo_banner")) {
            eventName = "YouTube";
        } else if (settingContentEventName.equals("instagram_center_button")) {
            eventName = "InstagramHome";
        } else if (settingContentEventName.equals("instagram_tag_button")) {
            eventName = "InstagramHashtag";
        } else if (settingContentEventName.equals("privodex") || settingContentEventName.equals("version")) {
            eventName = "CreateByPrivoDex";
        } else if (settingContentEventName.equals("moldiv")) {
            eventName = "MOLDIV";
            // The three promotion names also log a PromotionPlatform event before the Settings
            // event below.
            promotionPlatformLog(eventName);
        } else if (settingContentEventName.equals("rookie_cam")) {
            eventName = "RookieCam";
            promotionPlatformLog(eventName);
        } else if (settingContentEventName.equals("picsplay")) {
            eventName = "PICSPLAY";
            promotionPlatformLog(eventName);
        }

        // Every tap ends here with one Settings event under the HomeSettings parameter, whatever
        // name was passed in.
        GlobalLog.logEvent("Settings", GlobalLog.getParam("HomeSettings", eventName));
    }

    private void promotionPlatformLog(String eventName) {
        GlobalLog.logEvent("PromotionPlatform", GlobalLog.getParams("Route", "HomeSettings", "HomeSettings", eventName));
    }

}
