/*
 * Checks that when the drawable throws during MyImageView's draw, the exception reaches the
 * Android log under the tag LogUtil as the first entry, and that draw returns normally.
 */
package com.dralavia.videodownloaderforinstagram.myview;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MyImageViewTest {

    @Test
    public void aFailingDrawIsLoggedAndSwallowed() {
        MyImageView view = new MyImageView(RuntimeEnvironment.getApplication(), null);
        view.setImageDrawable(new ColorDrawable() {
            @Override
            public void draw(Canvas canvas) {
                throw new IllegalStateException("broken drawable");
            }
        });
        // A 10×10 layout that matches the bitmap gives the view bounds to draw into.
        view.layout(0, 0, 10, 10);
        view.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        // LogUtil.logException logs error.toString() as the message, which gives exactly this
        // text.
        assertEquals("java.lang.IllegalStateException: broken drawable",
                ShadowLog.getLogsForTag("LogUtil").get(0).msg);
    }
}
