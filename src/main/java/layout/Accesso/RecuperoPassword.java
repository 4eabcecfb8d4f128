/*
 * Shows a dialog that asks for an email and has Firebase send a password reset message to it.
 * Clicks on both buttons go to onClick: the reset button runs recupera, which checks the address
 * and starts the request, and the cancel button closes the dialog. mAuth comes only from the
 * three-argument constructor used by newInstance, and the host activity must implement
 * OnItemSelectedListener, which onAttach checks.
 */
package layout.Accesso;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import thecube.com.mongodb.R;

public class RecuperoPassword extends DialogFragment implements View.OnClickListener {
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private Activity maActivity;
    private OnItemSelectedListener listener;

    private EditText emailTxt;
    private Button recuperaBtn, annullaBtn;

    public RecuperoPassword(Activity maActivity, FirebaseAuth.AuthStateListener mAuthListener, FirebaseAuth mAuth) {
        this.maActivity = maActivity;
        this.mAuthListener = mAuthListener;
        this.mAuth = mAuth;
    }

    public RecuperoPassword() {
    }

    /**
     * The argument Bundle is left empty. The Firebase objects live only in fields, so an instance
     * recreated through the empty constructor has mAuth null.
     */
    public static RecuperoPassword newInstance(Activity maActivity, FirebaseAuth.AuthStateListener mAuthListener, FirebaseAuth mAuth) {
        RecuperoPassword frag = new RecuperoPassword(maActivity, mAuthListener, mAuth);
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recupero_password, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emailTxt = view.findViewById(R.id.recuperaEmail);
        recuperaBtn = view.findViewById(R.id.proprietaItemModificaBtn);
        annullaBtn = view.findViewById(R.id.recuperaAnnullaBtn);

        recuperaBtn.setOnClickListener(this);
        annullaBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // The reset button uses the ID proprietaItemModificaBtn, the same ID as the save
            // button in ProprietaItem.
            case R.id.proprietaItemModificaBtn:
                recupera(emailTxt.getText().toString());
                break;
            case R.id.recuperaAnnullaBtn:
                dismiss();
                break;
        }
    }

    /**
     * An empty or malformed address, such as "mario@", sets the field error and keeps the dialog
     * open; a valid one starts the request.
     */
    private void recupera(String email) {
        Boolean valid = true;
        if (!email.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailTxt.setError(null);
        } else {
            emailTxt.setError("inserisci un email valida");
            valid = false;
        }

        if (valid) {
            mAuth.sendPasswordResetEmail(email).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) { }
                }
            });
            // The dialog closes right after the request is started, without waiting for Firebase
            // to answer.
            dismiss();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Makes a host without the interface fail at attach time.
        if (!(context instanceof OnItemSelectedListener)) {
            throw new ClassCastException(context.toString()
                    + " must implement MyListFragment.OnItemSelectedListener");
        }
        listener = (OnItemSelectedListener) context;
    }


    public interface OnItemSelectedListener {
        void onRecuperoListener(int evento);
    }
}
