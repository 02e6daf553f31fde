/*
 * Remote call run by the deprecated Fido2ApiClient.registerCredential: it makes the same zzc
 * request on the zzp client's zzs service as CreateCredentialCall, but the source is typed for a
 * PendingIntentHandler and wrapped in a CreateIntentCallback, which hands TaskUtil.b a zzi built
 * around the returned PendingIntent rather than the intent itself.
 */
package fido;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.f_2;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialCreationOptions;
import com.google.android.gms.internal.fido.zzp;
import com.google.android.gms.internal.fido.zzs;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class CreateCredentialIntentCall implements RemoteCall {

	public final Fido2ApiClient client;
	public final PublicKeyCredentialCreationOptions options;

	public CreateCredentialIntentCall(Fido2ApiClient client, PublicKeyCredentialCreationOptions options) {
		this.client = client;
		this.options = options;
	}

	@Override
	public final void accept(Object t, Object u) throws RemoteException {
		f_2 c = (zzp) t;
		TaskCompletionSource<PendingIntentHandler> source = (TaskCompletionSource<PendingIntentHandler>) u;
		CreateIntentCallback callback = new CreateIntentCallback(client, source);
		((zzs) c.getService()).zzc(callback, options);
	}
}
