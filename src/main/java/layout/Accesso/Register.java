/*
 * Runs the sign-up screen. onClick either sends the three fields to registraNuovoUtente or tells
 * the host, through OnItemSelectedListener with the R.integer ID gia_registrato, to go back to
 * sign-in. registraNuovoUtente checks the email format, a minimum password length of 6 and an
 * exact match with the confirmation, then asks Firebase to create the account. On success it sends
 * a verification email, runs mongo.registrazione on a worker thread and reports
 * registrazione_effettuata on the main thread. The host must implement the listener, which
 * onAttach checks.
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
import android.widget.EditText;
import android.widget.TextView;

import com.dd.processbutton.iml.ActionProcessButton;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import thecube.com.mongodb.R;

public class Register extends Fragment implements View.OnClickListener {
    private OnItemSelectedListener listener;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private EditText emailTxt, passwordTxt, confermaPasswordTxt;
    private ActionProcessButton registratiBtn;
    private TextView effettuaLoginTxt;

    private Activity maActivity;
    private ContattaMongoDB mongo;

    public Register() {
    }

    /**
     * The fragment relies on all four values passed here; the system's empty constructor leaves
     * them null.
     */
    public Register(FirebaseAuth mAuth, FirebaseAuth.AuthStateListener mAuthListener, Activity maActivity, ContattaMongoDB mongo) {
        this.mAuth = mAuth;
        this.mAuthListener = mAuthListener;
        this.maActivity = maActivity;
        this.mongo = mongo;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return inflater.inflate(R.layout.fragment_register, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emailTxt = view.findViewById(R.id.registerEmail);
        passwordTxt = view.findViewById(R.id.registerPassword);
        confermaPasswordTxt = view.findViewById(R.id.registerConfermaPassword);
        registratiBtn = view.findViewById(R.id.registratiBtn);
        effettuaLoginTxt = view.findViewById(R.id.giaRegistratotxt);

        // In ENDLESS mode the progress values below choose the look: 50 is running, 100 is
        // finished and -1 is error.
        registratiBtn.setMode(ActionProcessButton.Mode.ENDLESS);
        registratiBtn.setOnClickListener(this);
        effettuaLoginTxt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.registratiBtn:
                registraNuovoUtente(emailTxt.getText().toString(), passwordTxt.getText().toString(), confermaPasswordTxt.getText().toString());
                break;
            case R.id.giaRegistratotxt:
                listener.onRegisterListener(R.integer.gia_registrato);
                break;
        }
    }

    public void registraNuovoUtente(String email, String password, String confermaPassword) {
        Boolean valid = true;
        if (!email.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailTxt.setError(null);
        } else {
            emailTxt.setError("inserisci un email valida");
            valid = false;
        }
        if (password.isEmpty() || password.length() < 6) {
            passwordTxt.setError("password lunga almeno 6 caratteri");
            valid = false;
        } else {
            passwordTxt.setError(null);
        }
        // The match is exact and case-sensitive, and it is checked even when the password already
        // failed its length test.
        if (!confermaPassword.equals(password)) {
            confermaPasswordTxt.setError("password non corrispondenti");
            valid = false;
        } else {
            confermaPasswordTxt.setError(null);
        }

        // The try covers only starting the request; outcomes arrive later through onComplete.
        try {
            if (valid) {
                registratiBtn.setProgress(50);
                mAuth.createUserWithEmailAndPassword(email, password)
                        .addOnCompleteListener(maActivity, new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {
                                Log.d("stato_registrazione", "createUserWithEmail:onComplete:" + task.isSuccessful());

                                if (task.isSuccessful()) {
                                    // The verification email is requested without waiting for its
                                    // result; Login lets the account in only once that address is
                                    // verified.
                                    mAuth.getCurrentUser().sendEmailVerification();
                                    // registrazione runs off the main thread, and the button and
                                    // host are updated through runOnUiThread because views must be
                                    // touched on the main thread.
                                    Thread thread = new Thread() {
                                        @Override
                                        public void run() {
                                            mongo.registrazione();
                                            maActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    registratiBtn.setProgress(100);
                                                    listener.onRegisterListener(R.integer.registrazione_effettuata);
                                                }
                                            });
                                        }
                                    };
                                    thread.start();
                                } else {
                                    // A refused creation, for example for an address already in
                                    // use, only shows the error look; the host gets no event.
                                    registratiBtn.setProgress(-1);
                                }
                            }
                        });
            }
        } catch (Exception ex) {
            registratiBtn.setProgress(-1);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof OnItemSelectedListener)) {
            throw new ClassCastException(context.toString()
                    + " must implement MyListFragment.OnItemSelectedListener");
        }
        listener = (OnItemSelectedListener) context;
    }


    /**
     * Implemented by the host activity; onRegisterListener receives the R.integer IDs
     * gia_registrato or registrazione_effettuata.
     */
    public interface OnItemSelectedListener {
        void onRegisterListener(int evento);
    }
}
