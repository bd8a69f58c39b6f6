/*
 * Drives MainActivity under Robolectric against the local WeatherServer, reached through the proxy
 * properties. Each test starts a fresh server, builds the activity, and steps the paused AsyncTask
 * executor and the main looper with Start.settle() before asserting. Expected values are fetched
 * from the same URLs the app uses, so assertions follow the computed weather rather than fixed
 * numbers. reset() undoes the process-wide state a test leaves behind.
 */
package com.quarolor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.quarolor.stubs.WeatherServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * %s takes "weather" or "forecast"; the coordinates are those load() fixes, so the answer
     * matches what the app fetched moments earlier.
     */
    static final String PARIS = "http://api.openweathermap.org/data/2.5/%s?lat=48.8566&lon=2.3522&appid=YOUR_OPENWEATHERMAP_APP_ID";
    final Application app = RuntimeEnvironment.getApplication();
    WeatherServer server;
    /**
     * Set by start() to the latest activity; tests that call start() twice leave the first one
     * finishing.
     */
    ActivityController<MainActivity> c;
    MainActivity a;

    @Before
    public void serve() throws Exception {
        // serve() also replaces the task executor and grants the permission, so a test that denies
        // it must do so after this runs.
        server = Start.serve();
    }

    @After
    public void reset() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        // The Snackbars are static and would otherwise hold this test's layout into the next one.
        if (MainActivity.sbgps != null) {
            MainActivity.sbgps.dismiss();
            MainActivity.sbnet.dismiss();
        }
        // Lets every Snackbar leave the (static) SnackbarManager before the looper is reset.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Cleared so the next test's start() begins with no client left over;
        // permissionIsAskedForAndAllowed asserts gac is null.
        MainActivity.gac = null;
        MainActivity.sbgps = MainActivity.sbnet = null;
    }

    MainActivity start() {
        // setup() runs create, start, postCreate, resume and visible; settle() then finishes the
        // downloads and posted work these trigger.
        a = (c = Robolectric.buildActivity(MainActivity.class).setup()).get();
        Start.settle();
        return a;
    }

    /** Started with the permission allowed and a fix in Paris. */
    MainActivity load() {
        start();
        Start.fix(48.8566, 2.3522);
        return a;
    }

    String text(int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * Static so it can also read views of a dialog, which are not under the activity's window.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** For work on real background threads: idles the main looper until done, for 5 s at most. */
    static void until(BooleanSupplier done) throws InterruptedException {
        // It ends silently at the limit, so it is the caller's next assertion that reports a
        // timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    void search(String query) {
        // The view must be expanded first; passing true submits the query as pressing enter would.
        a.searchView.setIconified(false);
        a.searchView.setQuery(query, true);
        Start.settle();
    }

    @Test
    public void permissionIsAskedForAndAllowed() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start();
        // The same code is passed back to onRequestPermissionsResult below, so the two must agree.
        assertEquals(11, shadowOf(a).getLastRequestedPermission().requestCode);
        assertNull(MainActivity.gac);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Paused before the result arrives, as the system's permission dialog would leave it;
        // resume() then lets the new client connect.
        c.pause();
        a.onRequestPermissionsResult(11, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        GoogleApiClient first = MainActivity.gac;
        c.resume();
        Start.settle();
        assertTrue(MainActivity.gac.isConnected());
        assertFalse(a.isShowing());
        ActionBar bar = a.getSupportActionBar();
        assertEquals("Current Weather", bar.getTabAt(0).getText());
        assertEquals("Weather Forecasting", bar.getTabAt(1).getText());
        c.stop();
        assertFalse(first.isConnected());
    }

    @Test
    public void permissionRefusedToastsAndFinishes() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        String[] fine = {Manifest.permission.ACCESS_FINE_LOCATION};
        // With a rationale allowed, a refusal only toasts and finishes; the second half, without
        // one, also expects the app-details settings screen.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(fine[0], true);
        start().onRequestPermissionsResult(11, fine, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Location Permission Required to access this Application", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(fine[0], false);
        // An empty grant array, which Android gives for a cancelled request, must count as a
        // refusal as well.
        start().onRequestPermissionsResult(11, fine, new int[0]);
        assertEquals("Location Permission Required", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void noNetworkPromptsAndRefreshOnlyPromptsAgain() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what MyReceiver reads as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        start();
        assertTrue(MainActivity.sbnet.isShown());
        assertFalse(MainActivity.gac.isConnected());
        a.onRefresh();
        // Refreshing while offline must queue no download; the idle that follows lets the prompt
        // be shown again.
        assertFalse(Start.tasks.hasQueuedTasks());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(MainActivity.sbnet.isShown());
        // snackbar_action is the Snackbar's own action button; clicking it must start the general
        // settings screen.
        MainActivity.sbnet.getView().findViewById(R.id.snackbar_action).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void gpsOffPromptsUntilReceiverSeesItBack() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        start();
        assertTrue(MainActivity.sbgps.isShown());
        assertFalse(MainActivity.sbnet.isShown());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A sent broadcast is delivered through the main looper, so the idle is needed before
        // MyReceiver runs; settle() then runs the posted onConnected and the downloads it starts.
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Start.settle();
        assertFalse(a.isShowing());
        assertTrue(MainActivity.gac.isConnected());
        Start.fix(48.8566, 2.3522);
        assertEquals("Paris,FR", text(R.id.ll));
    }

    @Test
    public void receiverPromptsOnGpsOrNetworkLoss() {
        start();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // GPS goes off while the network is still up, so MyReceiver shows the GPS prompt.
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        Start.settle();
        assertTrue(MainActivity.sbgps.isShown());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Then the network goes too; MyReceiver checks the network first, so the network prompt
        // now shows.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(MainActivity.sbnet.isShown());
    }

    @Test
    public void currentWeatherComesFromTheFix() throws Exception {
        load();
        JSONObject w = new JSONObject(MainActivity.downloadUrl(String.format(PARIS, "weather")));
        JSONObject main = w.getJSONObject("main");
        assertEquals("Paris,FR", text(R.id.ll));
        assertEquals("Paris, France", text(R.id.country));
        // Kelvin minus 273.15 must match the shown Celsius within 0.05, which allows for rounding
        // on screen and for the server's temperature moving with the current second.
        assertEquals(main.getDouble("temp") - 273.15, Double.parseDouble(text(R.id.temp).replace(" ℃", "")), 0.05);
        // These values are shown as a double's default text plus a unit, so clouds of 42 read
        // "42.0 %".
        assertEquals(w.getJSONObject("wind").getDouble("speed") + " meter/sec", text(R.id.windtext));
        assertEquals(w.getJSONObject("clouds").getDouble("all") + " %", text(R.id.cloudtext));
        assertEquals(main.getDouble("humidity") + " %", text(R.id.humtext));
        assertEquals(main.getDouble("pressure") + " hPa", text(R.id.pretext));
        JSONObject weather = w.getJSONArray("weather").getJSONObject(0);
        assertEquals(weather.getString("main"), text(R.id.main));
        assertEquals(weather.getString("description"), text(R.id.desc));
        // Sunrise and sunset are in 12-hour form with seconds and AM or PM.
        assertTrue(text(R.id.risetext).matches("\\d\\d:\\d\\d:\\d\\d [AP]M"));
        assertTrue(text(R.id.settext).matches("\\d\\d:\\d\\d:\\d\\d [AP]M"));
        assertTrue(text(R.id.last).startsWith("Last Updated: "));
        assertNotNull(((ImageView) a.findViewById(R.id.image)).getDrawable());
    }

    @Test
    public void forecastRowsShowAfterTheFirstLoad() throws Exception {
        start();
        assertFalse(a.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout2).getVisibility());
        Start.fix(48.8566, 2.3522);
        assertTrue(a.getSupportActionBar().isShowing());
        assertTrue(a.layout1.isShown());
        JSONObject item = new JSONObject(MainActivity.downloadUrl(String.format(PARIS, "forecast"))).getJSONArray("list").getJSONObject(0);
        List<List<String>> rows = Start.rows(a);
        assertEquals(40, rows.size());
        // A row's date is a full weekday name, a two-digit day, a three-letter month, then the
        // hour without a leading zero and AM or PM.
        assertTrue(rows.get(0).get(0).matches("\\w+day, \\d\\d \\w{3}, \\d{1,2}[AP]M"));
        assertEquals(item.getJSONArray("weather").getJSONObject(0).getString("description"), rows.get(0).get(1));
        // The row rounds temp_max to a whole Celsius degree; for example, 294.85 K is 21.7 and
        // shows as 22 ℃.
        assertEquals(Math.round(item.getJSONObject("main").getDouble("temp_max") - 273.15) + " ℃", rows.get(0).get(2));
        // With no view to reuse, getView builds the row afresh, and its icon must already be set.
        View row = a.list.getAdapter().getView(0, null, a.list);
        assertNotNull(((ImageView) row.findViewById(R.id.iv)).getDrawable());
    }

    @Test
    public void tappingARowOpensItsDetail() throws Exception {
        load();
        JSONObject item = new JSONObject(MainActivity.downloadUrl(String.format(PARIS, "forecast"))).getJSONArray("list").getJSONObject(3);
        JSONObject main = item.getJSONObject("main");
        // A null view is passed, so the item click must work from the position alone.
        a.list.performItemClick(null, 3, 3);
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        View shown = d.getWindow().getDecorView();
        assertEquals(Start.rows(a).get(3).get(0), text(shown, R.id.tv_date));
        // The detail keeps two decimals; for example, 291.4 K shows as "18.25 ℃".
        assertEquals(String.format("%.2f", main.getDouble("temp") - 273.15) + " ℃", text(shown, R.id.tv_temp));
        assertEquals("Minimum Temperature: " + String.format("%.2f", main.getDouble("temp_min") - 273.15) + " ℃", text(shown, R.id.tv_min));
        assertEquals("Maximum Temperature: " + String.format("%.2f", main.getDouble("temp_max") - 273.15) + " ℃", text(shown, R.id.tv_max));
        assertEquals("Pressure: " + main.getDouble("pressure") + " hPa", text(shown, R.id.tv_pre));
        assertEquals("Humidity: " + main.getDouble("humidity") + " %", text(shown, R.id.tv_hum));
        assertEquals("Wind Speed: " + item.getJSONObject("wind").getDouble("speed") + " meter/sec", text(shown, R.id.tv_wind));
        assertEquals("Cloudiness: " + item.getJSONObject("clouds").getDouble("all") + " %", text(shown, R.id.tv_cloud));
        assertEquals("Main: " + item.getJSONArray("weather").getJSONObject(0).getString("main"), text(shown, R.id.tv_main));
        assertEquals(text(R.id.last), text(shown, R.id.tv_last));
        assertNotNull(((ImageView) d.findViewById(R.id.im)).getDrawable());
    }

    @Test
    public void searchLoadsAKnownPlaceAndToastsAnUnknownOne() {
        load();
        search("Tokyo");
        assertEquals("Tokyo,JP", text(R.id.ll));
        assertTrue(a.tv_place.isShown());
        assertEquals("Tokyo, Japan", text(R.id.tv_place));
        // A found place fills tv_place with the geocoder's address line and collapses the search
        // view.
        assertTrue(a.searchView.isIconified());

        search("Atlantis");
        // An unknown name leaves the previous place on screen.
        assertEquals("Place Not Found", ShadowToast.getTextOfLatestToast());
        assertEquals("Tokyo,JP", text(R.id.ll));

        a.searchView.setIconified(false);
        // SearchView keeps its listener in a private field without a getter; an empty submit must
        // collapse the view and queue no download.
        SearchView.OnQueryTextListener l = ReflectionHelpers.getField(a.searchView, "mOnQueryChangeListener");
        l.onQueryTextSubmit("");
        assertTrue(a.searchView.isIconified());
        assertFalse(Start.tasks.hasQueuedTasks());
    }

    @Test
    public void typedTextGivesSuggestionsAndAPickLoadsIt() throws Exception {
        load();
        a.searchView.setIconified(false);
        // The adapter's Filter works on its own real thread, outside the paused executor, so
        // until() polls for the suggestions.
        a.ed.setText("ro");
        until(() -> a.ed.getAdapter().getCount() > 0);
        assertEquals("Rome, Italy", a.ed.getAdapter().getItem(0));
        assertEquals(1, a.ed.getAdapter().getCount());
        a.ed.showDropDown();
        // mPopup is AutoCompleteTextView's private popup; clicking its first row stands for the
        // user's pick.
        ListView drop = ((ListPopupWindow) ReflectionHelpers.getField(a.ed, "mPopup")).getListView();
        drop.performItemClick(drop.getAdapter().getView(0, null, drop), 0, 0);
        Start.settle();
        assertEquals("Rome,IT", text(R.id.ll));
        assertEquals("Rome, Italy", text(R.id.tv_place));
    }

    @Test
    public void refreshReloadsTheSearchedPlaceAndTheLocationRowTheDevicePosition() {
        load();
        search("Tokyo");
        a.onRefresh();
        assertTrue(Start.tasks.hasQueuedTasks());
        // Two rounds, unlike settle(), leave the last queued tasks unrun; row 39 is the last of
        // the 40.
        for (int i = 0; i < 2; i++) {
            Start.tasks.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The forecast is in, its icons still loading: rows still draw.
        assertTrue(Start.tasks.hasQueuedTasks());
        a.list.getAdapter().getView(39, null, a.list);
        Start.settle();
        assertEquals("Tokyo,JP", text(R.id.ll));
        // The location row goes back to the device's fix, so Paris returns.
        a.findViewById(R.id.ll1).performClick();
        Start.settle();
        assertEquals("Paris,FR", text(R.id.ll));
    }

    @Test
    public void tabsPagesHintsAndBack() {
        load();
        assertTrue(Start.texts(a.getWindow().getDecorView()).contains("Swipe Down to Refresh"));
        ActionBar bar = a.getSupportActionBar();
        bar.selectTab(bar.getTabAt(1));
        assertEquals(1, a.vp.getCurrentItem());
        // The second page's hint is only checked after the page change has settled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(Start.texts(a.getWindow().getDecorView()).contains("Tap on item to get more info.."));
        a.vp.setCurrentItem(0);
        assertEquals(0, bar.getSelectedNavigationIndex());
        a.searchView.setIconified(false);
        // With the search open, back only collapses it and must not finish the activity; the home
        // item does the same.
        a.onBackPressed();
        assertTrue(a.searchView.isIconified());
        assertFalse(a.isFinishing());
        a.searchView.setIconified(false);
        a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(a.searchView.isIconified());
    }

    @Test
    public void tappingThePlaceToastsItsWholeText() {
        load();
        a.findViewById(R.id.ll).performClick();
        assertEquals("Paris,FR", ShadowToast.getTextOfLatestToast());
        search("Rio de Janeiro");
        a.findViewById(R.id.tv_place).performClick();
        assertEquals("Rio de Janeiro, Brazil", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedDownloadToastsAndTheAppGoesOn() throws Exception {
        // The serial executor runs AsyncTasks on real threads instead of the paused one, so the
        // failures happen for real and until() waits for them.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.SERIAL_EXECUTOR);
        start();
        // Stopped before the fix, so every download the fix starts fails while the proxy still
        // points at the closed port.
        server.stop();
        Start.fix(48.8566, 2.3522);
        until(() -> a.layout1.isShown());
        assertTrue(a.layout1.isShown());
        assertTrue(ShadowToast.showedToast("Downloading error"));
        assertTrue(ShadowToast.showedToast("Parsing Error"));
        assertTrue(ShadowToast.showedToast("Downloading Error1"));
        // With no data, the place text is only the comma that stands between name and country in
        // "Paris,FR".
        assertEquals(",", text(R.id.ll));
        assertFalse(a.isFinishing());
    }
}
