/*
 * parse runs download on a new thread. download checks the link against ClipboardUtil.POST_URL,
 * fetches the page, takes og:video or else og:image through meta, reads the media into memory,
 * writes it to a file and then records the history. Any exception ends in ErrorReporter, so the
 * caller learns the outcome only from the history.
 */
package com.dralavia.videodownloaderforinstagram.util;

import android.content.Context;

import com.dralavia.videodownloaderforinstagram.data.DownloadHistoryManager;
import com.zjsoft.baseadlib.log.ErrorReporter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Downloads the video, or else the image, of an Instagram post into the app's files folder under
 * the post's code, and records the link in the download history. Pages are fetched from the
 * address in the system property instagram.url.
 */
public class UrlParser {

    /** Runs off the main thread; the thread is returned for a caller that waits for it. */
    public Thread parse(final Context context, final String link) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download(context, link);
                } catch (Exception e) {
                    // A bad link, a failed fetch or a failed write ends here, and the link is not
                    // added to the history.
                    ErrorReporter.getInstance().report(context, e);
                }
            }
        });
        thread.start();
        return thread;
    }

    private void download(Context context, String link) throws IOException {
        Matcher post = ClipboardUtil.POST_URL.matcher(link);
        if (!post.matches()) {
            throw new IOException("Not a post link: " + link);
        }
        URL page = new URL(System.getProperty("instagram.url", "https://www.instagram.com")
                + new URL(link).getPath());
        // A reply such as 404 makes openStream throw. Otherwise the whole page is read into memory
        // as UTF-8.
        String html = new String(read(page.openStream()), "UTF-8");
        String media = meta(html, "og:video");
        String extension = ".mp4";
        // The video is preferred; the image is tried only when the page has no og:video tag.
        if (media == null) {
            media = meta(html, "og:image");
            extension = ".jpg";
        }
        // With neither tag, the link is logged to log.txt and nothing is saved or recorded.
        if (media == null) {
            LogUtil.writeLog(context, "No video or image in " + link);
            return;
        }
        // A relative content value is resolved against the page address; an absolute one is used
        // as it stands.
        byte[] data = read(new URL(page, media).openStream());
        // The file is named by pattern group 2, the post code, so the same post downloaded again
        // overwrites it; /p/IMG1/ with only an image gives IMG1.jpg.
        File file = new File(context.getFilesDir(), post.group(2) + extension);
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
        // Recorded only after the file has been written and closed.
        DownloadHistoryManager.getInstance().addHistory(context, link, file.getPath());
        LogUtil.writeLog(context, "Saved " + link + " to " + file);
    }

    private static String meta(String html, String property) {
        // Needs property before content, both in double quotes; the first match is used.
        Matcher matcher = Pattern.compile("<meta property=\"" + property + "\" content=\"([^\"]*)\"")
                .matcher(html);
        // Only &amp; is unescaped, which restores the & separators in a query.
        return matcher.find() ? matcher.group(1).replace("&amp;", "&") : null;
    }

    private static byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed even when a read fails.
            in.close();
        }
    }
}
