package layout.splash;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import thecube.com.mongodb.R;

/**
 * Welcome {@link Fragment} shown during the splash.
 */
public class Benvenuto extends Fragment {


    /**
     * Fragments need a public no-argument constructor so the system can re-create them, for
     * example after rotation.
     */
    public Benvenuto() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_benvenuto, container, false);
    }
}
