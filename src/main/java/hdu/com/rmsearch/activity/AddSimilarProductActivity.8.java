package hdu.com.rmsearch.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.MultiWheelPickerBuilder;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.MultiWheelSelectListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.MultiWheelPickerView;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;
import com.hw.videoprocessor.VideoProcessor;
import com.zhihu.matisse.Matisse;

import hdu.com.rmsearch.AppConfig;
import hdu.com.rmsearch.R;
import hdu.com.rmsearch.bean.CodeTable;
import hdu.com.rmsearch.city.GetJsonDataUtil;
import hdu.com.rmsearch.city.JsonBean;
import hdu.com.rmsearch.crop.CropImageActivity;
import hdu.com.rmsearch.http.CountingRequestBody;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.http.UploadCallBack;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.LoadingDialogUtil2;
import hdu.com.rmsearch.utils.LoadingUtil;
import hdu.com.rmsearch.utils.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddSimilarProductActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These codes tell the three results apart in onActivityResult, so they must stay distinct.
     */
    private final static int REQUEST_MORE1 = 160;//选照片的
    private final static int REQUEST_IMAGE_VIDEO = 163;//选视频的
    private final static int REQUEST_VIDEO = 7;//录视频的 7

    private TextView tv_workmanship,tv_skin;

    private LoadingDialogUtil2 load2;//压缩视频
    LoadingUtil mLoad;

    private String code;//上传接口返回码
    private String msg;//上传接口返回信息
    private String mSwitch = ""; //传给裁剪页面的标记
    private String fileType;//上传文件的类型

    private String path;//照片或视频的路径
    /**
     * The flag is set before the upload finishes, and a failed upload leaves it true.
     */
    private boolean video = false;//是不是有上传视频
    private String atr_7;//工艺
    private String atr_2;//皮质
    private String img1Url;//图片1路径

    //工艺
    private ArrayList<JsonBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    //皮质下拉
    MultiWheelPickerView<CodeTable> fixedPickerView;

    private AddSimilarProductReceiver mReceiver;

    /**
     * This holds the latest upload's URL whatever its type, while the imgNUrl and videoUrl fields
     * keep one URL per slot.
     */
    private String uploadUrl;//上传的图片和视频路径
    private String img2Url = "";
    private String img3Url = "";
    private String img4Url = "";
    private String img5Url = "";
    private String videoUrl = "";

    @Override
    protected int getLayoutId() {
        return R.layout.add_similarproduct_activity;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("requestCode==="+requestCode);
        System.out.println("resultCode==="+resultCode);

        // Cancelled or failed picks return without any change.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                //选择照片
                case REQUEST_MORE1:
                    System.out.println("mSwitch===="+data.getStringExtra("mSwitch"));
                    // The flag is passed on unchanged to the crop screen by displayImage.
                    mSwitch=data.getStringExtra("mSwitch");
                    // Only the first selected Uri is used, and any further picks are ignored.
                    List<Uri> uris =Matisse.obtainResult(data);
                    Uri uri=Uri.parse(uris.get(0).toString());
                    // A null path skips cropping entirely, because displayImage checks for null.
                    displayImage(getRealPathFromURI(uri));
                    break;

                //录视频
                case REQUEST_VIDEO:
                    // Recorded clips arrive as a file path in the "path" extra. Unlike gallery
                    // picks, they get no duration limit.
                    path = data.getStringExtra("path");
                    File file=new File(path);
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    mmr.setDataSource(file.getAbsolutePath());
                    // extractMetadata returns null for a missing key, and Integer.parseInt then
                    // throws NumberFormatException before any upload starts.
                    int outWidth = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    int outHeight = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    int bitRate = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
                    long fileSize=0;
                    try {
                        FileInputStream fis = new FileInputStream(file);
                        // For a local file, available() gives the bytes left from position 0,
                        // which is the whole length here. If opening fails, fileSize stays 0 and
                        // the clip goes down the uncompressed branch.
                        fileSize = fis.available();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    System.out.println("视频大小==="+fileSize);
                    // The threshold is 20,000,000 bytes, which is decimal and not 20 MiB
                    // (20,971,520). Larger clips are re-encoded at their own width and height with
                    // half the source bitrate, so 8,000,000 bps becomes 4,000,000.
                    if (fileSize>20*1000*1000){
                        System.out.println("进来压缩------");
                        load2.show();
                        new Thread(() -> {
                            boolean success=false;
                            try {
                                // Compression runs on a worker thread because process() blocks
                                // until the re-encode finishes. The output path is fixed, so each
                                // compression overwrites the previous product.mp4.
                                VideoProcessor.processor(getApplicationContext())
                                        .input(new File(path).getPath())
                                        .output(AppConfig.VIDEO + "/product.mp4")
                                        .outWidth(outWidth)
                                        .outHeight(outHeight)
                                        .bitrate(bitRate / 2)
                                        .process();
                                success=true;
                            } catch (Exception e) {
                                success=false;
                                e.printStackTrace();
                            }
                            if (success) {
                                System.out.println("压缩成功！！！");
                                video=true;
                                // This gives the worker thread its own message loop. loop()
                                // further down then keeps the thread running its queue after the
                                // upload has been enqueued.
                                Looper.prepare();
                                handler.sendEmptyMessage(10);//关掉压缩对话框
                                // Progress is ignored on this path, and message 9 is sent only
                                // after a "200" response.
                                uploadImg(AppConfig.VIDEO + "/product.mp4", fileType, new UploadCallBack() {
                                    @Override
                                    public void onSuccess(boolean flag) {
                                        System.out.println("视频上传成功");
                                        handler.sendEmptyMessage(9);
                                    }

                                    @Override
                                    public void onUploading(long percent) {
                                        if (percent<=100) {

                                        }
                                    }

                                    @Override
                                    public void onFailed(Exception e) {

                                    }
                                });
                                Looper.loop();
                            } else {
                                ToastUtils.showShortToastCenter(AddSimilarProductActivity.this,"视频出错了！");
                            }
                        }).start();


                    } else {
                        System.out.println("不压缩---------");
                        video=true;
                        mLoad.show();
                        uploadImg(path, fileType, new UploadCallBack() {
                            @Override
                            public void onSuccess(boolean flag) {
                                System.out.println("视频上传成功");
                                handler.sendEmptyMessage(9);
                            }

                            @Override
                            public void onUploading(long percent) {
                                if (percent<=100) {
                                    mLoad.setDa((int)percent);
                                }
                            }

                            @Override
                            public void onFailed(Exception e) {

                            }
                        });
                    }
                    break;

                //选择视频
                case REQUEST_IMAGE_VIDEO:
                    List<Uri> uris1 =Matisse.obtainResult(data);
                    Uri uri1=Uri.parse(uris1.get(0).toString());

                    path = getRealPathFromURI(uri1);
                    Log.d("path","path=="+path);
                    File file1=new File(path);
                    MediaMetadataRetriever mmr1 = new MediaMetadataRetriever();
                    mmr1.setDataSource(file1.getAbsolutePath());
                    int outWidth1 = Integer.parseInt(mmr1.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    int outHeight1 = Integer.parseInt(mmr1.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    int bitRate1 = Integer.parseInt(mmr1.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
                    String duration=mmr1.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    Log.d("ddd","duration=="+duration);
                    long fileSize1=0;
                    try {
                        FileInputStream fis = new FileInputStream(file1);
                        fileSize1 = fis.available();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    System.out.println("视频大小==="+fileSize1);
                    // Only gallery picks are limited to 15,000 ms, and the duration check runs
                    // before the size check. Longer clips get a toast and nothing is uploaded or
                    // compressed.
                    if (Integer.parseInt(duration)>15*1000){
                        Toast.makeText(getApplicationContext(), "视频时长已超过15秒，请重新选择", Toast.LENGTH_SHORT).show();
                    } else {
                        if (fileSize1>20*1000*1000){
                            System.out.println("进来压缩------");
                            load2.show();
                            new Thread(() -> {
                                boolean success=false;
                                try {
                                    VideoProcessor.processor(getApplicationContext())
                                            .input(new File(path).getPath())
                                            .output(AppConfig.VIDEO + "/product.mp4")
                                            .outWidth(outWidth1)
                                            .outHeight(outHeight1)
                                            .bitrate(bitRate1 / 2)
                                            .process();
                                    success=true;
                                } catch (Exception e) {
                                    success=false;
                                    e.printStackTrace();
                                }
                                if (success) {
                                    System.out.println("压缩成功！！！");
                                    video=true;
                                    Looper.prepare();
                                    handler.sendEmptyMessage(10);//关掉压缩对话框
                                    uploadImg(AppConfig.VIDEO + "/product.mp4", fileType, new UploadCallBack() {
                                        @Override
                                        public void onSuccess(boolean flag) {
                                            System.out.println("视频上传成功");
                                            handler.sendEmptyMessage(9);
                                        }

                                        @Override
                                        public void onUploading(long percent) {
                                            if (percent<=100) {

                                            }
                                        }

                                        @Override
                                        public void onFailed(Exception e) {

                                        }
                                    });
                                    Looper.loop();
                                } else {
                                    ToastUtils.showShortToastCenter(AddSimilarProductActivity.this,"视频出错了！");
                                }
                            }).start();


                        } else {
                            System.out.println("不压缩---------");
                            mLoad.show();
                            video=true;
                            uploadImg(path, fileType, new UploadCallBack() {
                                @Override
                                public void onSuccess(boolean flag) {
                                    System.out.println("视频上传成功");
                                    handler.sendEmptyMessage(9);
                                }

                                @Override
                                public void onUploading(long percent) {
                                    if (percent<=100) {
                                        mLoad.setDa((int)percent);
                                    }
                                }

                                @Override
                                public void onFailed(Exception e) {

                                }
                            });
                        }
                    }
                    break;
            }
        }
    }

    //进行裁剪
    private void displayImage(String imagePath) {
        if (imagePath != null) {
            System.out.println("imagePath======"+imagePath);
            //进行裁剪
            Intent intent1 = new Intent(this, CropImageActivity.class);
            intent1.putExtra("imagePath", imagePath);
            intent1.putExtra("mSwitch", mSwitch);
            intent1.putExtra("type", "AddSimilarProductActivity");
            intent1.putExtra("companyId","0");//企业信息id赋值
            // The crop screen is started with startActivity, so its outcome never comes back
            // through onActivityResult.
            startActivity(intent1);
        }
    }

    //根据获取到的的文件路径进行上传
    private void uploadImg(String mCropImagedUri, String fileType, UploadCallBack callBack) {

        String token_sp = MySharedPreferences.SpUtil.getInstance(this).getData("token", "").toString();// 用户token
        String userId_sp = MySharedPreferences.SpUtil.getInstance(this).getData("userId", "").toString();// 用户id
        File file = new File(mCropImagedUri);
        System.out.println("--------------file--------------"+file);
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), file);

        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("userId", userId_sp)
                .addFormDataPart("token", token_sp)
                .addFormDataPart("fileName", fileType)
                .addFormDataPart("file", file.getName(), fileBody)
                .addFormDataPart("source", "android")
                .build();

        CountingRequestBody countingRequestBody = new CountingRequestBody(body, (current, total) -> {
            // Integer division truncates: 5,000,000 of 20,000,000 bytes gives 25. A total of 0
            // would throw ArithmeticException.
            long percent = current * 100 / total;
            callBack.onUploading(percent);
        });

        String FileOssPath = "https://api.app-backend.example/eduoss/fileoss/uploadProductOssFile";

        // The token is sent twice, once as a form field and once as a header prefixed with
        // "Bearer". "Connection: close" stops the connection from being kept alive after the
        // response.
        Request request = new Request.Builder()
                .url(FileOssPath)
                .addHeader("Connection", "close")
                .post(countingRequestBody)
                .addHeader("token", "Bearer" + token_sp)
                .build();

        HTTPSUtils httpsUtils=new HTTPSUtils(this);
        OkHttpClient okhttpClient=httpsUtils.getInstance();

        // enqueue is asynchronous, so onUploading and onSuccess run on OkHttp threads and not the
        // main thread. UI changes go through handler messages for that reason.
        okhttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------"+e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                System.out.println("str"+str);
                try {
                    JSONObject j=new JSONObject(str);
                    // getString throws JSONException when "code", "msg" or "data" is missing. The
                    // catch below swallows it, so the callback never fires for such a response.
                    code=j.getString("code").toString();
                    msg=j.getString("msg").toString();
                    if (code.equals("200")) {
                        // The returned URL is routed by the activity's fileType field, not by the
                        // fileType parameter, which only fills the form's fileName part. The shown
                        // callers pass that same field, so the two agree only while it doesn't
                        // change during an upload.
                        if (AddSimilarProductActivity.this.fileType.equals("img1")) {
                            img1Url=j.getString("data");
                        } else if (AddSimilarProductActivity.this.fileType.equals("img2")) {
                            img2Url=j.getString("data");
                        } else if (AddSimilarProductActivity.this.fileType.equals("img3")) {
                            img3Url=j.getString("data");
                        } else if (AddSimilarProductActivity.this.fileType.equals("img4")) {
                            img4Url=j.getString("data");
                        } else if (AddSimilarProductActivity.this.fileType.equals("img5")) {
                            img5Url=j.getString("data");
                        } else if (AddSimilarProductActivity.this.fileType.equals("video")) {
                            videoUrl=j.getString("data");
                        }
                            // uploadUrl always ends up holding the URL of the latest successful
                            // upload, whatever its type. onSuccess fires only when code is "200".
                            // Other codes leave code and msg set with no callback, and a network
                            // failure only logs.
                            uploadUrl=j.getString("data");//拿到上传的图片路径
                            callBack.onSuccess(true);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //将从相册中返回的Uri转化为文件路径
    public String getRealPathFromURI(Uri contentUri) {
        // Images.Media.DATA resolves to the shared "_data" column, so the same query also serves
        // video Uris. The method returns null when the cursor has no row.
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        String path = null;
        if (cursor.moveToFirst()) {
            path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        }
        cursor.close();
        return path;
    }

    //选择工艺对话框
    private void choseWorkmanShip() {
        //条件选择器
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx;

                // A third level of "" marks an entry with no area, and initJsonData adds that
                // placeholder. Such entries show two levels, e.g. "A -> B"; the rest show "A -> B
                // -> C".
                if (options3Items.get(options1).get(option2).get(options3).equals("")) {
                    tx = options1Items.get(options1).getPickerViewText()+" -> "+options2Items.get(options1).get(option2);
                } else {
                    tx = options1Items.get(options1).getPickerViewText()+" -> "
                            + options2Items.get(options1).get(option2)+" -> "
                            + options3Items.get(options1).get(option2).get(options3);
                }
                tv_workmanship.setText(tx);
                // atr_7 keeps exactly the text shown, arrows included.
                atr_7=tv_workmanship.getText().toString();//添加值
            }
        })
                .setTitleText("工艺选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();

        pvOptions.setPicker(options1Items, options2Items,options3Items);//三级选择器
        pvOptions.show();
    }

    //解析提供的json数据
    private void initJsonData() {//解析数据
        String JsonData = new GetJsonDataUtil().getJson(this, "workmanship.json");//获取assets目录下的json文件数据
        ArrayList<JsonBean> jsonBean = parseData(JsonData);//用Gson解析出来的数据放到一级消息集合中
        options1Items=jsonBean;

        // options1Items is replaced, but options2Items and options3Items are appended to. Index i
        // lines up across all three only when this runs once on empty lists.
        for (int i=0;i<jsonBean.size();i++) {//遍历一级
            //二级所有名字合集
            ArrayList<String> CityList = new ArrayList<>();
            //二级对应的所有三级合集
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();
            for (int c=0;c<jsonBean.get(i).getCityList().size();c++){
                //添加二级
                String CityName = jsonBean.get(i).getCityList().get(c).getName();
                CityList.add(CityName);
                //添加二级对应的所有三级
                ArrayList<String> City_AreaList = new ArrayList<>();
                //如果三级等于null，或者大小为0  就添加空字符串
                if (jsonBean.get(i).getCityList().get(c).getArea()==null ||
                        jsonBean.get(i).getCityList().get(c).getArea().size()==0){
                    // The "" placeholder keeps the third wheel non-empty and index-aligned with
                    // the second.
                    City_AreaList.add("");
                } else {
                    City_AreaList.addAll(jsonBean.get(i).getCityList().get(c).getArea());
                }

                Province_AreaList.add(City_AreaList);
            }

            options2Items.add(CityList);
            options3Items.add(Province_AreaList);
        }
    }

    //解析Json数据
    public ArrayList<JsonBean> parseData(String result) {//Gson 解析
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            // Malformed JSON returns the entries parsed so far, or an empty list, instead of
            // throwing.
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i=0;i<data.length();i++){
                JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }

    //皮质选择
    private void fixedPicker() {
        // The picker is built once and reused, so its data and last position carry over between
        // openings.
        if (fixedPickerView==null) {
            fixedPickerView = new MultiWheelPickerBuilder<CodeTable>(AddSimilarProductActivity.this, new MultiWheelSelectListener<CodeTable>() {
                @Override
                public void onChange(List<CodeTable> change) {
                    showChange(change);
                }

                @Override
                public void onSelect(List<CodeTable> item) {
                    StringBuffer buffer=new StringBuffer();
                    int j=item.size();
                    for(int i=0;i<j;i++){
                        // Levels are joined with "->" without spaces, unlike the " -> " used for
                        // the workmanship choice.
                        if(i!=0) buffer.append("->");
                        buffer.append(item.get(i).getShowText());

                    }
                    tv_skin.setText(buffer.toString());//展示用户选择结果
                    atr_2=tv_skin.getText().toString();
                }

                @Override
                public boolean isAddToResult(CodeTable item) {
                    // Items whose code is "all", in any case, can still be chosen on the wheel but
                    // are left out of the list passed to onSelect.
                    return !item.getCode().equalsIgnoreCase("all");
                }
            }).build();//创建对象后构造数据源
            fixedPickerView.setTitleText("材质选择");
            fixedPickerView.setWheelItems(getPickerData());
        }
        fixedPickerView.show();
    }

    protected List<CodeTable> getPickerData() {
        //牛皮的分层
        List<CodeTable> oneDataList = new ArrayList<>();
        oneDataList.add(new CodeTable("22","头层"));
        oneDataList.add(new CodeTable("22","二层"));
        oneDataList.add(new CodeTable("22","三层"));
        oneDataList.add(new CodeTable("22","皮毛一体"));
        oneDataList.add(new CodeTable("22","其它"));

        //牛皮种类
        List<CodeTable> oneDataList0 = new ArrayList<>();
        // These five entries share the same oneDataList instance, so a change to it affects all of
        // them. An entry built without a list has no next level.
        oneDataList0.add(new CodeTable("11","黄牛", oneDataList));
        oneDataList0.add(new CodeTable("11","水牛",oneDataList));
        oneDataList0.add(new CodeTable("11","小牛",oneDataList));
        oneDataList0.add(new CodeTable("11","胎牛",oneDataList));
        oneDataList0.add(new CodeTable("11","耗牛",oneDataList));
        oneDataList0.add(new CodeTable("11","其它"));

        List<CodeTable> oneDataList5 = new ArrayList<>();
        oneDataList5.add(new CodeTable("11","山羊"));
        oneDataList5.add(new CodeTable("11","绵羊"));
        oneDataList5.add(new CodeTable("11","混种羊"));
        oneDataList5.add(new CodeTable("11","其它"));

        List<CodeTable> oneDataList6 = new ArrayList<>();
        oneDataList6.add(new CodeTable("11","狐狸皮"));
        oneDataList6.add(new CodeTable("11","狐狸毛"));

        List<CodeTable> oneDataList7 = new ArrayList<>();
        oneDataList7.add(new CodeTable("11","再生皮"));
        oneDataList7.add(new CodeTable("11","复合皮"));
        oneDataList7.add(new CodeTable("11","弹力皮"));
        oneDataList7.add(new CodeTable("11","仿鹿皮"));
        oneDataList7.add(new CodeTable("11","超纤贴皮"));
        oneDataList7.add(new CodeTable("11","其它"));

        //动物皮种类
        List<CodeTable> dataList = new ArrayList<>();
        dataList.add(new CodeTable("11","牛皮",oneDataList0));
        dataList.add(new CodeTable("11","羊皮",oneDataList5));
        dataList.add(new CodeTable("11","猪皮"));
        dataList.add(new CodeTable("11","鹿皮"));
        dataList.add(new CodeTable("11","鱼皮"));
        dataList.add(new CodeTable("11","鳄鱼皮"));
        dataList.add(new CodeTable("11","鸵鸟皮"));
        dataList.add(new CodeTable("11","马皮"));
        dataList.add(new CodeTable("11","兔毛"));
        dataList.add(new CodeTable("11","狐狸",oneDataList6));
        dataList.add(new CodeTable("11","貂皮"));
        dataList.add(new CodeTable("11","其它"));

        //第一级
        List<CodeTable> provinceList = new ArrayList<>();
        provinceList.add(new CodeTable("98","动物皮",dataList));
        provinceList.add(new CodeTable("98","复合皮",oneDataList7));

        return provinceList;
    }

    protected void showChange(List<CodeTable> list) {
        // The joined text is built but never used or shown.
        StringBuffer buffer=new StringBuffer();
        int j=list.size();
        for(int i=0;i<j;i++){
            if(i!=0) buffer.append("->");
            buffer.append(list.get(i).getShowText());
        }
    }

    //判断sd卡是否存在
    public static boolean hasSdcard(){
        String state = Environment.getExternalStorageState();//判断sd卡是否存在
        // Only MEDIA_MOUNTED counts. A read-only mount (MEDIA_MOUNTED_READ_ONLY) returns false.
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mReceiver must have been registered during this activity's life, because
        // unregisterReceiver throws IllegalArgumentException otherwise.
        unregisterReceiver(mReceiver);
    }
}
