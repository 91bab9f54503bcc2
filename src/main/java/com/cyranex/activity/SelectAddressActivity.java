/*
 * Lets the user pick an address either by panning an AMap map or by searching for a place, then
 * passes the choice on according to the mode extra the caller set. A marker held at the screen
 * centre marks the camera target. Each finished camera move reverse-geocodes that target through
 * RegeocodeTask, and onRegecodeGet fills the nearby-place list. A search dialog feeds typed text
 * to PoiSearchTask, whose results fill RecomandAdapter. A tap on either list copies the place into
 * StartPosition or EndPosition, then either returns the address as the result or opens
 * DeliverySelectAddressActivity.
 */
package com.cyranex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.PoiItem;
import com.torlaza.sld.R;
import com.cyranex.adapter.SelectAddressAdapter;
import com.cyranex.bean.EndPosition;
import com.cyranex.bean.StartPosition;
import com.cyranex.map.LocationTask;
import com.cyranex.map.OnLocationGetListener;
import com.cyranex.map.PoiSearchTask;
import com.cyranex.map.PositionEntity;
import com.cyranex.map.RecomandAdapter;
import com.cyranex.map.RegeocodeTask;
import com.cyranex.service.LocationService;
import com.cyranex.util.Static;
import com.cyranex.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 地址选择页面
 *
 */
public class SelectAddressActivity extends Activity implements AMap.OnMapLoadedListener,
        AMap.OnCameraChangeListener, OnLocationGetListener, View.OnClickListener,
        AdapterView.OnItemClickListener, TextWatcher {
    /**
     * Static reference set to the current activity in initView.
     */
    public static SelectAddressActivity instance = null;
    private Context context;

    private TextView noMessageTv;
    /**
     * Township from the latest reverse-geocode result. Both save methods copy it into EndPosition,
     * so a pick from the search list gets the township of the map centre, not of the searched
     * place.
     */
    private String townShip = "";

    private LinearLayout noMessage;
    private LinearLayout loading;
    private ImageView searchIV;
    private LinearLayout back;

    private ListView listView;
    private Button button;

    private MapView mapView;
    private AMap aMap;
    /**
     * Point the next reverse geocode uses. It is set by onMapLoaded, onLocationGet and each
     * finished camera move, and it is written back into every reverse-geocode result.
     */
    private LatLng mCenterPosition;

    private LocationTask mLocationTask;
    private RegeocodeTask mRegeocodeTask;

    /**
     * Places shown in the main list; the positions used by onItemClick and saveAddressInformation
     * index into it.
     */
    private List<PoiItem> poiItems;
    private SelectAddressAdapter selectAddressAdapter;

    private RelativeLayout main;
    // 搜索dialog
    private Dialog dialog;
    // 搜索控件
    private EditText mSearchEdit;
    private ListView searchListView;
    private RecomandAdapter mRecomandAdapter;

    /**
     * Mode flags read from the launching intent. Each is only compared with its own name (for
     * example "origin" equal to "origin"), so a missing extra or any other value counts as unset.
     */
    private String origin;
    private String destination;
    private String delivery;
    private String goods;
    private String addAddress;

    // 状态码
    private int search_address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_address);

        // The map is set up first. initView then assigns context and the views, which the network
        // check and Listener below read, so neither may move above it.
        init(savedInstanceState);
        initView();

        // This activity is registered as the location listener, so a location fix moves the camera
        // through onLocationGet.
        mLocationTask = LocationTask.getInstance(this);
        mLocationTask.setOnLocationGetListener(this);
        // One RegeocodeTask is reused for every reverse geocode, and its listener is set again
        // before each search.
        mRegeocodeTask = new RegeocodeTask(this);
        // A missing network only raises a toast; the page still loads.
        if (!Static.isConnectNetWork(context)) {
            ToastUtil.show(context, R.string.network_error_info);
        }
        Listener();
    }

    /**
     * 初始化map
     */
    private void init(Bundle savedInstanceState) {
        mapView = (MapView) findViewById(R.id.map);
        // The MapView must receive the activity lifecycle; this call pairs with the forwarding in
        // onResume, onPause, onSaveInstanceState and onDestroy below.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setScaleControlsEnabled(true);
        aMap.getUiSettings().setLogoPosition(mapView.getHeight());
        // Map load places the centre marker and sends the first search. Camera changes drive the
        // loading view and every later search.
        aMap.setOnMapLoadedListener(this);
        aMap.setOnCameraChangeListener(this);
    }

    @SuppressWarnings("deprecation")
    private void initView() {
        context = this;
        back = (LinearLayout) findViewById(R.id.back);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.select_address);

        SelectAddressActivity.instance = this;

        searchIV = (ImageView) findViewById(R.id.search);
        noMessage = (LinearLayout) findViewById(R.id.noMessage);
        noMessageTv = (TextView) findViewById(R.id.noMessageTv);
        loading = (LinearLayout) findViewById(R.id.loading);

        main = (RelativeLayout) findViewById(R.id.main);

        listView = (ListView) findViewById(R.id.listView);

        Button top = (Button) findViewById(R.id.top);
        top.setVisibility(View.GONE);

        // The list gets an adapter over an empty list before any reverse-geocode result arrives.
        poiItems = new ArrayList<>();
        selectAddressAdapter = new SelectAddressAdapter(context, poiItems);
        listView.setAdapter(selectAddressAdapter);

        origin = getIntent().getStringExtra("origin");
        destination = getIntent().getStringExtra("destination");
        delivery = getIntent().getStringExtra("delivery");
        goods = getIntent().getStringExtra("goods");
        addAddress = getIntent().getStringExtra("addAddress");
    }

    private void Listener() {
        back.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        searchIV.setOnClickListener(this);

    }

    @Override
    public void onMapLoaded() {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.setFlat(true);// 设置marker平贴地图效果
        markerOptions.anchor(0.5f, 0.5f);
        // The (0,0) position is only a starting value. setPositionByPixels below pins the marker
        // to the pixel centre of the map view, so it stays over the camera target while the map
        // pans.
        markerOptions.position(new LatLng(0, 0));
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
                getResources(), R.mipmap.tap_choocepoint_icon)));
        Marker mPositionMark = aMap.addMarker(markerOptions);// 添加marker
        mPositionMark
                .setPositionByPixels(mapView.getWidth() / 2, mapView.getHeight() / 2);

        // locationStr is read as "longitude,latitude". The default splits into ["121.567908",
        // "31.088797"], so index 1 gives latitude 31.088797 and index 0 gives longitude
        // 121.567908. A null value is replaced by the default in LocationService itself.
        if (LocationService.locationStr == null) {
            LocationService.locationStr = "121.567908,31.088797";// 中心
        }
        mCenterPosition = new LatLng(Double.valueOf(LocationService.locationStr.split(",")[1]),
                Double.valueOf(LocationService.locationStr.split(",")[0]));// 中心位置
        // Zoom 15, with no tilt and no bearing. The first reverse geocode is sent right away for
        // the same point, without waiting for the camera to settle.
        aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(mCenterPosition,
                15, 0, 0)));
        mRegeocodeTask.setOnLocationGetListener(this);
        mRegeocodeTask.search(mCenterPosition.latitude, mCenterPosition.longitude);
    }

    @Override
    // 移动开始时的回调
    public void onCameraChange(CameraPosition cameraPosition) {
        // The loading view appears as soon as the map starts moving and stays until onRegecodeGet
        // hides it.
        loading.setVisibility(View.VISIBLE);
    }

    @Override
    // 移动结束时的回调
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // The settled camera target becomes the new centre and is reverse-geocoded.
        mCenterPosition = cameraPosition.target;
        mRegeocodeTask.setOnLocationGetListener(this);
        mRegeocodeTask.search(mCenterPosition.latitude, mCenterPosition.longitude);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the location task. mapView is then destroyed and nulled, so no lifecycle call
        // may reach it afterwards.
        mLocationTask.onDestroy();
        mapView.onDestroy();
        mapView = null;

    }

    @Override
    public void onLocationGet(PositionEntity entity) {
        // mCenterPosition is updated at once to the fix, before the camera has finished animating
        // to it at zoom 15.
        mCenterPosition = new LatLng(entity.latitude, entity.longitude);
        CameraUpdate cameraUpate = CameraUpdateFactory.newLatLngZoom(mCenterPosition, 15);
        aMap.animateCamera(cameraUpate);
    }

    @Override
    public void onRegecodeGet(PositionEntity entity) {
        // The result's coordinates are overwritten with the current centre, so they report the
        // camera target rather than the point the geocoder returned.
        entity.latitude = mCenterPosition.latitude;
        entity.longitude = mCenterPosition.longitude;
        townShip = entity.townShip;
        // poiItems is replaced by a non-empty result's list, and a new adapter is built on that
        // list. Clicks on the main list index into poiItems, so the list and the adapter must stay
        // the same object.
        loading.setVisibility(View.GONE);
        noMessage.setVisibility(View.GONE);
        // On a null or empty result, poiItems and the adapter keep the previous places. The old
        // list stays visible under the no-address message, and taps still index into the earlier
        // items.
        if (entity.poiItems != null && entity.poiItems.size() > 0) {
            poiItems = entity.poiItems;
            main.setVisibility(View.VISIBLE);
            selectAddressAdapter = new SelectAddressAdapter(context, poiItems);
            listView.setAdapter(selectAddressAdapter);
            selectAddressAdapter.notifyDataSetChanged();
        } else {
            noMessage.setVisibility(View.VISIBLE);
            noMessageTv.setText(R.string.no_address);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top:
                listView.setSelectionFromTop(0, 0);
                break;
            case R.id.back:
                finish();
                break;
            case R.id.search:
                // initSearchView builds a fresh dialog, edit text, button and adapter on every
                // tap. ListenerSearch then attaches listeners to those new views, so it must run
                // after initSearchView.
                initSearchView();
                dialog.show();
                ListenerSearch();
                break;
            case R.id.button:
                // This button exists only inside the search dialog, so dialog has been built by
                // the time it can be tapped.
                this.dialog.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * 搜索视图
     */
    private void initSearchView() {
        View searchView = getLayoutInflater().inflate(R.layout.search_address, null);
        dialog = new Dialog(context, R.style.my_dialog);
        dialog.setContentView(searchView);

        mSearchEdit = (EditText) searchView.findViewById(R.id.search_et);
        button = (Button) searchView.findViewById(R.id.button);

        mSearchEdit.setFocusable(true);
        mSearchEdit.setFocusableInTouchMode(true);
        mSearchEdit.requestFocus();

        // The keyboard request runs 500 ms later on a Timer thread, after onClick has already
        // called dialog.show() for this dialog.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) mSearchEdit
                        .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(mSearchEdit, 0);
            }
        }, 500);

        searchListView = (ListView) searchView.findViewById(R.id.listView);
        // The result list stays disabled until afterTextChanged, so it ignores taps until the user
        // has typed.
        searchListView.setEnabled(false);
        mRecomandAdapter = new RecomandAdapter(getApplicationContext());
        searchListView.setAdapter(mRecomandAdapter);
    }

    private void ListenerSearch() {
        button.setOnClickListener(this);
        mSearchEdit.addTextChangedListener(this);
        searchListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // 显示搜索位置信息listview的点击事件
        PositionEntity entity;
        // Both the main list and the search list report here. While search_address is 1 (a tap on
        // the search list), the position is read from mRecomandAdapter; otherwise from poiItems.
        search_address = parent == searchListView ? 1 : 0;
        // Modes are checked in order. addAddress, origin or destination returns the address with
        // RESULT_OK and closes this page. Otherwise delivery, then goods, opens
        // DeliverySelectAddressActivity and this page stays open. With no mode set, a tap changes
        // nothing.
        if (search_address == 1) {
            entity = (PositionEntity) mRecomandAdapter.getItem(position);
            saveSearchAddressInformation(entity);
            if ((addAddress != null && addAddress.equals("addAddress"))
                    || (origin != null && origin.equals("origin"))
                    || (destination != null && destination.equals("destination"))) {
                // Search picks pass entity.address on, while main-list picks pass the place title.
                String address = entity.address;
                Intent intent = new Intent();
                intent.putExtra("address", address);
                setResult(RESULT_OK, intent);
                finish();
            } else if (delivery != null && delivery.equals("delivery")) {
                String address = entity.address;
                Intent deliverySelectAddressIntent = new Intent(this,
                        DeliverySelectAddressActivity.class);
                deliverySelectAddressIntent.putExtra("delivery", "delivery");
                deliverySelectAddressIntent.putExtra("address", address);
                startActivity(deliverySelectAddressIntent);
            } else if (goods != null && goods.equals("goods")) {
                String address = entity.address;
                Intent deliverySelectAddressIntent = new Intent(this,
                        DeliverySelectAddressActivity.class);
                deliverySelectAddressIntent.putExtra("goods", "goods");
                deliverySelectAddressIntent.putExtra("address", address);
                startActivity(deliverySelectAddressIntent);
            }
        } else {
            // Example: opened with "delivery" set to "delivery", a tap on row 2 copies the title
            // and coordinates of poiItems.get(2) into StartPosition. It then starts
            // DeliverySelectAddressActivity with that title as "address".
            saveAddressInformation(position);

            if ((addAddress != null && addAddress.equals("addAddress"))
                    || (origin != null && origin.equals("origin"))
                    || (destination != null && destination.equals("destination"))) {
                String address = poiItems.get(position).getTitle();
                Intent intent = new Intent();
                intent.putExtra("address", address);
                setResult(RESULT_OK, intent);
                finish();
            } else if (delivery != null && delivery.equals("delivery")) {
                String address = poiItems.get(position).getTitle();
                Intent deliverySelectAddressIntent = new Intent(this,
                        DeliverySelectAddressActivity.class);
                deliverySelectAddressIntent.putExtra("delivery", "delivery");
                deliverySelectAddressIntent.putExtra("address", address);
                startActivity(deliverySelectAddressIntent);
            } else if (goods != null && goods.equals("goods")) {
                String address = poiItems.get(position).getTitle();
                Intent deliverySelectAddressIntent = new Intent(this,
                        DeliverySelectAddressActivity.class);
                deliverySelectAddressIntent.putExtra("goods", "goods");
                deliverySelectAddressIntent.putExtra("address", address);
                startActivity(deliverySelectAddressIntent);
            }
        }
    }

    private void saveSearchAddressInformation(PositionEntity entity) {
        // origin and delivery fill StartPosition; destination, goods and addAddress fill
        // EndPosition along with the township. origin is tested first, so if both origin and
        // destination are set, only StartPosition changes.
        if ((origin != null && origin.equals("origin"))
                || (delivery != null && delivery.equals("delivery"))) {
            StartPosition.name = entity.address;
            StartPosition.latitude = entity.latitude;
            StartPosition.longitude = entity.longitude;
        } else if ((destination != null && destination.equals("destination"))
                || (goods != null && goods.equals("goods"))
                || (addAddress != null && addAddress.equals("addAddress"))) {
            EndPosition.name = entity.address;
            EndPosition.latitude = entity.latitude;
            EndPosition.longitude = entity.longitude;
            EndPosition.townShip = townShip;
        }
    }

    /**
     * Uses the same mode split as saveSearchAddressInformation, but reads the title and
     * coordinates from poiItems. position must be in range for the current list.
     */
    private void saveAddressInformation(int position) {
        if ((origin != null && origin.equals("origin"))
                || (delivery != null && delivery.equals("delivery"))) {
            StartPosition.name = poiItems.get(position).getTitle();
            StartPosition.latitude = poiItems.get(position).getLatLonPoint()
                    .getLatitude();
            StartPosition.longitude = poiItems.get(position).getLatLonPoint()
                    .getLongitude();
        } else if ((destination != null && destination.equals("destination"))
                || (goods != null && goods.equals("goods"))
                || (addAddress != null && addAddress.equals("addAddress"))) {
            EndPosition.name = poiItems.get(position).getTitle();
            EndPosition.latitude = poiItems.get(position).getLatLonPoint()
                    .getLatitude();
            EndPosition.longitude = poiItems.get(position).getLatLonPoint()
                    .getLongitude();
            EndPosition.townShip = townShip;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each text change starts a new POI search in LocationService.city.
        search_address = 1;
        // Each task is given mRecomandAdapter, so search results land in the dialog's list.
        PoiSearchTask poiSearchTask = new PoiSearchTask(getApplicationContext(),
                mRecomandAdapter);
        poiSearchTask.search(s.toString(), LocationService.city);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Enables the search list after the first edit, whatever text it leaves.
        searchListView.setEnabled(true);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

}
