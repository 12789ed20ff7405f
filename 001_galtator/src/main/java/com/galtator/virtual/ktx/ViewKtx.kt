package com.galtator.virtual.ktx

import android.content.Context
import android.graphics.BitmapFactory
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.ImageView
import android.widget.Toast
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import com.galtator.virtual.ui.view.AppIconLoader
import java.util.Locale
import okhttp3.OkHttpClient
import okhttp3.Request

/** A size for people: 512 gives "512 B", 1536 gives "1.5 KB", 5 << 30 gives "5.0 GB". */
fun Long.formatBytes(): String {
    var value = toDouble()
    var unit = 0
    while (value >= 1024 && unit < 4) {
        value /= 1024
        unit++
    }
    return if (unit == 0) "$this B" else String.format(Locale.US, "%.1f %s", value, arrayOf("B", "KB", "MB", "GB", "TB")[unit])
}

/** The template with its %1$s, %2$s ... replaced by args, each arg drawn in color. */
fun formatColored(template: String, @ColorInt color: Int, vararg args: String): CharSequence {
    val result = SpannableStringBuilder()
    var last = 0
    for (match in Regex("%(\\d+)\\\$s").findAll(template)) {
        result.append(template, last, match.range.first)
        val arg = args.getOrNull(match.groupValues[1].toInt() - 1).orEmpty()
        val start = result.length
        result.append(arg)
        result.setSpan(ForegroundColorSpan(color), start, result.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        last = match.range.last + 1
    }
    return result.append(template, last, template.length)
}

fun Context.showToast(@StringRes resId: Int) {
    Toast.makeText(this, resId, Toast.LENGTH_SHORT).show()
}

fun showToast(context: Context, message: String) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}

/** An image to show in a view: a web address (fetched off the main thread) or what AppIconLoader reads. */
class ImageRequest(val data: String?)

fun ImageView.imageRequest(data: String?): ImageRequest = ImageRequest(data)

fun ImageRequest.loadImage(target: ImageView) {
    val uri = data
    target.tag = uri
    if (uri == null || !uri.startsWith("http")) {
        AppIconLoader.load(target, uri)
        return
    }
    Thread {
        val bitmap = runCatching {
            OkHttpClient().newCall(Request.Builder().url(uri).build()).execute().use {
                BitmapFactory.decodeStream(it.body?.byteStream())
            }
        }.getOrNull()
        // A view rebound to another image meanwhile keeps that one.
        target.post { if (target.tag == uri) target.setImageBitmap(bitmap) }
    }.start()
}
