/*
 * Turns raw announcement text plus a token map into styled text for display.
 * formAnnouncementMessage calls formAnnouncementMessageHtmlString to build an HTML string, then
 * parses it into a Spanned. The builder reformats the expiration date token, underlines each token
 * value in place of its key, drops trailing empty lines and joins the rest with "<br>".
 * reformatAnnouncementDateToken changes the date from the server pattern to the display pattern.
 */
package com.tordanor.android.base_ui

import android.os.Build
import android.text.Html
import android.text.Spanned
import com.tordanor.android.base_core.qa.SPlog
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

private const val ANNOUNCEMENT_SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss"
private const val ANNOUNCEMENT_SHOW_DATE_FORMAT = "yyyy-MM-dd' at 'HH:mm:ss"

val DATE_TOKEN_KEY = "\$expirationDate"

fun formAnnouncementMessage(message: String, tokens: Map<String, String>?): Spanned {
    val toShowMessage = formAnnouncementMessageHtmlString(message, tokens)
    // API 24 and above take the two-argument overload with legacy mode; older devices use the
    // single-argument overload.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(toShowMessage, Html.FROM_HTML_MODE_LEGACY)
    } else {
        Html.fromHtml(toShowMessage)
    }
}

fun formAnnouncementMessageHtmlString(rowMessage: String, tokens: Map<String, String>?): String {
    SPlog.d("ANN", " tokens " + tokens?.size)
    val date = tokens?.get(DATE_TOKEN_KEY)
    var preparedMessage = rowMessage
    if (date != null) {
        // The date token is rewritten first, so its key is already gone from the text when the
        // loop below runs.
        preparedMessage = preparedMessage.replace(DATE_TOKEN_KEY, reformatAnnouncementDateToken(date))
    }

    tokens?.keys?.forEach {
        val value = tokens[it]
        // Each value is wrapped in <u> tags so it shows underlined once parsed as HTML.
        val linkedItem: String = String.format(Locale.getDefault(), """<u>%1${'$'}s</u>""", value)
        preparedMessage = preparedMessage.replace(it, linkedItem)
    }
    val spittedLines = preparedMessage.split("\n".toRegex())
    // trailing empty lines are dropped
    var lastNotEmptyIndex = -1
    spittedLines.forEachIndexed { index, s ->
        if (s.isNotEmpty()) {
            lastNotEmptyIndex = index
        }
    }
    // Example: "a\nb\n\n" splits into ["a","b","",""], the last non-empty index is 1, and "a" and
    // "b" are kept. Text with no non-empty line gives an empty list.
    val forShowList = if (lastNotEmptyIndex < 0) emptyList<String>() else spittedLines.subList(0, lastNotEmptyIndex + 1)

    val sb = StringBuilder()
    forShowList.forEach {
        sb.append(it).append("<br>")
    }
    // remove the last "<br>"
    if (forShowList.isNotEmpty()) {
        // Four characters is the length of the trailing "<br>".
        sb.delete(sb.length - 4, sb.length)
    }

    return sb.toString()
}

fun reformatAnnouncementDateToken(serverAnnouncementDateToken: String): String {
    // If parsing fails, the input string is returned unchanged.
    val mSimpleDateFormat = SimpleDateFormat()
    mSimpleDateFormat.applyPattern(ANNOUNCEMENT_SERVER_DATE_FORMAT)
    var result = serverAnnouncementDateToken
    try {
        val date = mSimpleDateFormat.parse(serverAnnouncementDateToken)
        mSimpleDateFormat.applyPattern(ANNOUNCEMENT_SHOW_DATE_FORMAT)
        result = mSimpleDateFormat.format(date)
    } catch (e: ParseException) {
        e.printStackTrace()
    }
    return result
}
