/*
 * Extends an Android Handler with two ways to schedule work on its looper. The first is a wrapper
 * runnable that reposts itself after each run. The second is a retryable task, which is wrapped in
 * a RetryableExecution and started after a delay. Every post overload for a RetryableTask ends in
 * the four-argument postRetryableTask, which fills in RetryableExecution's default retry count and
 * initial retry delay when they are not given. The scheduling methods return null when nothing
 * could be enqueued, so callers must check the result before using it to cancel.
 */
package net.nortavan.logpush;

import android.os.Handler;
import android.os.Looper;

class RichHandler extends Handler {
    RichHandler(Looper looper) {
        super(looper);
    }

    /**
     * The wrapper runs the given runnable and then, in the finally block, posts itself again
     * interval ms later. The cycle therefore continues even when the wrapped runnable throws. It
     * repeats until this wrapper is removed with removeCallbacks or a post fails.
     */
    Runnable createPeriodicRunnable(final Runnable runnable, final long interval) {
        if (runnable == null) {
            throw new NullPointerException("runnable");
        }

        return new Runnable() {
            public void run() {
                try {
                    runnable.run();
                } finally {
                    postDelayed(this, interval);
                }
            }
        };
    }

    <T> RetryableExecution post(RetryableTask<T> retryableTask) {
        return postDelayed(retryableTask, 0);
    }

    <T> RetryableExecution postDelayed(RetryableTask<T> retryableTask, long delay) {
        return postRetryableTask(retryableTask, delay);
    }

    /**
     * Same as the three-argument form, with the first run posted at once (delay 0).
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    Runnable postPeriodically(Runnable runnable, long interval) {
        if (runnable == null) {
            throw new NullPointerException("runnable");
        }

        return postPeriodically(runnable, interval, 0);
    }

    /**
     * The first run comes after delay ms. Later runs start interval ms after the previous run has
     * finished, because the repost happens after run returns. The returned wrapper, not the
     * original runnable, is what must be passed to removeCallbacks to stop the cycle.
     */
    Runnable postPeriodically(Runnable runnable, long interval, long delay) {
        if (runnable == null) {
            throw new NullPointerException("runnable");
        }

        Runnable periodicRunnable = createPeriodicRunnable(runnable, interval);
        if (postDelayed(periodicRunnable, delay)) {
            return periodicRunnable;
        }
        else {
            return null; // failed to enqueue
        }
    }

    <T> RetryableExecution postRetryableTask(RetryableTask<T> retryableTask) {
        return postRetryableTask(retryableTask, 0);
    }

    <T> RetryableExecution postRetryableTask(RetryableTask<T> retryableTask, long delay) {
        // Uses RetryableExecution's default retry count and initial retry delay.
        return postRetryableTask(retryableTask, delay,
                RetryableExecution.DEFAULT_MAX_RETRY,
                RetryableExecution.DEFAULT_INITIAL_RETRY_DELAY);
    }

    <T> RetryableExecution postRetryableTask(RetryableTask<T> retryableTask,
                                             long delay,
                                             int maxRetry,
                                             long retryDelay) {
        if (retryableTask == null) {
            throw new NullPointerException("retryableTask");
        }

        // The execution is bound to this handler. If startDelayed returns false, the enqueue is
        // treated as failed and null is returned instead of the execution.
        final RetryableExecution<T> execution =
                new RetryableExecution<T>(this, retryableTask, maxRetry, retryDelay);

        if (execution.startDelayed(delay)) {
            return execution;
        }
        else {
            return null; // failed to enqueue
        }
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    <T> void removeRetryableExecutions(RetryableExecution<T> retryableExecution) {
        if (retryableExecution == null) {
            throw new NullPointerException("retryableExecution");
        }

        // Removes pending posts of the execution's runnable from this handler's queue. A run that
        // is already executing is not interrupted.
        removeCallbacks(retryableExecution.getRunnable());
    }
}
