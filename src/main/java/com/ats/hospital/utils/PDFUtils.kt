/*
 * Turns report PDFs into local files and hands them to other apps. downloadPDF fetches a URL on an
 * RxJava IO thread into the app cache directory and delivers the File or the error to a callback
 * on the main thread. The share and send methods then wrap such a file in a FileProvider content
 * URI with read permission and fire an ACTION_SEND intent. All three sharing paths use the same
 * provider authority, so the file must sit under a path that provider is configured to serve.
 */
package com.ats.hospital.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log
import androidx.core.content.FileProvider
import com.ats.hospital.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

object PDFUtils {
    /**
     * Public entry that only forwards to sharePdfFile, which checks the file exists and grants URI
     * read access before showing the chooser.
     */
    fun sharePDF(activity: Activity, file: File) {
        sharePdfFile(activity, file)

    }

    /**
     * Downloads the PDF at this URL string into the cache directory and reports back through
     * callback on the main thread, as (file, null) on success or (null, error) on failure.
     * Dispose the returned Disposable to stop receiving the callback.
     */
    fun String.downloadPDF(
        fileName: String,
        context: Context,
        isRetryClicked: Boolean = false,
        callback: (File?, Throwable?) -> Unit
    ): Disposable {
        // The block runs on an IO thread and the callback on the main thread; emitting the File
        // then completing gives the callback exactly one call with a non-null file.
        return Observable.create<File> {
            try {

                val path = context.cacheDir

                // A cached copy under this name short-circuits the download: without a retry it is
                // emitted at once and no connection is opened; with a retry it is deleted and
                // fetched again.
                val file = File("${context.cacheDir}${File.separatorChar}${fileName}report.pdf")
                if (file.exists()) {
                    if (!isRetryClicked) {
                        it.onNext(file)
                        it.onComplete()
                        return@create
                    } else {
                        file.delete()
                    }
                }

                Log.e(PDFUtils::class.simpleName, "downloadPDF: $this")
                val url = URL(this)
                // Any exception from here on, such as a bad URL, an HTTP failure or an I/O error,
                // is caught below and reaches callback as the error.
                val c = url.openConnection() as HttpURLConnection
                c.requestMethod = "GET"
                c.connect()
                val inputStream = c.inputStream
                val outputFile = File(path, "${fileName}.pdf")
                val fos = FileOutputStream(outputFile)
                val buffer = ByteArray(4096)
                var bytesRead = 0
                // The streams are closed and the connection dropped on a read or write error too.
                try {
                    // read returns how many bytes it filled, or -1 at end of stream, and only that
                    // count is written, so a 10,000-byte body is copied as 4096, 4096 and 1808
                    // bytes.
                    while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                        fos.write(buffer, 0, bytesRead)
                    }
                } finally {
                    fos.close()
                    inputStream.close()
                    c.disconnect()
                }
                it.onNext(outputFile)
                it.onComplete()
            } catch (e: Exception) {
                e.printStackTrace()
                it.onError(e)
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    callback(it, null)
                },
                {
                    callback(null, it)
                    Log.e(PDFUtils::class.simpleName, "downloadPDF: ", it)
                },
                {
                    Log.i(PDFUtils::class.simpleName, "COMPLETED")
                }
            )
    }

    fun sendFile(context: Context, file: File) {
        val intent = Intent(Intent.ACTION_SEND)
        val fileUri =
            FileProvider.getUriForFile(context, "ats.jo.jordanhospital.provider", file)
        // This flag passes read access on the content URI to the receiving app; without it the
        // target cannot open the file.
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        intent.setDataAndType(fileUri, "application/pdf")
        intent.putExtra(Intent.EXTRA_STREAM, fileUri)
        // If no installed app handles a PDF share the method returns silently, so callers get no
        // signal.
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
        }
    }

    fun shareFile(context: Context, file: File?, mimeType: String?) {
        // file must be non-null, or the !! throws NullPointerException; mimeType sets the intent
        // type, and the chooser title and extra text both come from the same string resource.
        val contentUri =
            FileProvider.getUriForFile(context, "ats.jo.jordanhospital.provider", file!!)
        val sharingIntent = Intent(Intent.ACTION_SEND)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            .putExtra(Intent.EXTRA_STREAM, contentUri)
            .putExtra(Intent.EXTRA_TEXT,context.getText(R.string.sharing_file))
            .setType(mimeType)
         context.startActivity(Intent.createChooser(sharingIntent,context.getString(R.string.sharing_file)))

    }

    /**
     * Appends rather than replaces: report.pdf with .txt gives report.pdf.txt in the same
     * directory. Nothing is created or renamed on disk.
     */
    fun changeExtension(f: File, newExtension: String): File {
        return File(f.parent, f.name + newExtension)
    }

    private fun sharePdfFile(activity: Activity, file: File) {
        val uri = FileProvider.getUriForFile(activity,"ats.jo.jordanhospital.provider",file);

        if (file.exists()) {
            val share = Intent()
            share.action = Intent.ACTION_SEND
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            share.setDataAndType(uri, "application/pdf")
            share.putExtra(Intent.EXTRA_STREAM, uri)
            val chooser = Intent.createChooser(share, activity.getString(R.string.sharing_file))
            val resInfoList = activity.packageManager
                .queryIntentActivities(
                    chooser,
                    PackageManager.MATCH_DEFAULT_ONLY
                )
            // Each package the query returns is granted read access to the URI explicitly,
            // alongside the flag set on the intent.
            for (resolveInfo in resInfoList) {
                val packageName = resolveInfo.activityInfo.packageName
                LoggerHelper.error("packageName: $packageName")
                activity.grantUriPermission(
                    packageName,
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
            }
            try {
                activity.startActivity(chooser)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        } else {
            // A missing file is only logged; no chooser appears and the caller is not told.
            LoggerHelper.error("File is not exist")
        }

    }
}
