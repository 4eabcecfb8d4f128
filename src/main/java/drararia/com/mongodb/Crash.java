/*
 * Turns on ACRA crash reporting for the app process; the annotation sets where reports are posted
 * and that the user is first asked through a dialog built from the listed string resources.
 */
package drararia.com.mongodb;

import android.app.Application;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

import thecube.com.mongodb.R;

@ReportsCrashes(
        formUri = "http://collector.tracepot.com/YOUR_TRACEPOT_APP_ID",
        mode = ReportingInteractionMode.DIALOG,
        resDialogOkToast = R.string.crash_dialog_ok_toast,
        resDialogText = R.string.crash_dialog_text,
        resDialogTitle = R.string.app_name,
        resToastText = R.string.crash_toast_text
)

public class Crash extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // ACRA reads its settings from the annotation on this Application, so it is started here,
        // after the base class has been set up.
        ACRA.init(this);
    }
}
