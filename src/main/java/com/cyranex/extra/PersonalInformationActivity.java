/*
 * Shows another user's profile, fetched by the phone number passed in the launching intent.
 * onCreate shows a loading dialog and asks APIService for the profile. The callback parses the
 * nested JSON into a PersonalDetailInfo and hands it to initView, which fills every view, builds
 * the photo grid and wires the buttons. The photo adapter reads the urlList field that initView
 * fills, and tapping a photo opens a gallery at that position. The chat, evaluation and
 * authentication buttons each start another screen, passing the phone extra or fields of the
 * loaded profile.
 */
package com.cyranex.extra;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.torlaza.sld.R;
import com.cyranex.activity.AuthenticationInformationActivity;
import com.cyranex.activity.MessageActivity;
import com.cyranex.activity.MyEvaluationActivity;
import com.cyranex.extra.api.APIService;
import com.cyranex.extra.api.PersonalDetailInfo;
import com.cyranex.extra.api.UserPortrait;
import com.cyranex.util.ImageLoaderHelper;
import com.cyranex.util.Static;
import com.cyranex.util.Url;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Most fields are only assigned inside initView, so they stay null until the profile request has
 * answered with usable data.
 */
public class PersonalInformationActivity extends Activity {
    private Dialog loadingDialog;
    private TextView rightTv;
    private LinearLayout right;
    private LinearLayout bottom;
    /**
     * Copied from the profile in initView and read later by the chat button's click handler.
     */
    private String nickname;
    /**
     * Full image addresses for the photo grid; PhotoAdapter indexes straight into this list.
     */
    private ArrayList<String> urlList;
    private PhotoAdapter photoAdapter;
    /**
     * Set by the network callback; inside initView it is shadowed by the parameter of the same
     * name.
     */
    private PersonalDetailInfo personalDetailInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_information);

        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        assert back != null;
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Identifies whose profile is requested; the click handlers read the same extra again from
        // getIntent() rather than capturing this local.
        final String phone = getIntent().getStringExtra("phone");


        // Chat button; its click listener is only set in initView, so it does nothing until a
        // profile has loaded.
        bottom = (LinearLayout) findViewById(R.id.bottom);


        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        loadingDialog = Static.createLoadingDialogBlack(this, getResources().getString(R.string.later));

        // Both the empty-reply branch and the normal path of the callback below dismiss this
        // dialog.
        loadingDialog.show();

        // The callback comes from AsyncTask's onPostExecute, so it runs on the main thread and may
        // touch views directly.
        APIService.getOwnPersonalDetails(phone, new APIService.OnRequestRespondListener() {
            @Override
            public void onRespond(String content) {
                // HttpTask reports an I/O failure as null and a non-200 status as an empty string;
                // both leave the screen unfilled.
                if (TextUtils.isEmpty(content)) {
                    loadingDialog.dismiss();
                    return;
                }
                JsonParser parser = new JsonParser();
                JsonElement jsonElement = parser.parse(content);
                // The profile sits two levels deep, as in {"data":{"data":{...}}}: the top
                // object's data member holds another object whose own data member is the profile.
                JsonElement data = jsonElement.getAsJsonObject().get("data").getAsJsonObject().get("data");
                // Gson maps JSON member names onto PersonalDetailInfo's fields by name.
                personalDetailInfo = new Gson().fromJson(data, PersonalDetailInfo.class);
                // 内层 data 为 null 时没有可显示的资料
                if (personalDetailInfo != null) {
                    initView(personalDetailInfo);
                }
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Fills every view from one loaded profile and sets all click listeners; it runs once per
     * successful response.
     */
    private void initView(final PersonalDetailInfo personalDetailInfo) {
        nickname = personalDetailInfo.getNickname();
        /*昵称*/
        TextView title = (TextView) findViewById(R.id.title);
        assert title != null;
        title.setText(personalDetailInfo.getNickname());

        /*认证信息*/
        right = (LinearLayout) findViewById(R.id.right);
        rightTv = (TextView) findViewById(R.id.rightTv);
        rightTv.setText("认证信息");
        // Only types 1 and 2, and only when authenticated, keep the authentication entry; any
        // other combination hides the whole right container, so its click listener can't be
        // reached.
        if (personalDetailInfo.getType() ==1&&personalDetailInfo.isAuthenticated()){
            rightTv.setVisibility(View.VISIBLE);
        }else if (personalDetailInfo.getType() ==2&&personalDetailInfo.isAuthenticated()){
            rightTv.setVisibility(View.VISIBLE);
        }else {
            right.setVisibility(View.GONE);
        }
        /*性别*/
        ImageView sex = (ImageView) findViewById(R.id.sex);
        assert sex != null;
        /*性别年龄布局*/
        LinearLayout sexAge = (LinearLayout) findViewById(R.id.sexAge);
        assert sexAge != null;
        // true selects the male icon on a blue background, false the female icon on a light red
        // one.
        if (personalDetailInfo.isGender()) {
            sex.setImageResource(R.mipmap.male);
            sexAge.setBackgroundResource(R.drawable.shape_bule2);
        } else {
            sex.setImageResource(R.mipmap.female);
            sexAge.setBackgroundResource(R.drawable.shape_lightred);
        }

        /* 年龄*/
        TextView age = (TextView) findViewById(R.id.text_view_age);
        assert age != null;
        age.setText(personalDetailInfo.getAge());
        /* 星座*/
        TextView horoscope = (TextView) findViewById(R.id.text_view_horoscope);
        assert horoscope != null;
        // The horoscope label changes visibility only when a non-empty value exists; otherwise it
        // keeps the visibility the layout gives it.
        if (personalDetailInfo.getConstellation()!=null&&!personalDetailInfo.getConstellation().equals("")){
            horoscope.setText(personalDetailInfo.getConstellation());
            horoscope.setVisibility(View.VISIBLE);
        }

        /*小图标*/
        ImageView express = (ImageView) findViewById(R.id.express);
        assert express != null;
        // Type 3 with authentication is the only case that shows this icon.
        if (personalDetailInfo.getType() ==3&&personalDetailInfo.isAuthenticated()){
            express.setVisibility(View.VISIBLE);
        }else {
            express.setVisibility(View.GONE);
        }
        /*被访问次数*/
        TextView visitCount = (TextView) findViewById(R.id.text_view_visit_count);
        assert visitCount != null;
        // The default locale formats the count, so 12 becomes "12次".
        visitCount.setText(String.format(Locale.getDefault(), "%d次", personalDetailInfo.getOrderCount()));
        /*评分*/
        TextView star = (TextView) findViewById(R.id.text_view_star);
        assert star != null;

        // The score goes through Static.retainDecimal1 before the 分 suffix is appended.
        star.setText(String.format("%s分", Static.retainDecimal1(personalDetailInfo.getScore())));
        /*个性签名*/
        TextView signature = (TextView) findViewById(R.id.text_view_signature);
        assert signature != null;
        signature.setText(personalDetailInfo.getSignature());
        /*情感状态*/
        TextView state = (TextView) findViewById(R.id.text_view_state);
        assert state != null;
        int emotionalState = personalDetailInfo.getEmotionalState();
        // Values outside 1 to 4 leave the state text as the layout sets it.
        if (emotionalState == 1) {
            state.setText(R.string.single);
        } else if (emotionalState == 2) {
            state.setText(R.string.in_love);
        } else if (emotionalState == 3) {
            state.setText(R.string.married);
        } else if (emotionalState == 4) {
            state.setText(R.string.homosexual);
        }
        /*职业*/
        TextView occupation = (TextView) findViewById(R.id.text_view_occupation);
        assert occupation != null;
        occupation.setText(personalDetailInfo.getOccupation());
        /*爱好*/
        TextView hobby = (TextView) findViewById(R.id.text_view_hobby);
        assert hobby != null;
        hobby.setText(personalDetailInfo.getInteresting());
        /*生日*/
        TextView birthday = (TextView) findViewById(R.id.text_view_birthday);
        assert birthday != null;
        birthday.setText(personalDetailInfo.getBirthDay());
        /*常出现地*/
        TextView location = (TextView) findViewById(R.id.text_view_location);
        assert location != null;
        location.setText(personalDetailInfo.getOftenAppear());
        /*家乡*/
        TextView hometown = (TextView) findViewById(R.id.text_view_hometown);
        assert hometown != null;
        hometown.setText(personalDetailInfo.getHometown());
        /*全部评价*/
        TextView comment = (TextView) findViewById(R.id.text_view_comment);
        assert comment != null;
        // The count goes inside full-width parentheses, so 5 gives 全部评价（5）.
        comment.setText("全部评价（" + personalDetailInfo.getEvalutionCount() + "）");
        /*recycler view*/

        String headPath = "";
        urlList = new ArrayList<>();
        // The grid and its adapter are set up only when the portrait list is non-empty; with no
        // photos the recycler view gets no adapter and shows nothing.
        if (personalDetailInfo.getUserPortraits()!=null&&!personalDetailInfo.getUserPortraits().isEmpty()) {
             headPath = personalDetailInfo.getPortrait();
            for (UserPortrait userPortrait : personalDetailInfo.getUserPortraits()) {
                // Each picture value is appended to Url.IMAGE_URL to form the address used by both
                // the image loader and the gallery.
                urlList.add(Url.IMAGE_URL + userPortrait.getPicture());
            }
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
            assert recyclerView != null;
            // Four photos per row.
            GridLayoutManager manager = new GridLayoutManager(this, 4);
            recyclerView.setLayoutManager(manager);
            photoAdapter = new PhotoAdapter();
            recyclerView.setAdapter(photoAdapter);

        }
        LinearLayout allEvaluation = (LinearLayout) findViewById(R.id.ll_comment);
        allEvaluation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myEvaluationIntent = new Intent(PersonalInformationActivity.this,MyEvaluationActivity.class);
                myEvaluationIntent.putExtra("evaluation","allEvaluation");
                // The evaluation screen is told to list all evaluations for the user identified by
                // the same phone extra.
                myEvaluationIntent.putExtra("phone",getIntent().getStringExtra("phone"));
                startActivity(myEvaluationIntent);
            }
        });
        // Sends the car details of the loaded profile; personalDetailInfo here is initView's final
        // parameter, not the field.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent authenticationInformationIntent = new Intent(PersonalInformationActivity.this,AuthenticationInformationActivity.class);
                authenticationInformationIntent.putExtra("carPicture",personalDetailInfo.getCarpicture());
                authenticationInformationIntent.putExtra("carName",personalDetailInfo.getSubBrand());
                authenticationInformationIntent.putExtra("carColor",personalDetailInfo.getColor());
                authenticationInformationIntent.putExtra("carNumber",personalDetailInfo.getPlateNumber());
                startActivity(authenticationInformationIntent);
            }
        });
        // Copied into a final local so the anonymous listener below can capture it.
        final String portrait = headPath;
        bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent messageIntent = new Intent(PersonalInformationActivity.this,MessageActivity.class);
                messageIntent.putExtra("phone",getIntent().getStringExtra("phone"));
                messageIntent.putExtra("portrait",portrait);
                messageIntent.putExtra("nickname",nickname);
                startActivity(messageIntent);
            }
        });
    }

    /**
     * Opens the full-screen gallery over the shared list, starting at the given index.
     */
    private void startGallery(ArrayList<String> list, int position) {
        Intent intent = new Intent(this, GalleryActivity.class);
        intent.putExtra("position", position);
        intent.putStringArrayListExtra("photos", list);
        startActivity(intent);
    }


    /**
     * Keeps no data of its own and reads the activity's urlList, so later changes to that list
     * appear only after a RecyclerView notify call.
     */
    private class PhotoAdapter extends RecyclerView.Adapter<PhotoViewHolder> {

        @Override
        public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.item_personal_image, parent, false);
            return new PhotoViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PhotoViewHolder holder, final int position) {
            // The holder's image view may be reused for other positions, so every bind loads the
            // image again.
            ImageLoaderHelper.getInstance(PersonalInformationActivity.this).
                    displayImage(urlList.get(position),
                            holder.imageView,
                            ImageLoaderHelper.getOptions1());
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startGallery(urlList, position);
                }
            });
        }

        @Override
        public int getItemCount() {
            // urlList is always assigned before initView creates this adapter, so this never reads
            // a null list.
            return urlList.size();
        }
    }

    /**
     * Keeps the single image view of item_personal_image so binding avoids a new lookup each time.
     */
    private class PhotoViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            imageView = ((ImageView) itemView.findViewById(R.id.image));
        }
    }

}
