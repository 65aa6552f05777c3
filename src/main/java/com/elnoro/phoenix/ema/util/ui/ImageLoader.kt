/*
 * Loads a URL into an ImageView with Glide and reports, through callbacks, the end of the load
 * and, on success, the image's size. The request is tied to the lifecycle of the view's host.
 */
package com.elnoro.phoenix.ema.util.ui

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

data class ImageLoadRequest(val url: String, val imageView: ImageView)

object ImageLoader {

    /**
     * onLoaded runs when the load ends either way; onSize gets the loaded image's width and height.
     */
    fun loadImage(request: ImageLoadRequest, onLoaded: () -> Unit = {}, onSize: (Int, Int) -> Unit = { _, _ -> }) {
        Glide.with(request.imageView)
                .load(request.url)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?,
                                              isFirstResource: Boolean): Boolean {
                        onLoaded()
                        // Returning false lets Glide go on and show the error drawable, if any,
                        // itself.
                        return false
                    }

                    override fun onResourceReady(resource: Drawable, model: Any?, target: Target<Drawable>?,
                                                 dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        onLoaded()
                        // Either size can be -1 for a drawable that has no intrinsic size.
                        onSize(resource.intrinsicWidth, resource.intrinsicHeight)
                        // Returning false lets Glide put the drawable into the view itself.
                        return false
                    }
                })
                .into(request.imageView)
    }
}
