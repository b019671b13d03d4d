/*
 * Helpers for image attachments: viewing a server-hosted image full screen, picking an image from
 * the device, and launching the camera into a new app-private file. showImageFullScreen builds the
 * viewer URL from DataHelper.serverRoot and the given path, then shows it in a zoomable,
 * swipe-to-dismiss viewer with an overlay. pickImage chooses the photo picker or a GET_CONTENT
 * intent by Android version, using whichever launcher the caller registered. captureImage, an
 * extension on a Uri launcher, creates a content URI, hands it to the caller and then launches
 * with it.
 */
package com.ats.hospital.utils

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.ats.hospital.R
import com.ats.hospital.presenter.ui.fragments.attachments.ImageOverlayView
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.stfalcon.frescoimageviewer.ImageViewer
import java.io.File
import java.util.Random

object AttachmentsUtils {


    fun showImageFullScreen(context: Context, resources: Resources, imagePath: String) {
        // The failure and loading drawables are shown while the image is being fetched or when it
        // cannot be loaded.
        val hierarchy = GenericDraweeHierarchyBuilder.newInstance(resources)
            .setFailureImage(resources.getDrawable(R.drawable.ic_broken_img))
            .setProgressBarImage(resources.getDrawable(R.drawable.ic_loading))
        // The list holds a single URL, so start position 0 is the only page.
        val images = listOf(DataHelper.serverRoot + "FileViewerServlet?filePath=" + imagePath)
        val overlayView = ImageOverlayView(context)
        ImageViewer.Builder(context, images)
            .setStartPosition(0)
            .setCustomDraweeHierarchyBuilder(hierarchy)
            .hideStatusBar(false)
            .allowZooming(true)
            .allowSwipeToDismiss(true)
            .setOverlayView(overlayView)
            .show()
    }




    /**
     * Repeats pickImage's version check, so a direct call below Android 11 (R) does nothing.
     */
    private fun selectImageFor30AndAfter(launcher: ActivityResultLauncher<PickVisualMediaRequest>) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            launcher.launch(
                PickVisualMediaRequest(
                    ActivityResultContracts.PickVisualMedia.ImageOnly
                )
            )
        }

    }

    private fun selectImage(
        launcher: ActivityResultLauncher<Intent>

    ) {
        val photoPickerIntent =
            Intent(Intent.ACTION_GET_CONTENT)
        photoPickerIntent.type = "image/*"
        launcher.launch(photoPickerIntent)
    }

    fun pickImage(
        launchIntent: ActivityResultLauncher<Intent>? = null,
        launchPicker: ActivityResultLauncher<PickVisualMediaRequest>? =
            null
    ) {
        // From Android 11 (R) only launchPicker is used and launchIntent is ignored, and below
        // that the reverse holds. If the launcher for the running version is null, nothing is
        // launched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            launchPicker?.let {
                selectImageFor30AndAfter(
                    it
                )
            }
        } else {
            launchIntent?.let {
                selectImage(
                    it
                )
            }
        }
    }


    fun ActivityResultLauncher<Uri>.captureImage(
        ac: AppCompatActivity,
        callUriBack: ((fileUri: Uri) -> Unit)? = null
    ) {

        // The file name is a random number from 0 to 999,999 plus 20, so a draw of 41 gives
        // "image_61", placed in the activity's filesDir.
        Random().nextInt(1_000_000).apply {
            val uri =
                "image_${this + 20}".run {
                    val destinationFile = File(ac.filesDir, this)
                    // The authority string has to match a FileProvider whose paths cover filesDir,
                    // otherwise getUriForFile throws IllegalArgumentException.
                    FileProvider.getUriForFile(
                        ac,
                        "ats.jo.jordanhospital.provider",
                        destinationFile
                    )
                }
            // The URI is passed to the caller before launching, so the caller can locate the saved
            // image once the launcher's result arrives.
            callUriBack?.invoke(uri)
            this@captureImage.launch(uri)

        }
    }


}
