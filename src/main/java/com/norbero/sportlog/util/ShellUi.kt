package com.norbero.sportlog.util

import android.graphics.BitmapFactory
import android.graphics.drawable.ColorDrawable
import android.widget.EditText
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.norbero.sportlog.R
import com.norbero.sportlog.net.http.NetworkManager
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/** Shell-wide look of inputs and images. */
object ShellUi {
    fun applyShellInput(et: EditText) {
        et.textSize = 16f
        et.setTextColor(ContextCompat.getColor(et.context, R.color.text_primary))
        et.setHintTextColor(ContextCompat.getColor(et.context, R.color.text_tertiary))
    }

    /**
     * Shows a plain placeholder at once; with a URL, the image is fetched off the main thread with
     * NetworkManager's client and set on the main thread. A failed fetch keeps the placeholder.
     */
    fun loadExerciseCover(iv: ImageView, url: String?, label: String) {
        iv.contentDescription = label
        iv.setImageDrawable(ColorDrawable(ContextCompat.getColor(iv.context, R.color.surface_muted)))
        if (url.isNullOrBlank()) return
        NetworkManager.client.newCall(Request.Builder().url(url).build()).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                val bitmap = response.use { r -> r.body?.bytes()?.takeIf { r.isSuccessful } }
                    ?.let { BitmapFactory.decodeByteArray(it, 0, it.size) } ?: return
                ContextCompat.getMainExecutor(iv.context).execute { iv.setImageBitmap(bitmap) }
            }

            override fun onFailure(call: Call, e: IOException) {}
        })
    }
}
