/*
 * Launches the app as the home screen would and reports what it shows. The launcher activity is
 * resolved from the manifest through the package manager, built and set up with Robolectric, and
 * the main looper is drained so posted work has run. A recursive walk over the decor view prints
 * each shown text, or its hint in brackets when the text is empty. The same view is then drawn
 * into an ARGB bitmap of its laid-out size and written out as PNG, which the native graphics mode
 * makes real pixels.
 */
package net.dorsara.caeii;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does what Android does when the app's icon is tapped (launch the activity the
 * manifest marks MAIN/LAUNCHER), then prints the screen's visible texts and saves a PNG of its
 * window as target/start.png. Not part of the test run; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @ClassRule
    public static StandIns standIns = new StandIns();

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // resolveActivity returns null when nothing matches, and reading activityInfo on the next
        // line would then throw a NullPointerException.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        Class<? extends Activity> activityClass =
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(activityClass, launch).setup().get();
        // Runs work the activity posted during setup, so the printed texts and the picture show
        // the settled screen.
        shadowOf(Looper.getMainLooper()).idle();

        View window = activity.getWindow().getDecorView();
        System.out.println("Started " + activityClass.getName() + ", showing:");
        printTexts(window);

        // The bitmap takes the window's laid-out size; the target directory must already exist or
        // opening the file below throws.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        try (FileOutputStream png = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Window saved as target/start.png");
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is hidden, so returning here also skips
        // its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                System.out.println("  " + text.getText());
            } else if (text.getHint() != null) {
                System.out.println("  [" + text.getHint() + "]");
            }
        }
        // Children are visited in order, so texts print top to bottom in tree order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
