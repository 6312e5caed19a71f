/* Stand-in for the support library's interpolator that FabMenu's fade out uses, by its short name. */
package android.support.v4.view.b;

import android.support.v4.view.animation.FastOutLinearInInterpolator;

public class a_2 extends FastOutLinearInInterpolator {
}
