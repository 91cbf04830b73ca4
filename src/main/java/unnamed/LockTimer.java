/*
 * Decides from a mode whether content is locked for a user: always open, always locked, or locked
 * for a timed window. restartTimer opens a window by locking and scheduling a background task that
 * unlocks after the mode's duration, and isLocked reads the result.
 */
package unnamed;

import com.mimetec.stalkertv.users.User;

import java.util.Timer;
import java.util.TimerTask;

public class LockTimer {
    // 0: never locked, 1: always locked, 2..4: locked for 15 min, 1 h or 2 h after each restart
    private int mode = 0;
    private User user;
    private Timer timer;
    private boolean locked;

    public LockTimer(User user) {
        this.user = user;
    }

    public boolean isLocked() {
        if (mode == 0) {
            return false;
        } else if (mode == 1) {
            return true;
        }
        return locked;
    }

    public void restartTimer() {
        if (mode == 0 || mode == 1) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            return;
        }

        locked = true;
        // Cancelling the old timer keeps an earlier task from unlocking early. Example: mode 3
        // gives 60*60*1000 = 3,600,000 ms; any mode outside 0 to 4 leaves 0 and unlocks at once.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();

        long duration = 0L;
        switch (mode) {
            case 2:
                duration = 15 * 60 * 1000L;
                break;
            case 3:
                duration = 60 * 60 * 1000L;
                break;
            case 4:
                duration = 2 * 60 * 60 * 1000L;
                break;
        }

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                locked = false;
            }
        }, duration);
    }
}
