/*
 * Shows a three-column photo grid whose last cell, an empty string, acts as the "add" slot.
 * Tapping that slot opens a camera or gallery dialog, and the picked image is uploaded. The string
 * the upload returns then replaces the slot, and a new slot is appended while there are fewer than
 * three items. Long-pressing any cell removes it. initPhotoUtil must be called with the host
 * activity first, because until then the picker and activity are null and the dialog's choices do
 * nothing. getPhotoPics returns the uploaded strings joined by commas.
 */
package com.calrofen.app.ui.view

import app.adapter.PhotoAddAdapter
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.activity.ComponentActivity
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bloodsugar.AppCommonUtil
import com.calrofen.app.R
import com.calrofen.common.Listener.OnSelectPhotoListener
import com.calrofen.common.dialog.SelectPhotoDialog
import com.calrofen.common.util.ImagePickerUtils
import com.calrofen.common.util.ToastUtil
import kotlinx.coroutines.launch
import java.io.File

class AddPhotoView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private var activity: ComponentActivity? = null
    private var imagePicker: ImagePickerUtils? = null
    private var adapter: PhotoAddAdapter
    /**
     * Used both as the grid's column count and as the item count at which no empty slot is added,
     * so the grid holds at most three photos.
     */
    private val sizePhone = 3

    init {
        LayoutInflater.from(context).inflate(R.layout.view_add_photo, this)
        val rvPhoto: RecyclerView = findViewById(R.id.rvPhoto)
        rvPhoto.layoutManager = GridLayoutManager(context, sizePhone)
        adapter = PhotoAddAdapter(context)
        rvPhoto.adapter = adapter
        // If the adapter starts with no items, an empty slot is added so the user has something to
        // tap.
        if (adapter.itemCount == 0) {
            adapter.addBottomData("")
        }
        adapter.setOnItemClickListener { position, _ ->
            showSelectPhotoDialog(position)
        }
        adapter.setOnItemLongListener { position, _ ->
            deletePhoto(position)
        }
    }

    private fun deletePhoto(position: Int) {
        adapter.data.removeAt(position);
        adapter.notifyDataSetChanged();
        // Restores the empty slot when the last item is now a photo. For example, a full grid
        // ["a","b","c"] with "b" removed becomes ["a","c"], and then ["a","c",""].
        if (!TextUtils.isEmpty(adapter.getItemData(adapter.itemCount - 1))) {
            adapter.addBottomData("");
        }
    }

    private fun showSelectPhotoDialog(position: Int) {
        // Only a tap on the trailing empty slot opens the dialog, so taps on photos that are
        // already uploaded are ignored.
        if (position != adapter.itemCount - 1 || !TextUtils.isEmpty(adapter.getItemData(position))) {
            return
        }
        SelectPhotoDialog(context, object : OnSelectPhotoListener {
            override fun onCamera() {
                activity?.let {
                    imagePicker?.camera(it)
                }
            }

            override fun onSelectPhoto() {
                imagePicker?.selectPhoto()
            }
        }).show()
    }

    fun getPhotoPics(): String {
        val sbPics: StringBuffer = StringBuffer()
        // Empty slots are skipped, so ["a","","b"] produces "a,b", and a grid with only the slot
        // produces an empty string.
        adapter.data.forEach {
            if (!TextUtils.isEmpty(it)) {
                if (!TextUtils.isEmpty(sbPics)) {
                    sbPics.append(",");
                }
                sbPics.append(it);
            }
        }
        return sbPics.toString()
    }

    fun initPhotoUtil(activity: ComponentActivity) {
        this.activity = activity
        imagePicker = ImagePickerUtils(activity)
        imagePicker!!.setCallback(object : ImagePickerUtils.Callback {
            override fun onSuccess(compressedImagePath: String) {
                // The upload runs in the lifecycle scope of the view tree's owner, so if the view
                // is not attached to an owner, the result is dropped.
                findViewTreeLifecycleOwner()?.lifecycleScope?.launch {
                    val sendStr = AppCommonUtil.uploadFile(File(compressedImagePath)) ?: ""
                    if (sendStr.isNotEmpty()) {
                        // The trailing empty slot is removed before the new photo is added. With
                        // ["a",""], index 1 is removed, the count drops to 1, and
                        // notifyItemRemoved(1) reports the old last position.
                        adapter.data.removeAt(adapter.itemCount - 1).also { adapter.notifyItemRemoved(adapter.itemCount) }
                        adapter.addBottomData(sendStr)
                        // ["a","b"] has two items, so a new slot is added. ["a","b","c"] reaches
                        // three, so no slot is added.
                        if (adapter.itemCount < sizePhone) {
                            adapter.addBottomData("")
                        }
                    } else {
                        // On failure nothing has been removed yet, so the grid keeps its empty
                        // slot.
                        ToastUtil.showToast(com.calrofen.common.R.string.common_fail)
                    }
                }
            }
        })
    }

    fun setDataList(data: List<String>) {
        adapter.setDataList(data)
        // Loaded data gets a trailing empty slot only when it has fewer than three items.
        if (adapter.itemCount < sizePhone) {
            adapter.addBottomData("")
        }
    }
}
