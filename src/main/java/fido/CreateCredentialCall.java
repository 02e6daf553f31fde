/*
 * Remote call run by Fido2ApiClient.registerCredentialIntent: it casts the connected client to
 * zzp, wraps the TaskCompletionSource for a PendingIntent in a CreateResultCallback, and sends
 * that callback with the stored options; the reply's Status and PendingIntent then go to
 * TaskUtil.b with the source.
 */
package fido;

import android.app.PendingIntent;
import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.f_2;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialCreationOptions;
import com.google.android.gms.internal.fido.zzp;
import com.google.android.gms.internal.fido.zzs;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Calls {@link zzs#zzc} with the creation options.
 */
public final class CreateCredentialCall implements RemoteCall {

	public final Fido2ApiClient client;
	public final PublicKeyCredentialCreationOptions options;

	public CreateCredentialCall(Fido2ApiClient client, PublicKeyCredentialCreationOptions options) {
		this.client = client;
		this.options = options;
	}

	@Override
	public final void accept(Object t, Object u) throws RemoteException {
		f_2 c = (zzp) t;
		TaskCompletionSource<PendingIntent> source = (TaskCompletionSource<PendingIntent>) u;
		// CreateCredentialIntentCall sends the same request and differs only in this callback and
		// its Task type.
		CreateResultCallback callback = new CreateResultCallback(client, source);
		((zzs) c.getService()).zzc(callback, options);
	}
}
