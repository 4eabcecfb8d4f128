/*
 * Loads the notification settings into the screen's widgets and writes them back to the default
 * SharedPreferences. The switch stores its flag and at once schedules or cancels the repeating
 * alarm through RichiamaService. The six threshold fields are saved together, only when Save is
 * pressed. The colour picker stores and previews the chosen LED colour. Everything needs the
 * Context given to the one-argument constructor, and every write happens from listeners set in
 * onViewCreated.
 */
package layout;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import es.dmoral.toasty.Toasty;

import service.RichiamaService;
import service.Service;

import thecube.com.mongodb.R;

/**
 * Settings of the notifications, kept in the default SharedPreferences: on/off
 * ("visualizzaNotifiche", which schedules or cancels the alarm), the alert thresholds read by
 * Service, and the LED colour ("coloreNotifiche").
 */
public class Impostazioni extends Fragment {

    // Same order in the three arrays: field, preference key, value Service uses when none is stored.
    private static final int[] campiSoglie = {R.id.min_temp, R.id.max_temp, R.id.min_pres, R.id.max_pres, R.id.min_umid, R.id.max_umid};
    private static final String[] chiaviSoglie = {Service.minTemp, Service.maxTemp, Service.minPres, Service.maxPres, Service.minUmid, Service.maxUmid};
    /**
     * For example, with no stored maximum pressure the field shows 36, the same value Service
     * assumes.
     */
    private static final int[] sogliePredefinite = {-36, 36, -36, 36, -36, 36};

    private Context maContext;
    private SharedPreferences preferences;
    /**
     * One EditText per threshold, filled in onViewCreated at the same index as campiSoglie, so
     * salvaSoglie can pair each field with its key in chiaviSoglie.
     */
    private EditText[] soglie = new EditText[campiSoglie.length];
    private View anteprimaColore;

    public Impostazioni() {
        // Required empty public constructor
    }

    /**
     * The Context is taken here, not from the host activity; a fragment built through the empty
     * constructor has none.
     */
    @SuppressLint("ValidFragment")
    public Impostazioni(Context context) {
        this.maContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_impostazioni, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Recreated by the system through the empty constructor: no context, and the host replaces
        // this screen once it has started again.
        if (maContext == null)
            return;
        preferences = PreferenceManager.getDefaultSharedPreferences(maContext);

        // The stored value is shown before the listener is set, so opening the screen schedules
        // nothing. A missing key counts as enabled, as in MainActivity.
        Switch notifiche = view.findViewById(R.id.switch_notifiche);
        notifiche.setChecked(preferences.getBoolean("visualizzaNotifiche", true));
        notifiche.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is stored first. apply updates the in-memory preferences at once and
                // writes to disk later.
                preferences.edit().putBoolean("visualizzaNotifiche", isChecked).apply();
                RichiamaService alarm = new RichiamaService(maContext);
                if (isChecked) {
                    alarm.scheduleAlarm();
                } else {
                    alarm.cancelAlarm();
                }
            }
        });

        for (int i = 0; i < campiSoglie.length; i++) {
            soglie[i] = view.findViewById(campiSoglie[i]);
            // Each field shows the stored int or, when the key is missing, the default at the same
            // index, e.g. -36 for the minimum temperature.
            soglie[i].setText(String.valueOf(preferences.getInt(chiaviSoglie[i], sogliePredefinite[i])));
        }

        view.findViewById(R.id.btn_salva).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salvaSoglie();
            }
        });

        // Service's default LED colour is #298f82.
        anteprimaColore = view.findViewById(R.id.anteprima_colore);
        anteprimaColore.setBackgroundColor(preferences.getInt("coloreNotifiche", Color.parseColor("#298f82")));
        view.findViewById(R.id.btn_colore_notifiche).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the ok button stores a colour. Picking on the wheel or cancelling leaves
                // the stored value unchanged.
                ColorPickerDialogBuilder
                        .with(maContext)
                        .density(5)
                        .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                        .setTitle("Colore notifiche")
                        .showLightnessSlider(false)
                        .showAlphaSlider(false)
                        .setOnColorSelectedListener(new OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int selectedColor) {

                            }
                        })
                        .setPositiveButton("ok", new ColorPickerClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                preferences.edit().putInt("coloreNotifiche", selectedColor).apply();
                                // The preview is set by hand because the view read the preference
                                // only once, in onViewCreated.
                                anteprimaColore.setBackgroundColor(selectedColor);
                                Toasty.success(maContext, "Colore notifiche modificato", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .build()
                        .show();
            }
        });
    }

    // Nothing is stored unless all six fields hold whole numbers; each bad field shows an error.
    private void salvaSoglie() {
        boolean valid = true;
        // One editor holds all six values. Each parsed value is put as soon as it is read, but
        // apply is reached only when no field failed, so a single bad field discards the good ones
        // too.
        SharedPreferences.Editor scrittura = preferences.edit();
        for (int i = 0; i < soglie.length; i++) {
            try {
                // Integer.parseInt rejects an empty field, a decimal such as "12.5" or a number
                // beyond int range, and each of these lands in the catch.
                scrittura.putInt(chiaviSoglie[i], Integer.parseInt(soglie[i].getText().toString()));
                // Clears an error left by an earlier failed save once this field parses.
                soglie[i].setError(null);
            } catch (NumberFormatException e) {
                soglie[i].setError("inserisci un numero intero");
                valid = false;
            }
        }
        if (valid) {
            scrittura.apply();
            Toasty.success(maContext, "Impostazioni salvate", Toast.LENGTH_SHORT).show();
        }
    }
}
