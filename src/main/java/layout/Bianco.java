package layout;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import thecube.com.mongodb.R;

/**
 * Schermata vuota mostrata mentre si carica una lista di dispositivi.
 */
public class Bianco extends Fragment {

    public Bianco() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bianco, container, false);
    }
}
