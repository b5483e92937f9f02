/*
 * Lets the Coil image loader read content-scheme URIs through the app's content resolver. The
 * factory builds a fetcher only for URIs whose scheme is content and returns null for other
 * schemes, so Coil can try its other fetchers. Each fetch opens the stream, buffers it and pairs
 * it with the MIME type the provider reports.
 */
package zendesk.ui.compose.android.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import coil.ImageLoader
import coil.decode.DataSource
import coil.decode.ImageSource
import coil.fetch.FetchResult
import coil.fetch.Fetcher
import coil.fetch.SourceResult
import coil.request.Options
import okio.buffer
import okio.source

/**
 * A [Fetcher] that fetches [Uri]s with the 'content' scheme using the [ContentResolver].
 */
internal class ZendeskContentUriFetcher private constructor(
    private val context: Context,
    private val data: Uri
) : Fetcher {
    override suspend fun fetch(): FetchResult {
        // Both a thrown exception and a null stream end in an IllegalStateException that names the
        // URI.
        val inputStream = try {
            context.contentResolver.openInputStream(data)
        } catch (_: Throwable) {
            null
        } ?: error("Unable to open '$data'.")
        val source = inputStream.source().buffer()
        // This may be null when the provider reports no type for the URI.
        val mimeType = context.contentResolver.getType(data)

        // DISK marks the bytes as read from local storage rather than from memory or the network.
        return SourceResult(
            source = ImageSource(source = source, context = context),
            mimeType = mimeType,
            dataSource = DataSource.DISK
        )
    }

    class Factory(private val context: Context) : Fetcher.Factory<Uri> {
        override fun create(data: Uri, options: Options, imageLoader: ImageLoader): ZendeskContentUriFetcher? {
            return if (data.scheme == ContentResolver.SCHEME_CONTENT) {
                ZendeskContentUriFetcher(context, data)
            } else {
                null
            }
        }
    }
}
