/*
 * Receives runAsync outcomes from TaskExecutor.dispatchResult on the main-looper handler.
 */
package cgm.sdk;

public interface ResultCallback {
    void onSuccess(Object data);

    void onError(Exception e);
}
