/*
 * Remote call run by the deprecated Fido2ApiClient.authenticate: same zzd request on the zzp
 * client's zzs service as GetCredentialCall, but the source is typed for a PendingIntentHandler
 * and wrapped in a GetIntentCallback, which passes TaskUtil.b a zzi built around the returned
 * PendingIntent instead of the intent itself.
 */
package fido;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.f_2;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialRequestOptions;
import com.google.android.gms.internal.fido.zzp;
import com.google.android.gms.internal.fido.zzs;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class GetCredentialIntentCall implements RemoteCall {

	public final Fido2ApiClient client;
	public final PublicKeyCredentialRequestOptions options;

	public GetCredentialIntentCall(Fido2ApiClient client, PublicKeyCredentialRequestOptions options) {
		this.client = client;
		this.options = options;
	}

	@Override
	public final void accept(Object t, Object u) throws RemoteException {
		f_2 c = (zzp) t;
		TaskCompletionSource<PendingIntentHandler> source = (TaskCompletionSource<PendingIntentHandler>) u;
		GetIntentCallback callback = new GetIntentCallback(client, source);
		((zzs) c.getService()).zzd(callback, options);
	}
}
