/*
 * Checks the active network first and the GPS provider second on each broadcast. With both
 * present, it dismisses both prompts and connects the shared client. Otherwise it replaces the
 * matching static Snackbar with an indefinite prompt whose action opens a settings screen. It
 * reads and writes MainActivity's static fields, so those must already be set when a broadcast
 * arrives.
 */
package com.quarolor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.view.View;

/**
 * Enabled by MainActivity between onResume and onStop. On a network or GPS change it repeats the
 * connect sequence of MainActivity.checkForPermission through MainActivity's static fields.
 */
public class MyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nw = cm.getActiveNetworkInfo();
        // A null active network means no connection; GPS is only checked once a network exists, so
        // with both off only the network prompt is shown.
        if (nw != null) {
            if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                MainActivity.sbgps.dismiss();
                MainActivity.sbnet.dismiss();
                // gac stays null while the location permission has not been granted, so until then
                // only the prompts are dismissed.
                if (MainActivity.gac != null)
                    MainActivity.gac.connect();
            } else {
                MainActivity.sbgps = Snackbar.make(MainActivity.layout, "Please Enable your GPS", Snackbar.LENGTH_INDEFINITE).setAction("Enable", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent it = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        view.getContext().startActivity(it);
                    }
                });
                MainActivity.sbgps.show();
            }
        } else {
            MainActivity.sbnet = Snackbar.make(MainActivity.layout, "Please Connect your Network", Snackbar.LENGTH_INDEFINITE).setAction("Connect", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent it = new Intent(Settings.ACTION_SETTINGS);
                    view.getContext().startActivity(it);
                }
            });
            MainActivity.sbnet.show();
        }
    }
}
