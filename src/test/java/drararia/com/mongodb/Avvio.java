/*
 * Runs the app as a real launch would, outside any assertion. First comes a start of the launcher
 * activity. Then comes a second start after the intro is marked as seen: the intent that Intro
 * sends on is followed to MainActivity until Login appears. mostra prints every visible non-empty
 * text by walking the view tree with testi, then draws the decor view into a bitmap and writes it
 * as a PNG.
 */
package drararia.com.mongodb;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import layout.Accesso.Login;
import layout.splash.Intro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import thecube.com.mongodb.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * L'avvio dell'app (il comando di README, fuori dai test): avvia il MongoDB in memoria, lancia
 * l'activity del launcher come fa Android, stampa i testi della schermata e ne salva una foto in
 * target/; poi, come a un avvio successivo (intro già vista), lo stesso per la schermata che
 * MainActivity raggiunge una volta collegata (Login).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Avvio {

    @Test
    public void avvia() throws Exception {
        Ambiente.prepara();
        Application app = RuntimeEnvironment.getApplication();
        // The intent Android uses for the launcher icon, so the activity built is the one the
        // manifest declares as launcher.
        Intent lancio = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Intro intro = Robolectric.buildActivity(Intro.class, lancio).setup().get();
        mostra(intro, "intro");

        intro.scriviIntro();
        Intro secondo = Robolectric.buildActivity(Intro.class, lancio).setup().get();
        // Robolectric records the next activity but does not start it, so the intent Intro sent is
        // taken and built by hand.
        Intent main = shadowOf(secondo).getNextStartedActivity();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        Ambiente.aspetta(() -> activity.getFragmentManager().findFragmentById(R.id.splash_main) instanceof Login);
        mostra(activity, "login");
    }

    private static void mostra(Activity activity, String nome) throws Exception {
        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + nome + " (" + activity.getClass().getSimpleName() + ")");
        testi(decor);
        // Sized from the decor view, which setup() has already laid out. FileOutputStream throws
        // if the target directory does not exist.
        Bitmap foto = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(foto));
        try (FileOutputStream out = new FileOutputStream("target/" + nome + ".png")) {
            foto.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("foto: target/" + nome + ".png");
    }

    private static void testi(View v) {
        // A hidden view is skipped together with all its children, so only what the screen shows
        // is printed.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                testi(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
