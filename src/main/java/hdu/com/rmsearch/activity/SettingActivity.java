/*
 * Runs the settings screen. It shows the cache size and the app name and version, with a red dot
 * when the server reports a newer version. A switch is saved in shared preferences and announced
 * with a "refHome" broadcast, and there are entries for about, account removal and logout.
 * getApkInfo posts to an update endpoint and writes the reply into static Constant fields, which
 * the version click and the update dialogs later read. Confirming an update either downloads the
 * APK behind a storage permission request and installs it after MD5 and signature checks, or opens
 * a market app or web page.
 */
package hdu.com.rmsearch.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.PermissionUtils;

import hdu.com.rmsearch.AppConfig;
import hdu.com.rmsearch.R;
import hdu.com.rmsearch.fragment.HomeFragment;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.utils.APKVersionCodeUtils;
import hdu.com.rmsearch.utils.CacheDataManager;
import hdu.com.rmsearch.utils.Constant;
import hdu.com.rmsearch.utils.MD5;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.ToastUtils;
import hdu.com.rmsearch.utils.UserPermissionsPopupWindow;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity {
    private TextView tvCache;
    private TextView tvVerName;
    private Switch mSwitch;
    private RelativeLayout rl_about;
    /**
     * Holds the raw preference value under "mSwitch". Only the exact string "false" unchecks the
     * switch, so the default "" on a first run shows it checked.
     */
    private String state;
    private String TAG = "SettingActivity-------------";
    /**
     * Receives what == 1 from the download thread when the downloaded APK fails verification, and
     * offers a re-download. logOut also posts failure toasts through it so they run on this
     * handler's thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                showReDialogUpdate();
            }
        }
    };

    @Override
    protected void main() {
        setTitle("设置");
        SetTitleBarUtils.setTransparentStatusBar(this);
        tvCache = (TextView) findViewById(R.id.tvCache);
        tvVerName = (TextView) findViewById(R.id.tv_verName);
        mSwitch = ((Switch) findViewById(R.id.mSwitch));
        // Captured as final so the switch listener below can save through the same preference
        // helper.
        final MySharedPreferences.SpUtil instance = MySharedPreferences.SpUtil.getInstance(SettingActivity.this);
        state = (String) MySharedPreferences.SpUtil.getInstance(SettingActivity.this).getData("mSwitch", "");
        if (state.equals("false")){
            mSwitch.setChecked(false);
        }  else {
            mSwitch.setChecked(true);
        }
        // If measuring fails, the label keeps whatever text the layout gave it.
        try {
            tvCache.setText(CacheDataManager.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String appName = APKVersionCodeUtils.getAppName(this);
        String curVersionName = APKVersionCodeUtils.getVerName(this);
        tvVerName.setText(appName + "  " + curVersionName);

        // Compares against whatever serviceVersionCOde Constant already holds. getApkInfo is only
        // started at the end of main and completes asynchronously, so its reply does not affect
        // this check in the same call.
        if (APKVersionCodeUtils.getVersionCode(this) < Constant.serviceVersionCOde) {
            Drawable drawable_news = getResources().getDrawable(R.drawable.point_red_2);
            // setCompoundDrawables draws using the drawable's own bounds, so they must be set
            // first or the dot would not appear.
            drawable_news.setBounds(0, 0, drawable_news.getMinimumWidth(), drawable_news.getMinimumHeight());
            tvVerName.setCompoundDrawables(null, null, drawable_news, null); // 设置右边
        } else {
            tvVerName.setCompoundDrawables(null, null, null, null); // 设置右边
        }

        // Writes the label on the static HomeFragment.tv_state directly, persists the choice as
        // the string "true" or "false", then broadcasts "refHome" for any receiver to reload.
        mSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){
                HomeFragment.tv_state.setText("新品推荐");
                instance.saveData("mSwitch","true");

            }else {
                HomeFragment.tv_state.setText("新品上架");
                instance.saveData("mSwitch","false");

            }
            Intent intent = new Intent("refHome");
            sendBroadcast(intent);
            System.out.println("发送广播----------------------");
        });
        getApkInfo();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    /**
     * Dispatches clicks by view id; ids not listed here are ignored.
     */
    public void settingClick(View view) {
        switch (view.getId()) {
            case R.id.rlCache: // 清除缓存
                clearCache();
                break;
            case R.id.rlVerSion: // 版本
                // For example, installed 5, server 7 and compatible 6 gives 5 < 6, so showDialog
                // with no cancel. Installed 6 gets the optional showDialogUpdate. Installed 7 only
                // gets the toast.
                if (APKVersionCodeUtils.getVersionCode(this) < Constant.serviceVersionCOde) {
                    if (APKVersionCodeUtils.getVersionCode(this) < Constant.compatibleVersion) {
                        showDialog();
                        return;
                    }
                    showDialogUpdate();
                } else {
                    ToastUtils.showShortToastCenter(this, "当前已经是最新的版本!");
                }
                break;
            case R.id.rl_about: //关于
                Intent intent = new Intent(this, AboutRmActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_log_off: //注销
                Intent intent1 = new Intent(this, AccountRemoveActivity.class);
                startActivity(intent1);
                break;
            case R.id.tv_out: //退出登录
                my_dialog();

                break;
        }
    }

    /**
     * Builds a non-cancelable confirm dialog. Confirm starts the asynchronous logout request and
     * dismisses at once, without waiting for the server.
     */
    public void my_dialog() {
        //加载dialog 布局
        View view = LayoutInflater.from(SettingActivity.this).inflate(R.layout.view_dialog, null);
        //初始化 对话框
        final AlertDialog alertDialog = new AlertDialog.Builder(SettingActivity.this)
                .setView(view)
                .setCancelable(false)
                .create();
        //监听
        view.findViewById(R.id.confirm).setOnClickListener(v -> {
            logOut();
            alertDialog.dismiss();
        });
        view.findViewById(R.id.cancel).setOnClickListener(v -> {
            alertDialog.dismiss();
        });
        //显示对话框
        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.white_item_20dp);
        alertDialog.show();
        // Gravity is applied after show(), once the dialog's window is set up.
        alertDialog.getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * Sends {"terminalType": Constant.version} as JSON. The reply is handled on OkHttp's
     * background thread, which only writes Constant fields and touches no views.
     */
    public void getApkInfo() {
        MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("application/json; charset=utf-8");//mdiatype 这个需要和服务端保持一致
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("terminalType", Constant.version);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println(jsonObject.toString());
        RequestBody body = RequestBody.create(MEDIA_TYPE_MARKDOWN, jsonObject.toString());
        Request request = new Request.Builder().url("https://api.appvendor.example/update_check/app-release/getAppVersion").post(body).build();
        new HTTPSUtils(SettingActivity.this).getInstance().newCall(request).enqueue(new Callback() {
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
                    // The code is compared as a string, so any other value leaves earlier Constant
                    // values in place. md5Value, downloadUrl, version and appRelease use get and
                    // throw when missing, which stops the remaining assignments. compatibleVersion
                    // and updateLog use opt and fall back to 0 and "".
                    if (jsonObject.getString("code").equals("200")) {
                        Constant.serviceApkSigMd5 = jsonObject.getJSONObject("data").getString("md5Value");
                        Constant.loadUrl = jsonObject.getJSONObject("data").getString("downloadUrl");
                        Constant.serviceVersionCOde = jsonObject.getJSONObject("data").getInt("version");
                        Constant.compatibleVersion = jsonObject.getJSONObject("data").optInt("compatibleVersion");
                        Constant.versionCOdeName = jsonObject.getJSONObject("data").getString("appRelease");
                        Constant.updateLog = jsonObject.getJSONObject("data").optString("updateLog");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Shown through the handler after a failed verification. OK restarts the whole download and
     * check.
     */
    private void showReDialogUpdate() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("版本升级")
                .setIcon(R.mipmap.app)
                .setMessage("安装包损坏，重新下载...")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadNewVersionProgress();
                    }
                })
                .setNegativeButton("取消", null);
        dialog.create().show();
    }


    /**
     * Optional update dialog: the cancel button is made visible and wired, and the version name
     * and update log come from Constant as filled by getApkInfo.
     */
    private void showDialogUpdate() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = LayoutInflater.from(this).inflate(R.layout.app_update_dialog, null);
        builder.setView(v);
        TextView version = (TextView) v.findViewById(R.id.verSion);
        TextView content = (TextView) v.findViewById(R.id.text);
        TextView cancel = (TextView) v.findViewById(R.id.cancel);
        cancel.setVisibility(View.VISIBLE);
        version.setText("【 " + Constant.versionCOdeName + " 】");
        content.setText(Constant.updateLog);

        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);//点击空白区域 或者点击back键不消失对话框
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setView(v, 50, 0, 50, 0);
        dialog.show();
        v.findViewById(R.id.confirm).setOnClickListener(v1 -> {
            // When Constant.version is "android", the APK is downloaded directly; otherwise the
            // update goes through a market app.
            if (Constant.version.equals("android")) {
                startPreviewWithPermission();
            } else {
                List<String> linkList = new ArrayList<>();
                linkList.add("com.baidu.appsearch");
                linkList.add("com.xiaomi.market");
                linkList.add("com.huawei.appmarket");
                linkList.add("com.oppo.market");
                linkList.add("");
                // Tries the markets in order and opens the first one installed. The last entry is
                // "", which matches no installed package. So when none of the four is present, the
                // loop reaches i == 4 and opens the web page in a browser instead.
                for (int i = 0; i < linkList.size(); i++) {
                    if (isAvailable(SettingActivity.this, linkList.get(i))) {
                        System.out.println("a====" + linkList.get(i));
                        launchAppDetail(SettingActivity.this, "hdu.com.rmsearch", linkList.get(i));
                        return;
                    } else {
                        if (i == 4) {
                            Uri uri = Uri.parse("https://www.appvendor.example/index.html");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    }
                }
            }
            // Reached on the download branch and the browser fallback. The early return after
            // launching a market skips this dismiss.
            dialog.dismiss();
        });
        cancel.setOnClickListener(v1 -> {
            dialog.dismiss();
        });
    }

    /**
     * Forced update dialog: same layout and flow as showDialogUpdate, but cancel stays hidden and
     * unwired. Because the dialog is not cancelable, confirm is the only way to act on it.
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = LayoutInflater.from(this).inflate(R.layout.app_update_dialog, null);
        builder.setView(v);
        TextView version = (TextView) v.findViewById(R.id.verSion);
        TextView content = (TextView) v.findViewById(R.id.text);
        version.setText("【 " + Constant.versionCOdeName + " 】");
        content.setText(Constant.updateLog);
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);//点击空白区域 或者点击back键不消失对话框
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setView(v, 50, 0, 50, 0);
        dialog.show();
        v.findViewById(R.id.confirm).setOnClickListener(v1 -> {

            // Same branch as in showDialogUpdate: a direct download for "android", otherwise
            // market lookup with the web page as the last fallback.
            if (Constant.version.equals("android")) {
                startPreviewWithPermission();
            } else {
                List<String> linkList = new ArrayList<>();
                linkList.add("com.baidu.appsearch");
                linkList.add("com.xiaomi.market");
                linkList.add("com.huawei.appmarket");
                linkList.add("com.oppo.market");
                linkList.add("");
                for (int i = 0; i < linkList.size(); i++) {
                    if (isAvailable(SettingActivity.this, linkList.get(i))) {
                        System.out.println("a====" + linkList.get(i));
                        launchAppDetail(SettingActivity.this, "hdu.com.rmsearch", linkList.get(i));
                        return;
                    } else {
                        if (i == 4) {
                            Uri uri = Uri.parse("https://www.appvendor.example/index.html");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    }
                }
            }
            dialog.dismiss();
        });
    }

    /**
     * Shows the explanation popup before requesting the STORAGE permission group. Both granted and
     * denied close it. Any exception from starting the download is swallowed.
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
     * The popup text comes from Constant.file. The inflated home layout is only used as the anchor
     * argument for showAtLocation.
     */
    public void show_permissions() {
        String title = Constant.file;
        permissionsPopupWindow = new UserPermissionsPopupWindow(this, title);
        View view = LayoutInflater.from(this).inflate(R.layout.fragment_home, null);
        permissionsPopupWindow.showAtLocation(view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        closeWindows(permissionsPopupWindow);
    }

    /**
     * Null check covers a call made before any popup was created.
     */
    public void closeCusPop() {
        if (permissionsPopupWindow != null) {
            permissionsPopupWindow.dismiss();
        }
    }

    /**
     * Opens the market details page for appPkg. An empty marketPkg leaves the intent unbound so
     * the system picks a handler. FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it, and
     * failures such as no matching activity are only printed.
     */
    public static void launchAppDetail(Context context, String appPkg, String marketPkg) {
        try {
            if (TextUtils.isEmpty(appPkg)) return;
            Uri uri = Uri.parse("market://details?id=" + appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketPkg)) intent.setPackage(marketPkg);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            System.out.println("intent====" + intent);
            System.out.println("uri====" + uri);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies every installed package name into a list and checks membership. The cost is linear in
     * the number of installed apps on each call, and the loop calls it up to five times.
     */
    public static boolean isAvailable(Context context, String packageName) {
        //获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        //获取所有已安装程序的包信息
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packageName);
    }

    /**
     * Shows a non-cancelable horizontal progress dialog and downloads on a new thread. It then
     * waits 3 s before hashing the file at DCMI_PATH/rmsearch.apk, the same path getFileFromServer
     * writes. Installation needs a matching MD5, a non-null file and a matching signature set;
     * otherwise message 1 goes to the handler.
     */
    private void loadNewVersionProgress() {
        final String url = Constant.loadUrl;
        final ProgressDialog dialog = new ProgressDialog(SettingActivity.this);
        dialog.setCancelable(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMessage("正在下载更新...");
        dialog.show();
        new Thread() {
            public void run() {
                try {
                    File file = getFileFromServer(url, dialog);
                    sleep(3000);
                    String md5 = MD5.md5sum(AppConfig.DCMI_PATH + "/rmsearch.apk");
                    System.out.println("newmd5===" + Constant.serviceApkSigMd5);
                    System.out.println("pkgSigMd5===" + md5);
                    // The MD5 check comes first, so a null file fails at MD5.md5sum or the md5
                    // comparison before the null test or the signature check runs.
                    if (md5.equals(Constant.serviceApkSigMd5) && file != null && isSignedLikeThisApp(file)) {
                        installApk(file);
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                    dialog.dismiss();
                } catch (Exception e) {
                    System.out.println("e=======" + e.toString());
                    // A toast needs a Looper on the calling thread, so one is prepared here.
                    // Looper.loop blocks to keep this worker serving it, and the following stack
                    // trace prints only if that looper quits.
                    Looper.prepare();
                    ToastUtils.showShortToastCenter(SettingActivity.this, "下载新版本失败!");
                    dialog.dismiss();
                    Looper.loop();
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Returns false unless the archive parses, has at least one signature, and declares this app's
     * package name. Both signature arrays are then compared as sets, so order and duplicates don't
     * matter. For example, one identical certificate on each side gives true, while an extra
     * certificate on either side gives false.
     */
    private boolean isSignedLikeThisApp(File file) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) {
                return false;
            }
            Set<Signature> downloaded = new HashSet<>(Arrays.asList(archive.signatures));
            Set<Signature> current = new HashSet<>(Arrays.asList(installed.signatures));
            return downloaded.equals(current);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns null when external storage is not mounted. Otherwise it streams into
     * DCMI_PATH/rmsearch.apk, replacing any earlier file, in 1024-byte chunks. The progress max is
     * the Content-Length, which is -1 when the server omits it, and progress is the running byte
     * total.
     */
    public static File getFileFromServer(String path, ProgressDialog pd) throws Exception {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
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
                total += len;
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
     * Both branches start the package installer for the file, with NEW_TASK set.
     */
    protected void installApk(File file) {
        System.out.println("file===" + file);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(SettingActivity.this, "com.rmsearch.fileprovider", file);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            System.out.println("contentUri======" + contentUri);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            System.out.println("Uri======" + Uri.fromFile(file));
        }
        startActivity(intent);
    }

    /**
     * Sends userId and token from preferences in the JSON body, and repeats the token in a header
     * as "Bearer" followed directly by the token. Missing preferences become "".
     */
    private void logOut() {
        MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("application/json; charset=utf-8");//mdiatype 这个需要和服务端保持一致
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", MySharedPreferences.SpUtil.getInstance(SettingActivity.this).getData("userId", "").toString());
            jsonObject.put("token", MySharedPreferences.SpUtil.getInstance(SettingActivity.this).getData("token", "").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MEDIA_TYPE_MARKDOWN, jsonObject.toString());
        Request request = new Request.Builder().url("https://api.appvendor.example/user/logout").post(body).addHeader("token", "Bearer" + MySharedPreferences.SpUtil.getInstance(SettingActivity.this).getData("token", "").toString()).build();
        new HTTPSUtils(SettingActivity.this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
                handler.post(() -> ToastUtils.showShortToastCenter(SettingActivity.this, "网络请求失败，请稍后重试"));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on OkHttp's background thread. Only code "200" removes userId, token and
                // career, opens LoginActivity and finishes this screen. Other codes and malformed
                // JSON leave the user on this screen with no message.
                String str = response.body().string();
                System.out.println(TAG + str);
                try {
                    JSONObject jsonObject = new JSONObject(str);

                    if (jsonObject.getString("code").equals("200")) {
                        MySharedPreferences.SpUtil.getInstance(SettingActivity.this).remove("userId");
                        MySharedPreferences.SpUtil.getInstance(SettingActivity.this).remove("token");
                        MySharedPreferences.SpUtil.getInstance(SettingActivity.this).remove("career");

                        Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    ////////////////////////////////////////////////////////////////////////////
    // 清理缓存
    ///////////////////////////////////////////////////////////////////////////
    private void clearCache() {
        // The size is measured again after clearing so the label shows what remains; if measuring
        // fails, the old size stays shown.
        CacheDataManager.clearAllCache(this);
        try {
            tvCache.setText(CacheDataManager.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



}
