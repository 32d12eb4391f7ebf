/*
 * Schedules local notifications as alarms that broadcast to the registered receiver class, and
 * keeps per-key flags in preferences. register must run first, because it sets the receiver and
 * the channel id used later. registerLocalNotificationOnBackground reads the asset file into
 * Bundles, adds any event notifications, and schedules those whose key receiveLocalNotification
 * has not yet marked. Badge counts are stored in preferences and broadcast separately.
 */
package com.privodex;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;

import com.privodex.app.AppThread;
import com.privodex.util.AssetUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Local notifications: scheduled with the alarm manager as broadcasts to the registered
 * receiver, which posts them. Each is a Bundle of strings: message, messageId, action, extra, key
 * and date (the time to show it, in milliseconds).
 */
public class GlobalNotification {

    private static String appName;
    private static Class<? extends BroadcastReceiver> receiverClass;

    /**
     * Preference keys: the first is followed by a notification's key, and the second holds the
     * last badge count.
     */
    private static final String RECEIVED_PREFIX = "GlobalNotification.received.";
    private static final String BADGE_COUNT_KEY = "GlobalNotification.badgeCount";

    /**
     * Registers the app name (the channel's name) and the receiver, and makes the channel. The
     * receiver sets the notification icon itself.
     */
    public static void register(int aIconId, String aAppName, Class<? extends BroadcastReceiver> aReceiverClass) {
        appName = aAppName;
        receiverClass = aReceiverClass;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android 8; before that the channel id is just a string.
            // Creating a channel with an existing id updates its name rather than adding a second
            // channel.
            NotificationChannel lChannel = new NotificationChannel(getNotificationChannelId(), aAppName, NotificationManager.IMPORTANCE_DEFAULT);
            GlobalContext.context().getSystemService(NotificationManager.class).createNotificationChannel(lChannel);
        }
    }

    public static String getNotificationChannelId() {
        // For example, an app name of Cam gives "Cam.notification". register sets appName, so
        // before it runs the id begins with "null".
        return appName + ".notification";
    }

    public static boolean isNotificationEnable() {
        return NotificationManagerCompat.from(GlobalContext.context()).areNotificationsEnabled();
    }

    /**
     * On a background thread, reads the local notifications of the asset file and schedules them
     * with aEventNotifications; a notification whose key was already received is not scheduled
     * again.
     * The file holds {@code <notification id="1" days="3" message="string name" action="" extra="" key=""/>}
     * entries: shown days after now, with the message string resource.
     */
    public static void registerLocalNotificationOnBackground(final String aAssetPath, final List<Bundle> aEventNotifications) {
        AppThread.runAsync(() -> {
            List<Bundle> lNotifications = new ArrayList<>();
            // A failure while reading the file drops all of the file's entries, but the event
            // notifications are still scheduled.
            try {
                lNotifications.addAll(readNotifications(aAssetPath));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (aEventNotifications != null) {
                lNotifications.addAll(aEventNotifications);
            }
            for (Bundle lNotification : lNotifications) {
                // A notification without a key looks up the flag ending in "null", so all key-less
                // notifications share one flag.
                if (!GlobalPreferences.getDefaultPreferences().getBoolean(RECEIVED_PREFIX + lNotification.getString("key"), false)) {
                    schedule(lNotification);
                }
            }
        }, AppThread.Type.BACK);
    }

    static List<Bundle> readNotifications(String aAssetPath) throws Exception {
        List<Bundle> lNotifications = new ArrayList<>();
        try (InputStream lInput = AssetUtil.open(aAssetPath)) {
            XmlPullParser lParser = XmlPullParserFactory.newInstance().newPullParser();
            lParser.setInput(lInput, "UTF-8");
            for (int lEvent = lParser.getEventType(); lEvent != XmlPullParser.END_DOCUMENT; lEvent = lParser.next()) {
                // Only start tags named notification are read; the root element and any other tags
                // are passed over.
                if (lEvent != XmlPullParser.START_TAG || !"notification".equals(lParser.getName())) {
                    continue;
                }
                // days must be present and numeric, or the parse throws and ends the reading of
                // the whole file. The date is now plus days times 86,400,000 ms, so days=3 is
                // 259,200,000 ms ahead.
                long lDays = Long.parseLong(lParser.getAttributeValue(null, "days"));
                Bundle lNotification = new Bundle();
                lNotification.putString("messageId", lParser.getAttributeValue(null, "id"));
                lNotification.putString("message", GlobalResource.getString(lParser.getAttributeValue(null, "message")));
                lNotification.putString("action", lParser.getAttributeValue(null, "action"));
                lNotification.putString("extra", lParser.getAttributeValue(null, "extra"));
                lNotification.putString("key", lParser.getAttributeValue(null, "key"));
                lNotification.putString("date", String.valueOf(System.currentTimeMillis() + lDays * AlarmManager.INTERVAL_DAY));
                lNotifications.add(lNotification);
            }
        }
        return lNotifications;
    }

    /** Sets an alarm that hands the notification to the receiver at its date. */
    private static void schedule(Bundle aNotification) {
        Context lContext = GlobalContext.context();
        Intent lIntent = new Intent(lContext, receiverClass);
        lIntent.putExtras(aNotification);
        // messageId becomes the request code. A later notification with the same id replaces the
        // earlier alarm, because the intent targets the same receiver and FLAG_UPDATE_CURRENT
        // swaps in the new extras. A non-numeric id throws NumberFormatException. RTC does not
        // wake the device, so the alarm is delivered when the device next wakes, and set may be
        // deferred by the system.
        PendingIntent lPendingIntent = PendingIntent.getBroadcast(lContext, Integer.parseInt(aNotification.getString("messageId")),
                lIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) lContext.getSystemService(Context.ALARM_SERVICE))
                .set(AlarmManager.RTC, Long.parseLong(aNotification.getString("date")), lPendingIntent);
    }

    /** Marks the notification's key as received, so it is not scheduled again. */
    public static void receiveLocalNotification(Bundle aExtras) {
        // Only the flag is written here. The alarm has already fired, and the key now stops
        // registerLocalNotificationOnBackground from scheduling it again.
        GlobalPreferences.editPreferences(editor -> editor.putBoolean(RECEIVED_PREFIX + aExtras.getString("key"), true));
    }

    /** Removes the app's notifications shown so far. */
    public static void clearLocalNotification() {
        NotificationManagerCompat.from(GlobalContext.context()).cancelAll();
    }

    /**
     * Keeps the count shown on the launcher icon and tells launchers that read the badge
     * broadcast.
     */
    public static void registerBadgeCount(Context aContext, int aCount) {
        // The count is stored even when no launch intent is found and the broadcast is skipped.
        GlobalPreferences.getSharedPreferences(aContext).edit().putInt(BADGE_COUNT_KEY, aCount).apply();

        Intent lLaunchIntent = aContext.getPackageManager().getLaunchIntentForPackage(aContext.getPackageName());
        if (lLaunchIntent == null || lLaunchIntent.getComponent() == null) {
            return;
        }
        // Launchers that do not listen for this action ignore it. The class name identifies which
        // launcher icon shows the badge.
        Intent lBadgeIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        lBadgeIntent.putExtra("badge_count", aCount);
        lBadgeIntent.putExtra("badge_count_package_name", aContext.getPackageName());
        lBadgeIntent.putExtra("badge_count_class_name", lLaunchIntent.getComponent().getClassName());
        aContext.sendBroadcast(lBadgeIntent);
    }
}
