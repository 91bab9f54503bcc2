/*
 * Shows the profile of one user, picked by the "phone" extra of the launching Intent: personal
 * details, vehicle details and a list of evaluations. onCreate builds the screen, then starts a
 * worker thread that posts to the server, stores the raw reply in a field and signals the Handler
 * with what=1. The Handler parses that reply on the main thread and fills the header through
 * updateInterface. Only on a success status does it start a second worker thread for the
 * evaluation list, which signals what=2. Each worker writes its response field before sending its
 * message, so the Handler always reads the reply that belongs to that message.
 */
package com.cyranex.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torlaza.sld.R;
import com.cyranex.adapter.OwnerEvaluationAdapter;
import com.cyranex.bean.CarMessageBean;
import com.cyranex.bean.MyEvaluationBean;
import com.cyranex.util.ACache;
import com.cyranex.util.ImageLoaderHelper;
import com.cyranex.util.Post;
import com.cyranex.util.Static;
import com.cyranex.util.ToastUtil;
import com.cyranex.util.Url;
import com.cyranex.util.image.CircularImage;
import com.cyranex.util.image.RoundedCornersImage;
import com.cyranex.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so the back and top views both go through the single
 * onClick switch, keyed by view id.
 */
public class OwnerInformationActivity extends Activity implements View.OnClickListener {

    private Context context;
    private LinearLayout back,noMessage, loading;
    private RelativeLayout main;
    private PullToRefreshView pullToRefreshView;
    private ListView listView;
    /**
     * Rows given to the adapter; created empty in init and only ever appended to, so adapter and
     * field keep sharing one list object.
     */
    private List<MyEvaluationBean.MyEvaluationBean1.MyEvaluationBean2> list;
    private ACache cache;
    private OwnerEvaluationAdapter adapter;
    private String phone;
    private Button top;
    /**
     * Raw server replies, written on worker threads and read in the Handler after the matching
     * message arrives; they stay null if no reply has come back yet.
     */
    private String jsonOwnerMessage,jsonEvaluation;

    //HeadView-----------

    private View headview;
    private CircularImage ownerHeadPortrait;
    private TextView ownerName,isAuthorized,ownerHometown,ownerAge,ownerProfessional;
    private TextView tradeNumber;
    private TextView brandTv1,carTypeTv1,carColorTv1,plateNumberTv;
    private TextView brandTv2,carTypeTv2,carColorTv2;
    private LinearLayout carPictureLL;
    private RoundedCornersImage carPicture;
    private TextView evaluationCounts; //评价数


    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, which is
     * the main thread, so both parse branches can touch views directly.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int status;
            JSONObject jo;
            switch (msg.what) {
                case 1:
                    // A null or empty reply from the post call is treated as a server fault and
                    // only a toast is shown; loading is not hidden in this branch.
                    if (jsonOwnerMessage != null && !jsonOwnerMessage.equals("")) {
                        try {
                            jo = new JSONObject(jsonOwnerMessage);
                            status = jo.getInt("status");
                            // Status 0 means success; the evaluation request is chained from here,
                            // so the list is fetched only after the header has been filled.
                            if (status == 0) {
                                Gson gson = new Gson();
                                CarMessageBean carMessageBean = gson.fromJson(jsonOwnerMessage, CarMessageBean.class);
                                // The useful record sits two levels down, under data and then data
                                // again, in the parsed bean.
                                CarMessageBean.CarMessageBean1.CarMessageBean2 ownerMessage = carMessageBean.data.data;
                                updateInterface(ownerMessage);
                                new Thread(new GetEvaluationMessage(phone)).start();
                            } else if (status == 1) {
                                String message = jo.getString("message");
                                // Known error codes map to string resources; any other code text
                                // is shown to the user as it stands.
                                switch (message) {
                                    case "ERR_000":
                                        ToastUtil.show(context, R.string.err_000);
                                        break;
                                    case "ERR_001":
                                        ToastUtil.show(context, R.string.err_001);
                                        // Besides the toast, this code writes "isLogin" with value
                                        // "1" into the ACache store.
                                        cache.put("isLogin", "1");
                                        break;
                                    case "ERR_002":
                                        ToastUtil.show(context, R.string.err_003);
                                        break;
                                    default:
                                        ToastUtil.show(context, message);
                                        break;
                                }
                            } else {
                                ToastUtil.show(context, jo.getString("message"));
                            }
                        } catch (JSONException e1) {
                            // A malformed reply is only printed, so the screen keeps whatever
                            // state it had, including a visible loading view.
                            e1.printStackTrace();
                        }
                    } else {
                        ToastUtil.show(context,getResources().getString(R.string.abnormalServer));
                    }
                    break;

                case 2:
                    if (jsonEvaluation != null && !jsonEvaluation.equals("")) {
                        try {
                            jo = new JSONObject(jsonEvaluation);
                            status = jo.getInt("status");
                            if (status == 0) {
                                Gson gson = new Gson();
                                MyEvaluationBean evaluationBean = gson.fromJson(jsonEvaluation, MyEvaluationBean.class);
                                // Appends the parsed page to the shared list; list is created in
                                // init, so it is not null here.
                                list.addAll(evaluationBean.data.data);
                                if (list != null) {
                                    if (adapter == null) {
                                        adapter = new OwnerEvaluationAdapter(context, list);
                                        listView.setAdapter(adapter);
                                    } else {
                                        // Reassigns the same list object the adapter already
                                        // holds; notifyDataSetChanged below is what redraws the
                                        // rows.
                                        adapter.list = list;
                                    }
                                    // The count shown is the number of rows loaded so far, not a
                                    // total reported by the server.
                                    evaluationCounts.setText(String.valueOf(list.size()));
                                    adapter.notifyDataSetChanged();
                                    loading.setVisibility(View.GONE);
                                    main.setVisibility(View.VISIBLE);
                                    pullToRefreshView.onHeaderRefreshComplete();
                                    // Pull-down refresh is turned off once the first load has
                                    // finished.
                                    pullToRefreshView.setEnableHeaderView(false);
                                    pullToRefreshView.onFooterRefreshComplete();
                                    // The footer stays enabled when the row count is a multiple of
                                    // ten, taken as a full page: 10 rows enable it, 7 rows disable
                                    // it, and 0 rows also enable it because 0 % 10 is 0.
                                    if (list.size() % 10 == 0) {
                                        pullToRefreshView.setEnableFooterView(true);
                                    } else {
                                        pullToRefreshView.setEnableFooterView(false);
                                    }
                                } else {
                                    loading.setVisibility(View.GONE);
                                    noMessage.setVisibility(View.VISIBLE);
                                }
                            } else if (status == 1) {
                                // Unlike the owner branch, every failure path here hides the
                                // loading view before showing its message.
                                loading.setVisibility(View.GONE);
                                String message = jo.getString("message");
                                switch (message) {
                                    case "ERR_000":
                                        ToastUtil.show(context, R.string.err_000);
                                        break;
                                    case "ERR_001":
                                        ToastUtil.show(context, R.string.err_001);
                                        cache.put("isLogin", "1");
                                        break;
                                    case "ERR_002":
                                        ToastUtil.show(context, R.string.err_003);
                                        break;
                                    default:
                                        ToastUtil.show(context, message);
                                        break;
                                }
                            } else {
                                loading.setVisibility(View.GONE);
                                ToastUtil.show(context, jo.getString("message"));
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        // An empty or null evaluation reply hides the loading view and shows the
                        // generic server-fault toast.
                        loading.setVisibility(View.GONE);
                        ToastUtil.show(context,getResources().getString(R.string.abnormalServer));
                    }
                    break;
            }
        }
    };

    /**
     * The headview is inflated before init because init adds it to the ListView, and initHeadView
     * must run first so updateInterface has its views; a missing "phone" extra is passed on to the
     * request as null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_information);
        context = this;
        // The network check only warns; the requests below are still started either way.
        if (!Static.isConnectNetWork(context)) {
            ToastUtil.show(context, getResources().getString(R.string.network_error_info));
        }
        headview = LayoutInflater.from(context).inflate(R.layout.activity_owner_information_headview, null);
        initHeadView();
        init();
        Listener();

        phone = getIntent().getStringExtra("phone");
        new Thread(new GetOwnerMessage(phone)).start();
    }

    /**
     * Looks up views inside the inflated header layout rather than the activity content view,
     * since these widgets exist only in headview.
     */
    private void initHeadView(){
        ownerHeadPortrait=(CircularImage)headview.findViewById(R.id.headPortrait);
        ownerName=(TextView)headview.findViewById(R.id.name);
        isAuthorized=(TextView)headview.findViewById(R.id.isAuthorized);
        ownerHometown=(TextView)headview.findViewById(R.id.hometown);
        ownerAge=(TextView)headview.findViewById(R.id.age);
        ownerProfessional=(TextView)headview.findViewById(R.id.professional);
        tradeNumber=(TextView)headview.findViewById(R.id.number);
        brandTv1=(TextView)headview.findViewById(R.id.brandTv1);
        brandTv2=(TextView)headview.findViewById(R.id.brandTv2);
        carTypeTv1=(TextView)headview.findViewById(R.id.carTypeTv1);
        carTypeTv2=(TextView)headview.findViewById(R.id.carTypeTv2);
        plateNumberTv=(TextView)headview.findViewById(R.id.plateNumberTv);
        carColorTv1=(TextView)headview.findViewById(R.id.carColorTv1);
        carColorTv2=(TextView)headview.findViewById(R.id.carColorTv2);
        carPictureLL=(LinearLayout)headview.findViewById(R.id.carPictureLL);
        carPicture=(RoundedCornersImage)headview.findViewById(R.id.carPicture);
        evaluationCounts=(TextView)headview.findViewById(R.id.evaluationCounts);
    }
    /**
     * Runs the blocking owner request off the main thread; the phone number is captured in the
     * constructor so the worker does not read the activity field.
     */
    class GetOwnerMessage implements Runnable {
        private String phone;

        public GetOwnerMessage(String phone) {
            this.phone = phone;
        }

        @Override
        public void run() {
            String path = Url.MAIN_URL + "user/get";
            String[] paramterName = {"phone"};
            String[] paramterValue = {phone};
            // Blocks until the server answers; the reply is stored in the shared field before the
            // Handler is signalled, and the Handler reads it back from that field.
            jsonOwnerMessage = Post.postParameter(context, path, paramterName, paramterValue);
            handler.sendEmptyMessage(1);
        }
    }


    /**
     * Fetches the evaluation list for the same phone number and hands the reply to the Handler as
     * message 2.
     */
    class GetEvaluationMessage implements Runnable {
        private String phone;

        public GetEvaluationMessage(String phone) {
            this.phone = phone;
        }

        @Override
        public void run() {
            String path = Url.MAIN_URL + "user/evaluationlist";
            String[] paramterName = {"type", "from", "phone"};
            // The type and from values are fixed, so every call sends the same request apart from
            // the phone number.
            String[] paramterValue = {"0", "1", phone};
            jsonEvaluation = Post.postParameter(context, path, paramterName, paramterValue);
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Must run after init, because back and top are assigned there and would be null before it.
     */
    private void Listener() {
        back.setOnClickListener(this);
        top.setOnClickListener(this);
    }

    /**
     * Binds the main layout views and prepares an empty list and adapter so the ListView has a
     * data source before any reply arrives.
     */
    private void init() {
        cache = ACache.get(context);
        back = (LinearLayout) findViewById(R.id.back);
        noMessage = (LinearLayout) findViewById(R.id.noMessage);
        loading = (LinearLayout) findViewById(R.id.loading);
        main = (RelativeLayout) findViewById(R.id.main);
        pullToRefreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
        // Resets both refresh indicators so the pull view starts out idle.
        pullToRefreshView.onHeaderRefreshComplete();
        pullToRefreshView.onFooterRefreshComplete();
        listView = (ListView) findViewById(R.id.listView);
        top = (Button) findViewById(R.id.top);
        // The header is added before setAdapter, an order older Android releases require for
        // ListView headers.
        listView.addHeaderView(headview);
        list = new ArrayList<>();
        adapter = new OwnerEvaluationAdapter(context, list);
        listView.setAdapter(adapter);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top://listView返回顶端
                // Position 0 is the header view, so this scrolls the whole list, header included,
                // back to the top edge.
                listView.setSelectionFromTop(0, 0);
                break;

            case R.id.back:
                finish();
                break;
        }

    }
    /**
     * Each block tests whether the raw reply text contains the key name, a plain substring search
     * over the whole string, and only then reads the bean field. For example, the test for "age"
     * also succeeds when the text contains "message". Views set to GONE are never shown again
     * here; this method runs at most once per activity, after the single owner request.
     */
    private void updateInterface(CarMessageBean.CarMessageBean1.CarMessageBean2 ownerMessage){
        if (jsonOwnerMessage.contains("portrait")) {
            String headPath = ownerMessage.portrait;
            if (headPath != null&&!headPath.equals("")) {
                // Backslashes in the stored path become forward slashes before it is appended to
                // IMAGE_URL, so "a\b.jpg" loads as "a/b.jpg".
                headPath = headPath.replace("\\", "/");
                ImageLoaderHelper.getInstance(context).displayImage(Url.IMAGE_URL + headPath, ownerHeadPortrait, ImageLoaderHelper.getOptions1());
            } else {
                // With the key present but the path empty, a local placeholder image is shown
                // instead of a network load.
                ownerHeadPortrait.setImageResource(R.mipmap.no_head);
            }
        }
        if (jsonOwnerMessage.contains("nickname")) {
            String nameStr = ownerMessage.nickname;
            boolean gender = ownerMessage.gender;
            // The gender flag picks the honorific appended to the nickname: true adds 先生 and false
            // adds 女士.
            if (gender) {
                ownerName.setText(nameStr + "先生");
            } else {
                ownerName.setText(nameStr + "女士");
            }
        }
        if (jsonOwnerMessage.contains("authenticated")) {
            boolean authenticated = ownerMessage.authenticated;
            // The badge is made visible only when the key is found; otherwise it keeps the
            // visibility set in the layout.
            isAuthorized.setVisibility(View.VISIBLE);
//					已认证和未认证
            if(authenticated){
                isAuthorized.setBackgroundResource(R.drawable.shape_halfround_orangelight);
                isAuthorized.setText(R.string.authorized);
            }else{
                isAuthorized.setBackgroundResource(R.drawable.shape_halfround_gray3);
                isAuthorized.setText(R.string.unauthorized);
            }
        }
        if (jsonOwnerMessage.contains("hometown")) {
            String hometown = ownerMessage.hometown;
            if (hometown != null&&!hometown.equals("")) {
                ownerHometown.setText(hometown);
            } else {
                // Both an empty value and a missing key hide the row, so the header never shows a
                // blank hometown.
                ownerHometown.setVisibility(View.GONE);
            }
        } else {
            ownerHometown.setVisibility(View.GONE);
        }
        if (jsonOwnerMessage.contains("age")) {
            String age = ownerMessage.age;
            if (age != null&&!age.equals("")) {
                ownerAge.setText(age);
            } else {
                ownerAge.setVisibility(View.GONE);
            }
        } else {
            ownerAge.setVisibility(View.GONE);
        }
        if (jsonOwnerMessage.contains("occupation")) {
            String occupation = ownerMessage.occupation;
            if (occupation != null&&!occupation.equals("")) {
                ownerProfessional.setText(occupation);
            } else {
                ownerProfessional.setVisibility(View.GONE);
            }
        } else {
            ownerProfessional.setVisibility(View.GONE);
        }
        // orderCount is an int in the bean; when the key is absent the count shows "0" rather than
        // being hidden.
        if (jsonOwnerMessage.contains("orderCount")) {
            int orderCount = ownerMessage.orderCount;
            tradeNumber.setText(String.valueOf(orderCount));
        } else {
            tradeNumber.setText("0");
        }

        if (jsonOwnerMessage.contains("carpicture")) {
            String carpicture = ownerMessage.carpicture;
            if (carpicture != null&&!carpicture.equals("")) {
                carpicture = carpicture.replace("\\", "/");
                ImageLoaderHelper.getInstance(context).displayImage(Url.IMAGE_URL + carpicture, carPicture, ImageLoaderHelper.getOptions2());
            } else {
                // Hides the whole picture container, not just the image, when no car picture path
                // is given.
                carPictureLL.setVisibility(View.GONE);
            }
        } else {
            carPictureLL.setVisibility(View.GONE);
        }
        // The type value selects the label set for the four shared vehicle rows. Values other than
        // 1, 2 and 3 leave those rows as the layout defines them.
        int type = ownerMessage.type;
        if (type == 1) {
            // The empty check runs only when the key text was found; a null or empty brand shows
            // "nothing".
            if (jsonOwnerMessage.contains("brand")&&!TextUtils.isEmpty(ownerMessage.brand)) {
                brandTv1.setText(R.string.brand1);
                brandTv2.setText(ownerMessage.brand);
            }else{
                brandTv1.setText(R.string.brand1);
                brandTv2.setText(R.string.nothing);
            }

            if (jsonOwnerMessage.contains("subBrand")&&!TextUtils.isEmpty(ownerMessage.subBrand)) {
                carTypeTv1.setText(R.string.car_type);
                carTypeTv2.setText(ownerMessage.subBrand);
            }else{
                carTypeTv1.setText(R.string.car_type);
                carTypeTv2.setText(R.string.nothing);
            }


            if (jsonOwnerMessage.contains("color")&&!TextUtils.isEmpty(ownerMessage.color)) {
                carColorTv1.setText(R.string.color1);
                carColorTv2.setText(ownerMessage.color);
            }else{
                carColorTv1.setText(R.string.color1);
                carColorTv2.setText(R.string.nothing);
            }

            if(jsonOwnerMessage.contains("plateNumber")&&!TextUtils.isEmpty(ownerMessage.plateNumber)){
                plateNumberTv.setText(ownerMessage.plateNumber);
            }else{
                plateNumberTv.setText(R.string.nothing);
            }
        } else if (type == 2) {
            if(jsonOwnerMessage.contains("brand")&&!TextUtils.isEmpty(ownerMessage.brand)){
                brandTv1.setText(R.string.car_type);
                brandTv2.setText(ownerMessage.brand);
            }else{
                brandTv1.setText(R.string.car_type);
                brandTv2.setText(R.string.nothing);
            }

            if(jsonOwnerMessage.contains("subBrand")&&!TextUtils.isEmpty(ownerMessage.subBrand)){
                carTypeTv1.setText(R.string.size1);
                carTypeTv2.setText(ownerMessage.subBrand);
            }else{
                carTypeTv1.setText(R.string.size1);
                carTypeTv2.setText(R.string.nothing);
            }

            if(jsonOwnerMessage.contains("color")&&!TextUtils.isEmpty(ownerMessage.color)){
                carColorTv1.setText(R.string.load1);
                carColorTv2.setText(ownerMessage.color);
            }else{
                carColorTv1.setText(R.string.load1);
                carColorTv2.setText(R.string.nothing);
            }


            if (jsonOwnerMessage.contains("plateNumber")&&!TextUtils.isEmpty(ownerMessage.plateNumber)) {
                plateNumberTv.setText(ownerMessage.plateNumber);
            }else{
                plateNumberTv.setText(R.string.nothing);
            }
        } else if (type == 3) {
            // Type 3 ignores every vehicle field in the bean and shows "nothing" in all four rows.
            brandTv1.setText(R.string.brand1);
            brandTv2.setText(R.string.nothing);
            carTypeTv1.setText(R.string.car_type);
            carTypeTv2.setText(R.string.nothing);
            carColorTv1.setText(R.string.color1);
            carColorTv2.setText(R.string.nothing);
            plateNumberTv.setText(R.string.nothing);
        }

    }

}
