/*
 * Shows one bottom-menu item: an icon, a label and a count badge, with selected and unselected
 * text colors and icons read from XML attributes. The init block inflates the layout, finds the
 * child views and reads the attributes, then posts the first refresh. When the GIF flag is on,
 * updateUI loads the icon through Glide as a GIF that plays once. The request target, the drawable
 * and its animation callback are kept in fields, so clearGifResources can cancel and unhook them
 * before each new load, and onDetachedFromWindow resets them too. setSelectValue drives later
 * refreshes, and setNum sets the badge on its own.
 */
package com.calrofen.common.ui.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.target.Target
import com.calrofen.common.R
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.view.AutoScaleIconView
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.load.engine.GlideException

class ItemBottomMenuView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {
    /**
     * All three are assigned in init before initAttrs runs, because initAttrs and the posted
     * updateUI write to them.
     */
    private lateinit var imgIcon: AutoScaleIconView
    private lateinit var tvValue: TextView
    private lateinit var tvNum: AppCompatTextView

    /**
     * Zero counts as unset: updateUI does nothing at all unless both text colors are non-zero.
     */
    private var textColorSelect: Int = 0

    private var textColorUnSelect: Int = 0

    /**
     * Drawable resource ids; 0 means the attribute was absent.
     */
    private var iconSelect: Int = 0

    private var iconUnSelect: Int = 0

    private var isSelect = false
    /**
     * Defaults to true when the attribute is absent; chooses between the one-shot Glide GIF load
     * and a plain setImageResource.
     */
    private var isLoadingGif = false

    /**
     * These three fields are shared by the Glide listener, clearGifResources and
     * onDetachedFromWindow, and each of them sets the fields back to null when it is done.
     */
    private var gifAnimationCallback: Animatable2Compat.AnimationCallback? = null

    private var mGifDrawable: GifDrawable? = null
    private var currentGlideTarget: Target<GifDrawable>? = null

    private fun initAttrs(attrs: AttributeSet?, defStyleAttr: Int) {
        val typedArray =
            context.obtainStyledAttributes(
                attrs,
                R.styleable.LineItemBottomMenuView,
                defStyleAttr,
                0
            )
        // The label falls back to "menu" when the attribute is missing; an explicitly empty string
        // skips the assignment and keeps the text from the layout.
        val textValue = typedArray.getString(R.styleable.LineItemBottomMenuView_ItemBMTextValue) ?: "menu"
        textColorSelect = typedArray.getColor(R.styleable.LineItemBottomMenuView_ItemBMTextColorSelect, 0)
        textColorUnSelect = typedArray.getColor(R.styleable.LineItemBottomMenuView_ItemBMTextColorUnSelect, 0)
        iconSelect = typedArray.getResourceId(R.styleable.LineItemBottomMenuView_ItemBMIconSelect, 0)
        iconUnSelect = typedArray.getResourceId(R.styleable.LineItemBottomMenuView_ItemBMIconUnSelect, 0)
        isSelect = typedArray.getBoolean(R.styleable.LineItemBottomMenuView_ItemBMSelectValue, false)
        isLoadingGif = typedArray.getBoolean(R.styleable.LineItemBottomMenuView_ItemBMGifLoading, true)

        if (textValue.isNotEmpty()) {
            this.tvValue.text = textValue
        }
        // The refresh is posted to the icon, so it is queued until the icon has a window; this
        // lets the attach check in loadGifOnce pass.
        imgIcon.post { updateUI() }
        // Every needed value has already been copied into a field, so the array can be released
        // here.
        typedArray.recycle()
    }

    /**
     * 一次性加载GIF
     */
    private fun loadGifOnce(resId: Int) {
        // Before attach nothing loads; setSelectValue only stores the value then, and the posted
        // refresh shows it later.
        if (!isAttachedToWindow) return
        // Cancels any earlier request and callback, so a fast re-select does not leave two loads
        // writing into the same view.
        clearGifResources()
        if (resId == 0) {
            imgIcon.setImageResource(resId)
            return
        }
        // The same resource serves as placeholder and error image, so a still frame shows while
        // decoding and after a failure. dontTransform keeps the GIF at its own size.
        val requestBuilder: RequestBuilder<GifDrawable> =
            Glide.with(this).asGif().load(resId).placeholder(resId)
                .error(resId)
                .priority(Priority.LOW)
                .format(DecodeFormat.PREFER_ARGB_8888) // 优先使用质量更高的格式
                .dontTransform()
        // Both listener methods return false, so Glide still delivers the result or the error
        // image into imgIcon itself.
        currentGlideTarget =
            requestBuilder.listener(object : RequestListener<GifDrawable?> {

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<GifDrawable?>,
                    isFirstResource: Boolean
                ): Boolean {
                    // On failure the target reference is dropped, so a later clear does not act on
                    // a finished request.
                    imgIcon.setBackgroundColor(Color.TRANSPARENT)
                    currentGlideTarget = null
                    return false
                }

                override fun onResourceReady(
                    gifDrawable: GifDrawable,
                    model: Any,
                    target: Target<GifDrawable?>,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    // The view left the window while decoding, so the drawable is released instead
                    // of being kept.
                    if (!this@ItemBottomMenuView.isAttachedToWindow) {
                        gifDrawable?.recycle()
                        currentGlideTarget = null
                        return false
                    }
                    if (gifDrawable != null) {
                        mGifDrawable = gifDrawable
                        // A loop count of 1 plays the animation once and then stops.
                        gifDrawable.setLoopCount(1)
                        gifDrawable.colorFilter = null
                        imgIcon.setBackgroundColor(Color.TRANSPARENT)
                        // The callback unregisters itself when the animation ends and nulls the
                        // field, so clearGifResources does not try to remove it a second time.
                        gifAnimationCallback = object : Animatable2Compat.AnimationCallback() {
                            override fun onAnimationEnd(drawable: Drawable?) {
                                if (this@ItemBottomMenuView.isAttachedToWindow) gifDrawable.unregisterAnimationCallback(this)
                                gifAnimationCallback = null
                            }
                        }
                        gifDrawable.registerAnimationCallback(gifAnimationCallback!!)
                    } else {
                        imgIcon.setImageResource(resId)
                        imgIcon.setBackgroundColor(Color.TRANSPARENT)
                    }
                    // The request is complete, so there is nothing left for clearGifResources to
                    // cancel.
                    currentGlideTarget = null
                    return false
                }
            })
                .into(imgIcon)
    }

    private fun updateUI() {
        // For example, if only the selected color is set, selecting the item changes neither the
        // text nor the icon.
        if (textColorSelect == 0 || textColorUnSelect == 0) return

        if (isSelect) {
            tvValue.setTextColor(textColorSelect)
            if (isLoadingGif) {
                loadGifOnce(iconSelect)
            } else {
                imgIcon.setImageResource(iconSelect)
            }
        } else {
            tvValue.setTextColor(textColorUnSelect)
            // Removes the selected icon's frame first, so it does not stay visible while the
            // unselected icon loads.
            imgIcon.setImageDrawable(null)
            if (isLoadingGif) {
                loadGifOnce(iconUnSelect)
            } else {
                imgIcon.setImageResource(iconUnSelect)
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancels the pending load, stops the running GIF and unhooks its callback before the
        // fields are nulled below.
        clearGifResources()
        if (::imgIcon.isInitialized) {
            // The clear goes through the application context and is skipped if no application is
            // returned; the drawable is still removed on the next line.
            CommonUtil.getApplication()?.let { app ->
                Glide.with(app)
                    .clear(imgIcon)
            }
            imgIcon.setImageDrawable(null)
        }
        mGifDrawable = null
        currentGlideTarget = null
        gifAnimationCallback = null
    }

    /**
     * 移除已有的Callback以及清理GlideTarget
     */
    private fun clearGifResources(resetGif: Boolean = true) {
        // Nothing is cleared while the view is detached.
        if (!isAttachedToWindow) return
        currentGlideTarget?.let { oldTarget ->
            CommonUtil.getApplication()?.let { app ->
                Glide.with(app)
                    .clear(oldTarget) // 取消之前的加载并清理目标
            }
            currentGlideTarget = null
        }
        // A GIF that is still running is stopped before its callback is removed, so the view drops
        // the drawable only after it has stopped.
        mGifDrawable?.let { oldGifDrawable ->
            if (oldGifDrawable.isRunning) { // 如果还在运行，显式停止它
                oldGifDrawable.stop()
            }

            gifAnimationCallback?.let {
                oldGifDrawable.unregisterAnimationCallback(it)
                gifAnimationCallback = null
            }
            mGifDrawable = null // 清理对旧 GifDrawable 的引用
        }
        // Only a GIF is removed; a static icon set by setImageResource stays in place.
        if (imgIcon.drawable is GifDrawable) imgIcon.setImageDrawable(null)
    }

    /**
     * Zero or a negative count hides the badge. For example, 5 shows "5" and 150 shows "99+". The
     * text is set even while the badge is hidden.
     */
    fun setNum(num: Int) {
        tvNum.visibility = if (num > 0) View.VISIBLE else View.GONE
        tvNum.text = if (num > 99) "99+" else num.toString()
    }

    fun setSelectValue(isSelect: Boolean) {
        // A call with an unchanged value is ignored, so re-selecting the same item never restarts a
        // GIF load. Before attach the value is only stored, and the update posted at setup shows it.
        if (this.isSelect == isSelect) return
        this.isSelect = isSelect
        if (isAttachedToWindow) updateUI()
    }

    /**
     * The child views must be found before initAttrs, which writes to tvValue and posts to
     * imgIcon.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_item_bottom_menu, this, true)
        imgIcon = findViewById(R.id.imgIcon)
        tvValue = findViewById(R.id.tvValue)
        tvNum = findViewById(R.id.tvNum) // 初始化 tvNum
        initAttrs(attrs, defStyleAttr)
    }
}
