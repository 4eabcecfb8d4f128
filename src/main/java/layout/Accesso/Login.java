/*
 * Runs the email and password sign-in screen. Clicks on the button and the two links go to
 * onClick, which checks the fields, tells the host activity through OnItemSelectedListener using
 * R.integer resource IDs, and calls autenticazioneConEmail. That method asks Firebase to sign in.
 * For a verified address it reports the remember-me choice, then runs
 * mongo.eseguiConnessione(email) on a worker thread and posts the outcome back to the main thread.
 * mAuth, maActivity and mongo are set only by the four-argument constructor, and the host must
 * implement the listener, which onAttach checks.
 */
package layout.Accesso;

import MongoConnection.ContattaMongoDB;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dd.processbutton.iml.ActionProcessButton;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import thecube.com.mongodb.R;

public class Login extends Fragment implements View.OnClickListener {
    /**
     * Scopes the Firebase completion listener and carries results from the worker thread back to
     * the main thread through runOnUiThread.
     */
    private Activity maActivity;

    private FirebaseAuth.AuthStateListener mAuthListener;
    private ActionProcessButton btnLogin;
    private EditText txtEmail, txtPassword;
    private TextView txtForgetPassword, txtRegister;
    private CheckBox rememberCheck;
    private OnItemSelectedListener listener;

    private ContattaMongoDB mongo;
    private FirebaseAuth mAuth;

    /**
     * Leaves mAuth, maActivity and mongo null. A sign-in attempt then throws from mAuth inside the
     * try of autenticazioneConEmail, which resets the button and reports login_Negato.
     */
    public Login() {
    }

    public Login(FirebaseAuth mAuth, FirebaseAuth.AuthStateListener mAuthListener, Activity maActivity, ContattaMongoDB mongo) {
        this.mAuth = mAuth;
        this.mAuthListener = mAuthListener;
        this.maActivity = maActivity;
        this.mongo = mongo;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnLogin = view.findViewById(R.id.loginconnettiBtn);
        txtEmail = view.findViewById(R.id.loginEmail);
        txtPassword = view.findViewById(R.id.loginPassword);
        txtForgetPassword = view.findViewById(R.id.loginforgotTxt);
        txtRegister = view.findViewById(R.id.loginRegisterTxt);
        rememberCheck = view.findViewById(R.id.loginRicordami);

        btnLogin.setOnClickListener(this);
        // In ENDLESS mode the progress value only picks the look: 50 shows the running animation,
        // 100 the finished state and -1 the error state, as used below.
        btnLogin.setMode(ActionProcessButton.Mode.ENDLESS);
        txtForgetPassword.setOnClickListener(this);
        txtRegister.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.loginconnettiBtn:
                // Both checks always run, so a bad email and a short password get their errors at
                // the same time; for example "abc" with "12345" marks both fields.
                Boolean valid = true;
                if (!txtEmail.getText().toString().isEmpty() && Patterns.EMAIL_ADDRESS.matcher(txtEmail.getText().toString()).matches()) {
                    txtEmail.setError(null);
                } else {
                    txtEmail.setError("inserisci un email valida");
                    valid = false;
                }

                if (txtPassword.getText().toString().isEmpty() || txtPassword.getText().toString().length() < 6) {
                    txtPassword.setError("password lunga almeno 6 caratteri");
                    valid = false;
                } else {
                    txtPassword.setError(null);
                }
                if (valid) {
                    // The listener receives the R.integer resource IDs, not the integers they
                    // hold, so the host must compare against the same IDs. The button stays
                    // disabled until onComplete runs or the call throws, so the request cannot be
                    // sent twice.
                    listener.onLoginListener(R.integer.inizia_login);
                    btnLogin.setEnabled(false);
                    btnLogin.setProgress(50);
                    autenticazioneConEmail(txtEmail.getText().toString(), txtPassword.getText().toString());
                }
                break;
            case R.id.loginRegisterTxt:
                listener.onLoginListener(R.integer.effettua_Registrazione);
                break;
            case R.id.loginforgotTxt:
                listener.onLoginListener(R.integer.password_Dimenticata);
                break;
        }
    }

    /**
     * Needs btnLogin and listener to be set, so it must be called after onViewCreated and
     * onAttach.
     */
    public void autenticazioneConEmail(final String email, String password) {
        try {
            mAuth.signInWithEmailAndPassword(email, password)
                    .addOnCompleteListener(maActivity, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                // After a successful sign-in getCurrentUser is the account just
                                // signed in; an unverified address does not reach the database
                                // step.
                                if (mAuth.getCurrentUser().isEmailVerified()) {
                                    // The remember-me choice is reported before the database
                                    // connection, so the host gets it even if that connection then
                                    // fails.
                                    listener.ricordami(rememberCheck.isChecked());

                                    // eseguiConnessione runs off the main thread. Both of its
                                    // outcomes go back through runOnUiThread because views and the
                                    // host must be touched on the main thread.
                                    Thread thread = new Thread() {
                                        @Override
                                        public void run() {
                                            super.run();
                                            try {
                                                mongo.eseguiConnessione(email);
                                                maActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        btnLogin.setProgress(100);
                                                        listener.onLoginListener(R.integer.login_Effettuato);
                                                    }
                                                });
                                            } catch (Exception ex) {
                                                maActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        btnLogin.setProgress(-1);
                                                        listener.onLoginListener(R.integer.login_Negato);
                                                    }
                                                });
                                            }
                                        }
                                    };
                                    thread.start();
                                } else {
                                    listener.onLoginListener(R.integer.email_non_verificata);
                                    maActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            btnLogin.setProgress(-1);
                                        }
                                    });
                                }
                            } else {
                                // A sign-in rejected by Firebase, for example for a wrong
                                // password, ends here with a debug log and login_Negato.
                                btnLogin.setProgress(-1);
                                Log.d("stato_login", "accesso negato");
                                listener.onLoginListener(R.integer.login_Negato);
                            }
                            // Runs for every outcome as soon as Firebase answers, so the button is
                            // enabled again while the database thread may still be working.
                            btnLogin.setEnabled(true);
                        }
                    });
        } catch (Exception ex) {
            btnLogin.setProgress(-1);
            btnLogin.setEnabled(true);
            listener.onLoginListener(R.integer.login_Negato);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throwing here makes a host without the interface fail when the fragment attaches rather
        // than at the first click.
        if (!(context instanceof OnItemSelectedListener)) {
            throw new ClassCastException(context.toString()
                    + " must implement MyListFragment.OnItemSelectedListener");
        }
        listener = (OnItemSelectedListener) context;
    }

    /**
     * Implemented by the host activity. onLoginListener gets R.integer IDs such as inizia_login,
     * login_Effettuato, login_Negato or email_non_verificata; ricordami gets the checkbox state
     * after a verified sign-in.
     */
    public interface OnItemSelectedListener {
        void onLoginListener(int evento);

        void ricordami(boolean ricorda);
    }
}
