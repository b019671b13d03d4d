// Stand-in for Progress of zlc.season.rxdownload4 (not served by Maven):
// bytes written so far and the expected total (0 when the server gives no length).
package zlc.season.rxdownload4

class Progress(val downloadSize: Long = 0, val totalSize: Long = 0)
