/*
 * Remote call run by Fido2ApiClient.authenticateIntent: it casts the connected client to zzp,
 * wraps the TaskCompletionSource for a PendingIntent in a GetResultCallback and sends it with the
 * stored request options to the zzs service's zzd. GetCredentialIntentCall sends the same request
 * but targets a PendingIntentHandler source through GetIntentCallback.
 */
package fido;

import android.app.PendingIntent;
import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.f_2;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialRequestOptions;
import com.google.android.gms.internal.fido.zzp;
import com.google.android.gms.internal.fido.zzs;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class GetCredentialCall implements RemoteCall {

	public final Fido2ApiClient client;
	public final PublicKeyCredentialRequestOptions options;

	public GetCredentialCall(Fido2ApiClient client, PublicKeyCredentialRequestOptions options) {
		this.client = client;
		this.options = options;
	}

	@Override
	public final void accept(Object t, Object u) throws RemoteException {
		f_2 c = (zzp) t;
		TaskCompletionSource<PendingIntent> source = (TaskCompletionSource<PendingIntent>) u;
		GetResultCallback callback = new GetResultCallback(client, source);
		((zzs) c.getService()).zzd(callback, options);
	}
}
