// Stand-in for Firebase Authentication's AuthResult (com.google.firebase:firebase-auth), written from
// this app's calls: the app only reads whether the Task<AuthResult> of a sign-in succeeded.
package com.google.firebase.auth;

/**
 * Esito di un accesso o di una registrazione riuscita.
 */
public class AuthResult {

    AuthResult() {
    }
}
