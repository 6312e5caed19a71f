/*
 * Stand-in for the support library's view helper under the short name that FabMenu imports; no
 * registry serves it under this name. Each member hands on to the served ViewCompat and
 * ViewPropertyAnimatorCompat.
 */
package android.support.v4.view;

import android.view.View;
import android.view.animation.Interpolator;

public class r {

    public static void a(View view, float alpha) {
        ViewCompat.setAlpha(view, alpha);
    }

    public static void b(View view, float translationY) {
        ViewCompat.setTranslationY(view, translationY);
    }

    public static void c(View view, float scaleX) {
        ViewCompat.setScaleX(view, scaleX);
    }

    public static void d(View view, float scaleY) {
        ViewCompat.setScaleY(view, scaleY);
    }

    public static float l(View view) {
        return ViewCompat.getTranslationY(view);
    }

    public static Animator k(View view) {
        return new Animator(ViewCompat.animate(view));
    }

    /** The view's animator, each call handed on to ViewPropertyAnimatorCompat. */
    public static class Animator {
        private final ViewPropertyAnimatorCompat animator;

        Animator(ViewPropertyAnimatorCompat animator) {
            this.animator = animator;
        }

        public Animator a(long duration) {
            animator.setDuration(duration);
            return this;
        }

        public Animator a(float alpha) {
            animator.alpha(alpha);
            return this;
        }

        public Animator a(Interpolator interpolator) {
            animator.setInterpolator(interpolator);
            return this;
        }

        public Animator a(x listener) {
            animator.setListener(listener);
            return this;
        }

        public Animator b(long delay) {
            animator.setStartDelay(delay);
            return this;
        }

        public Animator c(float scaleX) {
            animator.scaleX(scaleX);
            return this;
        }

        public Animator d(float scaleY) {
            animator.scaleY(scaleY);
            return this;
        }

        public Animator e(float translationYBy) {
            animator.translationYBy(translationYBy);
            return this;
        }

        public void c() {
            animator.start();
        }
    }
}
