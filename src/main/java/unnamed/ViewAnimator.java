/*
 * Static helpers that animate a view's alpha, its height (expand and collapse) and its position or
 * size, each over 150 ms. Every public entry point ignores a null view and posts its work to a
 * main-looper Handler, so callers may be on any thread while the view is only touched on the UI
 * thread. Alpha uses the view's ViewPropertyAnimator. Height uses a custom Animation that rewrites
 * the layout height on each frame. Bounds use a ValueAnimator kept in the view's tag, so the next
 * call can cancel it.
 */
package unnamed;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

/**
 * Анимация элементов представления
 */
public class ViewAnimator {
    /**
     * Bound to the main looper when the class loads, so posted work always runs on the UI thread
     * whatever thread called in.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Колбек анимации
     */
    public interface AnimationCallback {
        /**
         * animateAlpha fires both callbacks; animateBounds calls only onEnd.
         */
        void onStart();
        void onEnd();
    }

    /**
     * Изменение прозрачности элемента
     */
    public static void animateAlpha(final View view, final float alpha) {
        animateAlpha(view, alpha, null);
    }

    public static void animateAlpha(final View view, final float alpha, final AnimationCallback callback) {
        // Ignore missing view
        if (view == null)
            return;

        // Run on main loop
        mainHandler.post(() -> applyAlpha(view, alpha, callback));
    }

    /**
     * Cancelling first stops a fade still running from an earlier call, so the newest target wins.
     */
    private static void applyAlpha(final View view, final float alpha, final AnimationCallback callback) {
        // Get animator, stop already running
        final ViewPropertyAnimator anim = view.animate();
        anim.cancel();

        // Already hidden, only reset alpha
        if (view.getVisibility() != View.VISIBLE && alpha == 0.0F) {
            // A view that is already hidden and is asked to fade out only gets alpha 0, with no
            // callbacks.
            view.setAlpha(0.0F);
            return;
        }

        // Check values && hint about new state
        if (view.getAlpha() == alpha) {
            // The view is already at the target, so only its visibility is synced and both
            // callbacks fire at once with no animation. Example: alpha 1 on a view already at 1
            // makes it VISIBLE, and alpha 0 on a visible view at 0 makes it INVISIBLE.
            view.setVisibility(alpha > 0.0F ? View.VISIBLE : View.INVISIBLE);
            if (callback != null) {
                callback.onStart();
                callback.onEnd();
            }
            return;
        }

        // Set animation listener
        anim.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animator) {
                // An INVISIBLE view would not draw the fade-in, so it is made visible when the
                // animation starts.
                view.setVisibility(View.VISIBLE);
                view.requestLayout();

                if (callback != null)
                    callback.onStart();
            }

            @Override
            public void onAnimationEnd(final Animator animator) {
                // Only a fade to exactly 0 hides the view; a partial target such as 0.5 leaves it
                // visible.
                if (alpha == 0.0F) {
                    view.setVisibility(View.INVISIBLE);
                    view.setAlpha(0.0F);
                }

                if (callback != null)
                    callback.onEnd();
            }

            @Override public void onAnimationCancel(final Animator animator) {}
            @Override public void onAnimationRepeat(final Animator animator) {}
        });

        anim.alpha(alpha);
        anim.setDuration(150);
        anim.start();
    }

    /**
     * Расширение элемента
     */
    public static void expand(final View view, final int expandHeight) {
        // Ignore missing view
        if (view == null)
            return;

        // Run on main loop
        mainHandler.post(() -> applyExpand(view, expandHeight));
    }

    /**
     * Grows the view from its current height, or from 1 if it is GONE or has no height yet, toward
     * the measured height, and sets expandHeight exactly on the last frame. Example: a start of 1,
     * a measured height of 201 and interpolated time 0.5 give 1 + 0.5 × 200 = 101. Frame heights
     * never drop below 1.
     */
    private static void applyExpand(final View view, final int expandHeight) {
        // Start height
        int preHeight = 1;

        // Start from 1 if the view is gone or has no height
        if (view.getVisibility() == View.GONE) {
            // A GONE view starts from height 1, which is the height collapse leaves in its layout
            // params.
            view.getLayoutParams().height = 1;
        } else {
            preHeight = view.getHeight();
            if (preHeight <= 0)
                preHeight = 1;
        }

        final int start = preHeight;
        view.measure(view.getMeasuredWidth(), expandHeight);
        final int measuredHeight = view.getMeasuredHeight();

        // Made visible before the animation starts so the growing frames are drawn.
        view.setVisibility(View.VISIBLE);

        // Create animation
        final Animation expand = new Animation() {
            @Override
            protected void applyTransformation(final float interpolatedTime, final Transformation transformation) {
                int current = Math.round(start + interpolatedTime * 1.0F * (measuredHeight - start));
                if (current <= 0) {
                    current = 1;
                }

                // Set animation size value
                view.getLayoutParams().height = (interpolatedTime == 1.0F
                        ? expandHeight
                        : current
                );

                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        expand.setInterpolator(new DecelerateInterpolator());
        expand.setDuration(150);
        view.startAnimation(expand);
    }

    /**
     * Сужение элемента
     */
    public static void collapse(final View view) {
        // Ignore missing view
        if (view == null)
            return;

        // Run on main loop
        mainHandler.post(() -> applyCollapse(view));
    }

    /**
     * Shrinks the view from its current height to 1 and then sets it GONE; a view that is already
     * GONE is left alone. Example: a start of 300 at interpolated time 0.5 gives 300 − 150 = 150.
     */
    private static void applyCollapse(final View view) {
        // Item already collapsed
        if (view.getVisibility() == View.GONE)
            return;

        int preHeight = view.getHeight();
        if (preHeight <= 0)
            preHeight = 1;
        final int startHeight = preHeight;

        // Create animation
        final Animation collapse = new Animation() {
            @Override
            protected void applyTransformation(final float interpolatedTime, final Transformation transformation) {
                int current = Math.round(startHeight - startHeight * interpolatedTime);
                if (current <= 0)
                    current = 1;

                // Set animation size value
                view.getLayoutParams().height = (interpolatedTime == 1.0F ? 1 : current);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Hide item at end
        collapse.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(final Animation animation) {}
            @Override public void onAnimationRepeat(final Animation animation) {}

            @Override
            public void onAnimationEnd(final Animation animation) {
                // GONE is set only at the end, so the shrinking frames stay visible; the layout
                // height stays 1 afterwards.
                view.setVisibility(View.GONE);
            }
        });

        // Start animation
        collapse.setInterpolator(new DecelerateInterpolator());
        collapse.setDuration(150);
        view.startAnimation(collapse);
    }

    /**
     * Изменение размеров/расположения элемента
     */
    public static void animateBounds(final View view, final int x, final int y, final int w, final int h, final AnimationCallback callback) {
        // Ignore missing view
        if (view == null)
            return;

        // Run on main loop
        mainHandler.post(() -> applyBounds(view, w, h, x, y, callback));
    }

    /**
     * The -1 sentinels choose what to animate. If w and h are both -1 the view only moves. If x
     * and y are both -1 it only resizes, starting from its current width and height. Anything else
     * animates both, with size starting from the measured size. Example: animateBounds(v, 100, 50,
     * -1, -1, cb) slides v to (100, 50) without resizing it.
     */
    private static void applyBounds(final View view, final int w, final int h, final int x, final int y, final AnimationCallback callback) {
        // Get animator, stop already running
        final Animator oldAnim = (Animator) view.getTag();
        // Cancelling sets the old animator's cancelled flag, so a replaced animation never calls
        // onEnd; the tag must hold an Animator or null, or the cast above throws.
        if (oldAnim != null)
            oldAnim.cancel();

        // Instance animator
        Animator anim;
        if (w == -1 && h == -1) {
            // posX, posY, sizeX and sizeY are only keys that updateBounds reads back; the animator
            // itself sets no view property.
            anim = ValueAnimator.ofPropertyValuesHolder(
                    PropertyValuesHolder.ofFloat("posX", view.getX(), x),
                    PropertyValuesHolder.ofFloat("posY", view.getY(), y)
            );
        } else if (x == -1 && y == -1) {
            anim = ValueAnimator.ofPropertyValuesHolder(
                    PropertyValuesHolder.ofFloat("sizeX", view.getWidth(), w),
                    PropertyValuesHolder.ofFloat("sizeY", view.getHeight(), h)
            );
        } else {
            anim = ValueAnimator.ofPropertyValuesHolder(
                    PropertyValuesHolder.ofFloat("posX", view.getX(), x),
                    PropertyValuesHolder.ofFloat("posY", view.getY(), y),
                    PropertyValuesHolder.ofFloat("sizeX", view.getMeasuredWidth(), w),
                    PropertyValuesHolder.ofFloat("sizeY", view.getMeasuredHeight(), h)
            );
        }

        // Set animation listener
        ((ValueAnimator) anim).addUpdateListener(animator -> updateBounds(view, animator));
        // Animator calls onAnimationEnd after onAnimationCancel as well, so this flag limits onEnd
        // to animations that run to their end.
        anim.addListener(new Animator.AnimatorListener() {
            private boolean cancelled = false;

            @Override
            public void onAnimationEnd(final Animator animator) {
                if (!cancelled && callback != null)
                    callback.onEnd();
            }

            @Override
            public void onAnimationCancel(final Animator animator) {
                cancelled = true;
            }

            @Override public void onAnimationStart(final Animator animator) {}
            @Override public void onAnimationRepeat(final Animator animator) {}
        });

        anim.setDuration(150);
        // The tag is set after start, so the next call on this view finds this animator and
        // cancels it.
        anim.start();

        // Remember animator for cancel
        view.setTag(anim);
    }

    /**
     * Applies one frame. Keys missing from this animator return null and keep the current value,
     * so a move-only animation never touches the layout params. Size goes through the layout
     * params plus requestLayout, and position goes through setX/setY compared against
     * getLeft/getTop. Each is written only when it differs; for example, posX 120 against a left
     * of 100 calls setX.
     */
    private static void updateBounds(final View view, final ValueAnimator animator) {
        // Get size
        int sizeX = view.getMeasuredWidth();
        int sizeY = view.getMeasuredHeight();

        // Get position, init by current values
        int posX = view.getLeft();
        int posY = view.getTop();

        // Get animated position
        if (animator.getAnimatedValue("posX") != null) {
            posX = Math.round((Float) animator.getAnimatedValue("posX"));
        }

        if (animator.getAnimatedValue("posY") != null) {
            posY = Math.round((Float) animator.getAnimatedValue("posY"));
        }

        // Get animated size
        if (animator.getAnimatedValue("sizeX") != null) {
            sizeX = Math.round((Float) animator.getAnimatedValue("sizeX"));
        }

        if (animator.getAnimatedValue("sizeY") != null) {
            sizeY = Math.round((Float) animator.getAnimatedValue("sizeY"));
        }

        // Change size && layout request
        if (sizeX != view.getMeasuredWidth() || sizeY != view.getMeasuredHeight()) {
            view.getLayoutParams().width = sizeX;
            view.getLayoutParams().height = sizeY;
            view.requestLayout();
        }

        // Set new position
        if (posX != view.getLeft() || posY != view.getTop()) {
            view.setX(posX);
            view.setY(posY);
        }
    }
}
