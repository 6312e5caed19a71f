/*
 * Tests POST_URL through isSupportedUrl with a null Context, which the method does not use. Links
 * under p, reel and tv pass with or without www, a trailing slash or a query. Null, empty text, a
 * profile link, a missing code, another host and a link inside text all fail.
 */
package com.dralavia.videodownloaderforinstagram.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ClipboardUtilTest {

    @Test
    public void postReelAndVideoLinksAreSupported() {
        assertTrue(ClipboardUtil.isSupportedUrl(null, "https://www.instagram.com/p/B1x-_9/"));
        assertTrue(ClipboardUtil.isSupportedUrl(null, "http://instagram.com/reel/C2y?utm_source=ig"));
        assertTrue(ClipboardUtil.isSupportedUrl(null, "https://instagram.com/tv/D3z/"));
    }

    @Test
    public void otherTextIsNotSupported() {
        assertFalse(ClipboardUtil.isSupportedUrl(null, null));
        assertFalse(ClipboardUtil.isSupportedUrl(null, ""));
        assertFalse(ClipboardUtil.isSupportedUrl(null, "https://www.instagram.com/someone/"));
        assertFalse(ClipboardUtil.isSupportedUrl(null, "https://www.instagram.com/p/"));
        assertFalse(ClipboardUtil.isSupportedUrl(null, "https://notinstagram.com/p/B1x/"));
        assertFalse(ClipboardUtil.isSupportedUrl(null, "look: https://www.instagram.com/p/B1x/"));
    }
}
