/* Stand-in for the maker's engine: the handler of a request whose answer is text (a downloaded file's path). */
package com.wellebex.medclientengine.handler;

public abstract class TextResultHandler {
    protected abstract void onSuccess(int statusCode, String text);

    protected abstract void onFailure(int statusCode, String text);

    /** Hands a finished request on: a 2xx status to onSuccess, any other to onFailure. */
    public void sendResult(int statusCode, String text) {
        if (statusCode >= 200 && statusCode < 300) {
            onSuccess(statusCode, text);
        } else {
            onFailure(statusCode, text);
        }
    }
}
