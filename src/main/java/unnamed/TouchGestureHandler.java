/*
 * Routes touch events on a view to a scroll detector for one finger and a scale detector for two,
 * turning large moves into swipe and zoom hooks. touchMode picks the route (0 none, 1 scroll, 2
 * scale) and is set from each event's action before dispatch. While gestureHandled is set, events
 * return false without dispatch; down, up and cancel clear it, and as written so does each hook.
 */
package unnamed;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class TouchGestureHandler implements View.OnTouchListener {
    private boolean gestureHandled;
    private boolean panEnabled = true;
    private boolean zoomEnabled = true;
    private int touchMode;

    private GestureDetector scrollDetector;
    private ScaleGestureDetector scaleDetector;
    private Context context;

    public TouchGestureHandler(Context context) {
        // Keeps the application context, which is also what dpToPx receives for the swipe
        // threshold.
        this.context = context.getApplicationContext();
        this.scrollDetector = new GestureDetector(this.context, new GestureListener());
        this.scaleDetector = new ScaleGestureDetector(this.context, new ScaleListener());
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Up and cancel reset the mode before dispatch, so the final up event falls to mode 0 and
        // neither detector sees it.
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            touchMode = 0;
            gestureHandled = false;
        }

        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (panEnabled) {
                touchMode = 1;
            }
            gestureHandled = false;
        }

        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            if (zoomEnabled) {
                touchMode = 2;
            }
        }

        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            if (panEnabled) {
                touchMode = 1;
            } else {
                touchMode = 0;
            }
        }

        if (isGestureHandled()) {
            return false;
        }

        switch (touchMode) {
            case 0:
                return true;
            case 1:
                return scrollDetector.onTouchEvent(event);
            case 2:
                return scaleDetector.onTouchEvent(event);
            default:
                return true;
        }
    }

    public boolean isGestureHandled() {
        return gestureHandled;
    }

    public void setZoomEnabled(boolean value) {
        this.zoomEnabled = value;
    }

    /**
     * Public hooks a subclass can override; as written each only clears gestureHandled, undoing
     * the flag set just before the call.
     */
    public void swipeLeft() {
        gestureHandled = false;
    }

    public void swipeRight() {
        gestureHandled = false;
    }

    public void swipeUp() {
        gestureHandled = false;
    }

    public void swipeDown() {
        gestureHandled = false;
    }

    public void zoomIn() {
        gestureHandled = false;
    }

    public void zoomOut() {
        gestureHandled = false;
    }

    final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        private GestureListener() {
        }

        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float x, float y) {
            // The distances are previous minus current position for this one callback, and the
            // larger axis wins if it passes 20 dp. Example: if 20 dp is 40 px, x = -50 and y = 10
            // is horizontal, and negative x (finger moving right) calls swipeLeft.
            float delta = AppHelper.dpToPx(context, 20);

            if (Math.abs(x) > Math.abs(y)) {
                if (Math.abs(x) > delta) {
                    gestureHandled = true;
                    if (x < 0) {
                        swipeLeft();
                    } else {
                        swipeRight();
                    }
                }
            } else if (Math.abs(y) > delta) {
                gestureHandled = true;
                if (y < 0) {
                    swipeUp();
                } else {
                    swipeDown();
                }
            }

            return true;
        }
    }

    final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        private ScaleListener() {
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The scale factor is relative to the previous scale event and must differ from 1 by
            // more than 0.1: 1.15 gives -0.15, so zoomIn, while 0.95 is ignored.
            float delta = Math.abs(1 - detector.getScaleFactor());

            if (delta > .1f) {
                gestureHandled = true;
                if (1 - detector.getScaleFactor() < 0) {
                    zoomIn();
                } else {
                    zoomOut();
                }
            }

            return true;
        }
    }
}
