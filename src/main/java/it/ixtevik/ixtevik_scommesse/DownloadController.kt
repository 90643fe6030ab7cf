/*
 * Downloads an APK from a URL into the app's external Downloads folder through the system
 * DownloadManager, then opens the package installer when the download finishes. enqueueDownload
 * builds the target path and removes any old copy. It then registers the completion receiver from
 * showInstallOption and only afterwards enqueues the request, so a listener is already in place
 * when the completion broadcast arrives.
 */
package it.ixtevik.ixtevik_scommesse

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.widget.Toast
import androidx.core.content.FileProvider
import java.io.File

class DownloadController(private val context: Context, private val url: String, private val filename: String?) {
    
    fun enqueueDownload() {
        val destination = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString() + "/"
        val destinationUri = destination + filename

        val uri = Uri.parse("$FILE_BASE_PATH$destinationUri")
        val file = File(destinationUri)
        // Deleting an old copy ensures that the file opened after completion is the newly
        // downloaded one.
        if (file.exists()) file.delete()

        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val downloadUri = Uri.parse(url)

        val request = DownloadManager.Request(downloadUri)
        request.setMimeType(MIME_TYPE)
        request.setDestinationUri(uri)
        showInstallOption(destinationUri, uri)
        manager.enqueue(request)
        Toast.makeText(context, "Download in corso", Toast.LENGTH_LONG).show()
    }

    // Opens the package installer once the download has completed.
    private fun showInstallOption(destination: String, uri: Uri) {

        val onComplete: BroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    val contentUri = FileProvider.getUriForFile(
                        context,
                        context.packageName + PROVIDER_PATH,
                        File(destination)
                    )
                    val install = Intent(Intent.ACTION_VIEW)
                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    install.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    install.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true)
                    install.data = contentUri
                    context.startActivity(install)
                    // The receiver handles the first ACTION_DOWNLOAD_COMPLETE broadcast for any
                    // download, then unregisters, so it runs only once.
                    context.unregisterReceiver(this)
                } else {
                    val install = Intent(Intent.ACTION_VIEW)
                    install.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                    // Older versions accept the plain file URI, with the APK MIME type set
                    // explicitly.
                    install.setDataAndType(uri, MIME_TYPE)
                    context.startActivity(install)
                    context.unregisterReceiver(this)
                }
            }
        }
        context.registerReceiver(onComplete, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))

    }

    companion object {
        private const val FILE_BASE_PATH = "file://"
        private const val MIME_TYPE = "application/vnd.android.package-archive"
        private const val PROVIDER_PATH = ".provider"
        private const val APP_INSTALL_PATH = "\"application/vnd.android.package-archive\""
    }
}
