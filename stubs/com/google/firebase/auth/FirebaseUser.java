// Stand-in for Firebase Authentication's FirebaseUser (com.google.firebase:firebase-auth), written from
// this app's calls: an account of the in-memory FirebaseAuth stand-in (no sign-in service is rebuilt).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Un account: email, password, e se l'indirizzo e' verificato.
 */
public class FirebaseUser {

    private final String uid = UUID.randomUUID().toString();
    private final String email;
    final String password;
    // true dopo sendEmailVerification: solo allora il link della mail puo' essere aperto
    volatile boolean mailVerificaInviata;
    volatile boolean verificato;

    FirebaseUser(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public boolean isEmailVerified() {
        return verificato;
    }

    // "invia" la mail di verifica: il link si apre con FirebaseAuth.openVerificationLink
    public Task<Void> sendEmailVerification() {
        mailVerificaInviata = true;
        return Tasks.forResult(null);
    }
}
