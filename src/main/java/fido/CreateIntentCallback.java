/*
 * Receives the service's reply to CreateCredentialIntentCall as a Status and a PendingIntent and
 * passes both, with the intent wrapped in a new zzi, to TaskUtil.b together with the held
 * TaskCompletionSource for a PendingIntentHandler.
 */
package fido;

import android.app.PendingIntent;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.internal.fido.zzi;
import com.google.android.gms.internal.fido.zzq;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class CreateIntentCallback extends zzq {

	public final TaskCompletionSource<PendingIntentHandler> taskSource;

	public CreateIntentCallback(Fido2ApiClient client, TaskCompletionSource<PendingIntentHandler> source) {
		this.taskSource = source;
	}

	@Override
	public final void zzb(Status status, PendingIntent pendingIntent) throws RemoteException {
		TaskUtil.b(status, new zzi(pendingIntent), taskSource);
	}
}
