/*
 * Wraps Glide to load images into ImageView objects: circle-cropped, plainly with full disk
 * caching, as an animated GIF from a resource id, or with rounded corners sized in dp. Each method
 * builds a single request from its arguments and hands it to Glide immediately; no state is kept
 * between calls.
 */
package com.calrofen.common.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition

object GlideHelper {
    fun showCircleCrop(context: Context?, url: String?, imageView: ImageView?) {
        // Unlike showImage, a null context or imageView throws here through the non-null
        // assertions.
        Glide.with(context!!).load(url)
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
            .into(imageView!!)

    }


    /**
     *
     *
     *加载正常格式的图片
     *
     * @param context
     * @param url
     * @param imageView
     */
    fun showImage(context: Context?, url: String?, imageView: ImageView?) {
        context?.let {
            // A null or empty url skips the load, leaving whatever the view already shows.
            if (!TextUtils.isEmpty(url) && it != null && imageView != null) {
                Glide.with(it).load(url).apply(
                    RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                )

                    .into(imageView)
            }
        }


    }


    /**
     *显示gif加载
     *
     * @param context
     * @param id
     * @param imageView
     */
    fun showImageGif(context: Context, id: Int, imageView: ImageView) {
        // A custom target is used so the GifDrawable is set and started explicitly; the empty
        // cleared and failed handlers leave the view untouched in those cases.
        Glide.with(context).asGif().load(id).into(object :
            CustomViewTarget<ImageView, GifDrawable>(imageView) {


            override fun onResourceReady(resource: GifDrawable, transition: Transition<in GifDrawable>?) {
                view.setImageDrawable(resource)
                resource.start()
            }

            override fun onResourceCleared(placeholder: Drawable?) {

            }

            override fun onLoadFailed(errorDrawable: Drawable?) {

            }
        })


    }


    /**
     * 设置圆角
     * @param url 资源地址
     * @param targetImageView  要设置的图标
     * @param dpPadding  圆角数值
     */
    fun showRoundedCornerImage(url: String?, targetImageView: ImageView, dpPadding: Float) {
        if (TextUtils.isEmpty(url)) {
            return
        }

        // The dp value is converted to pixels and truncated toward zero by toInt before becoming
        // the corner radius.
        var requestOptions = RequestOptions()
            .transform(
                RoundedCorners(CommonUtil.dpToPx(dpPadding, targetImageView.context).toInt())
            )
        Glide.with(targetImageView.context)
            .load(url)
            .apply(requestOptions)
            .into(targetImageView)
    }

}
