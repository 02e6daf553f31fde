/*
 * Turns the remote service's availability reply into a Task outcome: a boolean reply becomes the
 * result of the held TaskCompletionSource, and a failure Status becomes an ApiException on it.
 */
package fido;

import android.os.RemoteException;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.fido.zzd;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class BooleanCallback extends zzd {

	public final TaskCompletionSource<Boolean> taskSource;

	public BooleanCallback(Fido2ApiClient client, TaskCompletionSource<Boolean> source) {
		this.taskSource = source;
	}

	@Override
	public final void zzb(boolean value) throws RemoteException {
		taskSource.setResult(value);
	}

	@Override
	public final void zzc(Status status) throws RemoteException {
		// trySetException leaves an already completed source untouched instead of throwing.
		taskSource.trySetException(new ApiException(status));
	}
}
