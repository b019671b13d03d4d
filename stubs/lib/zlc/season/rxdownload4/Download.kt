// Stand-in for the download() extension of zlc.season.rxdownload4 (not served by Maven):
// a real HTTP GET of the URL on Schedulers.io(), written to the task's file, emitting Progress as
// bytes arrive. A non-2xx answer or an I/O error ends in onError and deletes the partial file.
package zlc.season.rxdownload4

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import zlc.season.rxdownload4.manager.file
import zlc.season.rxdownload4.manager.manager

fun String.download(): Flowable<Progress> {
    val url = this
    return Flowable.create<Progress>({ emitter ->
        val target = url.manager().file()
        var connection: HttpURLConnection? = null
        try {
            target.parentFile?.mkdirs()
            connection = URL(url).openConnection() as HttpURLConnection
            val code = connection.responseCode
            if (code !in 200..299) throw IOException("HTTP $code ${connection.responseMessage.orEmpty()} for $url")
            val total = connection.contentLengthLong.coerceAtLeast(0)
            var written = 0L
            connection.inputStream.use { input ->
                target.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    while (!emitter.isCancelled) {
                        val count = input.read(buffer)
                        if (count < 0) break
                        output.write(buffer, 0, count)
                        written += count
                        emitter.onNext(Progress(written, total))
                    }
                }
            }
            if (emitter.isCancelled) target.delete() else emitter.onComplete()
        } catch (e: Exception) {
            target.delete()
            emitter.tryOnError(e)
        } finally {
            connection?.disconnect()
        }
    }, BackpressureStrategy.LATEST).subscribeOn(Schedulers.io())
}
