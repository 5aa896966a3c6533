package com.zennevia.slowmotionvideo20;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The app's start. Robolectric runs only inside JUnit, so the README's command runs this class
 * alone: it fills the MediaStore with the videos of the file named by -Dvideos (one a line: path,
 * duration in ms, date taken in ms, description), launches the app from its manifest and prints
 * what the home screen holds.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE);
        MediaStoreProvider.register();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("videos")))) {
            String[] f = line.split(",", 4);
            if (f.length == 4) {
                MediaStoreProvider.addVideo(app, f[0].trim(), Long.parseLong(f[1].trim()), Long.parseLong(f[2].trim()), f[3].trim());
            }
        }
        Activity home = launch(app);
        ViewGroup grid = (ViewGroup) home.findViewById(R.id.grid_view1);
        System.out.println("Videos: " + grid.getChildCount());
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            System.out.println("  " + item.findViewById(R.id.image).getTag() + "  " + ((TextView) item.findViewById(R.id.duration)).getText());
        }
        Menu menu = ((Toolbar) home.findViewById(R.id.action_bar)).getMenu();
        String items = "";
        for (int i = 0; i < menu.size(); i++) {
            items += menu.getItem(i).isVisible() ? " [" + menu.getItem(i).getTitle() + "]" : "";
        }
        System.out.println("Menu:" + items);
        System.out.println("Rating prompt: " + (home.findViewById(R.id.rate_us_in_gallery).getVisibility() == View.VISIBLE));
        System.out.println("Update button: " + (home.findViewById(R.id.update_now).getVisibility() == View.VISIBLE));
    }

    /** Launches the manifest's launcher activity and waits for its version check. */
    static Activity launch(Application app) throws Exception {
        // The version check runs on this executor, so the launch can wait for it.
        ExecutorService background = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(background);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity home = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        background.shutdown();
        if (!background.awaitTermination(20, TimeUnit.SECONDS)) {
            throw new IllegalStateException("the version check did not end");
        }
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }
}
