/*
 * Shows and edits the profile belonging to the phone number passed in the intent. onCreate fetches
 * the details, parses the nested data.data JSON into PersonalDetailInfo, and fills the views
 * through initView. It also downloads the portrait thumbnails into a four-column photo grid. Text
 * fields are edited in EditActivity or an occupation picker started for a result, while emotional
 * state, hometown and birthday use dialogs; each change is shown at once and then sent through
 * updateProfile. PhotoAdapter holds up to 8 thumbnails plus an add cell, and turns each add,
 * replace or delete into an upload or delete request with a 1-based photo number.
 */
package com.cyranex.extra;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.torlaza.sld.R;
import com.cyranex.extra.api.APIService;
import com.cyranex.extra.api.PersonalDetailInfo;
import com.cyranex.extra.api.UserPortrait;
import com.cyranex.extra.dialog.BirthDayPickerDialog;
import com.cyranex.extra.dialog.CitySelectorDialog;
import com.cyranex.extra.dialog.EmotionalStateDialog;
import com.cyranex.extra.dialog.PhotoSelectorDialog;
import com.cyranex.extra.util.BitmapUtil;
import com.cyranex.util.Static;
import com.cyranex.util.Url;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OwnPersonalDetailsActivity extends Activity implements View.OnClickListener {

   /**
    * Set when the first profile response arrives and stays null if that response had no content.
    * The birthday dialog reads it to preset its date and writes the picked date back into it.
    */
   private PersonalDetailInfo personalDetailInfo;
   /**
    * Read from the "phone" intent extra; it names the profile for every fetch, portrait upload and
    * portrait delete.
    */
   private String phoneNumber;
   /**
    * Created in setListener before the profile request is sent, so the thumbnail callback in
    * initView can rely on it.
    */
   private PhotoAdapter photoAdapter;
   /**
    * Full image addresses in the server's portrait order, so index i matches grid position i.
    * initView replaces the list, reloadPhotoUrls refills it in place, and delete trims it.
    */
   private ArrayList<String> urlList = new ArrayList<String>();
   /**
    * Pixel size of a 48dp square, computed once in onCreate; used both for downloading thumbnails
    * and for shrinking new photos.
    */
   private int thumbnailWidth, thumbnailHeight;
   /**
    * Codes that route each onActivityResult to its handler. The *_REPLACE codes mean the result
    * replaces the photo at selectPosition instead of being appended.
    */
   private final static int REQUEST_EDIT_NICKNAME = 1;
   private final static int REQUEST_EDIT_SIGNATURE = 2;
   private final static int REQUEST_EDIT_HOBBY = 3;
   private final static int REQUEST_EDIT_LOCATION = 4;
   private final static int REQUEST_CAPTURE = 5;
   private final static int REQUEST_CAPTURE_REPLACE = 50;
   private final static int REQUEST_GALLERY = 6; //相册
   private final static int REQUEST_GALLERY_REPLACE = 60;
   private final static int REQUEST_OCCUPATION = 7; //职业选择
   /**
    * Static, so it stays set after this activity finishes. It is set true after any update or
    * delete response, and after an upload that reports success.
    */
   public static Boolean setProfile = false;
   /**
    * Shown only while the first profile request is in flight.
    */
   private Dialog loadingDialog;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_own_personal_info);
      //返回
      LinearLayout back = (LinearLayout) findViewById(R.id.back);
      assert back != null;
      back.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            finish();
         }
      });

      // Must run before the request below, because the download callback fills photoAdapter, which
      // setListener creates.
      setListener();

      // Converts 48dp to pixels with the screen density, so a density of 2.0 gives 96 px and 1.5
      // gives 72 px.
      DisplayMetrics outMetrics = new DisplayMetrics();
      getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
      thumbnailWidth = Math.round(48 * outMetrics.density);
      thumbnailHeight = Math.round(48 * outMetrics.density);
      phoneNumber = getIntent().getStringExtra("phone");
      loadingDialog = Static.createLoadingDialogBlack(OwnPersonalDetailsActivity.this, getResources().getString(R.string.later));
      loadingDialog.show();

      // The response is expected as {"data":{"data":{...profile...}}}; the inner object is what
      // Gson maps onto PersonalDetailInfo.
      APIService.getOwnPersonalDetails(phoneNumber, new APIService.OnRequestRespondListener() {
         @Override
         public void onRespond(String content) {
            // A failed request gives no content: the screen stays with its layout texts.
            if (TextUtils.isEmpty(content)) {
               loadingDialog.dismiss();
               return;
            }
            JsonParser parser = new JsonParser();
            JsonElement jsonElement = parser.parse(content);
            JsonElement outerData = jsonElement.getAsJsonObject().get("data");
            // Two levels are unwrapped. A body without both "data" levels would fail here rather
            // than reach initView.
            JsonElement innerData = outerData.getAsJsonObject().get("data");

            Gson gson = new Gson();
            personalDetailInfo = gson.fromJson(innerData, PersonalDetailInfo.class);
            // initView runs before the dialog is dismissed, so the loading overlay covers the
            // point where the views are filled.
            initView(personalDetailInfo);
            loadingDialog.dismiss();
         }
      });
   }

   /**
    * 初始化视图
    *
    * @param profile 用户个人信息
    */
   private void initView(PersonalDetailInfo profile) {
      // With no profile, every view keeps the text and images from the layout.
      if (profile != null) {

         TextView title = (TextView) findViewById(R.id.title);
         assert title != null;
         title.setText(profile.getNickname());

         ImageView sex = (ImageView) findViewById(R.id.sex);
         assert sex != null;
         LinearLayout sexAge = (LinearLayout) findViewById(R.id.sexAge);
         assert sexAge != null;
         // A true gender flag selects the male icon on a blue shape; false selects the female icon
         // on a light red shape.
         if (profile.isGender()) {
            sex.setImageResource(R.mipmap.male);
            sexAge.setBackgroundResource(R.drawable.shape_bule2);
         } else {
            sex.setImageResource(R.mipmap.female);
            sexAge.setBackgroundResource(R.drawable.shape_lightred);
         }

         TextView age = (TextView) findViewById(R.id.text_view_age);
         assert age != null;
         age.setText(profile.getAge());

         TextView horoscope = (TextView) findViewById(R.id.text_view_horoscope);
         assert horoscope != null;
         // The horoscope view is only made visible when a constellation is present, so an empty
         // value leaves its layout visibility as it is.
         if (profile.getConstellation() != null && !profile.getConstellation().equals("")) {
            horoscope.setText(profile.getConstellation());
            horoscope.setVisibility(View.VISIBLE);
         }

         TextView visitCount = (TextView) findViewById(R.id.text_view_visit_count);
         assert visitCount != null;
         // The order count is shown with a "次" suffix, so 12 becomes "12次".
         visitCount.setText(String.format("%s次", profile.getOrderCount()));

         TextView star = (TextView) findViewById(R.id.text_view_star);
         assert star != null;
         // The score is passed through Static.retainDecimal1 before the "分" suffix is appended.
         star.setText(String.format("%s分", Static.retainDecimal1(profile.getScore())));

         TextView nickname = (TextView) findViewById(R.id.text_view_nickname);
         assert nickname != null;
         nickname.setText(profile.getNickname());

         TextView signature = (TextView) findViewById(R.id.text_view_signature);
         assert signature != null;
         signature.setText(profile.getSignature());

         TextView state = (TextView) findViewById(R.id.text_view_state);
         assert state != null;
         // The numeric state is turned into a string resource; an unknown code shows as an empty
         // text.
         state.setText(getEmotionalStateString(profile.getEmotionalState()));

         TextView occupation = (TextView) findViewById(R.id.text_view_occupation);
         assert occupation != null;
         occupation.setText(profile.getOccupation());

         TextView hobby = (TextView) findViewById(R.id.text_view_hobby);
         assert hobby != null;
         hobby.setText(profile.getInteresting());

         TextView birthday = (TextView) findViewById(R.id.text_view_birthday);
         assert birthday != null;
         // An empty or missing birthday keeps the layout's placeholder text.
         if (profile.getBirthDay() != null && !profile.getBirthDay().equals("")) {
            birthday.setText(profile.getBirthDay());
         }

         TextView location = (TextView) findViewById(R.id.text_view_location);
         assert location != null;
         location.setText(profile.getOftenAppear());

         TextView hometown = (TextView) findViewById(R.id.text_view_hometown);
         assert hometown != null;
         hometown.setText(profile.getHometown());

         //加载缩略图
         urlList = new ArrayList<String>();
         // With no portraits, no download runs, so the grid shows only the add cell.
         if (profile.getUserPortraits() != null && !profile.getUserPortraits().isEmpty()) {
            for (UserPortrait userPortrait : profile.getUserPortraits()) {
               // Each stored picture name is prefixed with Url.IMAGE_URL, so urlList holds
               // addresses the gallery can open directly.
               urlList.add(Url.IMAGE_URL + userPortrait.getPicture());
            }
            // The thumbnails arrive as a map, and the grid is filled in the map's iteration order.
            BitmapUtil.downloadOnlyThumbnail(new BitmapUtil.OnBitmapDownloadListener() {
               @Override
               public void onDownloadSuccess(Map<String, Bitmap> map) {
                  List<Bitmap> list = new ArrayList<Bitmap>();
                  for (String key : map.keySet()) {
                     list.add(map.get(key));
                  }
                  photoAdapter.setData(list);
               }

               // A failed download leaves the grid as it was, with only the add cell.
               @Override
               public void onDownloadFailed() {

               }
            }, thumbnailWidth, thumbnailHeight, urlList.toArray(new String[urlList.size()]));
         }
      }
   }

   /**
    * 根据状态值得到状态
    *
    * @return String 状态
    */
   private String getEmotionalStateString(int emotionalState) {
      // Codes other than 1 to 4, including 0, fall through and return the empty string.
      String state = "";
      switch (emotionalState) {
         case 1:
            state = getString(R.string.single);
            break;
         case 2:
            state = getString(R.string.in_love);
            break;
         case 3:
            state = getString(R.string.married);
            break;
         case 4:
            state = getString(R.string.homosexual);
            break;
      }
      return state;
   }

   /**
    * 根据状态得到状态值
    *
    * @param emotionalState 情感状态
    * @return 状态值，从1-4
    */
   private int getEmotionalState(String emotionalState) {
      // Compares case-insensitively against the same string resources used for display. Any text
      // that is not single, in love or married maps to 4, so the homosexual label gives 4. The
      // argument must not be null.
      return emotionalState.equalsIgnoreCase(getString(R.string.single)) ? 1 :
              (emotionalState.equalsIgnoreCase(getString(R.string.in_love)) ? 2 :
                      (emotionalState.equalsIgnoreCase(getString(R.string.married)) ? 3 : 4));
   }

   /**
    * Every editable row routes its click to onClick through this activity, which tells rows apart
    * by view id.
    */
   private void setListener() {
      View nickname = findViewById(R.id.ll_nickname);
      assert nickname != null;
      nickname.setOnClickListener(this);
      View signature = findViewById(R.id.ll_signature);
      assert signature != null;
      signature.setOnClickListener(this);
      View state = findViewById(R.id.ll_state);
      assert state != null;
      state.setOnClickListener(this);
      View location = findViewById(R.id.ll_location);
      assert location != null;
      location.setOnClickListener(this);
      View hometown = findViewById(R.id.ll_hometown);
      assert hometown != null;
      hometown.setOnClickListener(this);
      View birthday = findViewById(R.id.ll_birthday);
      assert birthday != null;
      birthday.setOnClickListener(this);
      View hobby = findViewById(R.id.ll_hobby);
      assert hobby != null;
      hobby.setOnClickListener(this);
      View occupation = findViewById(R.id.ll_occupation);
      assert occupation != null;
      occupation.setOnClickListener(this);

      //照片墙
      RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
      assert recyclerView != null;
      // Four columns, so eight photos fill two rows; with fewer photos, the add cell takes the
      // next free spot.
      GridLayoutManager manager = new GridLayoutManager(this, 4);
      recyclerView.setLayoutManager(manager);
      photoAdapter = new PhotoAdapter();
      recyclerView.setAdapter(photoAdapter);
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Cancelled pickers and results without an intent are ignored, so nothing is sent to the
      // server.
      if (resultCode == RESULT_OK && data != null) {
         switch (requestCode) {
            case REQUEST_EDIT_NICKNAME:
               // The text editors and the occupation picker all return their value in the "data"
               // extra.
               updateNickname(data.getStringExtra("data"));
               break;
            case REQUEST_EDIT_SIGNATURE:
               updateSignature(data.getStringExtra("data"));
               break;
            case REQUEST_EDIT_HOBBY:
               updateHobby(data.getStringExtra("data"));
               break;
            case REQUEST_EDIT_LOCATION:
               updateLocation(data.getStringExtra("data"));
               break;
            case REQUEST_OCCUPATION:
               updateOccupation(data.getStringExtra("data"));
               break;
            case REQUEST_CAPTURE:
               // A camera intent started without an output location returns a small bitmap in the
               // "data" extra, and that bitmap is what gets added and uploaded.
               Bitmap photo = data.getParcelableExtra("data");
               photoAdapter.add(photo);
               break;
            case REQUEST_GALLERY:
               try {
                  // The file path is looked up only to read its EXIF orientation. The bitmap
                  // itself is then loaded from the content URI and rotated by that many degrees
                  // before being added.
                  Cursor cursor = MediaStore.Images.Media.query(getContentResolver(),
                          data.getData(), new String[]{MediaStore.Images.ImageColumns.DATA},
                          null, null, null);
                  cursor.moveToFirst();
                  String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                  int exifDegree = BitmapUtil.retrieveDegree(path);
                  Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                  Bitmap result = BitmapUtil.rotation(exifDegree, bitmap);
                  cursor.close();
                  photoAdapter.add(result);
               } catch (IOException e) {
                  e.printStackTrace();
               }
               break;
            case REQUEST_CAPTURE_REPLACE:
               Bitmap rPhoto = data.getParcelableExtra("data");
               // selectPosition was recorded by showDialog when the user chose the replace source.
               photoAdapter.replace(photoAdapter.selectPosition, rPhoto);
               break;
            case REQUEST_GALLERY_REPLACE:
               try {
                  Bitmap rImage = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                  photoAdapter.replace(photoAdapter.selectPosition, rImage);
               } catch (IOException e) {
                  e.printStackTrace();
               }
               break;
         }
      }
   }

   /**
    * 更新个人信息
    *
    * @param key  个人信息字段名
    * @param data 个人信息数据
    */
   private void updateProfile(String key, String data) {
      // The view has already been updated before this call. The request is not awaited, and any
      // response, empty or not, marks the profile as changed.
      APIService.update(key, data, new APIService.OnRequestRespondListener() {
         @Override
         public void onRespond(String content) {
            setProfile = true;
         }
      });
   }

   /**
    * 更新照片
    *
    * @param action 操作
    * @param number 照片顺序号，从1开始
    * @param image  照片
    */
   private void updatePortrait(String action, int number, Bitmap image) {
      // number is the 1-based slot on the server. The caller has already put the thumbnail in the
      // grid, so a failed upload only shows a toast and leaves the thumbnail in place.
      APIService.uploadPortrait(phoneNumber, action, number, image, new APIService.OnUploadListener() {
         @Override
         public void onUploadStart() {

         }

         @Override
         public void onUploadComplete(boolean isSuccess) {
            if (isSuccess) {
               setProfile = true;
               // A new upload has no address in urlList until this reload answers, so the gallery
               // can open it afterwards.
               reloadPhotoUrls();
               Toast.makeText(OwnPersonalDetailsActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
            } else {
               Toast.makeText(OwnPersonalDetailsActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
            }
         }
      });
   }

   /**
    * 上传后重新读取照片地址，图库按照片墙的位置打开新照片
    */
   private void reloadPhotoUrls() {
      APIService.getOwnPersonalDetails(phoneNumber, new APIService.OnRequestRespondListener() {
         @Override
         public void onRespond(String content) {
            // An empty response or one without a "data" object yields a null info, which leaves
            // urlList untouched.
            JsonElement outerData = TextUtils.isEmpty(content) ? null : new JsonParser().parse(content).getAsJsonObject().get("data");
            PersonalDetailInfo info = outerData == null ? null : new Gson().fromJson(outerData.getAsJsonObject().get("data"), PersonalDetailInfo.class);
            if (info != null && info.getUserPortraits() != null) {
               // The list is refilled in place. The gallery only ever receives a copy, so an open
               // gallery is not affected.
               urlList.clear();
               for (UserPortrait userPortrait : info.getUserPortraits()) {
                  urlList.add(Url.IMAGE_URL + userPortrait.getPicture());
               }
            }
         }
      });
   }

   /**
    * 删除照片
    *
    * @param number 索引
    */
   private void deletePortrait(int number) {
      // number is the grid position plus one, matching the numbering used for uploads.
      APIService.deletePortrait(phoneNumber, number, new APIService.OnRequestRespondListener() {
         @Override
         public void onRespond(String content) {
            setProfile = true;
         }
      });
   }

   /**
    * 更新昵称
    *
    * @param data 昵称
    */
   private void updateNickname(String data) {
      TextView textView = (TextView) findViewById(R.id.text_view_nickname);
      assert textView != null;
      textView.setText(data);
      // The first argument to updateProfile is the server's field name; the other update methods
      // follow the same pattern with their own keys.
      updateProfile("nickName", data);
   }

   /**
    * 更新签名
    *
    * @param data 签名
    */
   private void updateSignature(String data) {
      TextView textView = (TextView) findViewById(R.id.text_view_signature);
      assert textView != null;
      textView.setText(data);
      updateProfile("signature", data);
   }

   /**
    * 更新爱好
    *
    * @param data 爱好
    */
   private void updateHobby(String data) {
      TextView textView = (TextView) findViewById(R.id.text_view_hobby);
      assert textView != null;
      textView.setText(data);
      updateProfile("interesting", data);
   }

   /**
    * 更新常出没地
    *
    * @param data 常出没地
    */
   private void updateLocation(String data) {
      TextView textView = (TextView) findViewById(R.id.text_view_location);
      assert textView != null;
      textView.setText(data);
      updateProfile("oftenAppear", data);
   }

   /**
    * 更新职业
    *
    * @param data 职业
    */
   private void updateOccupation(String data) {
      TextView textView = (TextView) findViewById(R.id.text_view_occupation);
      assert textView != null;
      textView.setText(data);
      updateProfile("occupation", data);
   }

   /**
    * 启动个人信息编辑界面
    *
    * @param requestCode 请求code
    * @param multiline   是否多行输入
    * @param title       标题
    * @param content     编辑框的预生成内容
    * @param hint        编辑框的hint
    */
   private void startEdit(int requestCode, boolean multiline, String title, String content, String hint) {
      // Every caller here passes an empty content, so the editor always opens blank with only the
      // hint shown.
      Intent intent = new Intent(OwnPersonalDetailsActivity.this, EditActivity.class);
      intent.putExtra(EditActivity.PARAM_MULTILINE, multiline);
      intent.putExtra(EditActivity.PARAM_TITLE, title);
      intent.putExtra(EditActivity.PARAM_CONTENT, content);
      intent.putExtra(EditActivity.PARAM_HINT, hint);
      // The edited text comes back in onActivityResult, where the request code picks the matching
      // update method.
      startActivityForResult(intent, requestCode);
   }

   @Override
   public void onClick(View v) {
      switch (v.getId()) {
         case R.id.ll_nickname:
            // The nickname and location editors are single-line, while the signature and hobby
            // editors are multiline.
            startEdit(REQUEST_EDIT_NICKNAME, false, getString(R.string.nickname), "", "填写昵称");
            break;
         case R.id.ll_signature:
            startEdit(REQUEST_EDIT_SIGNATURE, true, "个性签名", "", "填写个性签名");
            break;
         case R.id.ll_state:
            EmotionalStateDialog emotionalStateDialog = new EmotionalStateDialog();
            emotionalStateDialog.setListener(new EmotionalStateDialog.OnEmotionalStateSelectListener() {
               @Override
               public void onEmotionalStateSelected(String state) {
                  TextView textView = (TextView) findViewById(R.id.text_view_state);
                  assert textView != null;
                  textView.setText(state);
                  // The server receives the numeric code instead of the label, so picking the
                  // in-love label sends "2".
                  updateProfile("emotionalState", String.valueOf(getEmotionalState(state)));
               }
            });
            emotionalStateDialog.show(getFragmentManager(), "");
            break;
         case R.id.ll_location:
            startEdit(REQUEST_EDIT_LOCATION, false, "常出没地", "", "填写常出没地");
            break;
         case R.id.ll_hometown:
            CitySelectorDialog dialog = new CitySelectorDialog();
            dialog.setListener(new CitySelectorDialog.OnCitySelectListener() {
               @Override
               public void onCitySelected(String city) {
                  TextView textView = (TextView) findViewById(R.id.text_view_hometown);
                  assert textView != null;
                  textView.setText(city);
                  // The hometown is sent as the city text exactly as the dialog returned it.
                  updateProfile("hometown", city);
               }
            });
            dialog.show(getFragmentManager(), "");
            break;
         case R.id.ll_birthday:
            BirthDayPickerDialog dayPickerDialog = new BirthDayPickerDialog();
            // Expects the stored birthday as "yyyy-MM-dd". For example, "1990-05-17" gives year
            // "1990", month "05" and day "17".
            // personalDetailInfo is null until the profile has arrived (or when it came without data).
            if (personalDetailInfo != null && personalDetailInfo.getBirthDay() != null && !personalDetailInfo.getBirthDay().equals("")) {
               dayPickerDialog.setYearOffset(personalDetailInfo.getBirthDay().substring(0, 4));
               dayPickerDialog.setMonthOffset(personalDetailInfo.getBirthDay().substring(5, 7));
               dayPickerDialog.setDayOffset(personalDetailInfo.getBirthDay().substring(8));
            }
            dayPickerDialog.setOnBirthDaySelectedListener(new BirthDayPickerDialog.OnBirthDaySelectedListener() {
               @Override
               public void onSelected(String birthday) {
                  TextView txtBirthday = (TextView) findViewById(R.id.text_view_birthday);
                  assert txtBirthday != null;
                  txtBirthday.setText(birthday);
                  // The picked text is parsed in the device's default time zone. For example,
                  // "1990-05-17" becomes the milliseconds of that day's local midnight, and that
                  // number is sent as a string.
                  SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                  try {
                     Date date = format.parse(birthday);
                     updateProfile("birthDay", String.valueOf(date.getTime()));
                     if (personalDetailInfo != null) {
                        // The local copy is updated too, since the next dialog opening reads its
                        // preset from personalDetailInfo.
                        personalDetailInfo.setBirthDay(date.getTime());
                     }
                  } catch (ParseException e) {
                     e.printStackTrace();
                  }
               }
            });
            dayPickerDialog.show(getFragmentManager(), "");
            break;
         case R.id.ll_occupation:
            // The chosen occupation returns under REQUEST_OCCUPATION and is handled like the text
            // editors.
            Intent intent = new Intent(OwnPersonalDetailsActivity.this, OccupationSelectorActivity.class);
            startActivityForResult(intent, REQUEST_OCCUPATION);
            break;
         case R.id.ll_hobby:
            startEdit(REQUEST_EDIT_HOBBY, true, "兴趣爱好", "", "填写兴趣爱好");
            break;
      }
   }

   /**
    * 启动多张预览
    *
    * @param list     图片路径列表
    * @param position 点击查看的图片位置
    */
   private void startGallery(ArrayList<String> list, int position) {
      // The gallery gets the address list and the index to open first; it is started without
      // waiting for a result.
      Intent intent = new Intent(this, GalleryActivity.class);
      intent.putExtra("position", position);
      intent.putStringArrayListExtra("photos", list);
      startActivity(intent);
   }

   /**
    * Holds up to 8 thumbnails. getItemCount recomputes addViewTypePosition on every call, which
    * decides whether the add cell follows the last photo.
    */
   private class PhotoAdapter extends RecyclerView.Adapter<PhotoViewHolder> {
      //addViewTypePosition为-1隐藏添加图片
      private int addViewTypePosition = -1;//添加图片的位置

      private int selectPosition; //点击照片的位置，用于更新照片的索引

      /**
       * Holds scaled thumbnails only; the full bitmaps go straight to the upload and are not kept.
       */
      private List<Bitmap> list = new ArrayList<Bitmap>();

      /**
       * Copies the given bitmaps into its own list, so the caller's list can be discarded.
       */
      public void setData(List<Bitmap> list) {
         this.list.clear();
         this.list.addAll(list);
         notifyDataSetChanged();
      }

      /**
       * The full bitmap is uploaded while only a scaled copy is kept for display.
       */
      public void add(Bitmap bitmap) {
         list.add(list.size(), ThumbnailUtils.extractThumbnail(bitmap, thumbnailWidth, thumbnailHeight));
         // addViewTypePosition still holds the count from before this add. With 3 photos the add
         // cell sits at 3, so the new photo is uploaded as number 4; the value is capped at 8.
         updatePortrait("add", addViewTypePosition + 1 >= 8 ? 8 : addViewTypePosition + 1, bitmap);
         // Reaching 8 removes the add cell, so the item count stays at 8 and the whole grid is
         // refreshed. Otherwise the new photo takes the add cell's slot and the add cell moves one
         // place right.
         if (list.size() == 8) {
            addViewTypePosition = -1;
            notifyDataSetChanged();
         } else {
            notifyItemInserted(list.size() - 1);
         }
      }

      /**
       * Only the thumbnail at that position changes. The server slot is position plus one, so
       * replacing the first photo sends number 1.
       */
      public void replace(int position, Bitmap bitmap) {
         list.remove(position);
         list.add(position, ThumbnailUtils.extractThumbnail(bitmap, thumbnailWidth,
                 thumbnailHeight));
         notifyItemChanged(position);
         updatePortrait("update", position + 1, bitmap);
      }

      public void delete(int position) {
         list.remove(position);
         // A just added photo has its address only once reloadPhotoUrls has answered.
         if (position < urlList.size()) {
            urlList.remove(position);
         }
         // From 8 photos down to 7 the add cell comes back, so the count stays 8: refresh the whole grid.
         if (list.size() == 7) {
            notifyDataSetChanged();
         } else {
            notifyItemRemoved(position);
         }
         // Deleting the third photo sends number 3. The request is sent after the grid has already
         // changed.
         deletePortrait(position + 1);
      }

      /**
       * Long-pressing a photo opens this dialog with delete enabled and replace mode on; the add
       * cell opens it with both off.
       */
      private void showDialog(final PhotoViewHolder holder, boolean deleteEnable, final boolean isReplace) {
         PhotoSelectorDialog dialog = new PhotoSelectorDialog();
         dialog.setDeleteEnable(deleteEnable);
         dialog.setListener(new PhotoSelectorDialog.OnPhotoSelectorListener() {
            @Override
            public void onCapture() {
               Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
               if (isReplace) {
                  // The position is read when the source is picked, so it reflects the grid at
                  // that moment, before the result comes back.
                  selectPosition = holder.getAdapterPosition();
                  startActivityForResult(intent, REQUEST_CAPTURE_REPLACE);
               } else {
                  startActivityForResult(intent, REQUEST_CAPTURE);
               }
            }

            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public void onGallery() {
               Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
               intent.setType("image/*");
               if (isReplace) {
                  selectPosition = holder.getAdapterPosition();
                  startActivityForResult(intent, REQUEST_GALLERY_REPLACE);
               } else {
                  startActivityForResult(intent, REQUEST_GALLERY);
               }
            }

            @Override
            public void onDelete() {
               // Uses the holder's current adapter position, since the position bound earlier may
               // have shifted.
               delete(holder.getAdapterPosition());
            }
         });
         dialog.show(getFragmentManager(), "");
      }

      @Override
      public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         // Inflated against the parent without attaching, as RecyclerView attaches the view
         // itself.
         View view = getLayoutInflater().inflate(R.layout.item_personal_image, parent, false);
         return new PhotoViewHolder(view);
      }

      @Override
      public void onBindViewHolder(final PhotoViewHolder holder, final int position) {
         // addViewTypePosition is set by getItemCount, which RecyclerView calls before binding, so
         // it matches the current photo count.
         if (position == addViewTypePosition) {
            holder.imageView.setImageResource(R.mipmap.add_picture1);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  showDialog(holder, false, false);
               }
            });
         } else {
            holder.imageView.setImageBitmap(list.get(position));
            holder.imageView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  // The bound position goes stale after an insert or removal above this photo; the
                  // gallery gets a copy, as urlList changes with later uploads and deletions.
                  startGallery(new ArrayList<String>(urlList), holder.getAdapterPosition());
               }
            });
            holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
               @Override
               public boolean onLongClick(View v) {
                  showDialog(holder, true, true);
                  // Consumed, so the click (gallery) does not follow the long press.
                  return true;
               }
            });
         }
      }

      @Override
      public int getItemCount() {
         // With 5 photos the add cell sits at 5 and the count is 6; with 8 photos there is no add
         // cell and the count is 8.
         int size;
         if (list.size() == 8) {
            addViewTypePosition = -1;
            size = list.size();
         } else {
            addViewTypePosition = list.size();
            size = list.size() + 1;
         }
         return size;
      }
   }

   /**
    * Holds the single ImageView of item_personal_image, which serves both photos and the add cell.
    */
   private class PhotoViewHolder extends RecyclerView.ViewHolder {

      private ImageView imageView;

      public PhotoViewHolder(View itemView) {
         super(itemView);
         imageView = (ImageView) itemView.findViewById(R.id.image);
      }
   }
}
