/*
 * Converts between epoch milliseconds, server timestamp strings and display text for video
 * lengths, programme schedules and clocks. Parsing and range builders create a Joda-Time formatter
 * on each call. Most display methods reuse one lazily created SimpleDateFormat and apply a fresh
 * pattern before each format. Display patterns hold placeholder labels that checkAmPmFormat swaps
 * for 24-hour or 12-hour tokens, chosen from a stored preference or the system setting. Several
 * methods add or subtract timeZoneOffset so that server strings and local clock values line up.
 */
package com.tordanor.android.base_core

import android.content.Context
import android.text.format.DateFormat
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat

object DateFormatUtils {

    /*SDF constant*/

    val Z_DATE_FORMAT_SHORT: String = "yyyy-MM-dd'T'HH:mm"
    /**
     * The 'Z' is quoted, so it is a literal character and not a zone token. Parsing and printing
     * with this pattern therefore use the formatter's default zone.
     */
    val Z_DATE_FORMAT: String = "yyyy-MM-dd'T'HH:mm:ss'Z'"
    val Z_DATE_FORMAT_FOR_EPG_REQ: String = "yyyy-MM-dd'T'HH:mm:ss'Z'"

    private val VIDEO_SPEED_TIME_FORMAT: String = "m:ss"
    private val VIDEO_LENGTH_TIME_FULL_FORMAT: String = "HH:mm:ss"
    private val VIDEO_LENGTH_TIME_MIN_FORMAT: String = "mm:ss"
    private val VIDEO_CURRENT_AND_ALL: String = " %s / %s "
    private val EXPIRATION_DATE_FORMAT: String = "yyyy-MM-dd"
    private val RELEASE_DATE_SLASH_FORMAT: String = "dd/MM/yyyy"
    private val SIMPLE_DATE_TIME_FORMAT = "yyyy.MM.dd hh:mm aa"
    private val SIMPLE_TIME_FORMAT = "hh:mm aa"
    private val ANNOUNCEMENT_SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss"
    private val ANNOUNCEMENT_SHOW_DATE_FORMAT = "yyyy-MM-dd' at 'HH:mm:ss"
    private val DAY_FORMAT = "dd"
    private val MONTH_AND_DAY_FORMAT = "MMMM dd"
    private val DAY_AND_MONTH_FORMAT = "dd MMM"
    private val DAY_SHORT_MONTH_YEAR_FORMAT = "dd MMM yyyy"
    private val MONTH_FORMAT = "MMM"
    private val DAY_OF_WEEK_FORMAT = "EEE"
    private val HOUR_IN_DAY_FORMAT = "HH"
    private val HOUR_IN_AM_PM_FORMAT = "hh"
    private val AM_PM_FORMAT_MARKER = "a"

    private val DAY_MONTH_DAY_OF_WEEK = "dd.MM EEEE"

    private val PROGRAMME_TIME_PERIOD = "%s - %s"
    private val PROGRAMME_TIME_PERIOD_TWO_LINE = "%s\n%s"

    /**
     * These labels are never valid pattern text on their own. checkAmPmFormat must replace them
     * before a pattern reaches SimpleDateFormat or DateTimeFormat.
     */
    private val LABEL_FOR_AM_PM_MARKER = "LABEL_FOR_AM_PM_MARKER"
    private val LABEL_FOR_HOUR_PLACE = "LABEL_FOR_HOUR_PLACE"

    /**
     * After substitution this becomes "HH:mm " in 24-hour mode, with a trailing space, or "hh:mm
     * a" in 12-hour mode.
     */
    private val CURR_PROGRAMME_DATE_FORMAT = "$LABEL_FOR_HOUR_PLACE:mm $LABEL_FOR_AM_PM_MARKER"
    private val PROGRAMME_TIME_FORMAT = "$LABEL_FOR_HOUR_PLACE:mm $LABEL_FOR_AM_PM_MARKER"
    private val PROGRAMME_DATE_FORMAT = "dd MMM yyyy "
    private val PROGRAMME_TIME_FORMAT_WITH_DATE = "$PROGRAMME_DATE_FORMAT$LABEL_FOR_HOUR_PLACE:mm $LABEL_FOR_AM_PM_MARKER"
    private val PROGRAMME_TIME_FORMAT_WITH_DAY = "dd.MM, $LABEL_FOR_HOUR_PLACE:mm $LABEL_FOR_AM_PM_MARKER"
    private val PROGRAMME_DATE_FORMAT_FULL_MONTH = "dd MMMM yyyy "
    private val PROGRAMME_TIME_FORMAT_WITH_DATE_FULL_MONTH = "$PROGRAMME_DATE_FORMAT_FULL_MONTH- $LABEL_FOR_HOUR_PLACE:mm $LABEL_FOR_AM_PM_MARKER"

    private val PROGRAMME_FULL_DATE_FORMAT = "dd MMMM yyyy - $LABEL_FOR_HOUR_PLACE:mm $LABEL_FOR_AM_PM_MARKER"
    private val PROGRAMME_FULL_DATE_RECORD_FORMAT = "dd MMMM yyyy "

    private val CLOCK_TIME_FORMAT = "$LABEL_FOR_HOUR_PLACE:mm $LABEL_FOR_AM_PM_MARKER"
    private val PROGRAMME_EPG_DATE_FORMAT = "dd MMM, $LABEL_FOR_HOUR_PLACE:mm $LABEL_FOR_AM_PM_MARKER"
    private val NEW_TIME_FORMAT = "$LABEL_FOR_HOUR_PLACE:mm $LABEL_FOR_AM_PM_MARKER"
    /**
     * Resolves to "EEE,dd MMMM", with no space after the comma.
     */
    private val NEW_DATE_FORMAT = "${DateFormatUtils.DAY_OF_WEEK_FORMAT},dd MMMM"

    private val DAY_MONTH_DAY_OF_WEEK_FORMAT = "dd.MM $DAY_OF_WEEK_FORMAT"
    private val VIDEO_TV_LENGTH_TIME_FULL_FORMAT: String = "$LABEL_FOR_HOUR_PLACE:mm:ss $LABEL_FOR_AM_PM_MARKER"

    /**
     * This is 86_400_000 ms. The Long literal at the end makes the whole product a Long.
     */
    val ONE_DAY = 1 * 24 * 60 * 60 * 1000L
    val EPG_RANGE_AFTER = 7 * ONE_DAY
    val EPG_RANGE_BEFORE = 14 * ONE_DAY
    val CATHUP_RANGE = 14 * ONE_DAY
    val ONE_HOUR = 60 * 60 * 1000L
    val ONE_MINUTE = 60 * 1000L
    val ONE_SECOND = 1 * 1000L

    /**
     * A single formatter shared by every SimpleDateFormat-based method. Each caller applies its
     * own pattern right before formatting, so the pattern left by an earlier call is never relied
     * on.
     */
    private var serverDateFormat: SimpleDateFormat? = null

    /**
     * Shifts the current instant back by the local offset. In a zone at UTC+2 with no DST, the
     * result is 7_200_000 ms less than System.currentTimeMillis().
     */
    val currentTimeMillis: Long
        get() = System.currentTimeMillis() - timeZoneOffset


    /**
     * The raw offset is returned alone only when the zone uses DST but is outside it right now. In
     * every other case dstSavings is added, and that value is zero for zones that have no DST
     * rules.
     */
    val timeZoneOffset: Int
        get() = if (!TimeZone.getDefault().inDaylightTime(Date()) && TimeZone.getDefault().useDaylightTime()) {
            TimeZone.getDefault().rawOffset
        } else {
            TimeZone.getDefault().rawOffset + TimeZone.getDefault().dstSavings
        }

    fun programmeTimeFromString(epgTimeStr: String?): Long? {
        if (epgTimeStr == null) return null
        var timeMilis: Long? = null
        try {
            val timeZoneOffset = timeZoneOffset
            // Parses in the default zone, because the 'Z' in the pattern is literal, and then adds
            // timeZoneOffset. Any parse failure leaves timeMilis null, so callers get null both
            // for a null input and for a malformed one.
            timeMilis = DateTimeFormat.forPattern(Z_DATE_FORMAT).parseDateTime(epgTimeStr).millis + timeZoneOffset
        } catch (e: Exception) {
            //not collect to firebase here
        }

        return timeMilis
    }

    /**
     * Fields are read positionally as hours, minutes and then seconds. "01:02:03" gives 3_723_000.
     * "5:30" is read as 5 h 30 min, not 5 min 30 s. Any fourth field is ignored, and a non-numeric
     * field throws NumberFormatException.
     */
    fun getMillisFromVideoTimeString(time: String): Long {
        var result: Long = 0

        for ((index, s) in time.split(":").withIndex()) {
            when (index) {
                0 -> result += TimeUnit.HOURS.toMillis(s.intern().toLong())
                1 -> result += TimeUnit.MINUTES.toMillis(s.intern().toLong())
                2 -> result += TimeUnit.SECONDS.toMillis(s.intern().toLong())
            }
        }

        return result
    }

    fun formVideoTimeString(timeMillis: Long): String {
        // The duration is treated as an instant and shifted back by the raw zone offset. A local
        // DateTime then prints it as wall-clock fields: 3_723_000 becomes "01:02:03".
        val toFormat = DateTime(timeMillis - TimeZone.getDefault().rawOffset)
        // The hour field is shown only when the length is at least one full hour. 59 minutes 59
        // seconds prints as "59:59".
        val dateTimeFormat = DateTimeFormat.forPattern(if (TimeUnit.MILLISECONDS.toHours(timeMillis) > 0) {
            VIDEO_LENGTH_TIME_FULL_FORMAT
        } else {
            VIDEO_LENGTH_TIME_MIN_FORMAT
        })
        return dateTimeFormat.print(toFormat)
    }

    /**
     * Unlike formVideoTimeString, the instant is printed as-is in the local zone. The hour pattern
     * follows the user's 12-hour or 24-hour choice through checkAmPmFormat.
     */
    fun formVideoTimeStringWithoutOffsetHandling(context: Context, timeMillis: Long): String {
        val toFormat = DateTime(timeMillis)
        val dateTimeFormat = DateTimeFormat.forPattern(
                checkAmPmFormat(context, if (TimeUnit.MILLISECONDS.toHours(timeMillis) > 0) {
                    VIDEO_TV_LENGTH_TIME_FULL_FORMAT
                } else {
                    VIDEO_LENGTH_TIME_MIN_FORMAT
                })
        )
        return dateTimeFormat.print(toFormat)
    }

    /**
     * Without seconds, the first colon becomes hourTag and minutesTag is appended. "01:30" becomes
     * "01H30m" and then "1H30m". "00:45" becomes "00H45m", and stripping the leading characters
     * leaves "45m". A null length gives "". The isWithSeconds branch uses the private overload.
     */
    fun formServerVodLengthToDoganStyle(serverLength: String?, hourTag: String = "H", minutesTag: String = "m", secondsTag: String = "s", isWithSeconds: Boolean): String {
        return if (isWithSeconds) {
            formServerVodLengthToDoganStyle(serverLength, hourTag, minutesTag, secondsTag)
        } else {
            val minutes = serverLength?.replaceFirst(":", hourTag)
            val minutesAndSeconds = minutes?.plus(minutesTag)
            val res = StringBuilder(minutesAndSeconds ?: "")
            // strip leading zeros and non-digit characters
            while (res.isNotEmpty() && (res.startsWith("0", true) || !Character.isDigit(res.first()))) {
                res.deleteCharAt(0)
            }
            // Drops a "00m" part that is still present after stripping.
            res.toString().replace("00$minutesTag", "", true)
        }
    }

    /**
     * With seconds, "00:00:45" becomes "00H00m 45s" and is then stripped to "45s". "01:30:00"
     * becomes "1H30m 00s", and removing "00s" leaves "1H30m " with a trailing space.
     */
    private fun formServerVodLengthToDoganStyle(serverLength: String?, hourTag: String = "H", minutesTag: String = "m", secondsTag: String = "s"): String {

        var result = serverLength?.replaceFirst(":", hourTag)
        if (result != null && result.contains(":")) {
            result = result.replaceFirst(":", minutesTag + " ") + secondsTag
        } else {
            result = result?.plus(minutesTag)
        }
        val res = StringBuilder(result ?: "")
        // strip leading zeros and non-digit characters
        while (res.isNotEmpty() && (res.startsWith("0", true) || !Character.isDigit(res.first()))) {
            res.deleteCharAt(0)
        }
        var resString = res.toString()

        // A zero minutes part is removed only when the seconds part was also zero.
        if (resString.contains("00$secondsTag")) {
            resString = resString.replace("00$secondsTag", "", true)
            if (resString.contains("00$minutesTag")) {
                resString = resString.replace("00$minutesTag", "", true)
            }
        }

        return resString
    }

    fun formSimpleTime(date: Long): String {
        getSimpleDateFormatInstance().apply {
            applyPattern(SIMPLE_TIME_FORMAT)
            return format(date)
        }
    }

    /**
     * Creates the shared instance on first use. Later calls return that same object, so a pattern
     * applied here stays in effect until the next caller replaces it.
     */
    private fun getSimpleDateFormatInstance(): SimpleDateFormat {
        if (serverDateFormat == null) {
            serverDateFormat = SimpleDateFormat()
        }
        return serverDateFormat!!
    }

    fun formSimpleDate(date: Long): String {
        getSimpleDateFormatInstance().apply {
            applyPattern(SIMPLE_DATE_TIME_FORMAT)
            return format(date)
        }
    }

    fun formTimeString(context: Context, date: Long): String {
        getSimpleDateFormatInstance().apply {
            applyPatternToDateFormatWith12HourFormatIfNeeded(context, NEW_TIME_FORMAT, this)
            return format(date)
        }
    }

    fun formEpgHeaderDateString(context: Context, date: Long): String {
        getSimpleDateFormatInstance().apply {
            applyPatternToDateFormatWith12HourFormatIfNeeded(context, DAY_AND_MONTH_FORMAT, this)
            return format(date)
        }
    }

    fun formCurrentTimeClockViewDefaultString(context: Context, date: Date): String {
        getSimpleDateFormatInstance().apply {
            applyPatternToDateFormatWith12HourFormatIfNeeded(context, NEW_TIME_FORMAT, this)
            return format(date)
        }
    }

    fun formTimeClockViewDefaultString(context: Context, date: Long): String {
        getSimpleDateFormatInstance().apply {
            applyPatternToDateFormatWith12HourFormatIfNeeded(context, NEW_TIME_FORMAT, this)
            return format(date)
        }
    }

    fun formCurrentDateClockViewDefaultString(context: Context, date: Date): String {
        getSimpleDateFormatInstance().apply {
            applyPatternToDateFormatWith12HourFormatIfNeeded(context, NEW_DATE_FORMAT, this)
            return format(date)
        }
    }

    fun formPlayedNpvrDateString(context: Context, startTime: Long): String {
        getSimpleDateFormatInstance().apply {
            applyPatternToDateFormatWith12HourFormatIfNeeded(context, DAY_MONTH_DAY_OF_WEEK_FORMAT, this)
            return format(Date(startTime))
        }
    }

    fun formProgrammeTimeString(context: Context, startTime: Long, endTime: Long): String {
        getSimpleDateFormatInstance().apply {
            applyPatternToDateFormatWith12HourFormatIfNeeded(context, PROGRAMME_TIME_FORMAT, this)
            // Both ends are formatted with the same pattern and joined as "start - end", for
            // example "18:00 - 19:30".
            return String.format(PROGRAMME_TIME_PERIOD, format(Date(startTime)), format(Date(endTime)))
        }
    }

    fun formProgrammeTimeStringForRecordWithEndDate(context: Context, startTime: Long, endTime: Long): String {
        getSimpleDateFormatInstance().apply {
            // This call reapplies PROGRAMME_EPG_DATE_FORMAT on the same shared formatter. The
            // end-time pattern must therefore be applied after it, or the end would get the
            // date-and-time pattern.
            val start = formProgrammeTimeStringForRecord(context, startTime)
            applyPatternToDateFormatWith12HourFormatIfNeeded(context, CURR_PROGRAMME_DATE_FORMAT, this)
            return String.format(PROGRAMME_TIME_PERIOD, start, format(Date(endTime)))
        }
    }

    fun formProgrammeTimeStringForRecord(context: Context, startTime: Long): String {
        getSimpleDateFormatInstance().apply {
            applyPatternToDateFormatWith12HourFormatIfNeeded(context, PROGRAMME_EPG_DATE_FORMAT, this)
            return format(startTime)
        }
    }

    fun formProgrammeTimeStringWithStartDay(context: Context, startTime: Long, endTime: Long): String {
        getSimpleDateFormatInstance().apply {
            // Only the start carries the day and month. The pattern is switched before the end
            // time is formatted, giving output like "05.03, 18:00 - 19:30".
            applyPatternToDateFormatWith12HourFormatIfNeeded(context, PROGRAMME_TIME_FORMAT_WITH_DAY, this)
            val strStartTime = format(Date(startTime))
            applyPatternToDateFormatWith12HourFormatIfNeeded(context, PROGRAMME_TIME_FORMAT, this)
            val strEndTime = format(Date(endTime))

            return String.format(PROGRAMME_TIME_PERIOD, strStartTime, strEndTime)
        }
    }

    fun formProgrammeTimeSimplyStartOrEnd(context: Context, time: Long): String {
        getSimpleDateFormatInstance().apply {
            applyPatternToDateFormatWith12HourFormatIfNeeded(context, PROGRAMME_TIME_FORMAT, this)
            // With a single argument, String.format treats the formatted time as a format string.
            // Any '%' in it would be interpreted rather than copied.
            return String.format(format(Date(time)))
        }
    }

    private fun checkAmPmFormat(context: Context, pattern: String): String {
        // For example, the placeholder pattern becomes "hh:mm a" in 12-hour mode and "HH:mm " in
        // 24-hour mode. Patterns without labels, such as "dd MMM", pass through unchanged.
        return pattern.replace(LABEL_FOR_AM_PM_MARKER, if (is24TimeFormat(context)) "" else DateFormatUtils.AM_PM_FORMAT_MARKER)
                .replace(LABEL_FOR_HOUR_PLACE, if (is24TimeFormat(context)) DateFormatUtils.HOUR_IN_DAY_FORMAT else DateFormatUtils.HOUR_IN_AM_PM_FORMAT)
    }

    private fun is24TimeFormat(context: Context): Boolean {
        // A stored value of 0 is returned when the key is missing. Comparing against
        // TimeFormatState ordinals means the stored ints depend on that enum's declaration order.
        val formatVariant = context.getSharedPreferences("Shared_Pref", Context.MODE_PRIVATE).getInt("PREFS_SETTINGS_DEFAULT_TIME_FORMAT", 0)
        return if (formatVariant == TimeFormatState.DEFAULT.ordinal) {
            DateFormat.is24HourFormat(context)
        } else formatVariant != TimeFormatState.DATE_FORMAT_12.ordinal
    }

    private fun applyPatternToDateFormatWith12HourFormatIfNeeded(context: Context, pattern: String, simpleDateFormat: SimpleDateFormat) {
        simpleDateFormat.applyPattern(checkAmPmFormat(context, pattern))
    }

    fun getCurrentTimeMinus24HInString(): String {
        val resultTime = DateTime()
        // The time is truncated to the start of the current hour and then moved back by
        // EPG_RANGE_BEFORE, which is 14 days, not 24 hours. It is printed in the default zone with
        // a literal 'Z'.
        return DateTimeFormat.forPattern(Z_DATE_FORMAT_FOR_EPG_REQ)
                .print(resultTime.withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0).millis - EPG_RANGE_BEFORE)
    }

    fun getCurrentTimePlus24HInString(): String {
        val currentTimeString = DateTime()
        // The time is truncated to the start of the current hour and moved forward by
        // EPG_RANGE_AFTER, which is seven days.
        return DateTimeFormat.forPattern(Z_DATE_FORMAT_FOR_EPG_REQ)
                .print(currentTimeString.withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0).millis + EPG_RANGE_AFTER)
    }

    fun getDatePart(timeInMilis: Long): Long {
        // Returns the epoch millis of local midnight for the day that contains timeInMilis, in the
        // default zone.
        return DateTime(timeInMilis, DateTimeZone.forTimeZone(TimeZone.getDefault())).toLocalDate().toDate().time

    }

    fun getDateEpgStartPart(timeInMilis: Long): Long { // 18.00  --> 18.00
        // 18.57  --> 18.00
        // 18.37  --> 18.00
        // 13.00  --> 12.00
        // 13.57  --> 12.00
        // 13.37  --> 12.00
        // 14.25 --> 14.00

        val tempTime = DateTime(timeInMilis, DateTimeZone.forTimeZone(TimeZone.getDefault()))

        // Hours are rounded down to an even number, so each day splits into 12 two-hour blocks
        // that start at 00, 02, 04 and so on.
        val startHour = if (tempTime.hourOfDay % 2 == 0) {
            tempTime.hourOfDay
        } else {
            tempTime.hourOfDay - 1
        }

        return DateTime(tempTime.year, tempTime.monthOfYear, tempTime.dayOfMonth, startHour, 0, 0, 0).millis
    }

    fun parseFromStringToZDataFormat(string: String): Long {
        var temp = 0L
        try {
            // A malformed string returns 0, which callers cannot tell apart from the epoch itself.
            temp = DateTimeFormat.forPattern(DateFormatUtils.Z_DATE_FORMAT).parseDateTime(string).millis
        } catch (ignore: Exception) {
        }

        return temp
    }

    fun formatSecondsToMillis(seconds: Int): Long {
        return seconds * DateFormatUtils.ONE_SECOND
    }

    fun formatMillisToSeconds(millis: Long): Long {
        return TimeUnit.MILLISECONDS.toSeconds(millis)
    }

    fun formatMillisToMillisOfStartDay(millis: Long): Long {
        return DateTime(millis).withMillisOfDay(0).millis
    }

    fun formatMillisToMillisOfEndDay(millis: Long): Long {
        // 86_400_000 − 1 = 86_399_999 ms into the day, which is 23:59:59.999 local time.
        return DateTime(millis).withMillisOfDay(TimeUnit.DAYS.toMillis(1).toInt() - 1).millis
    }

    fun formatMillisToDayMonth(millis: Long): String {
        return DateTime(millis).toString(DateTimeFormat.forPattern(DAY_AND_MONTH_FORMAT))
    }

    fun formatMillisToDayShortMonthYear(millis: Long): String {
        return DateTime(millis).toString(DateTimeFormat.forPattern(DAY_SHORT_MONTH_YEAR_FORMAT))
    }

    fun formatMillisToMonth(millis: Long): String {
        return DateTime(millis).toString(DateTimeFormat.forPattern(MONTH_FORMAT))
    }

    fun formatMillisToDayNumber(millis: Long): String {
        return DateTime(millis).toString(DateTimeFormat.forPattern(DAY_FORMAT))
    }

    fun formatMillisToDayofWeek(millis: Long): String {
        return DateTime(millis).toString(DateTimeFormat.forPattern(DAY_OF_WEEK_FORMAT))
    }

    fun formDayForCatchupsInterval(days: Int, currentTime: Long): Long {
        // With days = 2, the time moves back 48 hours and is then truncated to local midnight of
        // that day.
        val dayMillis = currentTime - days * DateFormatUtils.ONE_DAY
        return DateTime(dayMillis).withMillisOfDay(0).millis
    }

    fun formatMillisToDayMonthDayOfWeek(millis: Long): String {
        return DateTime(millis).toString(DateTimeFormat.forPattern(DAY_MONTH_DAY_OF_WEEK))
    }

    fun getExpirationTime(expirationTime: String): String {
        if (expirationTime.isNotEmpty() && expirationTime.contains("T")) {
            try {
                // Only the date before 'T' is kept. "2020-01-05T10:00:00Z" becomes "2020-01-05"
                // and is printed as "05 Jan 2020 ", with the trailing space from the pattern.
                val expirationDateString = expirationTime.substring(0, expirationTime.indexOf("T"))
                val dateTimeFormat = DateTimeFormat.forPattern(EXPIRATION_DATE_FORMAT)
                val expirationTimeMillis = dateTimeFormat.parseDateTime(expirationDateString).millis
                return DateTime(expirationTimeMillis).toString(DateTimeFormat.forPattern(PROGRAMME_DATE_FORMAT))
            } catch (e: IllegalArgumentException) {
                FirebaseCrashlytics.getInstance().log("Expiration time invalid format $expirationTime")
            } catch (ignore: Throwable) {

            }
        } else return ""

        return "'"
    }

    fun getReleaseTime(releaseTime: Long?): String {
        return if (releaseTime != null) DateTime(releaseTime).toString(DateTimeFormat.forPattern(RELEASE_DATE_SLASH_FORMAT)) else ""
    }

    fun getStartOfCurrentDayTimeMinusDaysInMillisWithOfset(days: Int): Long {
        return DateTime().withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0).millis - getDaysCountInMillis(days)
    }

    fun getEndOfCurrentDayTimePlusDaysInMillisWithOfset(days: Int): Long {
        // The end is 23:59:00.000, not 23:59:59.999, because seconds are set to zero.
        return DateTime().withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(0).withMillisOfSecond(0).millis + getDaysCountInMillis(days)
    }

    fun getStartOfCurrentDayTimeMinusDaysInString(days: Int): String {
        val today = DateTime()

        // The local midnight value is shifted back by timeZoneOffset before printing, so the
        // printed fields carry that shift.
        val result = today.withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0).millis - getDaysCountInMillis(days) - timeZoneOffset
        return DateTimeFormat.forPattern(Z_DATE_FORMAT_FOR_EPG_REQ).print(result)
    }

    fun getEndOfCurrentDayTimePlusDaysInString(days: Int): String {
        val today = DateTime()

        val result = today.withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(0).withMillisOfSecond(0).millis + getDaysCountInMillis(days) - timeZoneOffset
        return DateTimeFormat.forPattern(Z_DATE_FORMAT_FOR_EPG_REQ).print(result)
    }

    private fun getDaysCountInMillis(days: Int): Long {
        // The Int count is multiplied by a Long, so the product is computed in Long without Int
        // overflow.
        return days * DateFormatUtils.ONE_DAY
    }

}
