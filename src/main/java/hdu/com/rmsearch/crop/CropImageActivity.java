/*
 * Shows a picked image in a cropping view, then forwards a cropped copy to another screen chosen
 * by the "type" extra. On start it reads the file's byte count and pixel size: images 4096 pixels
 * or more on a side, or 3500000 bytes or more, are first compressed with Luban into
 * AppConfig.IMAGE, while smaller images under 110 pixels on a side only get a toast. When mSwitch
 * is "1" the image is just loaded for manual cropping; otherwise uploadImg posts it, and its
 * OkHttp callback hands the returned coordinates to a main-thread handler, which maps them into
 * view pixels in the static fields a to d. The save button crops, writes img.jpg, repeats the size
 * check and forwards the path.
 */
package hdu.com.rmsearch.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import hdu.com.rmsearch.AppConfig;
import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.ALSearchProductActivity;
import hdu.com.rmsearch.activity.AddProductActivity;
import hdu.com.rmsearch.activity.AddSimilarProductActivity;
import hdu.com.rmsearch.activity.CameraActivity;
import hdu.com.rmsearch.activity.ProLibrarySearchActivity;
import hdu.com.rmsearch.activity.UpdateProductInfoActivity;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.AppManager;
import hdu.com.rmsearch.utils.Constant;
import hdu.com.rmsearch.utils.LoadingDialogUtil;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.ToastUtils;
import hdu.com.rmsearch.view.TypePopWindow;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class CropImageActivity extends AppCompatActivity {

    /**
     * Intent extra key under which callers pass the absolute path of the image to show.
     */
    public static final String KEY_IMAGE_PATH = "imagePath";

    private CropImageView cropImageView;
    private Button saveButton;
    private ImageView btn_back;
    private Button cancleSaveButton;
    private TextView tv_sort;
    private TypePopWindow popWindow;
    private String TAG = "------------------------------CropImageActivity----------------";
    /**
     * imagePath is the source file and newPath the Luban output directory; type decides both
     * whether the category picker appears and which screen receives the crop, while companyId is
     * only forwarded.
     */
    private String imagePath, newPath = AppConfig.IMAGE, type = "", companyId = "";
    private String fileSizeString = "";
    /**
     * Byte count of the source file as reported by available(); it stays 0 if the file cannot be
     * opened, so that case passes the byte limit.
     */
    private long size = 0;
    /**
     * Set by the handler after a successful upload: the server's four values scaled into view
     * pixels. Being public and static, they are shared by every instance and readable from other
     * classes without a reference to this activity.
     */
    public static float a, b, c, d;
    /**
     * "1" means the image is only loaded for manual cropping; any other value uploads it. It is
     * static, so the value from the latest launch is the one every instance sees.
     */
    public static String mSwitch;
    /**
     * Written on the network thread just before message 2 is sent, then read by the handler.
     */
    private String msg = "";
    private RelativeLayout titleLayout;
    /**
     * Category id as a decimal string; it stays "0" when type is not one of the four search types,
     * and is replaced whenever the picker reports a choice.
     */
    private String typeId = "0";
    /**
     * Loading dialog shown during save and during upload.
     */
    private LoadingDialogUtil load;
    /**
     * Path most recently passed to uploadImg; the handler reloads this file into the view before
     * scaling the coordinates.
     */
    private String loadUrl = "";
    /**
     * Raw "data" string from a successful response; the handler splits it on commas and uses the
     * first four values.
     */
    private String cropCoords;
    /**
     * Pixel size of the bitmap in the view, set when the view is loaded and used by the handler as
     * the source size for scaling. Locals of the same names in onCreate and the click listener
     * shadow these fields and do not set them.
     */
    public int imageWidth;
    public int imageHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_image_activity);
        SetTitleBarUtils.setTransparentStatusBar(this);
        load = new LoadingDialogUtil(this);
        cropImageView = (CropImageView)findViewById(R.id.cropImageView);
        saveButton = (Button) findViewById(R.id.save_button);
        cancleSaveButton = (Button) findViewById(R.id.cancle_save_button);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        tv_sort = (TextView) findViewById(R.id.tv_sort);
        titleLayout = (RelativeLayout) findViewById(R.id.title);


        // type must be present: equals is called on it right below, and mSwitch is likewise
        // compared before any null check.
        imagePath = getIntent().getStringExtra(KEY_IMAGE_PATH);
        mSwitch = getIntent().getStringExtra("mSwitch");
        type = getIntent().getStringExtra("type");
        companyId = getIntent().getStringExtra("companyId");

        // Only the four search types get the category picker; every other type shows a fixed title
        // and leaves popWindow null.
        if (type.equals("all") || type.equals("Enterprise") || type.equals("no") || type.equals("proLibrary")) {
            if (type.equals("proLibrary")){
                // proLibrary reads its own saved key while the other search types read the home
                // key, so the two searches keep separate selections.
                typeId = MySharedPreferences.SpUtil.getInstance(this).getData("typeProLibraryId", "").toString();
            }else {
                //拿到保存的typeId
                typeId = MySharedPreferences.SpUtil.getInstance(this).getData("typeHomeId", "").toString();
            }
            tv_sort.setText("搜索： " + Constant.changeString(Integer.valueOf(typeId)));
            tv_sort.setVisibility(View.VISIBLE);

            // The picker reports the chosen id as a string through btn_text; it replaces typeId,
            // which is what save forwards, and dismissing triggers popDismissListener to restore
            // the window alpha.
            popWindow = new TypePopWindow(CropImageActivity.this, type, Integer.valueOf(typeId), new TypePopWindow.SelectType() {
                @Override
                public void btn_text(String text) {
                    typeId = text;
                    popWindow.dismiss();
                    System.out.println("text=====" + text);
                    tv_sort.setText("搜索： " + Constant.changeString(Integer.valueOf(typeId)));
                }
            });

            // 设置popWindow的消失监听
            popWindow.setOnDismissListener(new popDismissListener());

            // A tap toggles the picker: when hidden it opens under the title bar and the window
            // dims to 0.7 alpha, when shown it is dismissed and alpha goes back to 1.0.
            tv_sort.setOnClickListener(view -> {
                if (!popWindow.isShowing()){
                    popWindow.showPopupWindow(titleLayout);
                    // 设置背景颜色变暗
                    backgroundAlpha(0.7f);
                }else {
                    backgroundAlpha(1.0f);
                    popWindow.dismiss();
                }
            });
        }else {
            // Clears any drawables on the title text, since no picker opens from it for these
            // types.
            tv_sort.setCompoundDrawables(null, null, null, null);
            tv_sort.setText("图片剪裁");
        }

        try {
            // available() on a local file stream serves as the file size; an IOException is only
            // logged and leaves size at 0.
            FileInputStream inputStream = new FileInputStream(new File(imagePath));
            size = inputStream.available();
            inputStream.close();
            System.out.println("size======" + size);
        } catch (IOException e) {
            e.printStackTrace();
        }
        //先拿到图片并判断尺寸和大小是否需要压缩
        Bitmap b = BitmapFactory.decodeFile(imagePath);
        int imageHeight = b.getHeight();
        int imageWidth = b.getWidth();

        // Example: a 3000x2000 image of 2,000,000 bytes is used as is, while a 5000x3000 image or
        // one of 4,000,000 bytes goes to compression. The 110-pixel check sits only in this
        // branch, so compressed images are never checked for it.
        if (imageHeight < 4096 && imageWidth < 4096 && size < 3500000){
            if (imageHeight < 110 || imageWidth < 110){
                ToastUtils.showShortToastCenter(this, "图片太小啦！");
            }else {
                System.out.println("不压缩------------");
                // With mSwitch "1" the image is shown for manual cropping and its pixel size is
                // recorded; otherwise the uncompressed original is uploaded for a server-suggested
                // crop.
                if (mSwitch.equals("1")){
                    cropImageView.setImageURI(Uri.fromFile(new File(imagePath)));
                    Bitmap bitmap = cropImageView.getImage();
                    //图片原始尺寸
                    this.imageWidth = bitmap.getWidth();
                    this.imageHeight = bitmap.getHeight();
                }else {
                    uploadImg(imagePath);
                }
            }
        }else {
            System.out.println(TAG + "压缩上传------------");
            // Luban compresses in the background and passes the new file from newPath to
            // onSuccess, where the same mSwitch split applies to the compressed copy.
            Luban.with(this)
                    .load(Uri.fromFile(new File(imagePath)).getPath())
                    .setTargetDir(newPath)
                    .setCompressListener(new OnCompressListener() { //设置回调
                        @Override
                        public void onStart() {
                            System.out.println("11111111111111压缩开始1111111111111111");
                        }
                        @Override
                        public void onSuccess(File file) {
                            System.out.println("2==========" + Uri.fromFile(file).getPath());
                            if (mSwitch.equals("1")){
                                cropImageView.setImageURI(Uri.fromFile(file));
                                Bitmap bitmap = cropImageView.getImage();
                                CropImageActivity.this.imageWidth = bitmap.getWidth();
                                CropImageActivity.this.imageHeight = bitmap.getHeight();
                            }else {
                                uploadImg(Uri.fromFile(file).getPath());
                            }
                        }
                        @Override
                        public void onError(Throwable e) {
                            // On failure the image is never shown or uploaded; a log line is
                            // written and a toast is shown.
                            System.out.println("压缩出错了---------------");
                            ToastUtils.showShortToastCenter(CropImageActivity.this, "图片读取失败");
                        }
                    }).launch();
        }

        // The listeners are attached even when the image was rejected as too small, so the user
        // can still leave the screen.
        saveButton.setOnClickListener(onClickListener);
        cancleSaveButton.setOnClickListener(onClickListener);
        btn_back.setOnClickListener(onClickListener);
    }

    /**
     * Changes the whole window's alpha: 0.7 dims the screen behind the picker and 1.0 restores it.
     */
    public void backgroundAlpha(float f) {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.alpha = f;
        getWindow().setAttributes(attributes);
    }

    /**
     * One listener serves save, cancel and back, branching on the view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.save_button){
                load.show();
                // Every save writes the same img.jpg in the app's pictures directory, so each crop
                // overwrites the previous one.
                String path = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + "/img.jpg";
                // The crop is requested at the view's current width and height.
                Bitmap bitmap = cropImageView.getCroppedImage(cropImageView.getWidth(), cropImageView.getHeight());
                BitmapUtils.saveBitmap(bitmap, path);

                System.out.println("view宽度====" + cropImageView.getWidth());
                System.out.println("view高度====" + cropImageView.getHeight());

                // The saved crop is decoded again so it can be checked against the same limits as
                // the source image.
                Bitmap b = BitmapFactory.decodeFile(path);
                int imageHeight = b.getHeight();
                int imageWidth = b.getWidth();
                long size = 0;
                FileInputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(new File(path));
                    size = inputStream.available();
                    inputStream.close();
                    System.out.println("size======" + size);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Same thresholds as in onCreate. A crop under 110 pixels on a side only gets a
                // toast and the screen stays open.
                if (imageHeight < 4096 && imageWidth < 4096 && size < 3500000){
                    if (imageHeight < 110 || imageWidth < 110){
                        ToastUtils.showShortToastCenter(CropImageActivity.this, "图片太小啦！");
                    }else {
                        System.out.println("不压缩上传------------");
                        // The three editing screens receive the path under "result" or "path" and
                        // this screen stays open; the search screens receive it as "imgUrl" with
                        // type, companyId and typeId, and this screen finishes.
                        if (type.equals("AddProductActivity")) {
                            Intent intent = new Intent(CropImageActivity.this, AddProductActivity.class);
                            intent.putExtra("result", path);
                            onNewIntent(intent);
                            startActivity(intent);
                        }else if (type.equals("UpdateProductInfoActivity")) {
                            Intent intent = new Intent(CropImageActivity.this, UpdateProductInfoActivity.class);
                            intent.putExtra("path", path);
                            onNewIntent(intent);
                            startActivity(intent);
                        } else if (type.equals("AddSimilarProductActivity")) {
                            Intent intent = new Intent(CropImageActivity.this, AddSimilarProductActivity.class);
                            intent.putExtra("path", path);
                            onNewIntent(intent);
                            startActivity(intent);
                        }  else if (type.equals("proLibrary")) {
                            // Any open search screen is finished before a fresh one is started
                            // with the new image, and this screen then finishes, so it is not left
                            // on the back stack.
                            AppManager.finishActivity(ProLibrarySearchActivity.class);
                            Intent intent = new Intent(CropImageActivity.this, ProLibrarySearchActivity.class);
                            intent.putExtra("imgUrl", path);
                            intent.putExtra("type", type);
                            intent.putExtra("companyId", companyId);
                            // Category "9" is forwarded as "999"; every other id is forwarded
                            // unchanged.
                            if (typeId.equals("9")) {
                                intent.putExtra("typeId", "999");
                            }else {
                                intent.putExtra("typeId", typeId);
                            }
                            startActivity(intent);
                            finish();
                        }else {
                            AppManager.finishActivity(ALSearchProductActivity.class);
                            Intent intent = new Intent(CropImageActivity.this, ALSearchProductActivity.class);
                            intent.putExtra("imgUrl", path);
                            System.out.println("p2============"+ Uri.fromFile(new File(path)).getPath());
                            intent.putExtra("type", type);
                            intent.putExtra("companyId", companyId);
                            if (typeId.equals("9")){
                                intent.putExtra("typeId", "999");
                            }else {
                                intent.putExtra("typeId", typeId);
                            }
                            startActivity(intent);
                            finish();
                        }
                    }
                }else {
                    // The oversized crop is compressed in the background, and the target screen is
                    // started only in onSuccess with the compressed file's path; onError just
                    // logs, so the user stays on this screen.
                    Luban.with(CropImageActivity.this)
                            .load(Uri.fromFile(new File(path)).getPath())
                            .setTargetDir(newPath)
                            .setCompressListener(new OnCompressListener() { //设置回调
                                @Override
                                public void onStart() {
                                }
                                @Override
                                public void onSuccess(File file) {
                                    System.out.println("file=======" +file);
                                    if (type.equals("AddProductActivity")) {
                                        Intent intent = new Intent(CropImageActivity.this, AddProductActivity.class);
                                        intent.putExtra("result", Uri.fromFile(file).getPath());
                                        onNewIntent(intent);
                                        startActivity(intent);
                                    } else if (type.equals("UpdateProductInfoActivity")) {
                                        Intent intent = new Intent(CropImageActivity.this, UpdateProductInfoActivity.class);
                                        intent.putExtra("path", Uri.fromFile(file).getPath());
                                        onNewIntent(intent);
                                        startActivity(intent);
                                    } else if (type.equals("AddSimilarProductActivity")) {
                                        Intent intent = new Intent(CropImageActivity.this, AddSimilarProductActivity.class);
                                        intent.putExtra("path", Uri.fromFile(file).getPath());
                                        onNewIntent(intent);
                                        startActivity(intent);
                                    } else if (type.equals("proLibrary")) {
                                        AppManager.finishActivity(CameraActivity.class);
                                        AppManager.finishActivity(CameraActivity.class);
                                        AppManager.finishActivity(ProLibrarySearchActivity.class);
                                        Intent intent = new Intent(CropImageActivity.this, ProLibrarySearchActivity.class);
                                        intent.putExtra("imgUrl", Uri.fromFile(file).getPath());
                                        intent.putExtra("type", type);
                                        intent.putExtra("companyId", companyId);
                                        if (typeId.equals("9")) {
                                            intent.putExtra("typeId", "999");
                                        } else {
                                            intent.putExtra("typeId", typeId);
                                        }
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        // Unlike the uncompressed branch, this one also finishes
                                        // CameraActivity before replacing the search screen.
                                        AppManager.finishActivity(CameraActivity.class);
                                        AppManager.finishActivity(ALSearchProductActivity.class);
                                        Intent intent = new Intent(CropImageActivity.this, ALSearchProductActivity.class);
                                        intent.putExtra("imgUrl", Uri.fromFile(file).getPath());
                                        System.out.println("p============"+ Uri.fromFile(file).getPath());
                                        intent.putExtra("type", type);
                                        intent.putExtra("companyId", companyId);
                                        if (typeId.equals("9")){
                                            intent.putExtra("typeId", "999");
                                        }else {
                                            intent.putExtra("typeId", typeId);
                                        }
                                        startActivity(intent);
                                        finish();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    System.out.println("压缩出错了---------------");
                                }
                            }).launch();
                }
                // This runs right after the direct branch, or right after compression is launched,
                // so in the compression case the dialog closes before onSuccess runs.
                load.dismiss();
            }else if (v.getId() == R.id.cancle_save_button){
                // Cancel and back both just close this screen without passing anything on.
                finish();
            }else if (v.getId() == R.id.btn_back){
                finish();
            }
        }
    };

    /**
     * Records the path for the handler, posts the file as a multipart "file" part and returns at
     * once. The response arrives on OkHttp's background thread, so results reach the UI only as
     * handler messages: 1 carries the coordinates and 2 an error text, and both close the dialog
     * shown here.
     */
    private void uploadImg(String loadUrl){
        load.show();
        this.loadUrl = loadUrl;
        File file = new File(loadUrl);
        System.out.println("--------------file--------------" + file);
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);

        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), requestFile)
                .build();

        String url = "https://api.imagesearch.example/eduoss/fileoss/aLiYunImageIdentification";
        String URL = url;
        // The Connection: close header asks for the connection to be closed after this response
        // instead of kept open.
        Request request = new Request.Builder()
                .url(URL)
                .addHeader("Connection", "close")
                .post(requestBody)
                .build();
        System.out.println("url====" + URL);
        // enqueue returns at once; neither callback may touch views directly, which is why both
        // only set fields and send messages.
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Message 2 closes the loading dialog shown above and shows the error.
                System.out.println("--------------onFailure--------------" + e.toString());
                msg = "网络请求失败";
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read fully as text; only a "code" of "200" counts as success, and
                // msg is stored either way.
                String str = response.body().string();
                System.out.println("str" + str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    String code = jsonObject.getString("code").toString();
                    msg = jsonObject.getString("msg");
                    if (code.equals("200")) {
                        // data must hold comma-separated numbers, of which the handler uses the
                        // first four.
                        cropCoords = jsonObject.getString("data");
                        System.out.println("s====" + cropCoords);
                        handler.sendEmptyMessage(1);
                    }else {
                        handler.sendEmptyMessage(2);
                    }
                } catch (JSONException e) {
                    // A malformed body sends message 2, so the dialog is dismissed.
                    e.printStackTrace();
                    msg = "请求失败";
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }

    /**
     * Built with the no-argument constructor on the main thread during construction, so it handles
     * messages on the main looper where the views can be updated.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what){
                case 1://云端返回截取的坐标成功

                    Bitmap bitmap ;
                    // Reloads the uploaded file into the view so that the image shown, and the
                    // size used for scaling, match the image the coordinates were computed for.
                    if (!loadUrl.equals("")&&loadUrl!=null){
                        Uri imageUri = Uri.fromFile(new File(loadUrl));
                        cropImageView.setImageURI(imageUri);
                        bitmap = cropImageView.getImage();
                        //图片原始尺寸
                        imageWidth = bitmap.getWidth();
                        imageHeight = bitmap.getHeight();
                    }else {
                        bitmap = cropImageView.getImage();
                        //图片原始尺寸
                        imageWidth = bitmap.getWidth();
                        imageHeight = bitmap.getHeight();
                    }

                    // Fewer than four tokens, or a token that is not a number, makes the parsing
                    // below throw.
                    String[] splitCoord = cropCoords.split(",");

                    // 把云端返回的坐标换算到视图坐标
                    int viewXSize = cropImageView.getWidth();
                    int viewYSize = cropImageView.getHeight();

                    //原视图比例
                    float viewProportion = (float) viewXSize / (float) viewYSize;

                    //原图比例
                    float imgProportion = (float) imageWidth / (float) imageHeight;

                    float imgToViewProportion,xOffset = 0f,yOffset = 0f;
                    System.out.println("viewXSize===" + viewXSize);
                    System.out.println("viewYSize===" + viewYSize);
                    System.out.println("imageWidth===" + imageWidth);
                    System.out.println("imageHeight===" + imageHeight);
                    System.out.println("viewProportion===" + viewProportion);
                    System.out.println("imgProportion===" + imgProportion);
                    if (viewProportion <= imgProportion){
                        // Example: view 1080x1920, image 2000x1000. 0.5625 <= 2.0, so scale =
                        // 1080/2000 = 0.54, scaled height = 540, and yOffset = (960 - 270) / 0.54
                        // ≈ 1277.78 image pixels; xOffset stays 0.
                        imgToViewProportion = (float)viewXSize/(float)imageWidth;
                        yOffset = (((float)viewYSize/2) - (((float)imageHeight * imgToViewProportion)/2))/imgToViewProportion;
                        System.out.println("viewProportion <= imgProportion，imgToViewProportion===" + imgToViewProportion);
                    }else {
                        // Example: view 1080x1920, image 1000x3000. 0.5625 > 0.333, so scale =
                        // 1920/3000 = 0.64, scaled width = 640, and xOffset = (540 - 320) / 0.64 =
                        // 343.75 image pixels; yOffset stays 0.
                        imgToViewProportion = (float)viewYSize/(float)imageHeight;
                        xOffset = (((float)viewXSize/2) - (((float)imageWidth * imgToViewProportion)/2))/ imgToViewProportion;
                        System.out.println("viewProportion > imgProportion，imgToViewProportion===" + imgToViewProportion);
                    }
                    System.out.println("xOffset===" + xOffset);
                    System.out.println("yOffset===" + yOffset);

                    // Each value gets an offset in image pixels and is then multiplied by the
                    // scale; the first two take xOffset and the last two yOffset. With the first
                    // example, a first value of 100 gives (100 + 0) × 0.54 = 54, and a third value
                    // of 200 gives (200 + 1277.78) × 0.54 ≈ 798.
                    a = (Float.valueOf(splitCoord[0])+xOffset)*imgToViewProportion;
                    b = (Float.valueOf(splitCoord[1])+xOffset)*imgToViewProportion;
                    c = (Float.valueOf(splitCoord[2])+yOffset)*imgToViewProportion;
                    d = (Float.valueOf(splitCoord[3])+yOffset)*imgToViewProportion;
                    System.out.println("l====" + a);
                    System.out.println("t====" + b);
                    System.out.println("r====" + c);
                    System.out.println("b====" + d);
                    // The dialog opened in uploadImg is closed only here or in case 2.
                    load.dismiss();
                    break;
                case 2:
                    load.dismiss();
                    // Shows msg: the server's text for a code other than "200", or a failure text.
                    ToastUtils.showShortToastCenter(CropImageActivity.this, msg);
                    break;
                default:
                    break;
            }
        }
    };

    // popWindow的消失监听
    class popDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            // Restores full window alpha however the picker closes, including the dismiss in
            // btn_text, so the screen never stays dimmed.
            backgroundAlpha(1.0f);
        }
    }
}
