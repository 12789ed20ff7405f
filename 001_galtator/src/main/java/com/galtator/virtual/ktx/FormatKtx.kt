package com.galtator.virtual.ktx

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.annotation.ColorInt
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private val byteUnits = arrayOf("B", "KB", "MB", "GB", "TB", "PB")

/** A size for people: 1023 -> "1023 B", 1536 -> "1.5 KB" (steps of 1024). */
fun Long.formatBytes(): String {
    var value = toDouble()
    var unit = 0
    while (value >= 1024 && unit < byteUnits.size - 1) {
        value /= 1024
        unit++
    }
    return if (unit == 0) "$this B" else String.format(Locale.US, "%.1f %s", value, byteUnits[unit])
}

/** The template with its %1$s, %2$s ... filled by the args, each arg drawn in the color. */
fun formatColored(template: String, @ColorInt color: Int, vararg args: String): CharSequence {
    val result = SpannableStringBuilder(template)
    args.forEachIndexed { i, arg ->
        val placeholder = "%${i + 1}\$s"
        val start = result.indexOf(placeholder)
        if (start >= 0) {
            result.replace(start, start + placeholder.length, arg)
            result.setSpan(ForegroundColorSpan(color), start, start + arg.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
    return result
}

object DateFormatter {
    /** A time in ms as a date, like 2024-05-31. */
    fun formatDate(timeMillis: Long): String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(timeMillis))
}
