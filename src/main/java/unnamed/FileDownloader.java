/*
 * Downloads a URL into the app's private files directory and emits the saved file's absolute path
 * through an RxJava Single. The client and request are built as soon as downloadFile is called,
 * but no traffic happens until the Single is subscribed. performDownload then runs on the
 * subscribing thread and blocks there. The file name comes from the Content-Disposition header
 * when present, otherwise from the last URL path segment.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.Okio;
import rx.Single;

public class FileDownloader
{
    public static Single<String> downloadFile(Context context, String fileUrl)
    {
        // Each call gets its own client, so no connection pool or settings carry over between
        // downloads.
        OkHttpClient httpClient = new OkHttpClient();
        Request httpRequest = new Request.Builder()
                .url(fileUrl)
                .get()
                .build();

        return Single.fromCallable(() -> fetchFile(context, httpClient, httpRequest, fileUrl));
    }

    private static String fetchFile(Context context, OkHttpClient httpClient, Request httpRequest, final String fileUrl)
            throws Exception
    {
        return performDownload(context, httpClient, httpRequest, fileUrl);
    }

    /**
     * Blocking network and file I/O. Returns the saved file's absolute path, or null when the
     * response has no body or an error status.
     */
    private static String performDownload(Context context, OkHttpClient httpClient,
                                          Request httpRequest, String fileUrl) throws IOException
    {
        String filePath = null;
        Response response = httpClient.newCall(httpRequest)
                .execute();

        ResponseBody responseBody = response.body();

        // An error status or a missing body writes no file and yields null.
        if (responseBody != null && response.isSuccessful())
        {
            String fileName = resolveFileName(response, fileUrl);
            // Only the last path segment is used so the file stays inside the files directory
            File downloadFile = new File(context.getFilesDir().getAbsoluteFile(), new File(fileName).getName());

            BufferedSink fileSink = Okio.buffer(Okio.sink(downloadFile));

            // Copies the body in reads of up to 2048 bytes into the sink's buffer and writes
            // complete segments to the file as they fill, so memory stays bounded for large files.
            while (responseBody.source().read(fileSink.buffer(), 2048) != -1)
            {
                fileSink.emitCompleteSegments();
            }

            // The loop has already drained the source by this point. close then flushes the
            // partial segment still held in the buffer, and without it the file's tail would be
            // lost.
            fileSink.writeAll(responseBody.source());
            fileSink.close();
            filePath = downloadFile.getAbsolutePath();
        }
        return filePath;
    }

    private static String resolveFileName(Response response, String fileUrl)
    {
        String fileName;
        String disposition = response.headers().get("Content-Disposition");
        if (!TextUtils.isEmpty(disposition))
        {
            // Strips only the exact prefix, so 'attachment; filename=a.mp4' gives 'a.mp4'. Any
            // other header form, such as a quoted name, is kept as it stands apart from that
            // prefix.
            fileName = disposition.replace("attachment; filename=", "");
        }
        else
        {
            int index = fileUrl.lastIndexOf('/');
            fileName = fileUrl.substring(index + 1, fileUrl.length());
        }
        return fileName;
    }

}
