/*
 * Shows current weather and a forecast list from OpenWeatherMap for the device position or for a
 * place the user searches. Location flows from onResume through checkForPermission and a
 * GoogleApiClient connection to onLocationChanged, whose first fix starts a MyWeather task.
 * MyWeather fills the current-weather views and keeps the coordinates echoed in the response. It
 * then chains MyImage for its icon and MyForecast, which fills parallel forecast lists and chains
 * MyImage1 for the row icons. MyImage1 finishes a load by revealing the content, stopping both
 * refresh spinners and binding the list, while the static sbgps and sbnet Snackbars are shared
 * state that several handlers check before doing any work.
 */
package com.quarolor;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the connection, location, tab, page and refresh listener, so the callbacks
 * below all read and write the same fields, such as lat, lng and the forecast lists.
 */
public class MainActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, LocationListener, ActionBar.TabListener, ViewPager.OnPageChangeListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * lat/lng hold the device fix from onLocationChanged. rlat/rlng hold the coordinates echoed
     * back in the last weather response, whether it came from a device fix or a search.
     * Pull-to-refresh reloads rlat/rlng, so a searched place stays on screen, while tapping ll1
     * goes back to the device position.
     */
    double lat = 0.0, lng = 0.0, rlat = 0.0, rlng = 0.0;
    /**
     * Static field shared by the permission paths, onConnected and onStop; it stays null until the
     * location permission is granted.
     */
    static GoogleApiClient gac;
    /**
     * Current-weather views that MyWeather.onPostExecute overwrites on each result; tv_place holds
     * the full geocoded address of a searched place and is cleared and hidden when
     * getCurrentWeather loads the device position.
     */
    TextView temp, wind, cloud, hum, pre, rise, set, desc, main1, last, tv_place;
    /**
     * image receives the current-weather icon downloaded by MyImage.
     */
    ImageView image, iv;
    /**
     * layout2 is visible from onCreate until the first MyImage1 result, which hides it and shows
     * layout1 with the content.
     */
    LinearLayout layout1, layout2;
    /**
     * Anchor view for each Snackbar the activity makes.
     */
    static LinearLayout layout;
    /**
     * Tapping ll1 reloads weather at the device fix held in lat and lng, unless a GPS or network
     * prompt is up.
     */
    static LinearLayout ll1;
    /**
     * The two pager pages, positions 0 and 1 in CustomAdapter; both are swipe-to-refresh
     * containers that call onRefresh, and their spinners are always stopped together.
     */
    SwipeRefreshLayout l1, srl;
    /**
     * Loading dialog: MyWeather shows it only after the forecast page has been seen once, and
     * MyImage1 dismisses it.
     */
    ProgressDialog pd;
    /**
     * ll shows the response's city name and country code joined by a comma; country shows the
     * reverse-geocoded device address.
     */
    TextView ll, country;
    ArrayList name, coun;
    /**
     * aldt through alspeed are parallel forecast lists rebuilt by MyForecast on each result, so
     * row i of the ListView reads entry i from each of them; they hold boxed Long, Double or
     * String values that the list click handler casts back.
     */
    ArrayList aldt;
    ArrayList altmp;
    ArrayList altpmin;
    ArrayList altpmax;
    ArrayList alpres;
    ArrayList alhumd;
    ArrayList almain;
    ArrayList aldescp;
    ArrayList alall;
    ArrayList alspeed;
    /**
     * Forecast dt_txt strings; this list also backs CustomListAdapter, so its size sets the number
     * of rows.
     */
    ArrayList<String> date;
    /**
     * Icon codes collected by MyForecast and handed to MyImage1 in the same order.
     */
    ArrayList<String> image1;
    /**
     * Bitmaps from MyImage1, one per entry of image1, with null where the code was -NA- or the
     * download failed.
     */
    ArrayList<Bitmap> albm;
    ListView list;
    ViewPager vp;
    /**
     * Set once the first fix has started a load, so later fixes refresh lat, lng and the address
     * text without reloading weather.
     */
    boolean weatherLoaded;
    static AlertDialog dialog;
    /**
     * The SearchView's text field, found in onCreateOptionsMenu; its suggestions come from the
     * adapter set there.
     */
    AutoCompleteTextView ed;
    ArrayList<String> str;
    SearchView searchView;
    /**
     * Set the first time the forecast page is selected; it gates both the tap hint and, in
     * MyWeather.onPreExecute, the progress dialog.
     */
    boolean tapHintShown;
    /**
     * Set once the swipe hint has been shown at the end of a load.
     */
    boolean refreshHintShown;
    /**
     * Static prompts asking for GPS or a network; handlers that find one shown rebuild it and
     * reassign the field, so these point at the newest Snackbar.
     */
    static Snackbar sbgps, sbnet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        layout = findViewById(R.id.layout);
        layout1 = findViewById(R.id.layout1);
        layout2 = findViewById(R.id.layout2);
        // Start on the loading layout; MyImage1 swaps the two when the first load finishes.
        layout1.setVisibility(View.GONE);
        layout2.setVisibility(View.VISIBLE);
        srl = findViewById(R.id.srl);
        l1 = findViewById(R.id.l1);
        ll = findViewById(R.id.ll);
        country = findViewById(R.id.country);
        tv_place= findViewById(R.id.tv_place);
        temp = findViewById(R.id.temp);
        wind = findViewById(R.id.windtext);
        cloud = findViewById(R.id.cloudtext);
        hum = findViewById(R.id.humtext);
        pre = findViewById(R.id.pretext);
        rise = findViewById(R.id.risetext);
        set = findViewById(R.id.settext);
        desc = findViewById(R.id.desc);
        main1 = findViewById(R.id.main);
        last = findViewById(R.id.last);
        image = findViewById(R.id.image);
        iv = findViewById(R.id.iv);
        list = findViewById(R.id.list);
        vp = findViewById(R.id.vp);
        ll1 = findViewById(R.id.ll1);
        // Created once here and reused by each MyWeather run.
        pd = new ProgressDialog(this);
        // Both prompts are built here but not shown, so the fields are set before onResume calls
        // checkForPermission and before any handler calls isShown() on them.
        sbgps = Snackbar.make(layout, "Please Enable your GPS", Snackbar.LENGTH_INDEFINITE).setAction("Enable", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the system location settings so the user can turn GPS on; onResume runs
                // the checks again on return.
                Intent it = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(it);
            }
        });
        sbnet = Snackbar.make(layout, "Please Connect your Network", Snackbar.LENGTH_INDEFINITE).setAction("Connect", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the top-level system settings, where the user can connect to a network.
                Intent it = new Intent(Settings.ACTION_SETTINGS);
                startActivity(it);
            }
        });
        // Both pages share this activity as refresh listener, so a swipe on either one runs
        // onRefresh.
        srl.setOnRefreshListener(this);
        l1.setOnRefreshListener(this);

        // The pager pages are the srl and l1 views already in the layout rather than fragments.
        CustomAdapter cd = new CustomAdapter();
        vp.setAdapter(cd);
        // Hidden until MyImage1 shows it after the first load, so the tabs and the search item
        // stay out of sight on the loading layout.
        getSupportActionBar().hide();
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // The offscreen limit is one less than the pager's child count at this point, so with two
        // pages the other page stays alive while one is shown.
        vp.setOffscreenPageLimit(vp.getChildCount() - 1);
        // Tab order matches page positions: tab 0 is the current-weather page srl, tab 1 the
        // forecast page.
        getSupportActionBar().addTab(getSupportActionBar().newTab().setText("Current Weather").setTabListener(this));
        getSupportActionBar().addTab(getSupportActionBar().newTab().setText("Weather Forecasting").setTabListener(this));
        // Page swipes reach onPageSelected, which moves the tab selection to match.
        vp.setOnPageChangeListener(this);
        ll1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While a prompt is up, a tap only rebuilds and re-shows it; sbgps is checked
                // first, so the GPS prompt takes precedence when both are shown.
                if (isShowing()) {
                    if (sbgps.isShown()) {
                        sbgps = Snackbar.make(layout, "Please Enable your GPS", Snackbar.LENGTH_INDEFINITE).setAction("Enable", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent it = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(it);
                            }
                        });
                        sbgps.show();
                    } else if (sbnet.isShown()) {
                        sbnet = Snackbar.make(layout, "Please Connect your Network", Snackbar.LENGTH_INDEFINITE).setAction("Connect", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent it = new Intent(Settings.ACTION_SETTINGS);
                                startActivity(it);
                            }
                        });
                        sbnet.show();
                    }
                } else {
                    // Reloads the device position; before the first fix lat and lng are still 0.0,
                    // so the request goes out for those coordinates.
                    getCurrentWeather(lat, lng);
                }
            }
        });
    }

    /**
     * Requests fine location if it is missing; otherwise it builds a new location client and
     * connects it only when a network is active and the GPS provider is on, else it shows the
     * matching prompt. Called from onResume, so returning from a settings screen runs the check
     * again.
     */
    private void checkForPermission() {
        // Both branches make the same request; the answer arrives in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},11);
            } else {
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},11);
            }
        }
        else {
            // A new client is built on every onResume that finds the permission granted, and the
            // one before it is disconnected first. onStop disconnects the last one.
            if (gac != null)
                gac.disconnect();
            gac = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addApi(LocationServices.API)
                    .build();
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when no network is active, which selects the
            // network prompt below.
            NetworkInfo nw = cm.getActiveNetworkInfo();
            if (nw != null) {
                // The network is checked before GPS, so with both off only the network prompt
                // appears; the GPS prompt shows once a network is active.
                if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    // Clears any prompt left from an earlier check before connecting; onConnected
                    // follows once the client connects.
                    sbgps.dismiss();
                    sbnet.dismiss();
                    gac.connect();
                } else {
                    // A fresh Snackbar is built each time the check fails, and the field is
                    // reassigned so later isShown() calls see this one.
                    sbgps = Snackbar.make(layout, "Please Enable your GPS", Snackbar.LENGTH_INDEFINITE).setAction("Enable", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent it = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(it);
                        }
                    });
                    sbgps.show();
                }
            } else {
                sbnet = Snackbar.make(layout, "Please Connect your Network", Snackbar.LENGTH_INDEFINITE).setAction("Connect", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent it = new Intent(Settings.ACTION_SETTINGS);
                        startActivity(it);
                    }
                });
                sbnet.show();
            }
        }
    }

    /**
     * Handles the answer to the fine-location request; a grant repeats the client setup and the
     * network and GPS checks from checkForPermission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array, which a cancelled request produces, counts as a denial
        // here.
        if(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED)
        {
            gac = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addApi(LocationServices.API)
                    .build();
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo nw = cm.getActiveNetworkInfo();
            if (nw != null) {
                if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    sbgps.dismiss();
                    sbnet.dismiss();
                    gac.connect();
                } else {
                    sbgps = Snackbar.make(layout, "Please Enable your GPS", Snackbar.LENGTH_INDEFINITE).setAction("Enable", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent it = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(it);
                        }
                    });
                    sbgps.show();
                }
            } else {
                sbnet = Snackbar.make(layout, "Please Connect your Network", Snackbar.LENGTH_INDEFINITE).setAction("Connect", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent it = new Intent(Settings.ACTION_SETTINGS);
                        startActivity(it);
                    }
                });
                sbnet.show();
            }
        }else if (ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.ACCESS_FINE_LOCATION)){
            // A denial while rationale can still be shown closes this activity and those below it
            // in the task, leaving only a toast.
            finishAffinity();
            Toast.makeText(this,"Location Permission Required to access this Application",Toast.LENGTH_SHORT).show();
        }
        else {
            // Rationale is false after the user chose not to be asked again, so the activity
            // finishes and opens this app's details screen in system settings, where the
            // permission can be granted by hand.
            Toast.makeText(this,"Location Permission Required",Toast.LENGTH_SHORT).show();
            finish();
            startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.quarolor")));
        }
    }

    public void checkNetworkPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},11);
            } else {
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},11);
            }
        }
    }

    /**
     * This is true while either prompt is up. Refresh, paging, menu items, list taps and ll1 taps
     * all check it first and only re-show the prompt.
     */
    public boolean isShowing() {
        return sbgps.isShown() || sbnet.isShown();
    }

    /**
     * Inflates the search item and wires its SearchView: suggestion taps and submitted queries
     * both geocode the text to its first match and start MyWeather there.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.changecity, menu);
        // The search view is the item's action view; onBackPressed and onOptionsItemSelected use
        // the field set here.
        MenuItem item = menu.findItem(R.id.changecity);
        searchView = (SearchView) item.getActionView();
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Expanding search shows the up arrow, which onOptionsItemSelected treats as a
                // request to collapse.
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                // Only the network prompt is checked here: if it is up, it is re-shown and the
                // search collapses straight away.
                if (sbnet.isShown()) {
                    sbnet = Snackbar.make(layout, "Please Connect your Network", Snackbar.LENGTH_INDEFINITE).setAction("Connect", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent it = new Intent(Settings.ACTION_SETTINGS);
                            startActivity(it);
                        }
                    });
                    sbnet.show();
                    searchView.onActionViewCollapsed();
                }
            }
        });

        // Reaches the SearchView's inner text field by its id and treats it as an
        // AutoCompleteTextView so it can show a suggestion dropdown.
        ed = searchView.findViewById(R.id.search_src_text);
        ed.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Suggestions start after two typed characters.
        ed.setThreshold(2);
        ed.setAdapter(new PlaceAutocompleteAdapter(this, android.R.layout.simple_list_item_1));
        // Gives the dropdown an opaque white background.
        ed.setDropDownBackgroundDrawable(new ColorDrawable(0xffffffff));
        ed.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Echoes the chosen suggestion as a toast before geocoding it.
                Toast.makeText(MainActivity.this, adapterView.getItemAtPosition(i).toString(), Toast.LENGTH_SHORT).show();
                if (!(adapterView.getItemAtPosition(i).toString()).equalsIgnoreCase("")) {
                    try {
                        Geocoder g = new Geocoder(MainActivity.this);
                        // Asks the geocoder for at most one result and uses only that one.
                        List<Address> ad = g.getFromLocationName(adapterView.getItemAtPosition(i).toString(), 1);
                        if (ad.size()>0) {
                            Address ads = ad.get(0);
                            String placename="";
                            // Joins every address line with ", " and cuts the trailing two
                            // characters: lines A and B give "A, B, " and then "A, B".
                            for (int y=0; y<=ads.getMaxAddressLineIndex();y++) {
                                placename+=ads.getAddressLine(y)+", ";
                            }
                            placename=placename.substring(0, placename.length()-2);
                            double lat1, lng1;
                            lat1 = ads.getLatitude();
                            lng1 = ads.getLongitude();
                            System.out.println("MainActivity.onClick" + lat1);
                            System.out.println("MainActivity.onClick" + lng1);
                            // Weather for the searched point; its response sets rlat and rlng, so
                            // a later pull-to-refresh stays on this place.
                            new MyWeather().execute("http://api.openweathermap.org/data/2.5/weather?lat=" + lat1 + "&lon=" + lng1 + "&appid=YOUR_OPENWEATHERMAP_APP_ID");
                            // The label is set after the request starts; getCurrentWeather hides
                            // it again when the device position is loaded.
                            tv_place.setVisibility(View.VISIBLE);
                            tv_place.setText(placename);
                        } else
                            Toast.makeText(MainActivity.this, "Place Not Found", Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        // A geocoder failure is only logged; the search still collapses below.
                        e.printStackTrace();
                    }
                }
                // Collapses the search and hides the up arrow whether or not a place was found.
                searchView.onActionViewCollapsed();
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }
        });

        // Closing the search hides the up arrow; returning false keeps the default close
        // behaviour.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                return false;
            }
        });

        // Shows a submit button so a typed query can be sent without picking a suggestion.
        searchView.setSubmitButtonEnabled(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Same flow as a suggestion tap, with the typed query as the place name; an empty
                // query only collapses the view.
                if (!query.equalsIgnoreCase("")) {
                    try {
                        Geocoder g = new Geocoder(MainActivity.this);
                        List<Address> ad = g.getFromLocationName(query, 1);
                        if (ad.size()>0) {
                            Address ads = ad.get(0);
                            String placename="";
                            for (int y=0; y<=ads.getMaxAddressLineIndex();y++) {
                                placename+=ads.getAddressLine(y)+", ";
                            }
                            placename=placename.substring(0, placename.length()-2);
                            double lat1, lng1;
                            lat1 = ads.getLatitude();
                            lng1 = ads.getLongitude();
                            System.out.println("MainActivity.onClick" + lat1);
                            System.out.println("MainActivity.onClick" + lng1);
                            new MyWeather().execute("http://api.openweathermap.org/data/2.5/weather?lat=" + lat1 + "&lon=" + lng1 + "&appid=YOUR_OPENWEATHERMAP_APP_ID");
                            tv_place.setVisibility(View.VISIBLE);
                            tv_place.setText(placename);
                        } else
                            Toast.makeText(MainActivity.this, "Place Not Found", Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                searchView.onActionViewCollapsed();
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                // Returning false leaves the default submit action to the SearchView as well.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing does nothing here; suggestions come from the text field's adapter.
                return false;
            }
        });

        // Starts collapsed to the search icon.
        searchView.setIconified(true);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded search and hides the up arrow; only with the search
        // collapsed does back reach the default handling.
        if (!searchView.isIconified()) {
            searchView.onActionViewCollapsed();
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        } else
            super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A shown prompt wins over any item; otherwise the up arrow collapses the search. Both
        // cases still fall through to the superclass.
        if(isShowing()) {
            if (sbgps.isShown()) {
                sbgps = Snackbar.make(layout, "Please Enable your GPS", Snackbar.LENGTH_INDEFINITE).setAction("Enable", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent it = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(it);
                    }
                });
                sbgps.show();
            } else if (sbnet.isShown()) {
                sbnet = Snackbar.make(layout, "Please Connect your Network", Snackbar.LENGTH_INDEFINITE).setAction("Connect", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent it = new Intent(Settings.ACTION_SETTINGS);
                        startActivity(it);
                    }
                });
                sbnet.show();
            }
        } else if (item.getItemId()==android.R.id.home) {
            searchView.onActionViewCollapsed();
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Asks for a high-accuracy fix about every 300000 ms (five minutes) but accepts updates as
        // often as every 100000 ms when they are available sooner.
        LocationRequest lr = new LocationRequest().setInterval(300000).setFastestInterval(100000).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Updates are requested only while the client reports connected; they arrive in
        // onLocationChanged.
        if (gac.isConnected())
            LocationServices.FusedLocationApi.requestLocationUpdates(gac, lr, this);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // Stores the device fix that ll1 taps and getCurrentWeather use.
        lat = location.getLatitude();
        lng = location.getLongitude();
        System.out.println("MainActivity.onLocationChanged" + lat);
        System.out.println("MainActivity.onLocationChanged" + lng);

        // Reverse-geocodes the fix to one address; an IOException skips the address but still
        // reaches the first-load check below.
        Geocoder g = new Geocoder(this);
        try {
            List<Address>
                    ads = g.getFromLocation(lat, lng, 1);
            String ss = "";
            if (ads.size() > 0) {
                Address ad = ads.get(0);
                for (int i = 0; i <= ad.getMaxAddressLineIndex(); i++) {
                    ss += ad.getAddressLine(i) + ", ";
                }

            } else {
                Toast.makeText(this, "Address Not Found", Toast.LENGTH_SHORT).show();
            }
            // Strip the trailing ", " only when an address was built
            if (ss.length() >= 2)
                country.setText(ss.substring(0, ss.length()-2));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Only the first fix loads weather; later fixes update lat, lng and the address text only.
        if (!weatherLoaded) {
            getCurrentWeather(lat, lng);
            weatherLoaded = true;
        }
    }

    /**
     * Loads weather at the given point and clears the searched-place label so the screen reads as
     * the device position. The label is cleared right after the task starts, and the result
     * arrives later in onPostExecute.
     */
    private void getCurrentWeather(double lat, double lng) {
        new MyWeather().execute("http://api.openweathermap.org/data/2.5/weather?lat=" + lat + "&lon=" + lng + "&appid=YOUR_OPENWEATHERMAP_APP_ID");
        tv_place.setVisibility(View.GONE);
        tv_place.setText("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MyReceiver is enabled only between onResume and onStop, which disables it again;
        // DONT_KILL_APP keeps the process running through the change.
        ComponentName componentName = new ComponentName(this, MyReceiver.class);
        getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        // Runs the permission, network and GPS checks each time the activity comes back to the
        // front.
        checkForPermission();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // gac is null until the location permission has been granted, hence the check.
        if (gac != null)
            gac.disconnect();
        ComponentName componentName = new ComponentName(this, MyReceiver.class);
        getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Tab taps move the pager; onPageSelected moves the tab for swipes.
        vp.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab highlight in step with the page.
        getSupportActionBar().setSelectedNavigationItem(position);
        // A shown prompt is re-shown on each page change.
        if (isShowing()) {
            if (sbgps.isShown()) {
                sbgps = Snackbar.make(layout, "Please Enable your GPS", Snackbar.LENGTH_INDEFINITE).setAction("Enable", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent it = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(it);
                    }
                });
                sbgps.show();
            } else if (sbnet.isShown()) {
                sbnet = Snackbar.make(layout, "Please Connect your Network", Snackbar.LENGTH_INDEFINITE).setAction("Connect", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent it = new Intent(Settings.ACTION_SETTINGS);
                        startActivity(it);
                    }
                });
                sbnet.show();
            }
        }
        else if (!tapHintShown&&position==1){
            // The first visit to the forecast page at position 1 shows a one-time hint; the flag
            // set here also lets later loads show the progress dialog.
            Snackbar.make(layout, "Tap on item to get more info..", Snackbar.LENGTH_LONG).show();
            tapHintShown = true;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onRefresh() {
        // With a prompt up no load starts, so both spinners are stopped here; otherwise MyImage1
        // stops them when the chain ends.
        if (isShowing()) {
            if (sbgps.isShown()) {
                sbgps = Snackbar.make(layout, "Please Enable your GPS", Snackbar.LENGTH_INDEFINITE).setAction("Enable", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent it = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(it);
                    }
                });
                sbgps.show();
            } else if (sbnet.isShown()) {
                sbnet = Snackbar.make(layout, "Please Connect your Network", Snackbar.LENGTH_INDEFINITE).setAction("Connect", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent it = new Intent(Settings.ACTION_SETTINGS);
                        startActivity(it);
                    }
                });
                sbnet.show();
            }
            srl.setRefreshing(false);
            l1.setRefreshing(false);
        }
        else {
            // Refresh reloads the place from the last response, which may be a searched place
            // rather than the device position, and leaves tv_place as it is.
            new MyWeather().execute("http://api.openweathermap.org/data/2.5/weather?lat=" + rlat + "&lon=" + rlng + "&appid=YOUR_OPENWEATHERMAP_APP_ID");
        }
    }

    /**
     * Serves the two pages already in the layout instead of inflating new ones.
     */
    public class CustomAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // The page count is the pager's current child count.
            return vp.getChildCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity works because instantiateItem returns the page view itself as its key
            // object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the existing views without adding them to container; positions other than 0
            // and 1 get null.
            View v = null;
            switch (position) {
                case 0:
                    v = findViewById(R.id.srl);
                    break;
                case 1:
                    v = findViewById(R.id.l1);
                    break;
            }
            return v;
        }
    }

        //          Current weather request
        public class MyWeather extends AsyncTask<String, Integer, String> {
            /**
             * Runs on the UI thread before the download starts.
             */
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pd.setMessage("Loading..");
                pd.setCancelable(false);
                // The dialog appears only once the forecast page has been visited; loads before
                // that run with no dialog.
                if(tapHintShown)
                    pd.show();
            }

            @Override
            protected String doInBackground(String... strings) {
                // Any failure returns the empty string; the toast is posted to the UI thread
                // because doInBackground runs on a worker thread.
                String json = "";
                try {
                    json = downloadUrl(strings[0]);
                } catch (Exception e) {
                    runOnUiThread(() -> Toast.makeText(MainActivity.this, "Downloading error", Toast.LENGTH_SHORT).show());
                }
                return json;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Each value falls back to a default when its key is absent: -NA- for text and 0
                // for numbers. A missing main, wind, clouds or sys object or weather array, or
                // unparseable JSON such as the empty string from a failed download, jumps to the
                // outer catch, and the views below are then filled with whatever was read so far.
                String n = "", c = "", cld = " ", icon = "", main = "";
                double t = 0.0, pr = 0.0, hu = 0.0, tmin = 0.0, tmax = 0.0, cl = 0.0, speed = 0.0;
                long ri = 0, se = 0;
                name = new ArrayList();
                coun = new ArrayList();
                try {
                    JSONObject obj = new JSONObject(s);
                    try {
                        n = obj.getString("name");
                    } catch (Exception e) {
                        n = "-NA-";
                    }
                    name.add(n);
                        // If parsing fails before this point, rlat and rlng keep their earlier
                        // values, so the forecast request and the next refresh reuse the previous
                        // place.
                        JSONObject j = obj.getJSONObject("coord");
                        try {
                            rlat = j.getDouble("lat");
                        } catch (Exception e) {
                            rlat = 0.0;
                        }

                        try {
                            rlng = j.getDouble("lon");
                        } catch (Exception e) {
                            rlng = 0.0;
                        }
                    long tim = 0;
                    try {
                        tim = obj.getLong("dt");
                    } catch (Exception e) {

                    }
                    // Temperatures arrive in kelvin, the API default when no units parameter is
                    // sent; conversion happens when the views are filled below.
                    JSONObject ob = obj.getJSONObject("main");
                    try {
                        t = ob.getDouble("temp");
                    } catch (Exception e) {

                    }
                    try {
                        pr = ob.getDouble("pressure");

                    } catch (Exception e) {

                    }
                    try {
                        hu = ob.getDouble("humidity");

                    } catch (Exception e) {

                    }
                    try {
                        tmin = ob.getDouble("temp_min");
                    } catch (Exception e) {

                    }
                    try {
                        tmax = ob.getDouble("temp_max");
                    } catch (Exception e) {

                    }
                    JSONObject jo=obj.getJSONObject("wind");
                    try{
                        speed=jo.getDouble("speed");
                    }catch (Exception e){

                    }
                    JSONObject joo=obj.getJSONObject("clouds");
                    try {
                        cl=joo.getDouble("all");
                    }catch (Exception e){

                    }

                    JSONArray ja = obj.getJSONArray("weather");
                    // With several weather entries, the main text, description and icon of the
                    // last entry are the ones kept.
                    for (int i = 0; i < ja.length(); i++) {

                        JSONObject object = ja.getJSONObject(i);

                        main = "-NA-";
                        try {
                            main = object.getString("main");
                        } catch (Exception e) {

                        }
                        cld = "-NA-";
                        try {
                            cld = object.getString("description");
                        } catch (Exception e) {

                        }

                        icon = "-NA-";
                        try {
                            icon = object.getString("icon");
                        } catch (Exception e) {

                        }

                    }
                    // sunrise and sunset are Unix seconds; c falls back to -NA- for a missing
                    // country.
                    JSONObject jooo=obj.getJSONObject("sys");
                    try {
                        ri=jooo.getLong("sunrise");
                    }catch (Exception e){

                    }
                    try {
                        se=jooo.getLong("sunset");
                    }catch (Exception e){

                    }
                    c = "-NA-";
                    try {
                        c = jooo.getString("country");
                    } catch (Exception e) {
                    }
                    coun.add(c);
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, "Parsing Error", Toast.LENGTH_SHORT).show();
                }
                // Runs even after a parse error, so the views then show the defaults set above.
                ll.setText(n + "," + c);
                // Kelvin to Celsius with two decimals: 290.15 gives 290.15 - 273.15 = 17.00 ℃.
                Double dd=t-273.15;
                temp.setText(String.format("%.2f",dd) + " ℃");
                wind.setText(speed+" meter/sec");
                main1.setText(main);
                cloud.setText(cl+" %");
                desc.setText(cld);
                pre.setText(pr + " hPa");
                hum.setText(hu + " %");
                // Seconds times 1000 gives the milliseconds Date expects; the time is formatted in
                // the device's default time zone on a 12-hour clock with an AM/PM marker.
                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss aa");
                Date d = new Date(ri * 1000);
                rise.setText(sdf.format(d));
                Date d1 = new Date(se * 1000);
                set.setText(sdf.format(d1));
                // Last Updated is the moment this result was shown, not the time carried in the
                // response.
                Date date = new Date();
                SimpleDateFormat sf = new SimpleDateFormat("hh:mm aa");
                last.setText("Last Updated: "+sf.format(date));
                // Starts the icon download for image, then the forecast request below.
                MyImage mi = new MyImage();
                mi.execute("http://openweathermap.org/img/w/"+icon+".png");
                MyForecast mf= new MyForecast();
                // The forecast uses rlat and rlng from this response, so it matches the place
                // shown in the current-weather views.
                mf.execute("http://api.openweathermap.org/data/2.5/forecast?lat="+rlat+"&lon="+rlng+"&appid=YOUR_OPENWEATHERMAP_APP_ID");
            }
        }


    /**
     * Downloads the forecast JSON, turns its list array into the parallel lists, then starts
     * MyImage1 with the icon codes.
     */
    public class MyForecast extends AsyncTask <String,Integer,String>{
        @Override
        protected String doInBackground(String... strings) {
            String json = "";
            try {
                // The empty string returned on failure makes the parse below fail with the Parsing
                // Error1 toast.
                json = downloadUrl(strings[0]);
            } catch (IOException e) {
                runOnUiThread(() -> Toast.makeText(MainActivity.this, "Downloading Error1", Toast.LENGTH_SHORT).show());
            }
            return json;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            String d="";
            long dd = 0;
            double t=0.00,tmin=0.0,tmax=0.0,pr=0.0,hu=0.0,cloudiness=0.0,sp=0.0;
            String m = "", des = " ", im = "-NA-";
            // All lists are replaced before parsing, so a refresh never mixes old and new rows.
            date = new ArrayList<>();
            image1 = new ArrayList<>();
            aldt= new ArrayList();
            altmp=new ArrayList();
            altpmin=new ArrayList();
            altpmax=new ArrayList();
            alpres=new ArrayList();
            alhumd=new ArrayList();
            almain=new ArrayList();
            aldescp=new ArrayList();
            alall=new ArrayList();
            alspeed=new ArrayList();
            albm=new ArrayList();
            try{
                JSONObject obj= new JSONObject(s);
                JSONArray ja=obj.getJSONArray("list");
                // One pass per forecast entry: a missing dt_txt or dt falls back to -NA- or 0,
                // while a missing main, weather, clouds or wind object ends the loop at the outer
                // catch, keeping the rows read so far.
                for(int i=0;i<ja.length();i++){
                    JSONObject ob=ja.getJSONObject(i);
                    d = "-NA-";
                    try {
                        d=ob.getString("dt_txt");
                    }catch (Exception e){

                    }
                    dd=0;
                    try {
                        dd=ob.getLong("dt");
                    }catch (Exception e){

                    }
                    aldt.add(dd);
                    date.add(d);
                    JSONObject jmain=ob.getJSONObject("main");
                    t=0.0;
                    try {
                        t=jmain.getDouble("temp");
                    }catch (Exception e){

                    }
                    tmin=0.0;
                    try {
                        tmin=jmain.getDouble("temp_min");
                    }catch (Exception e){

                    }
                    tmax=0.0;
                    try {
                        tmax=jmain.getDouble("temp_max");
                    }catch (Exception e){

                    }
                    pr=0.0;
                    try {
                        pr=jmain.getDouble("pressure");
                    }catch (Exception e){

                    }
                    hu=0.0;
                    try {
                        hu=jmain.getDouble("humidity");
                    }catch (Exception e){

                    }
                    altmp.add(t);
                    altpmin.add(tmin);
                    altpmax.add(tmax);
                    alpres.add(pr);
                    alhumd.add(hu);
                    JSONArray jwea=ob.getJSONArray("weather");
                    // Main text, description and icon are added once for each element of the
                    // entry's weather array.
                    for (int j=0;j<jwea.length();j++){
                        JSONObject obwea=jwea.getJSONObject(j);
                        m=" ";
                        try {
                            m=obwea.getString("main");
                        }catch (Exception e){

                        }
                        des=" ";
                        try {
                            des=obwea.getString("description");
                        }catch (Exception e){

                        }
                        im="-NA-";
                        try {
                            im=obwea.getString("icon");
                        }catch (Exception e){

                        }
                        almain.add(m);
                        aldescp.add(des);
                        image1.add(im);
                    }
                    JSONObject jcld=ob.getJSONObject("clouds");
                    cloudiness=0.0;
                    try {
                        cloudiness=jcld.getDouble("all");
                    }catch (Exception e){

                    }
                    alall.add(cloudiness);
                    JSONObject jwind=ob.getJSONObject("wind");
                    sp=0.0;
                    try {
                        sp=jwind.getDouble("speed");

                    }catch (Exception e){

                    }
                    alspeed.add(sp);
                }

            }catch (Exception e){
                Toast.makeText(MainActivity.this, "Parsing Error1", Toast.LENGTH_SHORT).show();
            }
            // MyImage1 runs even after a parse error, because it is the step that dismisses pd,
            // stops the spinners and binds the list.
            MyImage1 mi= new MyImage1();
            mi.execute(image1.toArray(new String[image1.size()]));

        }
    }

    /**
     * Downloads one icon bitmap per code, then finishes the load: it shows the content and hints
     * and binds the forecast list with its detail dialog.
     */
    public class MyImage1 extends AsyncTask<String,Integer,ArrayList<Bitmap>>{

        @Override
        protected ArrayList<Bitmap> doInBackground(String... strings) {
            System.out.println("MyImage1.doInBackground: hello");
            ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
            // The result keeps one entry per input code, in order, so bitmap i belongs to the same
            // index as image1's code i.
            for (int i=0;i<strings.length;i++){
                String icon=strings[i];
                // -NA- marks a missing icon and adds null without a network call.
                if(!icon.equalsIgnoreCase("-NA-")) {
                    String url = "http://openweathermap.org/img/w/" + icon + ".png";
                    try {
                        InputStream is = new URL(url).openStream();
                        Bitmap bm = BitmapFactory.decodeStream(is);
                        is.close();
                        bitmaps.add(bm);
                        System.out.println("MyImage1.doInBackground" + bitmaps.size());
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed download still adds null so later indices stay aligned.
                        bitmaps.add(null);
                    }
                }else {
                    bitmaps.add(null);
                }
            }
            return bitmaps;
        }

        @Override
        protected void onPostExecute(ArrayList<Bitmap> bitmaps) {
            super.onPostExecute(bitmaps);
            // albm is replaced only here, so it stays empty from MyForecast's reset until this
            // point.
            albm = bitmaps;
            // Ends the loading dialog started in MyWeather.onPreExecute.
            pd.dismiss();
            // The tabs and the search item become visible here.
            getSupportActionBar().show();
            layout1.setVisibility(View.VISIBLE);
            layout2.setVisibility(View.GONE);
            // A prompt still up at the end of a load is re-shown; otherwise the swipe hint appears
            // once.
            if (isShowing()) {
                if (sbgps.isShown()) {
                    sbgps = Snackbar.make(layout, "Please Enable your GPS", Snackbar.LENGTH_INDEFINITE).setAction("Enable", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent it = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(it);
                        }
                    });
                    sbgps.show();
                } else if (sbnet.isShown()) {
                    sbnet = Snackbar.make(layout, "Please Connect your Network", Snackbar.LENGTH_INDEFINITE).setAction("Connect", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent it = new Intent(Settings.ACTION_SETTINGS);
                            startActivity(it);
                        }
                    });
                    sbnet.show();
                }
            }else if (!refreshHintShown) {
                Snackbar.make(layout, "Swipe Down to Refresh", Snackbar.LENGTH_SHORT).show();
                refreshHintShown = true;
            }
            // Stops both spinners regardless of which page started the refresh.
            srl.setRefreshing(false);
            l1.setRefreshing(false);
            System.out.println("MyImage1.onPostExecute" + albm.size());
            // A new adapter is bound on each load, backed by the date list MyForecast just built.
            CustomListAdapter cld= new CustomListAdapter(MainActivity.this,R.layout.customlayout,date);
            list.setAdapter(cld);
            // Row taps open a detail dialog unless a prompt is up.
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    if (isShowing()) {
                        if (sbgps.isShown()) {
                            sbgps = Snackbar.make(layout, "Please Enable your GPS", Snackbar.LENGTH_INDEFINITE).setAction("Enable", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent it = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivity(it);
                                }
                            });
                            sbgps.show();
                        } else if (sbnet.isShown()) {
                            sbnet = Snackbar.make(layout, "Please Connect your Network", Snackbar.LENGTH_INDEFINITE).setAction("Connect", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent it = new Intent(Settings.ACTION_SETTINGS);
                                    startActivity(it);
                                }
                            });
                            sbnet.show();
                        }
                    }
                    else {
                        // Values are cast back from the raw lists, where MyForecast stored boxed
                        // Doubles and Strings at the same index.
                        double temp = (double) altmp.get(i);
                        double min = (double) altpmin.get(i);
                        double max = (double) altpmax.get(i);
                        double pre = (double) alpres.get(i);
                        double hum = (double) alhumd.get(i);
                        String main = (String) almain.get(i);
                        String desc = (String) aldescp.get(i);
                        double cloud = (double) alall.get(i);
                        double wind = (double) alspeed.get(i);
                        // Reuses the Last Updated text and the ll place label from the
                        // current-weather views.
                        String updt= last.getText().toString();
                        String date= MainActivity.this.date.get(i);
                        // Reads the bitmap from this task's result, captured by the listener,
                        // rather than from albm.
                        Bitmap bitmap= bitmaps.get(i);
                        String name= ll.getText().toString();
                        AlertDialog.Builder ad=new AlertDialog.Builder(MainActivity.this);
                        ad.setTitle(name);
                        // The dialog body is inflated from a layout id, so its views can be found
                        // only after show(), which is why the lookups follow it.
                        ad.setView(R.layout.customdialog);
                        AlertDialog dialog=ad.create();
                        dialog.show();
                        TextView date1= dialog.findViewById(R.id.tv_date);
                        TextView tmp= dialog.findViewById(R.id.tv_temp);
                        TextView des= dialog.findViewById(R.id.tv_desc);
                        TextView main1= dialog.findViewById(R.id.tv_main);
                        TextView min1= dialog.findViewById(R.id.tv_min);
                        TextView max1= dialog.findViewById(R.id.tv_max);
                        TextView pr= dialog.findViewById(R.id.tv_pre);
                        TextView hu= dialog.findViewById(R.id.tv_hum);
                        TextView wind1= dialog.findViewById(R.id.tv_wind);
                        TextView cloud1= dialog.findViewById(R.id.tv_cloud);
                        TextView last1= dialog.findViewById(R.id.tv_last);
                        ImageView iv= dialog.findViewById(R.id.im);
                        String dt="";
                        // dt_txt is parsed as yyyy-MM-dd HH:mm:ss and shown as weekday, day, month
                        // and 12-hour hour, so a 15:00:00 entry ends in 3PM; a parse failure, as
                        // with -NA-, leaves the date text empty.
                        try {
                            SimpleDateFormat sf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date dat = sf1.parse(date);
                            SimpleDateFormat sf2 = new SimpleDateFormat("EEEE, dd MMM, haa");
                            dt = sf2.format(dat);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        date1.setText(dt);
                        // Kelvin to Celsius with two decimals, as in MyWeather: 289.65 gives 16.50
                        // ℃; the minimum and maximum follow the same rule.
                        Double d=temp-273.15;
                        tmp.setText(String.format("%.2f",d)+" ℃");
                        des.setText(desc);
                        main1.setText("Main: "+main);
                        double d1=min-273.15;
                        min1.setText("Minimum Temperature: "+String.format("%.2f",(d1))+" ℃");
                        double d2=max-273.15;
                        max1.setText("Maximum Temperature: "+String.format("%.2f",(d2))+" ℃");
                        pr.setText("Pressure: "+pre+" hPa");
                        hu.setText("Humidity: "+hum+" %");
                        wind1.setText("Wind Speed: "+wind+" meter/sec");
                        cloud1.setText("Cloudiness: "+cloud+" %");
                        last1.setText(updt);
                        // A null bitmap clears the icon.
                        iv.setImageBitmap(bitmap);
                    }

                }
            });

        }
    }

    /**
     * Row adapter whose items are the date strings; each row reads the description, maximum
     * temperature and icon from the parallel lists at the same position.
     */
    private class CustomListAdapter extends ArrayAdapter {
        public CustomListAdapter(MainActivity context, int customlayout, ArrayList<String> dates) {
            super(context,customlayout,dates);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View v= getLayoutInflater().inflate(R.layout.customlayout,null);
            TextView date= v.findViewById(R.id.tv_date);
            TextView desc= v.findViewById(R.id.tv_desc);
            TextView temp= v.findViewById(R.id.tv_temp);
            ImageView iv= v.findViewById(R.id.iv);
            // albm is shorter than date while MyImage1 loads the icons of a refresh; until then
            // those rows show no icon.
            iv.setImageBitmap(position < albm.size() ? albm.get(position) : null);
            // Same date formatting as the detail dialog, so a row and its dialog show the same
            // time label.
            String dt="";
            try {
                SimpleDateFormat sf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date dat = sf1.parse(""+MainActivity.this.date.get(position));
                SimpleDateFormat sf2 = new SimpleDateFormat("EEEE, dd MMM, haa");
                dt = sf2.format(dat);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            date.setText(dt);
            desc.setText(""+aldescp.get(position));
            // Rounded Celsius from the maximum temperature: 295.95 gives about 22.8 and Math.round
            // makes it 23 ℃.
            temp.setText(Math.round(Double.parseDouble(""+altpmax.get(position))-273.15)+" ℃");
            return v;
        }
    }

    /**
     * Downloads one image URL into a bitmap for the current-weather icon view.
     */
    public class MyImage extends AsyncTask<String, Integer, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... strings) {
            InputStream i = null;
            try {
                i = new URL(strings[0]).openStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Bitmap b = BitmapFactory.decodeStream(i);
            try {
                // When opening the stream fails, i stays null, which is why the close is guarded.
                if (i != null)
                    i.close();
            } catch (IOException e) {
            }
            return b;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Replaces the icon; a null result clears it.
            image.setImageBitmap(bitmap);
        }
    }

    public class MyText extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... strings) {
            String json = "";
            try {
                json = downloadUrl(strings[0]);
            } catch (Exception e) {
                runOnUiThread(() -> Toast.makeText(MainActivity.this, "Downloading error text", Toast.LENGTH_SHORT).show());
            }
            return json;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            str = new ArrayList<>();
            try {
                JSONObject obj = new JSONObject(s);
                JSONArray ja = obj.getJSONArray("predictions");
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject ob = ja.getJSONObject(i);
                    String text = ob.getString("description");
                    str.add(text);
                }
            } catch (Exception e) {
                Toast.makeText(MainActivity.this, "Parsing error text", Toast.LENGTH_SHORT).show();
            }
            ArrayAdapter adapter = new ArrayAdapter(MainActivity.this, android.R.layout.simple_list_item_1, str);
            ed.setAdapter(adapter);
        }
    }

    /**
     * Blocking GET that returns the whole body as text, each line followed by a newline; callers
     * run it from doInBackground. Any IOException, including the one getInputStream throws for an
     * error status, goes back to the caller.
     */
    public static String downloadUrl(String requrl) throws IOException {
        URL url = new URL(requrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
            InputStream in = new BufferedInputStream(conn.getInputStream());
        // InputStreamReader decodes with the platform default charset, which is UTF-8 on Android.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append('\n');
        }
        in.close();
        return sb.toString();
    }
    /**
     * Shows the complete text of ll or tv_place in a toast, chosen by the clicked view's id; any
     * other view does nothing.
     */
    public void getfull(View v){
        if (v.getId()==R.id.ll){
            Toast.makeText(this, ll.getText().toString(), Toast.LENGTH_SHORT).show();
        }
        else if (v.getId()==R.id.tv_place){
            Toast.makeText(this, tv_place.getText().toString(), Toast.LENGTH_SHORT).show();
        }
    }

}
