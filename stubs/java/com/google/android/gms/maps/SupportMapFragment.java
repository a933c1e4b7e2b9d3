// Stand-in for the Google Maps library class com.google.android.gms.maps.SupportMapFragment, written for this project,
// with only the members the app calls.
// No map is drawn: its view lists the camera target and one clickable row per marker.
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap(this);
    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
    private LinearLayout rows;

    public SupportMapFragment() {
    }

    /**
     * The library requires this call on the main thread. This stub also accepts calls from other
     * threads and posts the callback to the main looper.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        if (getView() == null) {
            pendingCallbacks.add(callback);
        } else if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onMapReady(map);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapReady(map);
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(inflater.getContext());
        rows = new LinearLayout(inflater.getContext());
        rows.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(rows, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        refresh();
        return scrollView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        deliverPendingCallbacks();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        deliverPendingCallbacks();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rows = null;
    }

    private void deliverPendingCallbacks() {
        List<OnMapReadyCallback> callbacks = new ArrayList<>(pendingCallbacks);
        pendingCallbacks.clear();
        for (OnMapReadyCallback callback : callbacks) {
            callback.onMapReady(map);
        }
    }

    /** Rebuilds the rows from the map's camera target and markers. */
    void refresh() {
        if (rows == null) {
            return;
        }
        rows.removeAllViews();
        int padding = (int) (8 * rows.getResources().getDisplayMetrics().density + 0.5f);
        if (map.target != null) {
            TextView header = new TextView(rows.getContext());
            header.setPadding(padding, padding, padding, padding);
            header.setText("Map centre: " + map.target.latitude + ", " + map.target.longitude);
            rows.addView(header);
        }
        for (Map.Entry<Marker, BitmapDescriptor> entry : map.markers.entrySet()) {
            rows.addView(makeRow(entry.getKey(), entry.getValue(), padding));
        }
    }

    private TextView makeRow(final Marker marker, BitmapDescriptor icon, int padding) {
        TextView row = new TextView(rows.getContext());
        row.setPadding(padding, padding, padding, padding);
        String text = marker.getTitle() != null ? marker.getTitle() : "";
        if (marker.getSnippet() != null && marker.getSnippet().length() > 0) {
            text += "\n" + marker.getSnippet();
        }
        row.setText(text);
        if (icon != null && icon.getResourceId() != 0) {
            try {
                row.setCompoundDrawablesWithIntrinsicBounds(icon.getResourceId(), 0, 0, 0);
                row.setCompoundDrawablePadding(padding);
            } catch (Resources.NotFoundException e) {
                // A pin that isn't a drawable is left out.
            }
        }
        row.setTag(marker);
        row.setClickable(true);
        // Tapping the row fires the info-window listener straight away. On a real map, a tap on
        // the marker first opens its info window, and only a tap on that window fires the
        // listener.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (map.infoWindowClickListener != null) {
                    map.infoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        return row;
    }
}
