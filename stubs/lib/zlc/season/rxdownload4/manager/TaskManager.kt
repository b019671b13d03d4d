// Stand-in for the task manager of zlc.season.rxdownload4 (not served by Maven):
// names the file a URL downloads to: <app cache dir>/rxdownload4/<last path segment>_<hash of URL>,
// the hash going before any extension so different query strings give different files.
package zlc.season.rxdownload4.manager

import android.content.Context
import android.net.Uri
import java.io.File

class TaskManager(val url: String)

fun String.manager() = TaskManager(this)

fun TaskManager.file(): File {
    val app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context
    val segment = Uri.parse(url).lastPathSegment.orEmpty().replace(Regex("[^A-Za-z0-9._-]"), "_")
        .ifEmpty { "download" }
    val hash = Integer.toHexString(url.hashCode())
    val dot = segment.lastIndexOf('.')
    val name = if (dot > 0) "${segment.substring(0, dot)}_$hash${segment.substring(dot)}" else "${segment}_$hash"
    return File(File(app.cacheDir, "rxdownload4"), name)
}
