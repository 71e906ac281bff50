// Stand-in for LiteAsync's com.litesuits.android.async.TaskExecutor.
package com.litesuits.android.async;

import java.util.Timer;
import java.util.TimerTask;

public class TaskExecutor {

    /**
     * Runs the task on a timer thread after delay ms, then every period ms.
     */
    public static Timer startTimerTask(final Runnable task, long delay, long period) {
        Timer timer = new Timer(true);
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                task.run();
            }
        }, delay, period);
        return timer;
    }
}
