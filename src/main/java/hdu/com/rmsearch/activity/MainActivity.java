/*
 * Hosts the app's four-tab main screen and runs its start-up housekeeping. main() reads the saved
 * login values, refreshes the token when its stored timestamp is old enough, configures the
 * Bluetooth managers, registers the measurement broadcast relay and asks the server for the newest
 * app version. It also wires the tab RadioGroup so that onCheckedChanged swaps fragments, created
 * on first use, inside R.id.ly_content. Version data from getApkInfo() is stored in Constant
 * fields and passed to the UI thread through handler, which opens an optional or a forced update
 * dialog. Accepting leads through a storage-permission request to a background download, which
 * must pass an MD5 check and a signing-certificate check before the installer is launched; login
 * results come back through onActivityResult, whose result code picks the tab to show.
 */
package hdu.com.rmsearch.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.blankj.utilcode.util.PermissionUtils;
import com.clj.fastble.BleManager;

import hdu.com.rmsearch.AppConfig;
import hdu.com.rmsearch.R;
import hdu.com.rmsearch.bean.AdjustBean;
import hdu.com.rmsearch.bean.ReadLabMeasureDataBean;
import hdu.com.rmsearch.ble.BluetoothManager;
import hdu.com.rmsearch.fragment.CommunityFragment;
import hdu.com.rmsearch.fragment.HomeFragment;
import hdu.com.rmsearch.fragment.PersonalFragment;
import hdu.com.rmsearch.fragment.SupplyFragment;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.APKVersionCodeUtils;
import hdu.com.rmsearch.utils.AppManager;
import hdu.com.rmsearch.utils.Constant;
import hdu.com.rmsearch.utils.MD5;
import hdu.com.rmsearch.utils.ToastUtils;
import hdu.com.rmsearch.utils.UserPermissionsPopupWindow;
import hdu.com.rmsearch.utils.UtilsColor;
import hdu.com.rmsearch.view.BadgeView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the RadioGroup listener itself, so every tab change made by the user or by
 * setChecked() lands in onCheckedChanged once main() has registered it.
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup rg_tab_bar;
    /**
     * Radio buttons of the bottom tab bar; onActivityResult and onResume also check them or toggle
     * their visibility, so they must be looked up in main() before those callbacks run.
     */
    private RadioButton rb_community, rb_supply, rb_personal, rb_home;
    private FragmentManager fManager;
    /**
     * One fragment per tab, each created on the first visit and kept afterwards; null means that
     * tab was never opened, and hideAllFragment and onActivityResult rely on that null test before
     * calling hide or show.
     */
    private Fragment fg_home, fg_community, fg_supply, fg_personal;
    /**
     * Time in ms of the last back press that showed the exit hint; starting at 0 makes the first
     * press always show the hint.
     */
    private long exitTime = 0;
    /**
     * Values copied from MySharedPreferences in main(); token is read again on supply and personal
     * tab presses and identity in onResume, so between those points they can lag behind the stored
     * values.
     */
    private String token, iconUrl, identity, userId, career;
    private String TAG = "MainActivity-----------";

    /**
     * Broadcast relay for measurement results; created in main() before registerReceiver() uses
     * it, and the same instance is unregistered in onDestroy().
     */
    public PlaybackStatus mPlaybackStatus;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Start-up sequence: load login data, maybe refresh the token, set up Bluetooth and the
     * receiver, start the version check, build the tab bar, then prepare the storage folders. The
     * identity field has to be filled before refreshToken() runs, because refreshToken() reads it
     * to choose spType.
     */
    @Override
    protected void main() {
        super.main();




        // Each read passes "" as the default, so a missing key comes back as an empty string
        // instead of null.
        userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");
        token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");
        identity = (String) MySharedPreferences.SpUtil.getInstance(this).getData("identity", "");
        career = (String) MySharedPreferences.SpUtil.getInstance(this).getData("career", "");

        //检测网络是否可用
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // The capability lookup is only done on API 23 and up; a null result means there is no
        // usable active network, and the toast is only a warning, because start-up continues
        // either way.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            Network network = cm.getActiveNetwork();
            NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(network);
            if (networkCapabilities == null) {
                ToastUtils.showShortToastCenter(this, "网络不可用，请检查网络设置！");
            }
        }


        // The refresh logic only runs for a logged-in user, that is, when a token is stored.
        if (token.equals("") || token == null) {
            System.out.println("------用户没有登陆，不不不不刷新token----------------");
        } else {
            // tokenTime holds System.currentTimeMillis() as a decimal string, which has 13 digits
            // for current times; any value of 10 characters or fewer, for example an unset key
            // read as "" with length 0, is replaced by the current time instead of being parsed.
            int nun = String.valueOf(MySharedPreferences.SpUtil.getInstance(this).getData("tokenTime", "")).length();
            if (nun <= 10) {
                MySharedPreferences.SpUtil.getInstance(this).remove("tokenTime");
                //取出当前时间，转换成时间戳
                long t = System.currentTimeMillis();
                MySharedPreferences.SpUtil.getInstance(this).saveData("tokenTime", String.valueOf(t));
            } else {
                long tokenTime = Long.parseLong(String.valueOf(MySharedPreferences.SpUtil.getInstance(this).getData("tokenTime", "")));
                //取出当前时间，转换成时间戳
                long t = System.currentTimeMillis();
                // Age of the token in ms. Example: stored 1,000,000,000,000 and now
                // 1,000,086,000,000 give 86,000,000, which meets the threshold below and triggers
                // a refresh; 86,000,000 ms is about 23.9 hours.
                long time = t - tokenTime;
                System.out.println("t====" + t);
                System.out.println("tokenTime====" + tokenTime);
                System.out.println("time====" + time);
                if (time >= 86000000) {
                    System.out.println("------------token过期，刷新token--------------");
                    refreshToken();
                } else {
                    System.out.println("---------不刷新token------------------");
                }
            }
        }


        // Two Bluetooth layers are set up: the app's own BluetoothManager, which getLabMeasureData
        // later sends orders through, and the FastBle BleManager bound to the Application context.
        BluetoothManager.getInstance().init(this);
        BleManager.getInstance().init(getApplication());
        // FastBle settings: 3 reconnect attempts 5000 ms apart, writes split into 20-byte packets,
        // a 30000 ms connect timeout and a 40000 ms operation timeout.
        BleManager.getInstance()
                .enableLog(true)
                .setReConnectCount(3, 5000)
                .setSplitWriteNum(20)
                .setConnectOverTime(30000)
                .setOperateTimeout(40000);
        // The receiver object must exist before registerReceiver() is called on the next line,
        // which passes this field to the platform.
        mPlaybackStatus = new PlaybackStatus();
        registerReceiver();

        // Runs asynchronously; its result comes back later through handler message 1, so the tab
        // bar set up below is not blocked by the network.
        getApkInfo();
        fManager = getSupportFragmentManager();
        rg_tab_bar = findViewById(R.id.rg_tab_bar);
        // The listener is attached before rb_home.setChecked(true), so that call fires
        // onCheckedChanged and builds the home fragment as the initial tab.
        rg_tab_bar.setOnCheckedChangeListener(this);
        rb_supply = findViewById(R.id.rb_supply);
        rb_personal = findViewById(R.id.rb_personal);
        rb_home = findViewById(R.id.rb_home);
        rb_community = findViewById(R.id.rb_community);
        rb_home.setChecked(true);


        // A purchaser never sees the supply tab and a supplier always does; any other identity
        // leaves the layout's default visibility here, while onResume later shows the tab for
        // every identity except purchaser.
        if (identity.equals("purchaser")) {
            rb_supply.setVisibility(View.GONE);
        } else if (identity.equals("supplier")) {
            rb_supply.setVisibility(View.VISIBLE);
        } else {
            if (identity.equals("")) {

            } else {
                if (!token.equals("")) {

                }
            }
        }

        // Callers can pick the start page with the int extra "id": 1 puts a fresh HomeFragment
        // into the container, 2 selects the supply tab and puts a fresh SupplyFragment there, and
        // 0 (the default) keeps the tab built by setChecked above. Both replacements are added to
        // the back stack.
        int id = getIntent().getIntExtra("id", 0);
        if (id == 1) {
            getSupportFragmentManager().beginTransaction().replace(R.id.ly_content, new HomeFragment()).addToBackStack(null).commit();
            Constant.fromPage = "0";
        } else if (id == 2) {
            rb_supply.setChecked(true);
            getSupportFragmentManager().beginTransaction().replace(R.id.ly_content, new SupplyFragment()).addToBackStack(null).commit();
        }


        // A downloaded update left under AppConfig.FILE from an earlier run is deleted at
        // start-up; the result of delete() is stored but not checked.
        File apk_file_path = new File(AppConfig.FILE + "/rmsearch.apk");
        System.out.println("apk路径====" + apk_file_path);
        if (apk_file_path.exists()) {
            System.out.println("11111111111111删除apk文件！！！");
            System.gc();
            boolean b = apk_file_path.delete();
        } else {
            System.out.println("apk文件不存在！！！");
        }

        // Makes sure the camera-image folder exists, and then the IMAGE, FILE and VIDEO folders.
        // When the camera folder is missing and cannot be created, the other three are not
        // attempted in this start.
        String filePath = AppConfig.CAMERA_IMAGE_PATH;
        File imgFile = new File(filePath);
        if (!imgFile.exists()) {
            boolean mkdir = imgFile.mkdirs();
            if (!mkdir) {
                System.out.println("第一层文件夹创建失败");
            } else {
                System.out.println("第二层文件夹创建成功");
                String image_path = AppConfig.IMAGE;
                String file_path = AppConfig.FILE;
                String video_path = AppConfig.VIDEO;
                File image = new File(image_path);
                File file = new File(file_path);
                File video = new File(video_path);
                if (!image.exists()) {
                    boolean mkdir1 = image.mkdirs();
                    if (!mkdir1) {
                        System.out.println("第二个文件夹创建失败");
                    } else {
                        System.out.println("第二个文件夹创建成功");
                    }
                }
                if (!file.exists()) {
                    boolean mkdir1 = file.mkdirs();
                    if (!mkdir1) {
                        System.out.println("第三个文件夹创建失败");
                    } else {
                        System.out.println("第三个文件夹创建成功");

                    }
                }
                if (!video.exists()) {
                    boolean mkdir1 = video.mkdirs();
                    if (!mkdir1) {
                        System.out.println("第三个文件夹创建失败");
                    } else {
                        System.out.println("第三个文件夹创建成功");

                    }
                }
            }
        } else {
            // The camera folder already exists, so only the three subfolders are checked, with the
            // same steps as the branch above.
            String image_path = AppConfig.IMAGE;
            String file_path = AppConfig.FILE;
            String video_path = AppConfig.VIDEO;
            File image = new File(image_path);
            File file = new File(file_path);
            File video = new File(video_path);
            if (!image.exists()) {
                boolean mkdir1 = image.mkdirs();
                if (!mkdir1) {
                    System.out.println("第二个文件夹创建失败");
                } else {
                    System.out.println("第二个文件夹创建成功");
                }
            }
            if (!file.exists()) {
                boolean mkdir1 = file.mkdirs();
                if (!mkdir1) {
                    System.out.println("第三个文件夹创建失败");
                } else {
                    System.out.println("第三个文件夹创建成功");
                }
            }
            if (!video.exists()) {
                boolean mkdir1 = video.mkdirs();
                if (!mkdir1) {
                    System.out.println("第三个文件夹创建失败");
                } else {
                    System.out.println("第三个文件夹创建成功");
                }
            }
        }

    }

    /**
     * Posts userId, token and the account type to the refresh endpoint. On a "200" reply it stores
     * the new token together with a fresh tokenTime, so the next start measures the token's age
     * from this moment.
     */
    private void refreshToken() {
        String string_userId = (String) MySharedPreferences.SpUtil.getInstance(this).getData("userId", "");
        String string_token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        String spType;
        // The account type sent to the server is "S" only for the supplier identity; every other
        // value, including an empty one, is sent as "P".
        if (identity.equals("supplier")) {
            spType = "S";
        } else {
            spType = "P";
        }
        try {
            jsonObject.put("userId", string_userId);
            jsonObject.put("token", string_token);
            jsonObject.put("spType", spType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("jsonObject===" + jsonObject.optString("userId") + " " + spType);
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder()
                .url("https://api.vendorhub.example/user/refreshToken")
                .post(body)
                .addHeader("token", "Bearer" + string_token)
                .build();
        Call call = new HTTPSUtils(this).getInstance().newCall(request);
        // Both callbacks run on OkHttp's background thread; a failure is only logged, which keeps
        // the old token and tokenTime, so the next start tries the refresh again.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                System.out.println("新数据============" + str.length());

                try {
                    JSONObject jsonObject = new JSONObject(str);
                    String code = jsonObject.getString("code");
                    if (code.equals("200")) {
                        //取出当前时间，转换成时间戳
                        long current = System.currentTimeMillis();
                        MySharedPreferences.SpUtil mInstance = MySharedPreferences.SpUtil.getInstance(MainActivity.this);
                        // The new token is read from data.token; a reply without it throws
                        // JSONException before tokenTime is saved, so both stored values stay as
                        // they were.
                        mInstance.saveData("token", jsonObject.getJSONObject("data").getString("token"));
                        mInstance.saveData("tokenTime", String.valueOf(current));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Each tab switch builds one transaction that first hides every existing fragment and then
     * shows or adds the chosen one; a fragment is only added the first time its tab is chosen, so
     * its state is kept across later switches.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {

        FragmentTransaction transaction = fManager.beginTransaction();
        hideAllFragment(transaction);

        // Every branch also writes a page code into Constant.fromPage ("0" home, "2" community,
        // "3" supply, "4" personal) for other screens to read.
        switch (i) {
            case R.id.rb_home:
                Constant.fromPage = "0";
                System.out.println("111111111111111111");
                if (fg_home == null) {
                    fg_home = new HomeFragment();
                    transaction.add(R.id.ly_content, fg_home);
                    System.out.println("22222");
                } else {
                    System.out.println("3333333333333333");
                    transaction.show(fg_home);
                }
                break;

            case R.id.rb_community:
                Constant.fromPage = "2";
                if (fg_community == null) {
                    fg_community = new CommunityFragment();
                    transaction.add(R.id.ly_content, fg_community);
                } else {
                    transaction.show(fg_community);
                }
                break;

            case R.id.rb_supply:
                Constant.fromPage = "3";
                token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");
                System.out.println("token====");
                // The supply and personal tabs need a stored token. Without one, LoginActivity is
                // started with request code 3 or 4, and the transaction still commits with every
                // fragment hidden, so the content area stays empty until onActivityResult acts on
                // the result code.
                if (token != null && !token.equals("")) {
                    if (fg_supply == null) {
                        fg_supply = new SupplyFragment();
                        transaction.add(R.id.ly_content, fg_supply);
                    } else {
                        transaction.show(fg_supply);
                    }
                } else {
                    startActivityForResult(new Intent(MainActivity.this, LoginActivity.class), 3);
                }
                break;
            case R.id.rb_personal:
                Constant.fromPage = "4";
                token = (String) MySharedPreferences.SpUtil.getInstance(this).getData("token", "");
                System.out.println("token====");
                if (token != null && !token.equals("")) {

                    if (fg_personal == null) {
                        fg_personal = new PersonalFragment();
                        transaction.add(R.id.ly_content, fg_personal);
                    } else {
                        transaction.show(fg_personal);
                    }

                } else {
                    System.out.println(TAG);
                    startActivityForResult(new Intent(MainActivity.this, LoginActivity.class), 4);
                }
                break;
            default:
                break;
        }

        transaction.commit();

    }

    //隐藏fragment
    private void hideAllFragment(FragmentTransaction transaction) {
        // Hides every tab fragment created so far; the null checks skip tabs that were never
        // opened, because those have never been added to the FragmentManager.
        if (fg_home != null) {
            transaction.hide(fg_home);
        }
        if (fg_community != null) {
            transaction.hide(fg_community);
        }
        if (fg_supply != null) {
            transaction.hide(fg_supply);
        }
        if (fg_personal != null) {
            transaction.hide(fg_personal);
        }
    }

    /**
     * Back is consumed by returning true. Two presses less than 2000 ms apart close every activity
     * through AppManager; for example, presses at 10,000 and 11,500 ms are 1,500 ms apart, so the
     * second one exits.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出应用", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                AppManager.finishAllActivity();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 获取apk最新版本
     */
    public void getApkInfo() {
        // Sends Constant.version as terminalType to the version endpoint; the reply fields are
        // copied into Constant so the dialogs and the download code can read them later. The UI is
        // only touched after handler message 1, because this callback runs off the main thread.
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("terminalType", Constant.version);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println(jsonObject.toString());
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder()
                .url("https://api.vendorhub.example/update_check/app-release/getAppVersion")
                .post(body)
                .build();
        Call call = new HTTPSUtils(this).getInstance().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                System.out.println("str==" + str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    String code = jsonObject.getString("code");
                    if (code.equals("200")) {
                        // The getString/getInt calls on md5Value, downloadUrl, version and
                        // appRelease throw when a field is missing, which skips the rest including
                        // the handler message; compatibleVersion, updateLog and iconUrl use opt*
                        // and fall back to 0 or "".
                        Constant.serviceApkSigMd5 = jsonObject.getJSONObject("data").getString("md5Value");
                        Constant.loadUrl = jsonObject.getJSONObject("data").getString("downloadUrl");
                        Constant.serviceVersionCOde = jsonObject.getJSONObject("data").getInt("version");
                        Constant.versionCOdeName = jsonObject.getJSONObject("data").getString("appRelease");
                        Constant.compatibleVersion = jsonObject.getJSONObject("data").optInt("compatibleVersion");
                        Constant.updateLog = jsonObject.getJSONObject("data").optString("updateLog");
                        serviceApkCode = jsonObject.getJSONObject("data").getInt("version");
                        iconUrl = jsonObject.getJSONObject("data").optString("iconUrl").toString();
                        // Hands control to the main thread, where the installed version code is
                        // compared against the values just stored.
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Copy of the server version code; it starts at 0 until a successful version reply sets it.
     */
    private int serviceApkCode = 0;

    /**
     * Created with the no-argument Handler constructor during field initialisation, so it binds to
     * the looper of the thread that builds the activity. Message 1 comes from the version check
     * and message 2 from the download thread when a downloaded package fails verification.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Nothing happens unless the installed version is lower than the server's.
                    // Below compatibleVersion the forced dialog opens, otherwise the optional one.
                    // Example: server 7 and compatibleVersion 6 give a forced update for installed
                    // 5 and an optional one for installed 6; installed 7 shows neither.
                    if (APKVersionCodeUtils.getVersionCode(MainActivity.this) < Constant.serviceVersionCOde) {
                        if (APKVersionCodeUtils.getVersionCode(MainActivity.this) < Constant.compatibleVersion) {
                            showDialog();
                        } else {
                            showDialogUpdate();
                        }
                        System.out.println("code===" + APKVersionCodeUtils.getVersionCode(MainActivity.this));
                        System.out.println("code222===" + Constant.compatibleVersion);
                        if (APKVersionCodeUtils.getVersionCode(MainActivity.this) < serviceApkCode) {
                            System.out.println("显示");
                            // A small red badge is attached to the top-right corner of the view
                            // with id btn_my to flag the pending update, using a 25 by 25 size and
                            // margins of 0, 6, 25 and 0.
                            BadgeView badgeView = new BadgeView(MainActivity.this);
                            badgeView.setTargetView(findViewById(R.id.btn_my));//右上角提醒
                            badgeView.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);//显示位置 参考Gravity
                            badgeView.setBadgeMargin(0, 6, 25, 0);
                            badgeView.setText("");
                            badgeView.setHeight(25);
                            badgeView.setWidth(25);
                            badgeView.setBackground(15, getResources().getColor(R.color.red));
                        } else {
                            System.out.println("不显示更新红点---------");
                        }
                    }
                    break;
                case 2:
                    showReDialogUpdate();
                    break;
            }
        }
    };


    /**
     * Shown after message 2, when the downloaded package failed the MD5 or signature check;
     * confirming runs the whole download again, and cancel just closes the dialog.
     */
    private void showReDialogUpdate() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("版本升级").setIcon(R.mipmap.app).setMessage("安装包损坏，重新下载...").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadNewVersionProgress();
            }
        }).setNegativeButton("取消", null);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    //版本更新（显示升级日志，可取消）
    private void showDialogUpdate() {

        // Optional update: the custom layout shows the release name and update log, and the cancel
        // view is made visible and closes the dialog. setCancelable(false) means back presses and
        // taps outside do not dismiss it, so only the buttons close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.app_update_dialog, null);
        builder.setView(view);
        TextView verSion = view.findViewById(R.id.verSion);
        TextView textView = view.findViewById(R.id.text);
        TextView cancel = view.findViewById(R.id.cancel);
        cancel.setVisibility(View.VISIBLE);
        verSion.setText("【 " + Constant.versionCOdeName + " 】");
        textView.setText(Constant.updateLog);


        AlertDialog dialog;
        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Re-setting the view with 50 px of spacing on the left and right insets the dialog
        // content, over a window background made transparent on the line above.
        dialog.setView(view, 50, 0, 50, 0);
        dialog.show();

        view.findViewById(R.id.confirm).setOnClickListener(view1 -> {
            // When Constant.version is "android" the update is downloaded inside the app;
            // otherwise the app's listing is opened in the first installed app store from the
            // list.
            if (Constant.version.equals("android")) {
                startPreviewWithPermission();
            } else {
                List<String> packages = new ArrayList<>();
                packages.add("com.baidu.appsearch");//百度手机助手
                packages.add("com.xiaomi.market");//小米
                packages.add("com.huawei.appmarket");//华为
                packages.add("com.oppo.market");//oppo
                packages.add("");
                // Stores are tried in list order and the first installed one is opened, which
                // returns from the lambda before dialog.dismiss() runs. If the loop reaches index
                // 4 without returning, the web page is opened instead.
                for (int i = 0; i < packages.size(); i++) {
                    if (isAvailable(MainActivity.this, packages.get(i))) {
                        System.out.println("a====" + packages.get(i));
                        launchAppDetail(MainActivity.this, "hdu.com.rmsearch", packages.get(i));
                        return;
                    }
                    if (i == 4) {
                        Uri uri = Uri.parse("https://vendorhub.example/index.html");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                }
            }
            dialog.dismiss();
        });
        cancel.setOnClickListener(view1 -> {
            dialog.dismiss();
        });

    }

    //强制更新并跳转到第三方应用市场
    private void showDialog() {

        // Forced update: the same layout as the optional dialog, but the cancel view is neither
        // made visible nor given a listener, and setCancelable(false) blocks back and outside
        // taps, so confirm is the only action wired up.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.app_update_dialog, null);
        builder.setView(view);
        TextView versionCOdeName = view.findViewById(R.id.verSion);
        TextView textView = view.findViewById(R.id.text);
        versionCOdeName.setText("【 " + Constant.versionCOdeName + " 】");
        textView.setText(Constant.updateLog);

        AlertDialog dialog;
        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setView(view, 50, 0, 50, 0);
        dialog.show();

        // Same store or in-app download choice as in the optional dialog.
        view.findViewById(R.id.confirm).setOnClickListener(view1 -> {

            if (Constant.version.equals("android")) {
                startPreviewWithPermission();
            } else {
                List<String> packages = new ArrayList<>();
                packages.add("com.baidu.appsearch");//百度手机助手
                packages.add("com.xiaomi.market");//小米
                packages.add("com.huawei.appmarket");//华为
                packages.add("com.oppo.market");//oppo
                packages.add("");
                for (int i = 0; i < packages.size(); i++) {
                    if (isAvailable(MainActivity.this, packages.get(i))) {
                        System.out.println("a====" + packages.get(i));
                        launchAppDetail(MainActivity.this, "hdu.com.rmsearch", packages.get(i));
                        return;
                    }
                    if (i == 4) {
                        Uri uri = Uri.parse("https://vendorhub.example/index.html");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                }
            }
            dialog.dismiss();
        });

    }

    /**
     * Shows the explanation popup first, then requests the STORAGE permission group through
     * PermissionUtils; the popup is closed on either answer, and only a grant starts the download.
     */
    private void startPreviewWithPermission() {
        show_permissions();
        PermissionUtils.permission("STORAGE")
                .callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        closeCusPop();
                        try {
                            loadNewVersionProgress();
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onDenied() {
                        closeCusPop();
                    }
                })
                .request();
    }

    /**
     * Builds the permission explanation popup into the permissionsPopupWindow field, using
     * Constant.file as its folder text, and shows it at the top centre; the freshly inflated home
     * layout only serves as the anchor view for showAtLocation.
     */
    public void show_permissions() {
        String folder = Constant.file;
        permissionsPopupWindow = new UserPermissionsPopupWindow(this, folder);

        //在顶部居中位置显示
        View rootView = LayoutInflater.from(this).inflate(R.layout.fragment_home, null);
        permissionsPopupWindow.showAtLocation(rootView, Gravity.CENTER | Gravity.TOP, 0, 0);
        closeWindows(permissionsPopupWindow);
    }

    /**
     * Guarded by a null check, so it can be called even if the popup was never created.
     */
    public void closeCusPop() {
        if (permissionsPopupWindow != null) {
            permissionsPopupWindow.dismiss();
        }
    }

    //应用市场跳转
    public static void launchAppDetail(Context context, String pkgName, String marketPkg) {
        try {
            if (TextUtils.isEmpty(pkgName)) return;
            Uri uri = Uri.parse("market://details?id=" + pkgName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketPkg))
                intent.setPackage(marketPkg);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            System.out.println("intent====" + intent);
            System.out.println("uri====" + uri);
            System.out.println("marketPkg====" + marketPkg);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //判断手机是否安装了相关应用市场
    public static boolean isAvailable(Context context, String packageName) {
        // Lists every installed package and reports whether one has exactly this package name;
        // getInstalledPackages(0) asks for no extra package details.
        final PackageManager packageManager = context.getPackageManager();//获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
        List<String> pName = new ArrayList<String>();//用于存储所有已安装程序的包名
        //从pinfo中将包名字逐一取出，压入pName list中
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packageName);//判断pName中是否有目标程序的包名，有TRUE，没有FALSE
    }

    //apk下载页面
    private void loadNewVersionProgress() {
        // Shows a progress dialog that cannot be cancelled, then downloads and verifies the
        // package on a new thread. The dialog's maximum and progress are driven by
        // getFileFromServer.
        String url = Constant.loadUrl;
        ProgressDialog pd = new ProgressDialog(this);
        // 构造软件下载对话框
        pd.setCancelable(false);//不可点击取消
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); // 设置水平进度条
        pd.setMessage("正在下载更新...");
        pd.show();
        // 在子线程中下载并安装软件更新包,
        new Thread() {

            @Override
            public void run() {
                try {
                    // 从服务器获取软件更新包
                    final File file = getFileFromServer(url, pd);

                    // Waits 3000 ms after the download before hashing the saved file.
                    sleep(3000);
                    //md5校验
                    String newmd5 = MD5.md5sum(AppConfig.DCMI_PATH + "/rmsearch.apk");
                    System.out.println("newmd5===" + Constant.serviceApkSigMd5);
                    System.out.println("pkgSigMd5===" + newmd5);
                    // Installs only when the file's MD5 equals the server's md5Value and the
                    // archive has this app's package name and signing certificates; the signature
                    // check runs only after the MD5 matches. Any mismatch posts message 2 to offer
                    // a new download.
                    if (newmd5.equals(Constant.serviceApkSigMd5) && isSignedAsThisApp(file)) {
                        installApk(file);
                    } else {
                        handler.sendEmptyMessage(2);
                    }
                    // 隐藏软件下载对话框
                    pd.dismiss();
                } catch (Exception e) {
                    // 下载apk文件失败
                    Looper.prepare();
                    // A Toast needs a Looper on the thread that shows it, so one is prepared for
                    // this worker thread just above, and Looper.loop() below keeps the thread
                    // alive to run it.
                    ToastUtils.showShortToastCenter(MainActivity.this, "下载新版本失败!");
                    pd.dismiss();
                    Looper.loop();
                    e.printStackTrace();
                }
            }
        }.start();
    }

    //校验安装包的包名和签名与当前应用一致
    private boolean isSignedAsThisApp(File file) {
        // Accepts the file only if it parses as a package, carries signatures, has the same
        // package name as this app, and has a signature array equal element by element to the
        // installed app's; each missing piece, or a lookup failure, returns false.
        if (file == null) {
            return false;
        }
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Downloads path into AppConfig.DCMI_PATH/rmsearch.apk, overwriting any existing file, and
     * returns it. It returns null without connecting when external storage is not mounted; network
     * and file errors propagate to the caller as exceptions.
     */
    public static File getFileFromServer(String path, ProgressDialog pd)
            throws Exception {
        // 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // A 5000 ms connect timeout; the next step uses the Content-Length header as the
            // progress maximum, which is -1 when the server does not send one.
            conn.setConnectTimeout(5000);
            // 获取到文件的大小
            pd.setMax(conn.getContentLength());
            InputStream is = conn.getInputStream();
            File file = new File(AppConfig.DCMI_PATH, "rmsearch.apk");
            FileOutputStream fos = new FileOutputStream(file);
            BufferedInputStream bis = new BufferedInputStream(is);
            byte[] buffer = new byte[1024];
            int len;
            int total = 0;
            while ((len = bis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                // Progress counts total bytes written. Example: reads of 1024, 1024 and 500 bytes
                // give progress values 1024, 2048 and 2548.
                total += len;
                // 获取当前下载量
                pd.setProgress(total);
            }
            fos.close();
            bis.close();
            is.close();
            return file;
        } else {
            return null;
        }
    }

    /**
     * 安装apk安装包
     */
    protected void installApk(File file) {
        // Starts the system installer for the file. From Android 7.0 on, a FileProvider content
        // URI with a read grant is used, and its authority string has to match the one the
        // provider is registered under. Older versions get a plain file URI.
        System.out.println("file===" + file);
        Intent intent = new Intent();
        // 执行动作
        intent.setAction(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判读版本是否在7.0以上
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(this, "com.rmsearch.fileprovider", file);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            System.out.println("contentUri======" + contentUri);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
            System.out.println("Uri======" + Uri.fromFile(file));
        }


        startActivity(intent);
    }

    /**
     * Picks the tab by resultCode, not requestCode: 1 home, 2 community, 3 supply, 4 personal. The
     * chosen fragment is created, checked and added, or shown if it already exists, and the other
     * three existing fragments are hidden in the same transaction. Other result codes change
     * nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 3) {

            FragmentTransaction transaction = fManager.beginTransaction();
            if (fg_supply == null) {
                System.out.println("没有创建fragment");
                rb_supply.setChecked(true);
                fg_supply = new SupplyFragment();
                transaction.add(R.id.ly_content, fg_supply);
            } else {
                transaction.show(fg_supply);
                System.out.println("有fragment-------------------------");
            }

            if (fg_home != null) {
                transaction.hide(fg_home);
            }
            if (fg_community != null) {
                transaction.hide(fg_community);
            }
            if (fg_personal != null) {
                transaction.hide(fg_personal);
            }
            transaction.commit();
        } else if (resultCode == 4) {

            FragmentTransaction transaction = fManager.beginTransaction();
            if (fg_personal == null) {
                System.out.println("没有创建fragment");
                rb_personal.setChecked(true);
                fg_personal = new PersonalFragment();
                transaction.add(R.id.ly_content, fg_personal);
            } else {
                transaction.show(fg_personal);
                System.out.println("有fragment-------------------------");
            }

            if (fg_home != null) {
                transaction.hide(fg_home);
            }
            if (fg_community != null) {
                transaction.hide(fg_community);
            }
            if (fg_supply != null) {
                transaction.hide(fg_supply);
            }
            transaction.commit();


        } else if (resultCode == 1) {

            FragmentTransaction transaction = fManager.beginTransaction();
            if (fg_home == null) {
                System.out.println("没有创建fragment");
                rb_home.setChecked(true);
                fg_home = new HomeFragment();
                transaction.add(R.id.ly_content, fg_home);
            } else {
                transaction.show(fg_home);
                System.out.println("有fragment-------------------------");
            }

            if (fg_supply != null) {
                transaction.hide(fg_supply);
            }
            if (fg_community != null) {
                transaction.hide(fg_community);
            }
            if (fg_personal != null) {
                transaction.hide(fg_personal);
            }
            transaction.commit();


        } else if (resultCode == 2) {


            FragmentTransaction transaction = fManager.beginTransaction();
            if (fg_community == null) {
                System.out.println("没有创建fragment");
                rb_community.setChecked(true);
                fg_community = new CommunityFragment();
                transaction.add(R.id.ly_content, fg_community);
            } else {
                transaction.show(fg_community);
                System.out.println("有fragment-------------------------");
            }

            if (fg_supply != null) {
                transaction.hide(fg_supply);
            }
            if (fg_home != null) {
                transaction.hide(fg_home);
            }
            if (fg_personal != null) {
                transaction.hide(fg_personal);
            }
            transaction.commit();

        }


    }

    /**
     * Relays measurement broadcasts to the rest of the app. MEASURE triggers a Lab read over
     * Bluetooth, and the read result and both calibration results are forwarded under new action
     * names, each carrying the received "data" extra.
     */
    public class PlaybackStatus extends BroadcastReceiver
    {
        public PlaybackStatus()
        {

        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action != null)
            {
                Log.i("deep", action);
            }

            Intent intent1;
            // The payload is read before the switch and its type depends on the action:
            // ReadLabMeasureDataBean for READ_LAB_MEASURE_DATA and AdjustBean for WHITE_ADJUST, as
            // the casts below expect.
            Serializable data = intent.getSerializableExtra("data");
            switch (action)
            {
                // A measure request only sends the read order; the values come back later as a
                // READ_LAB_MEASURE_DATA broadcast that lands in this same receiver.
                case "MEASURE":
                    //测量广播
                    System.out.println("-----------------测量广播--------------------");
                    getLabMeasureData();
                    break;
                case "READ_LAB_MEASURE_DATA":
                    System.out.println("-----------------data--------------------" + data);
                      // The Lab array is used as L, a and b at indices 0, 1 and 2; it is converted
                      // to RGB and then to a hex colour string for display.
                      double[] lab = ((ReadLabMeasureDataBean) data).getLab();
                      double L = lab[0];
                      double A = lab[1];
                      double B = lab[2];
                      int[] rgb = UtilsColor.lab2Rgb(lab);
                      String s = UtilsColor.rgb2Hex(rgb[0], rgb[1], rgb[2]);

                       // The "color" broadcast carries both the hex string under "data" and the
                       // original Lab array under "lab".
                       intent1 = new Intent("color");
                       intent1.putExtra("data", s);
                       intent1.putExtra("lab", lab);
                     sendBroadcast(intent1);

                    break;
                // The black calibration result is forwarded unchanged as "blackAdjust".
                case "BLACK_ADJUST":
                    intent1 = new Intent("blackAdjust");
                    intent1.putExtra("data", data);
                    sendBroadcast(intent1);
                    break;
                // The white calibration result is forwarded unchanged as "adjust"; the
                // getAdjustState() call on the next line discards its return value.
                case "WHITE_ADJUST":
                    ((AdjustBean) data).getAdjustState();
                    System.out.println("---MyApplication-------------" + data);
                    intent1 = new Intent("adjust");
                    intent1.putExtra("data", data);
                    sendBroadcast(intent1);
                    break;
            }

        }
    }

    /**
     * Registers mPlaybackStatus for the four measurement actions. RECEIVER_NOT_EXPORTED keeps
     * broadcasts from other apps out, so only broadcasts sent from within this app reach it.
     */
    public  void registerReceiver()
    {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("MEASURE");
        iFilter.addAction("READ_LAB_MEASURE_DATA");
        iFilter.addAction("BLACK_ADJUST");
        iFilter.addAction("WHITE_ADJUST");
        registerReceiver(mPlaybackStatus, iFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Sets measureMode to 0 and then queues the READ_LAB_MEASURE_DATA order on the shared
     * BluetoothManager instance, in that order.
     */
    public void getLabMeasureData() {
        BluetoothManager.getInstance().measureMode = 0;
        BluetoothManager.getInstance().setOrder("READ_LAB_MEASURE_DATA");
    }

    /**
     * Reloads identity each time the screen returns, so a change made elsewhere, such as after
     * logging in, updates the supply tab: hidden for purchaser and shown for every other value,
     * including an empty one.
     */
    @Override
    protected void onResume() {
        super.onResume();
        identity = (String) MySharedPreferences.SpUtil.getInstance(this).getData("identity", "");
        System.out.println(TAG + "identity=====" + identity);
        if (identity.equals("purchaser")) {
            rb_supply.setVisibility(View.GONE);
        } else {
            rb_supply.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unregisters the receiver registered in main(); it relies on main() having run, since that is
     * where mPlaybackStatus is created and registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mPlaybackStatus);
    }
}
