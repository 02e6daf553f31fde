/*
 * Remote call run by Fido2PrivilegedApiClient.listCredentials: it casts the connected client to
 * zzk, wraps the TaskCompletionSource for a list of FidoCredentialDetails in a
 * ListCredentialsCallback and calls the zzn service's zzc with that callback and the relying party
 * id.
 */
package fido;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.f_2;
import com.google.android.gms.fido.fido2.api.common.FidoCredentialDetails;
import com.google.android.gms.internal.fido.zzk;
import com.google.android.gms.internal.fido.zzn;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.List;

public final class ListCredentialsCall implements RemoteCall {

	public ListCredentialsCall(Fido2PrivilegedApiClient client, String relyingPartyId) {
		this.client = client;
		this.value = relyingPartyId;
	}

	@Override
	public final void accept(Object t, Object u) throws RemoteException {
		f_2 c = (zzk) t;
		TaskCompletionSource<List<FidoCredentialDetails>> source = (TaskCompletionSource<List<FidoCredentialDetails>>) u;
		ListCredentialsCallback callback = new ListCredentialsCallback(client, source);
		((zzn) c.getService()).zzc(callback, value);
	}
	public final Fido2PrivilegedApiClient client;
	/**
	 * Holds the relying party id exactly as passed to the constructor; no checks are made on it.
	 */
	public final String value;
}
