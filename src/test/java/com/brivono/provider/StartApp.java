/*
 * Runs one screen for a person to look at rather than to check. The bst.* JVM properties become
 * Robolectric system properties before the app starts, so the screen reads them when it is
 * created. The manifest's permissions are then granted and the screen named by -Dscreen is built
 * by reflection. About two seconds of sleeping and idling let background answers land before the
 * texts are printed and the window is drawn.
 */
package com.brivono.provider;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The host's part, no test: mvn -q test -Dtest=StartApp -Dscreen=MapsActivity [-Dbst.…=…].
 * Sets the -Dbst.* values as system properties, grants the manifest's permissions, builds and
 * resumes the screen, prints the texts it shows and saves it as target/SCREEN.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        for (String name : System.getProperties().stringPropertyNames()) {
            // Only bst.* names are copied, so JVM settings such as screen stay out of the app's
            // properties.
            if (name.startsWith("bst.")) {
                ShadowSystemProperties.override(name, System.getProperty(name));
            }
        }
        Application application = RuntimeEnvironment.getApplication();
        // Every permission the manifest requests is granted, so the screen opens as if each prompt
        // had been accepted.
        shadowOf(application).grantPermissions(application.getPackageManager().getPackageInfo(
                application.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        String screen = System.getProperty("screen", "MapsActivity");
        Activity activity = Robolectric.buildActivity(
                Class.forName("com.brivono.provider." + screen).asSubclass(Activity.class)).setup().get();
        // Sleeping lets other threads post their results, and each idle runs them on the main
        // looper, twenty rounds of 100 ms in all.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + screen);
        printTexts(decor);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, so it is printed only while it is showing.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            printTexts(dialog.getWindow().getDecorView());
        }
        // NATIVE graphics mode makes draw produce real pixels. createBitmap throws when the width
        // or height is 0, so the window must have been laid out by now.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a target folder must exist there, as
        // it does under Maven.
        try (OutputStream out = new FileOutputStream("target/" + screen + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/" + screen + ".png");
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is hidden, so whole hidden subtrees are
        // skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
