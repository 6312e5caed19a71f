/*
 * Stand-in for the support library's animation listener under the short name that FabMenu
 * imports: a(View) runs when the animation starts, b(View) when it ends.
 */
package android.support.v4.view;

import android.view.View;

public class x extends ViewPropertyAnimatorListenerAdapter {

    public void a(View view) {
    }

    public void b(View view) {
    }

    @Override
    public void onAnimationStart(View view) {
        a(view);
    }

    @Override
    public void onAnimationEnd(View view) {
        b(view);
    }
}
