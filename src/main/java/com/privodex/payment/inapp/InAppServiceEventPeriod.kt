/*
 * Works out which seasonal event, if any, covers the current day. checkEventPeriod rounds now to a
 * GMT midnight through checkDateOnGMT, then tests that day against inclusive start and end dates
 * that each Type writes as text for the current year and that are parsed with the same GMT format.
 * Types are checked in the order HALLOWEEN, CHRISTMAS, YEAREND, and a later match overwrites an
 * earlier one; NONE is returned when no range holds.
 */
package com.privodex.payment.inapp

import java.text.SimpleDateFormat
import java.time.Month
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

class InAppServiceEventPeriod {

    enum class Type {
        NONE,
        HALLOWEEN,
        CHRISTMAS,
        YEAREND;

        /**
         * Gives this year's start and end in the parser's yyyy-MM-dd zzz shape; YEAREND ends in
         * the next year, and NONE gives an empty array that checkEventPeriod skips.
         */
        fun toPrimaryStrings(currentYear: Int, timeZoneText: String): Array<String> {
            return when (this) {
                HALLOWEEN -> arrayOf(
                    "$currentYear-10-25 $timeZoneText",
                    "$currentYear-11-05 $timeZoneText"
                )
                CHRISTMAS -> arrayOf(
                    "$currentYear-12-1 $timeZoneText",
                    "$currentYear-12-26 $timeZoneText"
                )
                YEAREND -> arrayOf(
                    "$currentYear-12-29 $timeZoneText",
                    "${currentYear + 1}-1-1 $timeZoneText"
                )
                else -> arrayOf()
            }
        }

        /**
         * Second range tested for each type; for YEAREND it covers the run that began last
         * December, so on January 1, with the year already advanced, the day still matches.
         * CHRISTMAS repeats its primary range.
         */
        fun toSecondaryStrings(currentYear: Int, timeZoneText: String): Array<String> {
            return when (this) {
                HALLOWEEN -> arrayOf()
                CHRISTMAS -> arrayOf(
                    "$currentYear-12-1 $timeZoneText",
                    "$currentYear-12-26 $timeZoneText"
                )
                YEAREND -> arrayOf(
                    "${currentYear - 1}-12-29 $timeZoneText",
                    "$currentYear-1-1 $timeZoneText"
                )
                else -> arrayOf()
            }
        }
    }

    companion object {

        @JvmStatic
        fun checkDateDefaultTimeZoneText(): String {
            // Appended to every date string so the zzz field of the parser reads each one as GMT.
            return "GMT"
        }

        @JvmStatic
        fun checkDateBaseDate(): Date {
            return Date()
        }

        @JvmStatic
        fun checkDateOnGMT(calendar: GregorianCalendar, dateFormat: SimpleDateFormat): Date {
            val calendarOnGmt = calendar.clone() as GregorianCalendar
            val baseDate = checkDateBaseDate()
            calendarOnGmt.time = baseDate
            val ggt = checkDateDefaultTimeZoneText()
            // Calendar.MONTH is 0-based, so indexing Month.values() makes it 1-based: December is
            // MONTH 11, giving Month.DECEMBER with value 12. Only year, month and day are written,
            // dropping the time of day.
            val formatted = String.format(
                "%d-%02d-%02d %s",
                calendarOnGmt.get(Calendar.YEAR),
                Month.values()[calendarOnGmt.get(Calendar.MONTH)].value,
                calendarOnGmt.get(Calendar.DAY_OF_MONTH),
                ggt
            )
            // The result is midnight GMT of the calendar's day; the unrounded current time is used
            // only if parse gives null.
            return dateFormat.parse(formatted) ?: baseDate
        }

        @JvmStatic
        fun checkEventPeriod(): Type {
            val calendar = GregorianCalendar()
            // Fixed Locale.US and GMT zone mean the current day and every event bound are parsed
            // the same way.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd zzz", Locale.US)
            dateFormat.timeZone = TimeZone.getTimeZone("GMT")
            val currentDate = checkDateOnGMT(calendar, dateFormat)
            calendar.time = currentDate
            // Year read back from the rounded day; every Type string is built from it.
            val currentYear = calendar.get(Calendar.YEAR)
            val ggt = checkDateDefaultTimeZoneText()
            var result = Type.NONE

            for (type in arrayOf(Type.HALLOWEEN, Type.CHRISTMAS, Type.YEAREND)) {
                var primaryStrings = type.toPrimaryStrings(currentYear, ggt)
                // The size check skips types whose branch returns an empty array.
                if (primaryStrings.size >= 2) {
                    val primaryDate0 = dateFormat.parse(primaryStrings[0])
                    val primaryDate1 = dateFormat.parse(primaryStrings[1])
                    if (primaryDate0 != null && primaryDate1 != null) {
                        // Bounds are inclusive and the current day is a midnight like them, so the
                        // end day counts: on December 26 the CHRISTMAS range 12-1 to 12-26 still
                        // matches.
                        if (primaryDate0 <= currentDate && currentDate <= primaryDate1) {
                            result = type
                        }
                    }
                }

                var secondaryStrings = type.toSecondaryStrings(currentYear, ggt)
                if (secondaryStrings.size >= 2) {
                    val secondaryDate0 = dateFormat.parse(secondaryStrings[0])
                    val secondaryDate1 = dateFormat.parse(secondaryStrings[1])
                    if (secondaryDate0 != null && secondaryDate1 != null) {
                        if (secondaryDate0 <= currentDate && currentDate <= secondaryDate1) {
                            result = type
                        }
                    }
                }
            }
            // The last matching type in loop order wins; the ranges shown do not overlap.
            return result
        }
    }
}
