/*
 * Reads the primary clip's label and first item as text, tests text against the Instagram post
 * link pattern, and converts dp to pixels for the current display.
 */
package com.dralavia.videodownloaderforinstagram.util;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.TypedValue;

import java.util.regex.Pattern;

public class ClipboardUtil {

    /** A link to an Instagram post, reel or video; group 2 is the post's code. */
    public static final Pattern POST_URL = Pattern.compile(
            "https?://(www\\.)?instagram\\.com/(?:p|reel|tv)/([A-Za-z0-9_-]+)/?(\\?\\S*)?");

    public static CharSequence getClipLabel(Context context) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipDescription description = manager.getPrimaryClipDescription();
        // Null when the clipboard holds no clip.
        return description == null ? null : description.getLabel();
    }

    public static String getClipText(Context context, ClipboardManager manager) {
        ClipData clip = manager.getPrimaryClip();
        // An empty clipboard, or a clip with no items, gives null rather than an exception.
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        // coerceToText also turns a URI or intent item into text; only the first item is read.
        return clip.getItemAt(0).coerceToText(context).toString();
    }

    public static boolean isSupportedUrl(Context context, String text) {
        return text != null && POST_URL.matcher(text).matches();
    }

    public static float dpToPx(Context context, float dp) {
        // For example, 8 dp on a display of density 2.0 gives 16 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
