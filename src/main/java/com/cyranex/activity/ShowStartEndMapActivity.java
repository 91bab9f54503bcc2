/*
 * Shows an order's start and end points on a map as two titled markers, with the camera centred
 * between them. All coordinates and labels come from intent extras. The MapView's lifecycle is
 * forwarded from the activity's onCreate, onResume, onPause and onDestroy, as the map view
 * requires.
 */
package com.cyranex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.torlaza.sld.R;

/**
 * 地图显示订单的起点和终点
 */
public class ShowStartEndMapActivity extends Activity implements View.OnClickListener {

    private MapView mapView;
    private AMap aMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_show_start_end_map);
        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(R.string.screens_start_end);

        Bundle bundle = getIntent().getExtras();
        // Bundle.getDouble returns 0.0 for a missing key, so an absent coordinate puts that marker
        // at 0,0.
        LatLng start = new LatLng(bundle.getDouble("startLatitude"), bundle.getDouble("startLongitude"));
        LatLng end = new LatLng(bundle.getDouble("endLatitude"), bundle.getDouble("endLongitude"));
        String startLocation = bundle.getString("startLocation");
        String endLocation = bundle.getString("endLocation");
        ((TextView) findViewById(R.id.screens_start)).setText(getResources().getString(R.string.screens_start) + startLocation);
        ((TextView) findViewById(R.id.screens_end)).setText(getResources().getString(R.string.screens_end) + endLocation);

        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        aMap = mapView.getMap();
        aMap.addMarker(new MarkerOptions().position(start).title(startLocation));
        aMap.addMarker(new MarkerOptions().position(end).title(endLocation));
        // 以起终点中点为中心
        LatLng center = new LatLng((start.latitude + end.latitude) / 2, (start.longitude + end.longitude) / 2);
        // Zoom level 12 is fixed, whatever the distance between the two points.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 12));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view has no lifecycle of its own, so each activity callback must be passed on to
        // it.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
