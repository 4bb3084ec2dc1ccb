/*
 * Retryable task that records a tag name for deletion in the local database through
 * LPDbAdapter.addDeleteTag. It returns no result, and the name is neither null-checked nor
 * validated here.
 */
package net.nortavan.logpush;

final class SaveDeleteTagTask extends RetryableTask<Void> {
    private static final String TAG = SaveDeleteTagTask.class.getSimpleName();

    private final LPDbAdapter lpDbAdapter;
    private final String tagName;

    SaveDeleteTagTask(LPDbAdapter lpDbAdapter, String tagName) {
        this.lpDbAdapter = lpDbAdapter;
        this.tagName = tagName;
    }

    @Override
    public Void attempt(RichHandler handler) {
        lpDbAdapter.addDeleteTag(tagName);
        return null;
    }

    @Override
    public String getName() {
        return TAG;
    }
}
