/*
 * Starts the app inside Robolectric in the order a real start takes. StandIns.start runs first,
 * then every queued StartupService intent runs on this thread, then the launcher activity and each
 * activity it starts in turn. The main looper is idled after each step so posted work settles. The
 * final screen's decor view is printed as an indented tree of visible views and drawn at 480 by
 * 800.
 */
package com.obnevex.vizmato;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnevex.vizmato.dialog.AppPreferences;
import com.obnevex.vizmato.services.StartupService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The README's start command (not a test: surefire runs it only when named with -Dtest=AppStart).
 * Robolectric creates the Application, the launcher activity is resolved and launched as Android
 * would, then the screen's view tree is printed and a PNG screenshot written to ${start.png}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // the server stand-ins, and the start-up sync the application started, run as Android runs it
        StandIns.start();
        Intent sync;
        // Drains every service the application started but runs only StartupService intents;
        // handleIntent does the work on this thread, so it completes before the launcher opens.
        while ((sync = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (sync.getComponent().getClassName().equals(StartupService.class.getName())) {
                Robolectric.buildIntentService(StartupService.class, sync).create().handleIntent();
            }
        }
        // Read after the sync has run, so any value the sync stored shows here.
        System.out.println("Server config api_version: " + AppPreferences.getInstance(RuntimeEnvironment.getApplication()).getApiVersion());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        // Resolves the launcher from the manifest the way the system would; with no matching
        // activity, info is null and the start stops on the next line.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(pkg, info.activityInfo.name);
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // In Robolectric, setup runs create, start, postCreate, resume and visible, so the screen
        // is in its shown state.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        ShadowLooper.idleMainLooper();
        // follow the screens the launcher hands over to, as Android would
        Intent next;
        // Each started activity with an explicit component becomes the current screen; an intent
        // without a component, or no started activity, ends the chain.
        while ((next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null) {
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            ShadowLooper.idleMainLooper();
        }
        // The decor view is the window's root, so the dump and the screenshot cover the whole
        // window.
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getName());
        dump(root, "");
        // Measured and laid out at exactly 480 by 800, so the drawing fills the bitmap of the same
        // size whatever size the window had.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The start.png system property picks the file; without it, the PNG goes to
        // target/screen.png.
        String png = System.getProperty("start.png", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }

    /**
     * Prints one line per visible view: its simple class name, #name when its id has a resource
     * name, and the quoted text of a non-empty TextView. An invisible or gone view is skipped
     * along with its whole subtree, and each level is indented two spaces more.
     */
    private static void dump(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            // getResourceEntryName throws for an id with no resource entry, for example one set in
            // code; the line is then printed without a name.
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // an id with no name
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
