/*
 * Tests the launch path and side features. The launcher intent must open Intro, and its slides
 * request permissions on Done and then start MainActivity. The drawer's info and site entries are
 * exercised, and the ACRA crash-report configuration is checked. apreMain and chiesti inspect the
 * activities and permission requests recorded by Robolectric's shadows. menu builds a logged-in
 * MainActivity through Ambiente before firing a drawer item.
 */
package drararia.com.mongodb;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;

import com.mikepenz.aboutlibraries.ui.LibsFragment;

import layout.splash.Intro;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.dialog.CrashReportDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import thecube.com.mongodb.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntroMenuTest {

    /**
     * assertArrayEquals compares by position, so this order must match the order in which Intro
     * requests the permissions.
     */
    private static final String[] PERMESSI = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private Intro lancia() {
        var app = RuntimeEnvironment.getApplication();
        // Resolved from the manifest's launcher entry, which proves Intro is the activity the
        // launcher opens.
        var lancio = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Intro.class.getName(), lancio.getComponent().getClassName());
        // setup runs create, start and resume, so the slides and buttons exist when the test
        // touches them.
        return Robolectric.buildActivity(Intro.class, lancio).setup().get();
    }

    // salta la richiesta dei permessi (un'activity senza componente) e vuole MainActivity
    private static void apreMain(Intro intro) {
        Intent avviata;
        // Skips the permission-request intents, which have no component. If the queue empties
        // first, getComponent on null fails the test.
        do {
            avviata = shadowOf(intro).getNextStartedActivity();
        } while (avviata.getComponent() == null);
        assertEquals(MainActivity.class.getName(), avviata.getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    private static void chiesti(Intro intro) {
        ShadowActivity.PermissionsRequest richiesta = shadowOf(intro).getLastRequestedPermission();
        // Request code 5 is the same code the test passes back to onRequestPermissionsResult.
        assertEquals(5, richiesta.requestCode);
        assertArrayEquals(PERMESSI, richiesta.requestedPermissions);
    }

    @Test
    public void intro() {
        Intro intro = lancia();
        // Four slides, so index 3 set below is the last one, where Done is shown.
        assertEquals(4, intro.getSlides().size());
        // Next cambia solo la slide; basta un permesso mancante, anche il primo, perche' Done li chieda tutti
        intro.findViewById(R.id.next).performClick();
        assertEquals(1, intro.getPager().getCurrentItem());
        assertNull(shadowOf(intro).getLastRequestedPermission());
        // una risposta prima di Done lascia l'utente sulle slide
        intro.onRequestPermissionsResult(5, PERMESSI, new int[]{-1, -1, -1, -1});
        assertFalse(intro.isFinishing());
        // BLUETOOTH_ADMIN, the first permission, is left ungranted, so Done must still request all
        // four.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMESSI[1], PERMESSI[2], PERMESSI[3]);
        intro.getPager().setCurrentItem(3);
        intro.findViewById(R.id.done).performClick();
        chiesti(intro);
        // Done writes false under "intro", whose default is true, before the permission answer
        // arrives.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(intro).getBoolean("intro", true));
        assertFalse(intro.isFinishing());
        // Even with the first permission denied, the answer starts MainActivity and finishes
        // Intro.
        intro.onRequestPermissionsResult(5, PERMESSI, new int[]{-1, 0, 0, 0});
        apreMain(intro);

        // A second launch, with the intro flag already false, must again end in MainActivity.
        apreMain(lancia());
    }

    @Test
    public void info() throws Exception {
        var activity = menu(R.id.nav_info);
        // The info entry must swap content_main to the LibsFragment.
        Ambiente.aspetta(() -> activity.getFragmentManager().findFragmentById(R.id.content_main) instanceof LibsFragment);
    }

    @Test
    public void sito() throws Exception {
        Intent sito = shadowOf(menu(R.id.nav_sito)).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sito.getAction());
        assertEquals("http", sito.getData().getScheme());
    }

    private static MainActivity menu(int voce) throws Exception {
        // Each call resets the environment and logs in a user before MainActivity is built.
        Ambiente.prepara();
        Ambiente.utente("info@thecube.it", true);
        MainActivity activity = Ambiente.principale();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(voce, 0);
        return activity;
    }

    @Test
    public void crash() throws Exception {
        assertTrue(ACRA.isInitialised());
        var app = RuntimeEnvironment.getApplication();
        // getActivityInfo throws NameNotFoundException when CrashReportDialog is not declared in
        // the manifest. That exception is the actual check.
        app.getPackageManager().getActivityInfo(new ComponentName(app, CrashReportDialog.class), 0);
        var config = ACRA.getConfig();
        assertEquals(ReportingInteractionMode.DIALOG, config.mode());
        assertEquals(R.string.crash_dialog_text, config.resDialogText());
        assertEquals(R.string.crash_dialog_ok_toast, config.resDialogOkToast());
        assertEquals(R.string.crash_toast_text, config.resToastText());
        assertEquals(R.string.app_name, config.resDialogTitle());
    }
}
