/*
 * Turns a broadcast local-notification payload into a posted system notification. When
 * notifications are enabled, it hands the extras to GlobalNotification, clears pending local
 * notifications and resets the badge. It then decodes the "extra" string into the intent to run on
 * tap: launching an app or opening its store page, opening a URL, or by default the intro screen.
 * The notification is posted only when the "date" and "messageId" extras both parse as numbers,
 * and the message id doubles as the notification id. When notifications are disabled, it only
 * resets the badge count to 0.
 */
package com.privodex.videolab;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.privodex.GlobalFeature;
import com.privodex.GlobalNotification;
import com.privodex.GlobalResource;
import com.privodex.videolab.intro.IntroActivity;

public class RootBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "RootBroadcastReceiver";

    /**
     * One request code serves every content intent; with FLAG_UPDATE_CURRENT, a later notification
     * whose intent matches an earlier one replaces that pending intent's extras.
     */
    private static final int EXECUTE_REQUEST_CODE = 212;

    public RootBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (GlobalNotification.isNotificationEnable()) {

            // The badge is set to 1 first and back to 0 once the payload is handed off, or at once
            // when there are no extras.
            GlobalNotification.registerBadgeCount(context, 1);

            Bundle extras = intent.getExtras();

            if (extras == null) {
                GlobalNotification.registerBadgeCount(context, 0);
                return;
            }

            String message = extras.getString("message");
            String messageId = extras.getString("messageId");
            String action = extras.getString("action");
            String extra = extras.getString("extra");
            String key = extras.getString("key");

            // The payload is handed off before any parsing, so this happens even when the id or
            // date later fail to parse and no notification is shown.
            GlobalNotification.receiveLocalNotification(extras);
            GlobalNotification.clearLocalNotification();
            GlobalNotification.registerBadgeCount(context, 0);

            Log.i(TAG, "GlobalNotification RootBroadcastReceiver onReceive");
            Log.i(TAG, "message : " + message);
            Log.i(TAG, "action : " + action);
            Log.i(TAG, "extra : " + extra);
            Log.i(TAG, "key : " + key);

            Intent executeIntent = null;

            // Extra has the form "<type>|:|<data>"
            String [] parsed = extra == null ? null : extra.split("\\|:\\|");

            // Example: "OPEN_URL|:|a|,|b" splits into type "OPEN_URL" and data "a|,|b", and
            // anything after a second "|:|" is ignored. An extra without the separator, or with
            // empty data after it, yields one element and falls back to the intro screen.
            if (parsed == null || parsed.length < 2) {
                executeIntent = new Intent(context, IntroActivity.class);
                executeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


            } else {
                String type = parsed[0];
                String data = parsed[1];

                if (type.equals("OPEN_APP_ID")) {
                    // Data must be exactly one key=value pair, e.g. "id=com.example.app" gives the
                    // package name "com.example.app". Any other number of "=" parts leaves
                    // executeIntent null, so the default intent further down is used.
                    parsed = data.split("=");

                    if (parsed.length == 2) {
                        String packageKey = parsed[0];
                        String packageName = parsed[1];

                        try {
                            if (GlobalFeature.getInstalledPackage(packageName)) {
                                executeIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                                if (executeIntent != null) {
                                    executeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                }

                            } else {
                                executeIntent = new Intent(Intent.ACTION_VIEW);
                                executeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                executeIntent.setData(Uri.parse("market://details?id=" + packageName));
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }

                } else if (type.equals("OPEN_URL")) {
                    String [] parsedUrl = data.split("\\|,\\|");

                    for (String urlString : parsedUrl) {
                        try {
                            executeIntent = new Intent(Intent.ACTION_VIEW);
                            executeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            if (urlString.contains("instagram://")) {
                                if (GlobalFeature.getInstalledPackage("com.instagram.android")) {
                                    executeIntent.setPackage("com.instagram.android");

                                    if (urlString.contains("user?username=")) {
                                        urlString = urlString.replace("instagram://user?username=", "http://instagram.com/_u/");

                                    } else if (urlString.contains("tag?name=")) {
                                        urlString = urlString.replace("instagram://tag?name=", "https://instagram.com/explore/tags/");
                                    }

                                    executeIntent.setData(Uri.parse(urlString));

                                } else {
                                    continue;
                                }
                            } else {
                                executeIntent.setData(Uri.parse(urlString));
                            }

                            break;

                        } catch (Exception exception) {
                            // A failure on one URL is logged and the loop moves on to the next
                            // alternative.
                            exception.printStackTrace();
                        }
                    }
                }
            }

            long localMessageDate;
            int notificationId;

            try {
                // A missing or non-numeric date or messageId throws NumberFormatException, and
                // then nothing is posted; an id outside int range is rejected the same way.
                localMessageDate = Long.parseLong(extras.getString("date"));
                notificationId = Integer.parseInt(messageId);
            } catch (NumberFormatException exception) {
                Log.w(TAG, "Invalid notification date or id", exception);
                return;
            }

            // The message serves as both the collapsed text and the expanded big-text body. The
            // app name is the title, and the parsed date is the shown timestamp.
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context,
                            GlobalNotification.getNotificationChannelId())
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                            .setContentTitle(GlobalFeature.getAppName())
                            .setContentText(message)
                            .setSmallIcon(GlobalResource.getId("mipmap", "icon_notification"))
                            .setAutoCancel(true)
                            .setWhen(localMessageDate);

            // Covers every path that produced no intent, such as a malformed OPEN_APP_ID, an
            // unknown type, or a package with no launch intent.
            if (executeIntent == null) {
                executeIntent = new Intent(context, IntroActivity.class);
                executeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // FLAG_IMMUTABLE fixes the intent's contents as built here, so the receiver of the
            // pending intent cannot fill in or change them.
            PendingIntent contentIntent = PendingIntent.getActivity(context, EXECUTE_REQUEST_CODE, executeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            mBuilder.setContentIntent(contentIntent);

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            // Posting with a messageId already in use replaces the earlier notification with that
            // id rather than adding a second one.
            notificationManager.notify(notificationId, mBuilder.build());

        } else {
            GlobalNotification.registerBadgeCount(context, 0);
        }
    }
}
