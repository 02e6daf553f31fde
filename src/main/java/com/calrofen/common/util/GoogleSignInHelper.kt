/*
 * Signs a user into and out of Firebase with a Google account and reports results through the
 * constructor callbacks. Two sign-in routes end in firebaseAuthWithGoogle. The legacy GoogleSignIn
 * intent needs the host activity to forward its activity result to handleActivityResult. The
 * Credential Manager route passes the returned credential to handleSignInResult. credentialManager
 * is set only by signInWithCredentialManager, so signOutWithCredentialManager clears credential
 * state only after that has run.
 */
package com.calrofen.common.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.annotation.RequiresApi
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.Credential
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.GetCredentialException
import androidx.lifecycle.LifecycleCoroutineScope
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthCredential
import com.google.firebase.auth.GoogleAuthProvider
import kotlinx.coroutines.launch

class GoogleSignInHelper(
    private val context: Context,
    private val onLoginSuccess: (FirebaseUser) -> Unit,
    private val onLogoutSuccess: () -> Unit,
    private val onFailure: (Exception) -> Unit,


    ) {

    /**
     * Signed-in state lives in the shared Firebase instance, not in this helper.
     */
    private val auth = FirebaseAuth.getInstance()

    private var credentialManager: CredentialManager? = null

    companion object {
        /**
         * Sent with the sign-in intent and matched in handleActivityResult; it must differ from
         * other request codes the host activity uses.
         */
        const val RC_GOOGLE_SIGN_IN = 9001
    }

    fun signInWithGoogle(serverClientId: String) {
        // Requesting an ID token for the server client id is what lets the returned account be
        // exchanged for a Firebase credential.
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(serverClientId)
            .requestEmail()
            .requestProfile()
            .build()

        val signInIntent = GoogleSignIn.getClient(context, options).signInIntent
        // With a non-Activity context no intent is started and no callback fires.
        if (context is Activity) {
            context.startActivityForResult(signInIntent, RC_GOOGLE_SIGN_IN)
        }
    }

    fun signOutWithGoogle() {
        try {
            // Firebase is signed out synchronously first; onLogoutSuccess waits only on the Google
            // client's sign-out task.
            auth.signOut()
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build()
            GoogleSignIn.getClient(context, gso).signOut()
                .addOnSuccessListener { onLogoutSuccess.invoke() }
                .addOnFailureListener { e -> onFailure(Exception("Google sign out failed\uff1a ${e.localizedMessage}")) }
        } catch (e: Exception) {
            onFailure(Exception("Google sign out exception\uff1a ${e.localizedMessage}"))
        }
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Other request codes are ignored, so the host can forward every result here.
        if (requestCode == RC_GOOGLE_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                // getResult throws ApiException when sign-in was cancelled or failed, which goes
                // to onFailure.
                val account = task.getResult(ApiException::class.java)
                val idToken = account.idToken!!
                firebaseAuthWithGoogle(idToken)
            } catch (e: ApiException) {
                onFailure(e)
            }
        }
    }


    @RequiresApi(api = 34)
    private fun signInWithCredentialManager(serverClientId: String, coroutineScope: LifecycleCoroutineScope) {
        // Stored in the field so a later signOutWithCredentialManager can clear the same manager's
        // state.
        credentialManager = CredentialManager.create(context)

        val googleIdOption = GetGoogleIdOption.Builder()
            .setServerClientId(serverClientId)
            .setFilterByAuthorizedAccounts(true)
            .build()

        val request = GetCredentialRequest.Builder()
            .addCredentialOption(googleIdOption)
            .build()

        coroutineScope.launch {
            try {
                credentialManager?.let {
                    // getCredential suspends inside the coroutine and needs an Activity, so
                    // context must be one for this route.
                    val result = it.getCredential(context as Activity, request)
                    handleSignInResult(result.credential)
                }
            } catch (e: GetCredentialException) {
                onFailure(Exception("Couldn't retrieve user's credentials\uff1a ${e.localizedMessage}"))
            }
        }
    }

    fun handleSignInResult(credential: Credential) {
        // Only custom credentials of the Google ID token type are accepted; any other credential
        // reports a failure.
        if (credential is CustomCredential && credential.type == "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL") {
            val idToken = GoogleIdTokenCredential.createFrom(credential.data).idToken
            firebaseAuthWithGoogle(idToken)
        } else {
            onFailure(Exception("Credential is not of type Google ID!"))
        }
    }

    private fun signOutWithCredentialManager(coroutineScope: LifecycleCoroutineScope) {
        auth.signOut()
        coroutineScope.launch {
            try {
                val clearRequest = ClearCredentialStateRequest()
                // If no manager was created, the clear is skipped but onLogoutSuccess still runs.
                credentialManager?.clearCredentialState(clearRequest)
                onLogoutSuccess()
            } catch (e: ClearCredentialException) {
                onFailure(Exception("Couldn't clear user credentials: ${e.localizedMessage}"))
            }
        }
    }


    private fun firebaseAuthWithGoogle(idToken: String) {
        // Only the ID token is passed; the access token argument is null.
        val credential = GoogleAuthProvider.getCredential(idToken, null)
        auth.signInWithCredential(credential)
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // If auth.currentUser returns null, neither callback runs.
                    auth.currentUser?.let { onLoginSuccess(it) }
                } else {
                    // The fallback exception guarantees onFailure always receives a non-null
                    // value.
                    onFailure(task.exception ?: Exception("Unknown error"))
                }
            }
    }

}
