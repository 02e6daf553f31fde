/*
 * Remote call run by the privileged client's deprecated authenticateBrowser: it casts the
 * connected client to zzk, wraps the TaskCompletionSource for a PendingIntentHandler in a
 * BrowserGetCallback, and sends that callback with the stored browser request options to the zzn
 * service's zze. No result is set here; the callback receives the reply.
 */
package fido;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.f_2;
import com.google.android.gms.fido.fido2.api.common.BrowserPublicKeyCredentialRequestOptions;
import com.google.android.gms.internal.fido.zzk;
import com.google.android.gms.internal.fido.zzn;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class BrowserGetCall implements RemoteCall {

	public BrowserGetCall(Fido2PrivilegedApiClient client, BrowserPublicKeyCredentialRequestOptions options) {
		this.client = client;
		this.options = options;
	}

	@Override
	public final void accept(Object t, Object u) throws RemoteException {
		f_2 c = (zzk) t;
		TaskCompletionSource<PendingIntentHandler> source = (TaskCompletionSource<PendingIntentHandler>) u;
		BrowserGetCallback callback = new BrowserGetCallback(client, source);
		((zzn) c.getService()).zze(callback, options);
	}
	public final Fido2PrivilegedApiClient client;
	public final BrowserPublicKeyCredentialRequestOptions options;
}
