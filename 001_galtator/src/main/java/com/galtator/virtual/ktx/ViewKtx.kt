package com.galtator.virtual.ktx

import android.graphics.BitmapFactory
import android.net.Uri
import android.widget.ImageView
import com.galtator.sdk.view.VMOSSurfaceView
import java.net.URL

/**
 * Sizes the surface's buffer to the VM's screen (width x height); the view scales it to its own
 * size. windowIndex: the VM's window it shows, 0 on the VM page's preview, 1 full screen.
 */
fun VMOSSurfaceView.setSurfaceSize(width: Int, height: Int, windowIndex: Int) {
    this.windowIndex = windowIndex
    holder.setFixedSize(width, height)
}

/** An image to show: a web address (http/https) or a content / android.resource / file uri. */
class ImageRequest(val data: Any?)

fun ImageView.imageRequest(data: Any?) = ImageRequest(data)

/** Shows the image in the view; a web image is fetched off the main thread. */
fun ImageRequest.loadImage(view: ImageView) {
    val uri = data?.toString()
    view.tag = uri
    if (uri == null || !uri.startsWith("http")) {
        view.setImageURI(uri?.let(Uri::parse))
        return
    }
    Thread {
        val bitmap = try {
            URL(uri).openStream().use(BitmapFactory::decodeStream)
        } catch (e: Exception) {
            null
        }
        // A view recycled for another image in the meantime keeps that one.
        view.post { if (view.tag == uri) view.setImageBitmap(bitmap) }
    }.start()
}
