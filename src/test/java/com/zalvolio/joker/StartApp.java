/*
 * Runs the app for a person instead of testing it: it starts the app's server through AppRun, then
 * opens the launcher activity and follows each next activity, for at most ten screens. For each
 * screen, show prints the view tree's visible texts and saves a PNG of the window. It then draws
 * each open dialog of that activity over a dimmed copy of the screen and saves that as a second
 * PNG.
 */
package com.zalvolio.joker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Not a test: starts the app for a person (README: "Start"). Run with
 *   mvn test -Dtest=StartApp            (options: -Dstartapp.settleMs=3000 -Dstartapp.out=target/screenshots)
 * It starts the stand-in server, points the app at it, launches the manifest's LAUNCHER activity under
 * Robolectric and follows each activity that the app starts, printing each screen's visible texts and
 * saving a PNG of it. Its name matches none of Surefire's default includes, so `mvn test` skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppRun run = new AppRun();
        System.out.println("== stand-in server at " + run.server.baseUrl());
        // Output folder and settle time come from system properties; mkdirs leaves an existing
        // folder as it is.
        File dir = new File(System.getProperty("startapp.out", "target/screenshots"));
        dir.mkdirs();
        // Long.getLong falls back to 3000 ms when the property is unset or not a number.
        long settle = Long.getLong("startapp.settleMs", 3000);
        Intent intent = run.launcher();
        // The ten-screen cap ends the run even if the app keeps starting activities, and a null
        // next intent ends it earlier.
        for (int screen = 1; intent != null && screen <= 10; screen++) {
            System.out.println("== launching " + intent.getComponent().getClassName());
            Activity activity = AppRun.start(intent);
            // The next intent is fetched, with the settle time, before the screenshot, so the
            // picture is taken only after that call returns.
            Intent next = AppRun.nextStarted(activity, settle);
            // For example, the second screen of an activity named LoginActivity gives the base
            // name "2-LoginActivity"; show adds ".png" or "-dialog.png".
            show(activity, new File(dir, screen + "-" + activity.getClass().getSimpleName()));
            intent = next;
        }
        run.stop();
    }

    private static void show(Activity activity, File base) throws Exception {
        View decor = activity.getWindow().getDecorView();
        System.out.println("== visible texts of " + activity.getClass().getSimpleName() + " (" + decor.getWidth() + "x" + decor.getHeight() + " px)");
        printTexts(decor, 0);
        Bitmap screen = render(decor);
        save(screen, new File(base.getPath() + ".png"));
        // The plain screenshot is already saved before this loop. Each dialog then darkens the
        // same bitmap and is drawn on it, rewriting one -dialog.png, so with two dialogs the file
        // shows both stacked.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The shown-dialog list can hold dialogs that have been dismissed or that belong to
            // other activities, so only live dialogs of this activity are drawn.
            if (!dialog.isShowing() || ownerOf(dialog) != activity) continue;
            View dv = dialog.getWindow().getDecorView();
            System.out.println("== visible texts of dialog " + dialog.getClass().getName());
            printTexts(dv, 0);
            Bitmap d = render(dv);
            Canvas c = new Canvas(screen);
            // Alpha 0x99 is 153 of 255, a black veil of about 60%.
            c.drawColor(Color.argb(0x99, 0, 0, 0));
            // Centres the dialog: on a 720x1280 screen, a 600x400 dialog lands at left 60 and top
            // 440.
            c.drawBitmap(d, (screen.getWidth() - d.getWidth()) / 2f, (screen.getHeight() - d.getHeight()) / 2f, null);
            save(screen, new File(base.getPath() + "-dialog.png"));
        }
    }

    /**
     * A dialog's context is often a wrapper, such as a theme wrapper, so the base contexts are
     * unwrapped until an Activity turns up; the result is null if the chain ends first.
     */
    private static Activity ownerOf(Dialog dialog) {
        android.content.Context c = dialog.getContext();
        while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    private static Bitmap render(View v) {
        // Bitmap.createBitmap rejects a width or height of 0, so a view that was never laid out
        // still gets a 1x1 bitmap.
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    private static void save(Bitmap b, File f) throws Exception {
        try (OutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the quality of 100 has no effect.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot " + f.getAbsolutePath() + " (" + b.getWidth() + "x" + b.getHeight() + ")");
    }

    private static void printTexts(View v, int depth) {
        // Hidden views and views entirely off screen are skipped together with all their children.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
        String id = "";
        if (v.getId() != View.NO_ID) {
            // An id that has no resource entry name throws, and the line is then printed without
            // an id.
            try { id = "#" + v.getResources().getResourceEntryName(v.getId()); } catch (RuntimeException ignored) { }
        }
        // An empty TextView falls through and is listed by its content description, if it has one.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  ".repeat(depth) + v.getClass().getSimpleName() + id + ": " + ((TextView) v).getText());
        } else if (v.getContentDescription() != null) {
            System.out.println("  ".repeat(depth) + v.getClass().getSimpleName() + id + " [" + v.getContentDescription() + "]");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) printTexts(g.getChildAt(i), depth + 1);
        }
    }
}
