/*
 * Shows a two-wheel dialog for choosing a province and then a city from lists read out of the
 * city.xml asset, and on dismissal passes the chosen city name to the listener. onCreate captures
 * the activity context and cache and sets the theme. onCreateView calls initData to fill provinces
 * and cities before the wheels are given their data, then joins the province wheel to the city
 * wheel with the province-to-cities map. The wheel listeners record the latest labels, and
 * onDismiss reads selectedCity.
 */
package com.cyranex.extra.dialog;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torlaza.sld.R;
import com.cyranex.extra.wheel.adapter.ArrayWheelAdapter;
import com.cyranex.extra.wheel.widget.WheelView;
import com.cyranex.util.ACache;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CitySelectorDialog extends DialogFragment {

    private WheelView<String> provinceWheelView, cityWheelView;

    /**
     * Province names in document order, filled by initData.
     */
    private ArrayList<String> provinces;

    /**
     * Maps each province name to its cities; a repeated province name appears twice in provinces
     * but keeps only its last city list here.
     */
    private HashMap<String, List<String>> cities;

    private OnCitySelectListener listener;

    private String selectedProvince, selectedCity;

    public void setListener(OnCitySelectListener listener) {
        this.listener = listener;
    }

    private ACache cache;

    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        cache = ACache.get(context);
        setStyle(STYLE_NORMAL, R.style.AppTheme_NoActionBar);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_city_selector, container, false);
        View emptyArea = view.findViewById(R.id.view);
        emptyArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CitySelectorDialog.this.dismissAllowingStateLoss();
            }
        });
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.textColor = Color.parseColor("#666666");
        style.selectedTextColor = Color.parseColor("#333333");
        // Must run before the wheels below read provinces and cities, which exist only once
        // parsing has started.
        initData();

        // 省

        provinceWheelView =  (WheelView<String>) view.findViewById(R.id.province);
        provinceWheelView.setSkin(WheelView.Skin.Holo);
        provinceWheelView.setStyle(style);
        provinceWheelView.setWheelAdapter(new ArrayWheelAdapter(getActivity()));
        provinceWheelView.setWheelData(provinces);

        // 市
        cityWheelView = (WheelView<String>) view.findViewById(R.id.city);
        cityWheelView.setSkin(WheelView.Skin.Holo);
        cityWheelView.setStyle(style);
        cityWheelView.setWheelAdapter(new ArrayWheelAdapter(getActivity()));
        // The initial city list is the one for the province now at the wheel's selection.
        cityWheelView.setWheelData(cities.get(provinces.get(provinceWheelView.getSelection())));

        // join
        provinceWheelView.join(cityWheelView);
        provinceWheelView.joinDatas(cities);


        provinceWheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<String>() {
            @Override
            public void onItemSelected(int position, String province) {
                selectedProvince = province;
            }
        });

        cityWheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<String>() {
            @Override
            public void onItemSelected(int position, String city) {
                selectedCity = city;
            }
        });

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initData() {
        // Walks the XML events: each province start tag takes its name from its first attribute
        // and opens a new city list, the text of each city tag is added to that list, and the
        // province end tag commits the pair.
        XmlPullParser xmlPullParser = Xml.newPullParser();
        try (InputStream in = getResources().getAssets().open("city.xml")) {
            xmlPullParser.setInput(in, "UTF-8");

            int eventType = xmlPullParser.getEventType();
            String name;
            String province = "";
            List<String> cityList = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // The collections are created only when the parser reports the start of
                        // the document; if the asset cannot be opened, this point is never reached
                        // and both stay null.
                        provinces = new ArrayList<>();
                        cities = new HashMap<>();
                        break;
                    case XmlPullParser.START_TAG:
                        name = xmlPullParser.getName();
                        if ("province".equals(name)) {
                            province = xmlPullParser.getAttributeValue(0);
                            cityList = new ArrayList<>();
                        } else if ("city".equals(name)) {
                            assert cityList != null;
                            // nextText reads the element's text and leaves the parser on the city
                            // end tag, so the following next() moves past it.
                            cityList.add(xmlPullParser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        name = xmlPullParser.getName();
                        if ("province".equals(name)) {
                            provinces.add(province);
                            cities.put(province, cityList);
                        }
                        break;
                }
                eventType = xmlPullParser.next();
            }

        } catch (XmlPullParserException | IOException e) {
            // Parse and I/O failures are only printed; provinces committed before the failure
            // remain.
            e.printStackTrace();
        }

    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // selectedCity stays null until the city wheel reports a selection: nothing was chosen then.
        if (listener != null && selectedCity != null) {
            listener.onCitySelected(selectedCity);
        }
    }

    public interface OnCitySelectListener {
        void onCitySelected(String cityName);
    }

}
