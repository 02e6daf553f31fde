/*
 * Receives the service's reply to GetCredentialCall as a Status and a PendingIntent and passes
 * both unchanged, with the held TaskCompletionSource, to TaskUtil.b; GetIntentCallback handles the
 * same reply but wraps the intent in a zzi.
 */
package fido;

import android.app.PendingIntent;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.internal.fido.zzq;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class GetResultCallback extends zzq {

	public final TaskCompletionSource<PendingIntent> taskSource;

	public GetResultCallback(Fido2ApiClient client, TaskCompletionSource<PendingIntent> source) {
		this.taskSource = source;
	}

	@Override
	public final void zzb(Status status, PendingIntent pendingIntent) throws RemoteException {
		TaskUtil.b(status, pendingIntent, taskSource);
	}
}
