package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensavo.device.MainActivity;
import com.zensavo.device.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * The phone's part, under Robolectric: starts MainActivity, answers the storage permission prompt,
 * taps the buttons named in -Dtaps ("name" or "name:seconds", default 4 s each, in order) while the
 * stand-ins' threads and the app's timers run, and prints each toast, the loading dialog and where
 * the stand-ins' output is. Settings: -Dpermission=grant|refuse, -Dreader=FOLDER (the card reader's
 * folder, kept as IDCardUtil's port), -Dprinter=FILE, -Duhf=EPC|none (attaches the UHF reader with
 * that tag, or with none).
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String printer = new File(System.getProperty("printer", "target/printer.prn")).getAbsolutePath();
        System.setProperty("printer.file", printer);
        new File(printer).delete();
        String reader = System.getProperty("reader");
        if (reader != null) {
            reader = new File(reader).getAbsolutePath();
            app.getSharedPreferences("IDCard", Context.MODE_PRIVATE).edit().putString("con_name", reader).commit();
        }
        String uhf = System.getProperty("uhf");
        UhfReader uhfReader = uhf == null ? null : new UhfReader(app, "none".equals(uhf) ? null : uhf, true);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("started " + activity.getClass().getSimpleName() + " with "
                + ((android.view.ViewGroup) activity.findViewById(R.id.button_print).getParent()).getChildCount() + " views");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            boolean grant = !"refuse".equals(System.getProperty("permission", "grant"));
            System.out.println("permission prompt: " + String.join(", ", request.requestedPermissions)
                    + " -> " + (grant ? "granted" : "refused"));
            if (grant) {
                shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            int[] results = new int[request.requestedPermissions.length];
            java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }

        int toasts = ShadowToast.shownToastCount();
        String dialog = "";
        long printed = new File(printer).length();
        String port = port(app);
        for (String tap : System.getProperty("taps", "").trim().split("[\\s,]+")) {
            if (tap.isEmpty()) {
                continue;
            }
            String[] parts = tap.split(":");
            int id = activity.getResources().getIdentifier("button_" + parts[0], "id", activity.getPackageName());
            View button = id == 0 ? null : activity.findViewById(id);
            if (button == null) {
                System.out.println("no button " + parts[0]);
                continue;
            }
            System.out.println("tap " + parts[0] + " (" + ((TextView) button).getText() + ")");
            button.performClick();
            long until = System.currentTimeMillis() + (long) (1000 * Double.parseDouble(parts.length > 1 ? parts[1] : "4"));
            long last = System.currentTimeMillis();
            while (System.currentTimeMillis() < until) {
                Thread.sleep(20);
                long time = System.currentTimeMillis();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(time - last));
                last = time;
                if (ShadowToast.shownToastCount() != toasts) {
                    toasts = ShadowToast.shownToastCount();
                    System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
                }
                Dialog latest = ShadowDialog.getLatestDialog();
                String now = latest != null && latest.isShowing() && latest.findViewById(R.id.tv) != null
                        ? ((TextView) latest.findViewById(R.id.tv)).getText().toString() : "";
                if (!now.equals(dialog)) {
                    System.out.println(now.isEmpty() ? "  loading dialog gone" : "  loading dialog shows: " + now);
                    dialog = now;
                }
                if (new File(printer).length() != printed) {
                    printed = new File(printer).length();
                    System.out.println("  printer: label printed, its text line "
                            + new String(Files.readAllBytes(Paths.get(printer)), "GBK").replaceAll("(?s).*\n(A[^\n]*)\n.*", "$1"));
                }
                if (!port(app).equals(port)) {
                    port = port(app);
                    System.out.println("  card reader's port now: " + port);
                }
            }
        }
        ImageView avatar = activity.findViewById(R.id.avatar);
        System.out.println("avatar: " + (avatar.getDrawable() == null ? "empty" : "shows a picture"));
        System.out.println("printer's file: " + printer);
        System.out.println("card reader's port (its folder): " + port(app));
        if (uhfReader != null) {
            System.out.println("UHF tag in the field: " + uhfReader.epc());
        }
    }

    private static String port(Context context) {
        return context.getSharedPreferences("IDCard", Context.MODE_PRIVATE).getString("con_name", "/dev/ttyACM2 (the default)");
    }
}
