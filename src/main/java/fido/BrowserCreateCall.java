/*
 * Remote call run by the privileged client's registerBrowserCredentialIntent once connected: it
 * casts the client object to zzk, wraps the TaskCompletionSource for a PendingIntent in a
 * BrowserCreateIntentCallback, and passes that callback with the stored browser creation options
 * to the zzn service's zzd. accept sets no result itself; the callback is what receives the reply.
 */
package fido;

import android.app.PendingIntent;
import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.f_2;
import com.google.android.gms.fido.fido2.api.common.BrowserPublicKeyCredentialCreationOptions;
import com.google.android.gms.internal.fido.zzk;
import com.google.android.gms.internal.fido.zzn;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class BrowserCreateCall implements RemoteCall {

	public BrowserCreateCall(Fido2PrivilegedApiClient client, BrowserPublicKeyCredentialCreationOptions options) {
		this.client = client;
		this.options = options;
	}

	@Override
	public final void accept(Object t, Object u) throws RemoteException {
		f_2 c = (zzk) t;
		TaskCompletionSource<PendingIntent> source = (TaskCompletionSource<PendingIntent>) u;
		BrowserCreateIntentCallback callback = new BrowserCreateIntentCallback(client, source);
		((zzn) c.getService()).zzd(callback, options);
	}
	public final Fido2PrivilegedApiClient client;
	public final BrowserPublicKeyCredentialCreationOptions options;
}
