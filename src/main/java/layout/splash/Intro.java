/*
 * Runs a four-slide welcome sequence on first launch, then hands over to MainActivity. The "intro"
 * flag in the default shared preferences decides whether the sequence is still needed. onCreate
 * opens MainActivity and finishes when the flag is false, and scriviIntro sets it to false when
 * Done is pressed. chiediPermessi asks for permissions on Next and on Done: if all are already
 * granted it opens MainActivity itself, otherwise onRequestPermissionsResult does so once the flag
 * has been written.
 */
package layout.splash;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;

import drararia.com.mongodb.MainActivity;

import thecube.com.mongodb.R;

public class Intro extends AppIntro {

    /**
     * Counts onSlideChanged calls for this activity instance and is never saved, so it starts
     * again at 0 when the activity is recreated; onNextPressed tests it for the value 1.
     */
    private int contatore = 0;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // intro() returns true when the flag is unset, so a fresh install goes on to the slides.
        if (!this.intro()) {
            Intent click = new Intent(this, MainActivity.class);
            startActivity(click);
            finish();
        }


        Window window = Intro.this.getWindow();

        // draw the system bar background and clear FLAG_TRANSLUCENT_STATUS flag:
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // finally change the color
        window.setStatusBarColor(Color.parseColor("#4fc3f7"));


        setFlowAnimation();
        addSlide(AppIntroFragment.newInstance("THE CUBE", "Benveuto nel progetto the Cube", R.drawable.the_cube_logo_white, getResources().getColor(R.color.primoFragment)));
        addSlide(AppIntroFragment.newInstance("Monitora la tua casa", "Visualizza i dati facilmente sul tuo smartphone", R.drawable.smartphone, getResources().getColor(R.color.secondoFragment)));
        addSlide(AppIntroFragment.newInstance("Grafici", "Visualizza il grafico in tempo reale", R.drawable.analytics, getResources().getColor(R.color.terzoFragment)));
        // The fourth slide reuses the third slide's background colour.
        addSlide(AppIntroFragment.newInstance("Notifica", "Ogni 15 minuti ricevi una notifica di riepilogo", R.drawable.notification, getResources().getColor(R.color.terzoFragment)));
        setBarColor(Color.parseColor("#4fc3f7"));
        setSeparatorColor(Color.parseColor("#2196F3"));
        showSkipButton(false);
        showSeparator(true);
        setProgressButtonEnabled(true);
        showStatusBar(true);
        setVibrate(true);
        setVibrateIntensity(30);
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        // requestPermissions is asynchronous, so scriviIntro has already stored false before
        // onRequestPermissionsResult checks intro(); when nothing needs granting, finish() does
        // not end this method, so the flag is still written.
        this.chiediPermessi();
        this.scriviIntro();
    }

    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
        System.out.println("sas asd" + contatore);
        contatore++;

        super.onSlideChanged(oldFragment, newFragment);

    }

    @Override
    public void onNextPressed() {
        super.onNextPressed();
        // Asks for permissions only while exactly one slide change has been counted; later Next
        // presses skip the request.
        if (contatore == 1) {
            this.chiediPermessi();
        }
    }

    /**
     * Returns the stored flag, or true when the key is missing or reading it throws (for example a
     * ClassCastException for a non-boolean value), since the exception is swallowed.
     */
    public boolean intro() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        Boolean first = true;
        try {
            first = preferences.getBoolean("intro", true);
        } catch (Exception e) {
        }
        return first;
    }

    public void scriviIntro() {
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
            SharedPreferences.Editor scrittura = preferences.edit();
            scrittura.putBoolean("intro", false);
            // commit writes the change before returning; its boolean result is not checked.
            scrittura.commit();
        } catch (Exception e) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 5 must match the request code used in chiediPermessi. MainActivity opens whether or not
        // the permissions were granted, but only once Done has saved the intro as seen; an answer
        // to the request made on Next leaves the user on the slides.
        if (requestCode == 5 && !intro()) {
            Intent click = new Intent(this, MainActivity.class);
            startActivity(click);
            finish();
            System.out.println("sas finito");


        }

    }

    /**
     * AppIntro 4.1.0 non ha showSeparator: mostra o nasconde la linea sopra i pulsanti.
     */
    public void showSeparator(boolean mostra) {
        // Relies on the AppIntro layout, set up in super.onCreate, containing bottom_separator;
        // without that view findViewById returns null and this call throws.
        findViewById(R.id.bottom_separator).setVisibility(mostra ? View.VISIBLE : View.GONE);
    }

    public void chiediPermessi() {
        // controllo ends true only if every permission is granted: once one check fails, the
        // !controllo test keeps it false, e.g. granted, denied, granted, granted gives false.
        boolean controllo = true;
        String[] permessi = new String[]{Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        for (String s : permessi) {
            if (!controllo || ContextCompat.checkSelfPermission(this, s) != PackageManager.PERMISSION_GRANTED) {
                controllo = false;
            } else {
                controllo = true;
            }
        }

        if (!controllo) {
            // All four permissions are requested together, including any already granted; the
            // answer reaches onRequestPermissionsResult with code 5.
            ActivityCompat.requestPermissions(this, permessi, 5);
        } else {
            Intent click = new Intent(this, MainActivity.class);
            startActivity(click);
            finish();
        }
    }
}
