/*
 * An ImageView whose draw pass does not throw: any Exception or Error raised by the normal drawing
 * is caught, sent to the app's log utility and printed, instead of propagating out of onDraw. It
 * also stores a position string that callers set.
 */
package com.dralavia.videodownloaderforinstagram.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dralavia.videodownloaderforinstagram.util.LogUtil;

public class MyImageView extends ImageView {

    private String position;
    private Context context;

    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            LogUtil.getInstance().logException(e);
            e.printStackTrace();
        } catch (Error e) {
            LogUtil.getInstance().logException(e);
            e.printStackTrace();
        }
    }

    public void setPosition(String position) {
        this.position = position;
    }

}
