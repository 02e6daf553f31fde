/*
 * Privileged counterpart of Fido2ApiClient, registered as Fido.FIDO2_PRIVILEGED_API with a zzj and
 * its own ClientKey, taking browser variants of the creation and request options. Each request
 * method wraps one RemoteCall from this package in a TaskApiCall and passes it to doRead for a
 * Task. The remote calls shown here cast the connected client to zzk and call the zzn service,
 * where Fido2ApiClient's calls use zzp and zzs. Beyond browser registration, sign-in and
 * availability, it lists the stored credentials for a relying party.
 */
package fido;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.ApiExceptionMapper;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.fido.fido2.api.common.BrowserPublicKeyCredentialCreationOptions;
import com.google.android.gms.fido.fido2.api.common.BrowserPublicKeyCredentialRequestOptions;
import com.google.android.gms.fido.fido2.api.common.FidoCredentialDetails;
import com.google.android.gms.internal.fido.zzj;
import com.google.android.gms.tasks.Task;

import annotation.NonNull;
import features.FidoFeatures;

import java.util.List;

public class Fido2PrivilegedApiClient extends GoogleApi<Api.ApiOptions.NoOptions> {
	public static final Api.ClientKey CLIENT_KEY = new Api.ClientKey<>(0);
	public static final Api API = new Api<>("Fido.FIDO2_PRIVILEGED_API", new zzj(), CLIENT_KEY);

	@Deprecated
	public Fido2PrivilegedApiClient(@NonNull Activity activity) {
		super(activity, API, Api.ApiOptions.NO_OPTIONS, new ApiExceptionMapper(0));
	}

	@Deprecated
	public Fido2PrivilegedApiClient(@NonNull Context context) {
		super(context, API, Api.ApiOptions.NO_OPTIONS, new ApiExceptionMapper(0));
	}

	@Deprecated
	@NonNull
	public Task<PendingIntentHandler> registerBrowserCredential(@NonNull BrowserPublicKeyCredentialCreationOptions options) {
		TaskApiCall.Builder builder = TaskApiCall.builder();
		// Deprecated form yielding a PendingIntentHandler; registerBrowserCredentialIntent below
		// yields the raw PendingIntent through BrowserCreateCall.
		builder.d = 5414;
		builder.a = new BrowserCreateCredentialCall(this, options);
		return doRead(builder.build());
	}

	@NonNull
	public Task<PendingIntent> registerBrowserCredentialIntent(@NonNull BrowserPublicKeyCredentialCreationOptions options) {
		TaskApiCall.Builder builder = TaskApiCall.builder();
		builder.a = new BrowserCreateCall(this, options);
		builder.d = 5412;
		return doRead(builder.build());
	}

	@Deprecated
	@NonNull
	public Task<PendingIntentHandler> authenticateBrowser(@NonNull BrowserPublicKeyCredentialRequestOptions options) {
		TaskApiCall.Builder builder = TaskApiCall.builder();
		// BrowserGetCall wraps the PendingIntentHandler source in a BrowserGetCallback and calls
		// zzn.zze with the options.
		builder.d = 5415;
		builder.a = new BrowserGetCall(this, options);
		return doRead(builder.build());
	}

	@NonNull
	public Task<PendingIntent> authenticateBrowserIntent(@NonNull BrowserPublicKeyCredentialRequestOptions options) {
		TaskApiCall.Builder builder = TaskApiCall.builder();
		builder.a = new BrowserGetIntentCall(this, options);
		builder.d = 5413;
		return doRead(builder.build());
	}

	@NonNull
	public Task<Boolean> isBrowserAvailable() {
		TaskApiCall.Builder builder = TaskApiCall.builder();
		builder.a = new BrowserIsAvailableCall(this);
		// As in Fido2ApiClient.isAvailable, only the availability check fills c, here with
		// FidoFeatures.AVAILABILITY_CHECK.
		builder.c = new Feature[]{FidoFeatures.AVAILABILITY_CHECK};
		builder.d = 5416;
		return doRead(builder.build());
	}

	@NonNull
	public Task<List<FidoCredentialDetails>> listCredentials(@NonNull String relyingPartyId) {
		TaskApiCall.Builder builder = TaskApiCall.builder();
		// The relying party id is stored unchanged by ListCredentialsCall and sent as the second
		// argument of zzn.zzc alongside a ListCredentialsCallback.
		builder.a = new ListCredentialsCall(this, relyingPartyId);
		builder.d = 5430;
		return doRead(builder.build());
	}
}
