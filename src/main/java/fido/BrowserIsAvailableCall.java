/*
 * Remote call run by isBrowserAvailable: it casts the connected client to zzk and passes the zzn
 * service's zzf a BrowserIsAvailableCallback wrapping the Boolean TaskCompletionSource. Unlike the
 * other browser calls it carries no options, only the client.
 */
package fido;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.f_2;
import com.google.android.gms.internal.fido.zzk;
import com.google.android.gms.internal.fido.zzn;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class BrowserIsAvailableCall implements RemoteCall {

	public BrowserIsAvailableCall(Fido2PrivilegedApiClient client) {
		this.client = client;
	}

	@Override
	public final void accept(Object t, Object u) throws RemoteException {
		f_2 c = (zzk) t;
		TaskCompletionSource<Boolean> source = (TaskCompletionSource<Boolean>) u;
		BrowserIsAvailableCallback callback = new BrowserIsAvailableCallback(client, source);
		((zzn) c.getService()).zzf(callback);
	}
	public final Fido2PrivilegedApiClient client;
}
