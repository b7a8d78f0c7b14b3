package hdu.com.rmsearch.activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import hdu.com.rmsearch.R;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.http.UploadCallBack;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.Constant;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.LoadingUtil;
import hdu.com.rmsearch.utils.PhotoPopupWindow;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for entering a product similar to an existing one. It collects fields that depend on the
 * product type, uploads images and a video, and posts everything as one JSON body to addProduct.
 */
public class AddSimilarProductActivity extends BaseActivity implements View.OnClickListener {
    private String atr_1="/平方英尺";
    private String atr_2;
    private String atr_7;
    private String atr_8;
    /**
     * Type 1 sends these "Y" defaults unless they are changed before addProduct runs.
     */
    private String atr_9="Y";
    private String atr_10="Y";
    private String atr_11="Y";
    private String atr_13="平方英尺/张";


    private String shortageFlag;
    private String openSearchFlag;
    private String proNumber;
    private String proName;
    private String proPrice;
    private String currency;
    private String img1Url;
    private String profile;
    private String TAG="-------------AddSimilarProductActivity---------------";
    private JSONObject attribute = new JSONObject();
    private String mRgb ="";
    private String img2Url="";
    private String img3Url="";
    private String img4Url="";
    private String img5Url="";
    private String videoUrl="";
    private JSONObject parameter=new JSONObject();
    LoadingUtil mLoad;
    private LoadingDialogUtil load;
    private String productTypeId="";
    /**
     * Fixed unit labels for type 2. They are sent as they stand and are never read from the form.
     */
    private String type2_atr_1="/米";
    private String type2_atr_7="mm";
    private String type2_atr_10="/米";
    private String type5_atr_1="/码";
    private String type5_atr_4="mm";
    private String type5_atr_6="码";
    private String type5_atr_8="码";
    private String type6_atr_1="/码";
    private String type6_atr_5="mm";
    private String type6_atr_7="码";
    private String type6_atr_9="码";
    private String type7_atr_1="/双";
    private String type7_atr_8="国际码";
    private String shoe_atr_1="/双";
    /**
     * This default is sent as attributeValue2 for shoes (type 4) and has no input field here.
     */
    private String shoe_atr_2="未设置";
    private String shoe_atr_7="国际码";
    private String shoe_atr15="mm";
    private String wj_atr_1="/个";
    private String wj_atr_7="mm";
    private String wj_atr_9="mm";
    private String wj_atr_11="g";
    private String box_atr_1="/个";
    private String box_atr_8="cm";
    private String box_atr_10="寸";
    private EditText et_pro_color;
    private EditText et_proHardness;
    private EditText et_proHardness2;
    private EditText et_proThickness;
    private EditText et_proThickness2;
    private EditText et_proZf;
    private EditText et_proZf2;
    private EditText et_wj_atr4;
    private EditText et_wj_atr5;
    private EditText et_wj_atr6;
    private EditText et_wj_atr8;
    private EditText et_wj_atr10;
    private EditText et_wj_atr12;
    private EditText et_other_atr1;
    private EditText et_shoe_atr10;
    private EditText et_shoe_atr11;
    private EditText et_shoe_atr12;
    private EditText et_shoe_atr13;
    private EditText et_shoe_atr14;
    private EditText et_size_min;
    private EditText et_size_max;
    private EditText et_type2_atr6;
    private EditText et_type2_atr8;
    private EditText et_type2_atr9;
    private EditText et_type5_atr3;
    private EditText et_type5_atr5;
    private EditText et_type5_atr7;
    private EditText et_type6_atr4;
    private EditText et_type6_atr6;
    private EditText et_type6_atr8;
    private EditText et_type7_atr2;
    private EditText et_type7_atr3;
    private EditText et_type7_atr6;
    private EditText et_type7_atr7;
    private EditText et_box_atr3;
    private EditText et_box_atr4;
    private EditText et_box_atr5;
    private EditText et_box_atr6;
    private EditText et_box_atr7;
    private EditText et_box_atr9;

    private TextView tv_type2_atr2;
    private TextView tv_type2_atr3;
    private TextView tv_type2_atr4;
    private TextView tv_type2_atr5;
    private TextView tv_type5_atr2;
    private TextView tv_type6_atr2;
    private TextView tv_type6_atr3;
    private TextView tv_type7_atr4;
    private TextView tv_type7_atr5;
    private TextView tv_shoe_cz;
    private TextView tv_shoe_gy;
    private TextView tv_shoe_style;
    private TextView tv_shoe_gn;
    private TextView tv_wj_atr2;
    private TextView tv_wj_atr3;
    private TextView tv_box_atr2;
    private String fileType;
    private String msg;
    private PhotoPopupWindow mPhotoPopupWindow;

    /**
     * attribute and parameter are fields and are not cleared here. Keys written by an earlier call
     * remain and are sent again unless this call overwrites them.
     */
    private void addProduct() {
        // productTypeId is compared as a string. Only "1" to "8" and "999" fill attributes. Any
        // other value, including the default "", sends whatever attribute already holds. The same
        // attributeValueN key means different things for different types, so its position matters
        // only within one branch.
        if (productTypeId.equals("1")){
            try {
                attribute.put("attributeValue1", atr_1);
                attribute.put("attributeValue2",atr_2);
                attribute.put("attributeValue7", atr_7);
                attribute.put("attributeValue8", atr_8);
                attribute.put("attributeValue9", atr_9);
                attribute.put("attributeValue10", atr_10);
                attribute.put("attributeValue11", atr_11);
                attribute.put("attributeValue13", atr_13);
                // Type 1 writes "" for empty inputs so that the value keys are always present. The
                // unit key attributeValue4 is written only when at least one of the two thickness
                // fields is filled. With both empty it is left out.
                if (!TextUtils.isEmpty(et_proThickness.getText().toString().trim())){
                    attribute.put("attributeValue3", et_proThickness.getText().toString().trim());
                    attribute.put("attributeValue4", "mm");
                }else {
                    attribute.put("attributeValue3", "");
                }

                // The second thickness shares the unit key attributeValue4 with the first one, so
                // filling either field sets it to "mm".
                if (!TextUtils.isEmpty(et_proThickness2.getText().toString().trim())){
                    attribute.put("attributeValue14", et_proThickness2.getText().toString().trim());
                    attribute.put("attributeValue4", "mm");
                }else {
                    attribute.put("attributeValue14", "");
                }

                // As with thickness, the unit key attributeValue6 is written only if at least one
                // of the two hardness fields is non-empty.
                if (!TextUtils.isEmpty(et_proHardness.getText().toString().trim())){
                    attribute.put("attributeValue5", et_proHardness.getText().toString().trim());
                    attribute.put("attributeValue6", "N/mm\u00B2");
                }else {
                    attribute.put("attributeValue5", "");
                }

                if (!TextUtils.isEmpty(et_proHardness2.getText().toString().trim())){
                    attribute.put("attributeValue15", et_proHardness2.getText().toString().trim());
                    attribute.put("attributeValue6", "N/mm\u00B2");
                }else {
                    attribute.put("attributeValue15", "");
                }

                if (!TextUtils.isEmpty(et_proZf.getText().toString().trim())){
                    attribute.put("attributeValue12", et_proZf.getText().toString().trim());
                }
                else {
                    attribute.put("attributeValue12", "");
                }
                if (!TextUtils.isEmpty(et_proZf2.getText().toString().trim())){
                    attribute.put("attributeValue16", et_proZf2.getText().toString().trim());
                }
                else {
                    attribute.put("attributeValue16", "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (productTypeId.equals("2")){
            System.out.println("jinlai ------------------------------");
            try {
                attribute.put("attributeValue1", type2_atr_1);
                attribute.put("attributeValue2", tv_type2_atr2.getText().toString().trim());
                attribute.put("attributeValue3", tv_type2_atr3.getText().toString().trim());
                attribute.put("attributeValue4", tv_type2_atr4.getText().toString().trim());
                attribute.put("attributeValue5", tv_type2_atr5.getText().toString().trim());
                attribute.put("attributeValue6", et_type2_atr6.getText().toString().trim());
                attribute.put("attributeValue7", type2_atr_7);
                attribute.put("attributeValue8", et_type2_atr8.getText().toString().trim());
                attribute.put("attributeValue9", et_type2_atr9.getText().toString().trim());
                attribute.put("attributeValue10", type2_atr_10);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (productTypeId.equals("3")){
            try {
                attribute.put("attributeValue1", wj_atr_1);
                attribute.put("attributeValue2", tv_wj_atr2.getText().toString().trim());
                attribute.put("attributeValue3", tv_wj_atr3.getText().toString().trim());
                attribute.put("attributeValue4", et_wj_atr4.getText().toString().trim());
                attribute.put("attributeValue5", et_wj_atr5.getText().toString().trim());
                attribute.put("attributeValue6", et_wj_atr6.getText().toString().trim());
                attribute.put("attributeValue7", wj_atr_7);
                attribute.put("attributeValue8", et_wj_atr8.getText().toString().trim());
                attribute.put("attributeValue9", wj_atr_9);
                attribute.put("attributeValue10", et_wj_atr10.getText().toString().trim());
                attribute.put("attributeValue11", wj_atr_11);
                attribute.put("attributeValue12", et_wj_atr12.getText().toString().trim());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (productTypeId.equals("4")){
            try {
                attribute.put("attributeValue1", shoe_atr_1);
                attribute.put("attributeValue2", shoe_atr_2);
                attribute.put("attributeValue3", tv_shoe_cz.getText().toString().trim());
                attribute.put("attributeValue4", tv_shoe_gy.getText().toString().trim());
                attribute.put("attributeValue5", et_size_min.getText().toString().trim());
                attribute.put("attributeValue6", et_size_max.getText().toString().trim());
                attribute.put("attributeValue7", shoe_atr_7);
                attribute.put("attributeValue8", tv_shoe_style.getText().toString().trim());
                attribute.put("attributeValue9", tv_shoe_gn.getText().toString().trim());
                attribute.put("attributeValue10", et_shoe_atr10.getText().toString().trim());
                attribute.put("attributeValue11", et_shoe_atr11.getText().toString().trim());
                attribute.put("attributeValue12", et_shoe_atr12.getText().toString().trim());
                attribute.put("attributeValue13", et_shoe_atr13.getText().toString().trim());
                attribute.put("attributeValue14", et_shoe_atr14.getText().toString().trim());
                attribute.put("attributeValue15", shoe_atr15);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (productTypeId.equals("5")){
            try {
                attribute.put("attributeValue1", type5_atr_1);
                attribute.put("attributeValue2", tv_type5_atr2.getText().toString().trim());
                attribute.put("attributeValue3", et_type5_atr3.getText().toString().trim());
                attribute.put("attributeValue4", type5_atr_4);
                attribute.put("attributeValue5", et_type5_atr5.getText().toString().trim());
                attribute.put("attributeValue6", type5_atr_6);
                attribute.put("attributeValue7", et_type5_atr7.getText().toString().trim());
                attribute.put("attributeValue8", type5_atr_8);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (productTypeId.equals("6")){
            try {
                attribute.put("attributeValue1", type6_atr_1);
                attribute.put("attributeValue2", tv_type6_atr2.getText().toString().trim());
                attribute.put("attributeValue3", tv_type6_atr3.getText().toString().trim());
                attribute.put("attributeValue4", et_type6_atr4.getText().toString().trim());
                attribute.put("attributeValue5", type6_atr_5);
                attribute.put("attributeValue6", et_type6_atr6.getText().toString().trim());
                attribute.put("attributeValue7", type6_atr_7);
                attribute.put("attributeValue8", et_type6_atr8.getText().toString().trim());
                attribute.put("attributeValue9", type6_atr_9);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (productTypeId.equals("7")){
            try {
                attribute.put("attributeValue1", type7_atr_1);
                attribute.put("attributeValue2", et_type7_atr2.getText().toString().trim());
                attribute.put("attributeValue3", et_type7_atr3.getText().toString().trim());
                attribute.put("attributeValue4", tv_type7_atr4.getText().toString().trim());
                attribute.put("attributeValue5", tv_type7_atr5.getText().toString().trim());
                attribute.put("attributeValue6", et_type7_atr6.getText().toString().trim());
                attribute.put("attributeValue7", et_type7_atr7.getText().toString().trim());
                attribute.put("attributeValue8", type7_atr_8);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (productTypeId.equals("8")){
            try {
                attribute.put("attributeValue1", box_atr_1);
                attribute.put("attributeValue2", tv_box_atr2.getText().toString().trim());
                attribute.put("attributeValue3", et_box_atr3.getText().toString().trim());
                attribute.put("attributeValue4", et_box_atr4.getText().toString().trim());
                attribute.put("attributeValue5", et_box_atr5.getText().toString().trim());
                attribute.put("attributeValue6", et_box_atr6.getText().toString().trim());
                attribute.put("attributeValue7", et_box_atr7.getText().toString().trim());
                attribute.put("attributeValue8", box_atr_8);
                attribute.put("attributeValue9", et_box_atr9.getText().toString().trim());
                attribute.put("attributeValue10", box_atr_10);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            System.out.println("第八个=============="+attribute);
        }else if (productTypeId.equals("999")){
            try {
                // A leading "/" is added to the free-text unit, matching the form of the fixed
                // unit labels. For example, input "kg" is sent as "/kg", and an empty input is
                // sent as "/".
                attribute.put("attributeValue1", "/"+et_other_atr1.getText().toString().trim());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The loading dialog is shown before the request is built and stays up while the call is
        // in flight.
        load.show();
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        // If nothing is stored, token and userId fall back to "".
        String token = MySharedPreferences.SpUtil.getInstance(this).getData("token",
                "").toString();
        String userId = MySharedPreferences.SpUtil.getInstance(this).getData("userId",
                "").toString();
        try {
            parameter.put("productName", proName);
            parameter.put("productNumber", proNumber);
            // unitPrice is left out of the body when no price was entered, instead of being sent
            // as an empty string.
            if (!proPrice.equals("")){
                parameter.put("unitPrice", proPrice);
            }
            // mRgb starts as "", so rgbValue is sent only after a color value has been set.
            if (!mRgb.equals("")){
                parameter.put("rgbValue", mRgb);
            }

            parameter.put("lastModifyUserId", userId);
            parameter.put("token", token);
            parameter.put("introduction", profile);
            parameter.put("openSearchFlag", openSearchFlag);
            parameter.put("shortageFlag", shortageFlag);
            parameter.put("valuationCurrency", currency);
            // The type id is sent as the same string that selected the attribute branch above.
            parameter.put("productType", productTypeId);
            parameter.put("source", "android");
            parameter.put("colorStr", et_pro_color.getText().toString().trim());
            // attribute is nested as a JSON object, not as a string.
            parameter.put("productAttribute", attribute);
            // img1Url is always sent. The other images and the video are sent only when non-empty.
            parameter.put("img1Url", img1Url);
            if (!img2Url.equals("")){
                parameter.put("img2Url", img2Url);
            }
            if (!img3Url.equals("")){
                parameter.put("img3Url", img3Url);
            }
            if (!img4Url.equals("")){
                parameter.put("img4Url", img4Url);
            }
            if (!img5Url.equals("")){
                // The fifth image goes out under the key ruleImgUrl, not img5Url.
                parameter.put("ruleImgUrl", img5Url);
            }
            if (!videoUrl.equals("")){
                parameter.put("videoUrl", videoUrl);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // log the request without the token
        try {
            // The copy is rebuilt from the serialized text, so removing token from it leaves
            // parameter untouched. The token is still sent in the body.
            JSONObject logParameter = new JSONObject(parameter.toString());
            logParameter.remove("token");
            System.out.println(TAG+logParameter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(mediaType, parameter.toString());
        Request request = new Request.Builder()
                .url("https://api.shop.example/product/addProduct")
                .post(body)
                .addHeader("token", "Bearer" + token)
                .build();
        new HTTPSUtils(this).getInstance().newCall(request
        ).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------"+e.toString());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An OkHttp response body can be read only once, so the text is kept here for both
                // logging and parsing.
                String responseText = response.body().string();
                System.out.println(TAG+responseText);

                try {
                    JSONObject json_info = new JSONObject(responseText);
                    // msg is stored before the status checks, so the handler can show the server
                    // message for success and failure alike. If the body is not JSON, or lacks msg
                    // or code, the JSONException is caught and no handler message is sent.
                    msg=json_info.getString("msg");
                    // This runs on an OkHttp worker thread, so results reach the UI only through
                    // handler messages. Code "200" maps to 6, "275" to 3, "273" to 4, and any
                    // other code or a non-2xx status maps to 1.
                    if (response.isSuccessful()) {
                        if (json_info.getString("code").equals("200")) {
                            handler.sendEmptyMessage(6);
                        }else if (json_info.getString("code").equals("275")) {
                            handler.sendEmptyMessage(3);
                        }else if (json_info.getString("code").equals("273")) {
                            handler.sendEmptyMessage(4);
                        } else{
                            handler.sendEmptyMessage(1);
                        }
                    }else {
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Offers two ways to get a video: picking one from the gallery, or recording one with the
     * camera.
     */
    public void choseVideo(){
        //实例化PhotoPopupWindow
        mPhotoPopupWindow = new PhotoPopupWindow(this, v -> {
            //相册选择视频
            show_permissions(Constant.photo);
            mPhotoPopupWindow.dismiss();

            requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"},
                    new RequestPermissionCallBack() {
                        @Override
                        public void granted() {
                            Intent intent = new Intent(Intent.ACTION_PICK, null);
                            // The pick Intent asks for any video type from external media storage.
                            intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*"); // 视频类型
                            startActivity(intent);
                        }

                        @Override
                        public void denied() {
                            show_permissions(Constant.photo);
                        }
                    });

        },v -> {
            //录制视频
            mPhotoPopupWindow.dismiss();
            // Recording needs both camera and microphone, so both explanations are joined into one
            // message.
            show_permissions(Constant.camera+"\n\n"+Constant.video);

            requestPermissions(this, new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"},
                    new RequestPermissionCallBack() {
                        @Override
                        public void granted() {
                            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                            //设置录制视频最大值，单位秒
                            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 20);
                            //设置视频录制的质量，0为低质量，1为高质量
                            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                            // Request code 2 identifies the recorded video when the result comes
                            // back.
                            startActivityForResult(intent,2);
                        }

                        @Override
                        public void denied() {
                            show_permissions(Constant.camera+"\n\n"+Constant.video);
                        }
                    });

        });

        //显示窗口
        View rootview = LayoutInflater.from(this).inflate(R.layout.personinfo_activity, null);
        // The popup is anchored at the bottom center of a freshly inflated layout view.
        mPhotoPopupWindow.showAtLocation(rootview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }
    /**
     * Offers two ways to get an image: choosing one from the album, or taking a photo.
     */
    public void setImg() {
        //实例化PhotoPopupWindow
        mPhotoPopupWindow = new PhotoPopupWindow(this, v -> {
            //相册选择图片
            mPhotoPopupWindow.dismiss();
            show_permissions(Constant.photo);

            requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"},
                    new RequestPermissionCallBack() {
                        @Override
                        public void granted() {
                            Intent in_xb = new Intent(Intent.ACTION_GET_CONTENT);
                            in_xb.setType("image/*");
                            startActivityForResult(in_xb, Constant.ALBUM_REQUEST_CODE);
                        }

                        @Override
                        public void denied() {
                            show_permissions(Constant.photo);
                        }
                    });

        },v -> {
            //拍照
            mPhotoPopupWindow.dismiss();
            show_permissions(Constant.camera+"\n\n"+Constant.photo+"\n\n");

            // Taking a photo asks for camera and storage permissions together. If any is denied,
            // the explanation is shown again.
            requestPermissions(this,
                    new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE",
                            "android.permission.WRITE_EXTERNAL_STORAGE"},
                    new RequestPermissionCallBack() {
                        @Override
                        public void granted() {
                            //拍照
                            Intent intentTP = new Intent("android.media.action.IMAGE_CAPTURE");
                            // The photo result comes back under CAMERA_REQUEST_CODE.
                            startActivityForResult(intentTP, Constant.CAMERA_REQUEST_CODE);
                        }

                        @Override
                        public void denied() {
                            show_permissions(Constant.camera+"\n\n"+Constant.photo+"\n\n");
                        }
                    });

        });
        //显示窗口
        View rootview = LayoutInflater.from(this).inflate(R.layout.changeproductinfo_activity, null);
        mPhotoPopupWindow.showAtLocation(rootview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }
    /**
     * Another screen brings this activity back with the path of the chosen file, and the upload
     * starts at once.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the one that first
        // started the activity.
        setIntent(intent);
        System.out.println("新增相识产品信息页面================");
        String path = intent.getStringExtra("path");
        System.out.println("==========="+path);
        //展示
        mLoad.show();
        // fileType is read from the field at this moment, so it must be set before this activity
        // receives the intent.
        uploadImg(path, fileType, new UploadCallBack() {
            @Override
            public void onSuccess(boolean response) {
                System.out.println("上传成功");
                // Message 5 tells the handler that the upload has finished.
                handler.sendEmptyMessage(5);
            }

            @Override
            public void onUploading(long p) {
                // Progress above 100 is ignored. Values up to 100 are cast to int for the loading
                // view, so 57 shows as 57.
                if (p<=100){
                    System.out.println("p===="+p);
                    mLoad.setDa((int)p);
                }
            }

            @Override
            public void onFailed(Exception e) {
            }
        });
    }
}
