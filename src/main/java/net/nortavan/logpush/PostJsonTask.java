/*
 * Base for retryable tasks that POST a JSON object: subclasses supply the body through genJson and
 * the target through getUrl, and may react to an OK response in onSuccess. attempt maps each
 * outcome onto the retry scheme. A null body ends quietly with null. Server errors, I/O failures
 * and runtime exceptions are retryable. A bad URL or bad JSON is unrecoverable and is reported
 * through a SendErrorTask. Every other response is returned as the result with no retry.
 */
package net.nortavan.logpush;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

abstract class PostJsonTask extends RetryableTask<HttpResponse> {

    private static final String TAG = PostJsonTask.class.getSimpleName();

    /**
     * The report runs as a separate job posted to the same handler, after the current attempt
     * returns. It calls attempt directly instead of going through RetryableExecution, so it is
     * tried only once.
     */
    private void reportError(RichHandler handler, String stackTrace) {
        final SendErrorTask sendErrorTask = new SendErrorTask(stackTrace);
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    sendErrorTask.attempt(handler);
                } catch (TaskException e) {
                    Logger.lib.e(TAG, e);
                }
            }
        });
    }

    @Override
    public HttpResponse attempt(final RichHandler handler) throws RetryableException, UnrecoverableException {
        try {
            JSONObject json = genJson();
            if (json == null) {
                Logger.lib.d(TAG, getName() + ": JSON is null. Stopped.");
                // Don't retry. Stop here.
                return null;
            }
            URL url = getUrl();
            Logger.lib.v(TAG, getName() + ": POSTing " + url + ", " + json);
            HttpResponse res = postJson(url, json);
            Logger.lib.v(TAG, getName() + ": " + res);
            if (res.isServerError()) {
                String message = getName() + ": Server error";
                Logger.lib.i(TAG, message);
                throw new RetryableException(message);
            }
            if (res.isOk()) {
                // A failing onSuccess is only logged, so the response still counts as a finished
                // result and is not retried.
                try {
                    onSuccess(handler, res);
                } catch (RuntimeException e) {
                    Logger.lib.e(TAG, getName() + ": Exception during onSuccess()", e);
                }
            }
            return res;
        } catch (MalformedURLException | JSONException e) {
            Logger.lib.e(TAG, getName(), e);
            // SendErrorTask is excluded so that a failure while sending a report does not start
            // another report.
            if (!(this instanceof SendErrorTask)) {
                reportError(handler, ExceptionUtil.getStackTrace(e));
            }
            throw new UnrecoverableException(e);
        } catch (IOException | RuntimeException e) {
            Logger.lib.i(TAG, getName() + ": Exception during send", e);
            throw new RetryableException(e);
        }
    }

    protected abstract JSONObject genJson() throws JSONException;

    protected abstract URL getUrl() throws MalformedURLException;

    protected void onSuccess(RichHandler handler, HttpResponse res) {
    }

    /**
     * Subclasses may override this to change how the request is sent. The default encodes the body
     * as UTF-8.
     */
    protected HttpResponse postJson(URL url, JSONObject json) throws IOException {
        return Network.postJson(url, json);
    }
}
