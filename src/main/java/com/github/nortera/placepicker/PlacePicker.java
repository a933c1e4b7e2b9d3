/*
 * Autocomplete screen plus two static helpers for the Places web service. Each non-blank edit
 * builds an autocomplete URL under PLACES_API_URL and sends it on the shared OkHttpClient. The
 * JSON predictions are parsed into PlaceInfo objects on OkHttp's thread, then swapped into both
 * places and the adapter on the UI thread, which keeps list positions and places indexes aligned.
 * A tap returns only the place id; callers read it with fromIntent and call fetchDetails
 * separately to get the coordinates. fetchDetails invokes its callback directly from OkHttp's
 * onResponse.
 */
package com.github.nortera.placepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.dorvivia.onebilliondrop.app.R;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user types a place and picks one of the suggestions that the Places web service
 * (autocomplete) returns. Started with the "place_picker_api_key" extra; finishes with RESULT_OK
 * and the pick, which fromIntent reads.
 */
public class PlacePicker extends Activity {

    /**
     * The Places web service. Runs and tests point it at this machine; the default is the
     * stand-in server started as README says.
     */
    public static String PLACES_API_URL = "http://localhost:8080/maps/api/place";

    /**
     * The API key extra is read in onCreate. The place id extra is written on a tap and read back
     * by fromIntent.
     */
    private static final String EXTRA_API_KEY = "place_picker_api_key";
    private static final String EXTRA_PLACE_ID = "place_id";
    /**
     * Static, so every picker instance and fetchDetails share one client and its connection pool.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Parallel to the adapter's rows: row i shows places.get(i). Both are replaced in the same
     * UI-thread Runnable.
     */
    private final ArrayList<PlaceInfo> places = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public interface OnDetailFetched {
        void completed(PlaceDetail placeDetail);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_picker);

        final String apiKey = getIntent().getStringExtra(EXTRA_API_KEY);
        // Starts empty; rows appear only after the first autocomplete response.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());

        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // The position is a valid index into places because places and the adapter are
                // always refilled together.
                data.putExtra(EXTRA_PLACE_ID, places.get(position).placeId);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        EditText etPlace = (EditText) findViewById(R.id.etPlace);
        etPlace.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Blank input after trimming sends nothing and leaves the previous suggestions
                // shown. Every other edit sends its own request, and the Runnable that runs last
                // decides what the list shows.
                if (s.toString().trim().length() > 0) {
                    fetchSuggestions(apiKey, s.toString().trim());
                }
            }
        });
    }

    private void fetchSuggestions(String apiKey, String input) {
        // The builder percent-encodes the values; for example, the input "Main St" goes out as
        // input=Main%20St.
        HttpUrl url = HttpUrl.parse(PLACES_API_URL + "/autocomplete/json").newBuilder()
                .addQueryParameter("input", input)
                .addQueryParameter("key", apiKey).build();
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure leaves the current suggestions unchanged.
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final ArrayList<PlaceInfo> found = new ArrayList<>();
                try {
                    // If the body is not JSON or has no "predictions", the catch below leaves
                    // found empty, so the list is cleared. A failure partway through keeps the
                    // entries parsed before it.
                    JSONArray predictions = new JSONObject(response.body().string()).getJSONArray("predictions");
                    for (int ii = 0; ii < predictions.length(); ii++) {
                        JSONObject prediction = predictions.getJSONObject(ii);
                        JSONObject formatting = prediction.getJSONObject("structured_formatting");
                        // place_id and main_text are required, and a prediction missing either
                        // stops parsing. optString turns a missing secondary_text into "".
                        found.add(new PlaceInfo(prediction.getString("place_id"),
                                formatting.getString("main_text"), formatting.optString("secondary_text")));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // onResponse runs on an OkHttp thread, while the adapter and the places list must
                // be changed on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        places.clear();
                        places.addAll(found);
                        adapter.clear();
                        for (PlaceInfo place : found) {
                            adapter.add(place.getDescription());
                        }
                    }
                });
            }
        });
    }

    /**
     * Only the id is filled; latitude and longitude stay 0.0 until fetchDetails supplies them.
     */
    public static PlaceDetail fromIntent(Intent data) {
        PlaceDetail placeDetail = new PlaceDetail();
        placeDetail.placeId = data.getStringExtra(EXTRA_PLACE_ID);
        return placeDetail;
    }

    /**
     * Asks the service for the place's details off the UI thread and calls back on that thread
     * with its coordinates. Nothing is called back when the place can't be fetched.
     */
    public static void fetchDetails(String apiKey, final String placeId, final OnDetailFetched callback) {
        HttpUrl url = HttpUrl.parse(PLACES_API_URL + "/details/json").newBuilder()
                .addQueryParameter("placeid", placeId)
                .addQueryParameter("key", apiKey).build();
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Any missing level of result.geometry.location throws JSONException, which
                    // the catch swallows, so the callback never runs.
                    JSONObject location = new JSONObject(response.body().string())
                            .getJSONObject("result").getJSONObject("geometry").getJSONObject("location");
                    PlaceDetail placeDetail = new PlaceDetail();
                    placeDetail.placeId = placeId;
                    placeDetail.latitude = location.getDouble("lat");
                    placeDetail.longitude = location.getDouble("lng");
                    // The callback runs inside the try, so an exception it throws is also caught
                    // and only printed.
                    callback.completed(placeDetail);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
}
