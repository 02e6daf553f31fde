/*
 * Remote call run by Fido2ApiClient.isAvailable: it casts the connected client to zzp and calls
 * the zzs service's zze with a BooleanCallback around the Boolean TaskCompletionSource, which sets
 * the service's boolean as the result or fails with an ApiException.
 */
package fido;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.f_2;
import com.google.android.gms.internal.fido.zzp;
import com.google.android.gms.internal.fido.zzs;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class IsAvailableCall implements RemoteCall {

	public final Fido2ApiClient client;

	public IsAvailableCall(Fido2ApiClient client) {
		this.client = client;
	}

	@Override
	public final void accept(Object t, Object u) throws RemoteException {
		f_2 c = (zzp) t;
		TaskCompletionSource<Boolean> source = (TaskCompletionSource<Boolean>) u;
		BooleanCallback callback = new BooleanCallback(client, source);
		((zzs) c.getService()).zze(callback);
	}
}
