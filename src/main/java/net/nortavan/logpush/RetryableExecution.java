/*
 * Runs a RetryableTask on a handler and retries it with exponential backoff. One Runnable serves
 * the first run and every retry. Each run counts an attempt, then hands the result to onFinished,
 * schedules another run after the current delay (which then doubles), or gives up through
 * onGiveUp. Retryable and runtime exceptions retry until the count exceeds maxRetry, while other
 * task exceptions give up at once. The count and the delay live in this object, so starting one
 * execution twice makes both runs share them.
 */
package net.nortavan.logpush;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

final class RetryableExecution<T> {
    public static final int DEFAULT_MAX_RETRY = 8;
    /**
     * With the defaults the eight retries wait 2, 4, 8, 16, 32, 64, 128 and 256 seconds, 510
     * seconds in all.
     */
    public static final long DEFAULT_INITIAL_RETRY_DELAY = TimeUnit.SECONDS.toMillis(2L);

    private static final String TAG = RetryableExecution.class.getSimpleName();
    private static <T> void callOnFinished(T result, RetryableTask<T> task) {
        if (task == null) {
            throw new NullPointerException("task");
        }
        // Exceptions from the task's own callbacks are logged and swallowed, so they never
        // propagate out of the posted runnable.
        try {
            task.onFinished(result);
            Logger.lib.d(TAG, task.getName() + " finished");
        } catch (RuntimeException e) {
            Logger.lib.e("Failed to call onFinished()", e);
        }
    }

    private static <T> void callOnGiveUp(Exception e, RetryableTask<T> task) {
        if (task == null) {
            throw new NullPointerException("task");
        }
        try {
            Logger.lib.i(TAG, "Give up", e);
            task.onGiveUp(e);
        } catch (RuntimeException e1) {
            Logger.lib.e(TAG, e1);
        }
    }

    private final AtomicInteger tries = new AtomicInteger(0);
    private final int maxRetry;
    private final RetryableTask<T> task;
    private final RichHandler handler;
    private final Runnable runnable;
    private long retryDelay;

    RetryableExecution(RichHandler handler, RetryableTask<T> task) {
        this(handler, task, DEFAULT_MAX_RETRY, DEFAULT_INITIAL_RETRY_DELAY);
        if (handler == null) {
            throw new NullPointerException("handler");
        }
        if (task == null) {
            throw new NullPointerException("task");
        }
    }

    RetryableExecution(RichHandler handler, RetryableTask<T> task, int maxRetry, long initialRetryDelay) {
        if (handler == null) {
            throw new NullPointerException("handler");
        }
        if (task == null) {
            throw new NullPointerException("task");
        }

        this.task = task;
        this.handler = handler;
        this.maxRetry = maxRetry;
        this.retryDelay = initialRetryDelay;
        this.runnable = new Runnable() {
            @Override
            public void run() {
                // The count goes up before the attempt, so scheduleRetry sees the number of
                // attempts made, this one included.
                tries.incrementAndGet();
                TaskException ex;
                try {
                    T result = task.attempt(handler);
                    // A null result also counts as finished and is passed to onFinished.
                    callOnFinished(result, task);
                    return;
                } catch (RetryableException e) {
                    scheduleRetry(e);
                    return;
                } catch (UnrecoverableException e) {
                    // An unrecoverable failure ignores the remaining retries and gives up
                    // immediately.
                    ex = e;
                } catch (TaskException e) {
                    ex = e;
                    Logger.lib.e(TAG, "Unexpected TaskException", ex);
                } catch (RuntimeException e) {
                    Logger.lib.i(TAG, "Exception occurred during attempt()", e);
                    // A runtime exception is treated like RetryableException, so it backs off and
                    // retries instead of propagating out of the handler.
                    scheduleRetry(e);
                    return;
                }
                callOnGiveUp(ex, task);
            }
        };
    }

    private long nextDelay(long currentDelay) {
        return currentDelay * 2;
    }

    private void scheduleRetry(Exception e) {
        // The count includes the first attempt, so with maxRetry 8 the ninth failure stops here
        // and the task gives up with that failure.
        if (tries.get() > maxRetry) {
            Logger.lib.w(TAG, task.getName() + " was tried " + tries.get() + " times. Retry stopped.");
            callOnGiveUp(e, task);
            return;
        }
        Logger.lib.d(TAG, "Retry " + task.getName() + " in " + retryDelay + " msec");
        // The current delay is used before it doubles, so the first retry waits exactly the
        // initial delay.
        handler.postDelayed(runnable, retryDelay);
        retryDelay = nextDelay(retryDelay);
    }

    public Runnable getRunnable() {
        return runnable;
    }

    boolean start() {
        return handler.post(runnable);
    }

    /**
     * The delay given here applies only to the first attempt. Retries still start from the initial
     * retry delay.
     */
    boolean startDelayed(long delay) {
        return handler.postDelayed(runnable, delay);
    }
}
