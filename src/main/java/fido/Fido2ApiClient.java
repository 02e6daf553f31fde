/*
 * Client for FIDO2 registration, sign-in and availability checks built on GoogleApi. Each request
 * method puts a RemoteCall from this package into a TaskApiCall and hands it to doRead, which
 * returns the Task; the RemoteCall later reaches the zzs service through the connected zzp client
 * and leaves its callback to complete that Task. Registration and sign-in each come in a
 * deprecated form yielding a PendingIntentHandler and a current form yielding the raw
 * PendingIntent, both sending the same service request.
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
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialCreationOptions;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialRequestOptions;
import com.google.android.gms.internal.fido.zzo;
import com.google.android.gms.tasks.Task;

import annotation.NonNull;
import features.FidoFeatures;

public class Fido2ApiClient extends GoogleApi<Api.ApiOptions.NoOptions> {
	/**
	 * Separate from Fido2PrivilegedApiClient.CLIENT_KEY; API pairs it with a new zzo under the
	 * name Fido.FIDO2_API.
	 */
	public static final Api.ClientKey CLIENT_KEY = new Api.ClientKey<>(0);
	public static final Api API = new Api<>("Fido.FIDO2_API", new zzo(), CLIENT_KEY);

	@Deprecated
	public Fido2ApiClient(@NonNull Activity activity) {
		// The Activity and Context constructors differ only in the first argument handed to
		// GoogleApi.
		super(activity, API, Api.ApiOptions.NO_OPTIONS, new ApiExceptionMapper(0));
	}

	@Deprecated
	public Fido2ApiClient(@NonNull Context context) {
		super(context, API, Api.ApiOptions.NO_OPTIONS, new ApiExceptionMapper(0));
	}

	@Deprecated
	@NonNull
	public Task<PendingIntentHandler> registerCredential(@NonNull PublicKeyCredentialCreationOptions options) {
		TaskApiCall.Builder builder = TaskApiCall.builder();
		builder.d = 5409;
		builder.a = new CreateCredentialIntentCall(this, options);
		return doRead(builder.build());
	}

	@NonNull
	public Task<PendingIntent> registerCredentialIntent(@NonNull PublicKeyCredentialCreationOptions options) {
		TaskApiCall.Builder builder = TaskApiCall.builder();
		builder.a = new CreateCredentialCall(this, options);
		builder.d = 5407;
		return doRead(builder.build());
	}

	@Deprecated
	@NonNull
	public Task<PendingIntentHandler> authenticate(@NonNull final PublicKeyCredentialRequestOptions options) {
		TaskApiCall.Builder builder = TaskApiCall.builder();
		builder.d = 5410;
		builder.a = new GetCredentialIntentCall(this, options);
		return doRead(builder.build());
	}

	@NonNull
	public Task<PendingIntent> authenticateIntent(@NonNull final PublicKeyCredentialRequestOptions options) {
		TaskApiCall.Builder builder = TaskApiCall.builder();
		builder.a = new GetCredentialCall(this, options);
		builder.d = 5408;
		return doRead(builder.build());
	}

	@NonNull
	public Task<Boolean> isAvailable() {
		TaskApiCall.Builder builder = TaskApiCall.builder();
		builder.a = new IsAvailableCall(this);
		// Only isAvailable fills c, with a single-element array holding
		// FidoFeatures.AVAILABILITY_CHECK.
		builder.c = new Feature[]{FidoFeatures.AVAILABILITY_CHECK};
		builder.d = 5411;
		return doRead(builder.build());
	}
}
