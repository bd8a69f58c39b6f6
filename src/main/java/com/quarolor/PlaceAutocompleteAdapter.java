/*
 * Filter.performFiltering runs on the filter's own worker thread, so the blocking download happens
 * off the main thread. publishResults then swaps the adapter's items on the main thread.
 */
package com.quarolor;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Place suggestions for the search box: the filter asks the places autocomplete service for the
 * typed text and lists the "description" of each prediction, as MyText reads them.
 */
public class PlaceAutocompleteAdapter extends ArrayAdapter<String> {
    public PlaceAutocompleteAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<String> places = new ArrayList<>();
                // A null constraint, a failed download or bad JSON all publish an empty list, so
                // stale suggestions are cleared; a failure midway keeps the descriptions read
                // before it.
                if (constraint != null) {
                    try {
                        // The typed text is URL-encoded as UTF-8, so "Rio de Janeiro" is sent as
                        // Rio+de+Janeiro.
                        String s = MainActivity.downloadUrl("http://maps.googleapis.com/maps/api/place/autocomplete/json?input=" + URLEncoder.encode(constraint.toString(), "UTF-8") + "&key=YOUR_PLACES_API_KEY");
                        JSONArray ja = new JSONObject(s).getJSONArray("predictions");
                        for (int i = 0; i < ja.length(); i++) {
                            places.add(ja.getJSONObject(i).getString("description"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                results.values = places;
                results.count = places.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Clearing first means the adapter holds only the latest results, never a mix with
                // the previous query's.
                clear();
                addAll((List<String>) results.values);
            }
        };
    }
}
