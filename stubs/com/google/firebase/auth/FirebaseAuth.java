// Stand-in for Firebase Authentication's FirebaseAuth (com.google.firebase:firebase-auth), written from
// this app's calls. No sign-in service is rebuilt: plain in-memory accounts (email -> password, verified
// flag), shared by the whole process. Calls answer with play-services-tasks Tasks, already complete, so
// addOnCompleteListener runs the listener on the main thread. openVerificationLink and
// getPasswordResetMails exist only here: runs and tests call them in place of the user's mailbox.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Accesso con email e password su account tenuti in memoria.
 */
public class FirebaseAuth {

    private static FirebaseAuth istanza;

    private final Map<String, FirebaseUser> account = new HashMap<>();
    private final List<String> mailReset = new ArrayList<>();
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private FirebaseUser utenteCorrente;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (istanza == null) {
            istanza = new FirebaseAuth();
        }
        return istanza;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return utenteCorrente;
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        synchronized (this) {
            FirebaseUser utente = account.get(email);
            if (utente == null) {
                return Tasks.forException(new Exception("nessun account per " + email));
            }
            if (!utente.password.equals(password)) {
                return Tasks.forException(new Exception("password errata"));
            }
            utenteCorrente = utente;
        }
        avvisaListeners();
        return Tasks.forResult(new AuthResult());
    }

    // il nuovo account (non verificato) diventa l'utente corrente
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        synchronized (this) {
            if (account.containsKey(email)) {
                return Tasks.forException(new Exception("indirizzo gia' registrato: " + email));
            }
            FirebaseUser utente = new FirebaseUser(email, password);
            account.put(email, utente);
            utenteCorrente = utente;
        }
        avvisaListeners();
        return Tasks.forResult(new AuthResult());
    }

    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        if (!account.containsKey(email)) {
            return Tasks.forException(new Exception("nessun account per " + email));
        }
        mailReset.add(email);
        return Tasks.forResult(null);
    }

    public void signOut() {
        synchronized (this) {
            utenteCorrente = null;
        }
        avvisaListeners();
    }

    public void addAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.add(listener);
    }

    public void removeAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Solo per esecuzioni e test: l'utente apre il link della mail di verifica. L'indirizzo diventa
     * verificato solo se una mail di verifica gli e' stata inviata; ritorna se e' successo.
     */
    public synchronized boolean openVerificationLink(String email) {
        FirebaseUser utente = account.get(email);
        if (utente == null || !utente.mailVerificaInviata) {
            return false;
        }
        utente.verificato = true;
        return true;
    }

    /**
     * Solo per esecuzioni e test: gli indirizzi a cui e' stata inviata la mail di reset, in ordine.
     */
    public synchronized List<String> getPasswordResetMails() {
        return new ArrayList<>(mailReset);
    }

    // i listener vengono avvisati sul thread principale, a ogni accesso e uscita
    private void avvisaListeners() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (AuthStateListener listener : listeners) {
                    listener.onAuthStateChanged(FirebaseAuth.this);
                }
            }
        });
    }

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth);
    }
}
