package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

public class FileDownloader
{
    /**
     * No network work happens here. The download runs when the returned Single is subscribed.
     */
    public static Single<String> downloadFile(Context context, String fileUrl)
    {
        OkHttpClient httpClient = new OkHttpClient();
        Request httpRequest = new Request.Builder()
                .a(fileUrl)
                .a()
                .c();

        return Single.a(() -> fetchFile(context, httpClient, httpRequest, fileUrl));
    }

    private static String fetchFile(Context context, OkHttpClient httpClient, Request httpRequest, final String fileUrl)
            throws Exception
    {
        return performDownload(context, httpClient, httpRequest, fileUrl);
    }

    /**
     * Blocking network and file I/O. Returns the saved file's absolute path, or null when the
     * response has no body.
     */
    private static String performDownload(Context context, OkHttpClient httpClient,
                                          Request httpRequest, String fileUrl) throws IOException
    {
        String filePath = null;
        Response response = httpClient.a(httpRequest)
                .b();

        ResponseBody responseBody = response.f();

        if (responseBody != null)
        {
            String fileName = resolveFileName(response, fileUrl);
            // Only the last path segment is used so the file stays inside the files directory
            File downloadFile = new File(context.getFilesDir().getAbsoluteFile(), new File(fileName).getName());

            BufferedSink fileSink = Okio.a(Okio.a(downloadFile));

            while (responseBody.c().a(fileSink.c(), 2048) != -1)
            {
                fileSink.v();
            }

            fileSink.a(responseBody.c());
            fileSink.close();
            filePath = downloadFile.getAbsolutePath();
        }
        return filePath;
    }

    private static String resolveFileName(Response response, String fileUrl)
    {
        String fileName;
        String disposition = response.e().a("Content-Disposition");
        if (!TextUtils.isEmpty(disposition))
        {
            // Removes only the exact "attachment; filename=" text. Quotes or other parameters stay
            // in the name.
            fileName = disposition.replace("attachment; filename=", "");
        }
        else
        {
            // With no '/' the index is -1, so the whole URL becomes the file name.
            int index = fileUrl.lastIndexOf('/');
            fileName = fileUrl.substring(index + 1, fileUrl.length());
        }
        return fileName;
    }

}
