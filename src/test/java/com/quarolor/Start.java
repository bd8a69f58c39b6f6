/*
 * Holds the machinery that runs MainActivity offline. serve() installs a PausedExecutorService, so
 * every AsyncTask waits until settle() runs it. settle() alternates idling the main looper with
 * running those tasks, since each can queue work for the other. fix() feeds a GPS location through
 * the shadow LocationManager and settles. texts() and rows() read the visible text back for
 * assertions and printing.
 */
package com.quarolor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.quarolor.stubs.WeatherServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.android.util.concurrent.PausedExecutorService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: runs MainActivity under Robolectric as a device would, with the stand-ins of stubs/
 * serving and the location permission allowed, gives it a fix at -Dlat/-Dlng and prints what
 * the screen shows. `mvn test -Dtest=Start -Dlat=48.8566 -Dlng=2.3522`. The tests start and
 * drive the app through the same methods.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Replaced by each serve(); settle() and the tests' hasQueuedTasks checks use the one set
     * last.
     */
    static PausedExecutorService tasks;

    /** Serves the stand-ins, allows the location permission, queues AsyncTasks for settle(). */
    static WeatherServer serve() throws IOException {
        tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        // Granted before any activity is built, so start-up finds the permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return new WeatherServer().proxy();
    }

    /** Runs the queued tasks and the main looper until nothing is left to do. */
    static void settle() {
        // Idles first so posted work runs before the tasks are checked, and stops on a pass where
        // runAll runs nothing. For example: the looper delivers a fix, and the app queues a
        // download; runAll returns 1; the idle runs its result, which may queue an icon task;
        // runAll returns 1; then 0, and it stops.
        do
            shadowOf(Looper.getMainLooper()).idle();
        while (tasks.runAll() > 0);
    }

    /** A fix of the GPS provider, as the device gives it. */
    static void fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        // The shadow hands the location to every listener registered for the GPS provider, on the
        // looper given at registration, hence the settle() after.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        settle();
    }

    /** The text of each TextView under v that is not hidden, in order. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Any view not VISIBLE, INVISIBLE or GONE, drops its whole subtree.
        if (v.getVisibility() != View.VISIBLE)
            return out;
        if (v instanceof TextView)
            out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** The forecast rows as the list shows them. */
    static List<List<String>> rows(MainActivity a) {
        List<List<String>> rows = new ArrayList<>();
        ListAdapter adapter = a.list.getAdapter();
        // Before the first forecast the list may have no adapter, which gives no rows.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            rows.add(texts(adapter.getView(i, null, a.list)));
        return rows;
    }

    @Test
    public void start() throws Exception {
        WeatherServer server = serve();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // Paris is used when -Dlat or -Dlng is absent.
        fix(Double.parseDouble(System.getProperty("lat", "48.8566")), Double.parseDouble(System.getProperty("lng", "2.3522")));
        ActionBar bar = a.getSupportActionBar();
        System.out.println("== " + (a.layout1.isShown() ? "loaded" : "still loading"));
        System.out.println("== Tabs: " + bar.getTabAt(0).getText() + " | " + bar.getTabAt(1).getText());
        System.out.println("== " + bar.getTabAt(0).getText());
        for (String s : texts(a.srl))
            System.out.println("   " + s);
        System.out.println("== " + bar.getTabAt(1).getText());
        for (List<String> row : rows(a))
            System.out.println("   " + String.join(" | ", row));
        server.stop();
    }
}
