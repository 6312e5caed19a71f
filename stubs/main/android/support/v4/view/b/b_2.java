/* Stand-in for the support library's interpolator that FabMenu's items come in with, by its short name. */
package android.support.v4.view.b;

import android.support.v4.view.animation.LinearOutSlowInInterpolator;

public class b_2 extends LinearOutSlowInInterpolator {
}
