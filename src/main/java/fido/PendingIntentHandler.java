/*
 * Deprecated Task result that says whether an intent is held and launches it from an Activity with
 * a request code.
 */
package fido;

import android.app.Activity;
import android.content.IntentSender;

import annotation.NonNull;

@Deprecated
public interface PendingIntentHandler {

	void launchPendingIntent(@NonNull Activity activity, int requestCode) throws IntentSender.SendIntentException;

	boolean hasPendingIntent();
}
