/*
 * Loads seasonal events from an XML asset into a static list, then answers which event's period is
 * current, whether that event was started, and when each event next begins. registerEventInAppPath
 * must run first; every other method reads its list and finds no events before it runs. The
 * started event is stored as key_year in private preferences, so a start saved during an earlier
 * year's run of the same period never matches. Starting an event also begins GlobalPayment's
 * count-down, and availability needs both the stored key and a running count-down. The interval
 * time and count are kept in the same preferences.
 */
package com.privodex.payment.inapp;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.privodex.GlobalContext;
import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Seasonal in-app events read from an asset file. An event is available while its period runs
 * (InAppServiceEventPeriod); starting it starts GlobalPayment's discount count-down, and it stays
 * started for the rest of that period.
 */
public class InAppServiceEvent {

    /**
     * All of this class's state lives in this one private preferences file.
     */
    private static final String PREFERENCES_NAME = "in_app_event";
    private static final String STARTED_EVENT_KEY = "started_event";
    private static final String LAST_INTERVAL_TIME_KEY = "last_interval_time";
    private static final String LAST_INTERVAL_COUNT_KEY = "last_interval_count";

    /**
     * One event element; the notification fields stay null when no notification element follows
     * it.
     */
    private static class Event {
        String key;
        InAppServiceEventPeriod.Type period;
        long duration;
        String notificationId;
        String notificationMessage;
    }

    private static final List<Event> sEvents = new ArrayList<>();

    /**
     * Reads the events from the asset at path (see data/event_notifications.xml).
     */
    public static void registerEventInAppPath(Application application, String path) {
        // Cleared first, so registering again replaces the list; an error partway through keeps
        // the events read so far.
        sEvents.clear();
        try (InputStream inputStream = application.getAssets().open(path)) {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(inputStream, "UTF-8");
            Event event = null;
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG) continue;
                if ("event".equals(parser.getName())) {
                    event = new Event();
                    event.key = parser.getAttributeValue(null, "key");
                    // valueOf throws on an unknown period name, and a missing hours attribute
                    // makes parseLong throw; either ends the whole parse in the catch below.
                    event.period = InAppServiceEventPeriod.Type.valueOf(parser.getAttributeValue(null, "period"));
                    // Hours become milliseconds; for example, 48 becomes 172,800,000.
                    event.duration = Long.parseLong(parser.getAttributeValue(null, "hours")) * 3600 * 1000;
                    sEvents.add(event);
                } else if ("notification".equals(parser.getName()) && event != null) {
                    event.notificationId = parser.getAttributeValue(null, "id");
                    event.notificationMessage = parser.getAttributeValue(null, "message");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Drops a started-event key that names no event of the file any more.
     */
    public static void migrationEventKeys(Context context) {
        String startedKey = getPreferences(context).getString(STARTED_EVENT_KEY, null);
        if (startedKey == null) return;
        for (Event event : sEvents) {
            // The prefix match includes the separator, so a stored key_year stays whatever its
            // year, as long as the key is still in the file.
            if (startedKey.startsWith(event.key + "_")) return;
        }
        // With no events registered, any stored key is removed.
        getPreferences(context).edit().remove(STARTED_EVENT_KEY).apply();
    }

    /**
     * The key of the event whose period runs now, with the year its period began (e.g.
     * "yearend_2026" also on 1 Jan 2027); empty when none.
     */
    public static String availableInAppEvent(Context context) {
        Event event = getCurrentEvent();
        if (event == null) return "";

        // Uses a GMT calendar, so the year and month change at midnight GMT, not at local
        // midnight.
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        // only the year-end period reaches into January, and it began the year before
        int year = calendar.get(Calendar.YEAR) - (calendar.get(Calendar.MONTH) == Calendar.JANUARY ? 1 : 0);
        return event.key + "_" + year;
    }

    private static Event getCurrentEvent() {
        // When several events share the current period, the first one listed wins.
        InAppServiceEventPeriod.Type period = InAppServiceEventPeriod.checkEventPeriod();
        for (Event event : sEvents) {
            if (event.period == period) return event;
        }
        return null;
    }

    public static boolean isInAppEventStarted(Context context) {
        String key = availableInAppEvent(context);
        // Only the exact key and year match, so a start saved during an earlier year's period
        // counts as not started.
        return !key.isEmpty() && key.equals(getPreferences(context).getString(STARTED_EVENT_KEY, null));
    }

    /**
     * Starts the current event and its count-down.
     */
    public static void inAppEventStart(Context context) {
        Event event = getCurrentEvent();
        if (event == null) return;

        // Starting the same event again rewrites the same key and starts the count-down again.
        getPreferences(context).edit().putString(STARTED_EVENT_KEY, availableInAppEvent(context)).apply();
        GlobalPayment.countDownStart(event.duration);
    }

    /**
     * True while the started event's count-down runs: the discount is on offer.
     */
    public static boolean isAvailableEvent(Context context) {
        // Both checks are needed: a started event whose count-down has run out is no longer
        // available.
        return isInAppEventStarted(context) && GlobalPayment.countDownAvailable();
    }

    /**
     * Remembers when the last interval event (the home screen's subscription offer) was handled.
     */
    public static void syncLastIntervalEventTime() {
        // Stored in milliseconds since the epoch, from the device clock.
        getPreferences(GlobalContext.context()).edit().putLong(LAST_INTERVAL_TIME_KEY, System.currentTimeMillis()).apply();
    }

    /**
     * Counts the interval events: true adds one, false resets the count.
     */
    public static void syncLastIntervalEventCount(boolean increase) {
        SharedPreferences preferences = getPreferences(GlobalContext.context());
        // A missing count reads as 0, so the first increase stores 1.
        int count = increase ? preferences.getInt(LAST_INTERVAL_COUNT_KEY, 0) + 1 : 0;
        preferences.edit().putInt(LAST_INTERVAL_COUNT_KEY, count).apply();
    }

    /**
     * One local notification per event, for the start of its next period (this year's or, once
     * begun, next year's), in GlobalNotification's form: messageId, message, key, date.
     */
    public static List<Bundle> getInAppEventNotificationDatas(Context context) {
        List<Bundle> notifications = new ArrayList<>();
        // The pattern expects a yyyy-MM-dd date followed by a zone name, which is the form
        // toPrimaryStrings must return.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd zzz", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        String timeZoneText = InAppServiceEventPeriod.checkDateDefaultTimeZoneText();
        // The current year in GMT, the same clock availableInAppEvent uses.
        int year = new GregorianCalendar(TimeZone.getTimeZone("GMT")).get(Calendar.YEAR);

        for (Event event : sEvents) {
            // Events without a notification element get no notification.
            if (event.notificationId == null) continue;
            try {
                int startYear = year;
                Date start = dateFormat.parse(event.period.toPrimaryStrings(startYear, timeZoneText)[0]);
                // A start that has already passed moves to next year, so the date is always in the
                // future, and the key carries that year too.
                if (start.getTime() <= System.currentTimeMillis()) {
                    startYear = year + 1;
                    start = dateFormat.parse(event.period.toPrimaryStrings(startYear, timeZoneText)[0]);
                }

                Bundle notification = new Bundle();
                notification.putString("messageId", event.notificationId);
                notification.putString("message", GlobalResource.getString(event.notificationMessage));
                notification.putString("key", event.key + "_" + startYear);
                // The date travels as a string of epoch milliseconds.
                notification.putString("date", String.valueOf(start.getTime()));
                notifications.add(notification);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return notifications;
    }
}
