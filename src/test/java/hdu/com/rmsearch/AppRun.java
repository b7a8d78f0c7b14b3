package hdu.com.rmsearch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;
import backend.Enterprises;
import hdu.com.rmsearch.activity.MainActivity;
import hdu.com.rmsearch.activity.WelcomeActivity;
import hdu.com.rmsearch.http.HTTPSUtils;
import hdu.com.rmsearch.interfaces.MySharedPreferences;
import hdu.com.rmsearch.service.WeChatService;
import hdu.com.rmsearch.utils.UtilsColor;
import hdu.com.rmsearch.wxapi.WXEntryActivity;

/** Runs the app as a user does: the backend replacement behind it, screens started by the app itself. */
public final class AppRun {
    public final Backend backend;

    public AppRun() {
        try {
            backend = new Backend().start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("rmsearch.backend", backend.baseUrl());
    }

    public void stop() {
        System.clearProperty("rmsearch.backend");
        backend.stop();
    }

    /** Starts the activity as the launcher does and shows it. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /**
     * WeChat's answer to an authorization request with this code, sent to the app as WeChat sends
     * it (through the SDK's own channel), and the app's entry screen that takes it.
     */
    public static WXEntryActivity weChatAnswers(String authCode) {
        Application app = RuntimeEnvironment.getApplication();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = authCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=" + WeChatService.APP_ID;
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        return launch(WXEntryActivity.class, shadowOf(app).getNextStartedActivity());
    }

    /** Follows the activity that the screen started last, as the platform would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("no screen was started by " + from.getClass().getSimpleName());
        }
        try {
            Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
            return launch(type, next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A new user's first start: agrees to the privacy terms, passes the guide, picks the role. */
    public static MainActivity startAsNewUser(boolean supplier) {
        Activity welcome = launch(WelcomeActivity.class, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.but_ok).performClick();
        idleUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Activity guide = follow(welcome);
        guide.findViewById(R.id.guide_start).performClick();
        Activity account = follow(guide);
        account.findViewById(supplier ? R.id.supplier : R.id.purchaser).performClick();
        return follow(account);
    }

    /** Logs in on the login screen with an SMS code, as the user types it from the message. */
    public void loginBySmsCode(Activity login, String phone) {
        ((EditText) login.findViewById(R.id.edit_phone)).setText(phone);
        backend.store.smsCodes.remove(phone);
        login.findViewById(R.id.btn_sendCode).performClick();
        idleUntil(() -> backend.store.smsCodes.containsKey(phone));
        ((EditText) login.findViewById(R.id.edit_code)).setText(backend.store.smsCodes.get(phone));
        ((CheckBox) login.findViewById(R.id.ck_agree)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        idleUntil(login::isFinishing);
    }

    /** A supplier who logged in earlier: the account at the backend, returned with its token under "token". */
    public JsonObject supplierAccount(String phone, String name) {
        JsonObject user = new JsonObject();
        user.addProperty("userId", backend.store.newId());
        user.addProperty("phone", phone);
        user.addProperty("userName", name);
        user.addProperty("spType", "S");
        user.addProperty("procureInvestigateFlag", "N");
        user.addProperty("supplyInvestigateFlag", "N");
        backend.store.table("user").add(user);
        JsonObject account = user.deepCopy();
        account.addProperty("token", backend.issueToken(user));
        return account;
    }

    /** Starts the app with the account's saved session (as a login leaves it) and opens the Supply tab. */
    public static MainActivity openSupplyTab(JsonObject account) {
        MainActivity main = startWithSession(account, "supplier");
        main.findViewById(R.id.rb_supply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Calls a backend path as another user's device would; returns the answer's envelope. */
    public JsonObject post(String path, String token, String json) {
        Request request = new Request.Builder().url(backend.baseUrl() + path)
                .post(RequestBody.create(MediaType.parse("application/json"), json))
                .addHeader("token", "Bearer" + token).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the app with the account's saved session (as a login leaves it) on the main screen, as a purchaser. */
    public static MainActivity startLoggedIn(JsonObject account) {
        return startWithSession(account, "purchaser");
    }

    private static MainActivity startWithSession(JsonObject account, String identity) {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("is", Context.MODE_PRIVATE).edit().putBoolean("isfer", false).commit();
        MySharedPreferences.SpUtil prefs = MySharedPreferences.SpUtil.getInstance(app);
        prefs.saveData("is_first_start", false);
        for (String key : new String[]{"userId", "token", "phone", "userName"}) {
            prefs.saveData(key, account.get(key).getAsString());
        }
        prefs.saveData("identity", identity);
        prefs.saveData("career", "0");
        Activity welcome = launch(WelcomeActivity.class, null);
        idleUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        return follow(welcome);
    }

    /** The platform picker's answer: the chosen files as MediaStore content Uris (all in the clip data, the first also as data). */
    public static Intent picked(File... files) {
        Robolectric.setupContentProvider(PickedMedia.class, "media");
        Intent data = new Intent();
        for (File file : files) {
            PickedMedia.paths.add(file.getAbsolutePath());
            Uri uri = Uri.parse("content://media/external/file/" + (PickedMedia.paths.size() - 1));
            if (data.getClipData() == null) {
                data.setData(uri);
                data.setClipData(ClipData.newRawUri("", uri));
            } else {
                data.getClipData().addItem(new ClipData.Item(uri));
            }
        }
        return data;
    }

    /** Stands in for the platform's media store: the DATA column (the file's path) and the content of a picked file. */
    public static class PickedMedia extends ContentProvider {
        static final List<String> paths = new ArrayList<>();

        private static String path(Uri uri) {
            return paths.get(Integer.parseInt(uri.getLastPathSegment()));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{path(uri)});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(path(uri)), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Lets the main looper run (posted work, OkHttp answers) until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The text a TextView of the screen shows. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The texts the screen shows, top to bottom. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Draws the window into a PNG under target/screenshots. */
    public static File screenshot(View root, String name) throws IOException {
        return screenshot(root, null, name);
    }

    /** Draws the window, and the dialog over it in the middle, into a PNG under target/screenshots. */
    public static File screenshot(View root, View dialog, String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null) {
            canvas.drawARGB(128, 0, 0, 0);
            canvas.translate((root.getWidth() - dialog.getWidth()) / 2f, (root.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
        }
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        File png = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    /** Posts a JSON body to a path of the backend replacement as the app does (token in the header); the answer. */
    public JsonObject backendPost(String path, String token, JsonObject body) {
        return backendCall(path, token, RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString()));
    }

    /** Uploads a file as the multipart field "file", as the app's upload paths do; the answer. */
    public JsonObject backendUpload(String path, String token, String name, byte[] content) {
        return backendCall(path, token, new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", name, RequestBody.create(MediaType.parse("image/*"), content)).build());
    }

    private JsonObject backendCall(String path, String token, RequestBody body) {
        Request request = new Request.Builder().url(backend.baseUrl() + path)
                .addHeader("token", "Bearer" + token).post(body).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A supplier who logs in by SMS code and applies for an enterprise, which the operator approves; the login token. */
    public String supplierWithEnterprise(String phone, String enterpriseName) {
        String token = phoneCodeLogin(phone, "S").get("token").getAsString();
        JsonObject apply = new JsonObject();
        apply.addProperty("enterpriseName", enterpriseName);
        apply.addProperty("contact", "联系人");
        apply.addProperty("contactTelephone", phone);
        backendPost("/enterprise-audit/applicantEnterprise", token, apply);
        String audit = backendPost("/enterprise-audit/findEnterpriseAuditStateAndInfo", token, new JsonObject())
                .getAsJsonObject("data").get("auditNumber").getAsString();
        Enterprises.approveEnterprise(backend, audit);
        return token;
    }

    /**
     * The supplier adds a public product of the category with a 400x300 JPEG picture of one colour
     * (uploaded first) and that colour saved, as AddProductActivity sends it (hex, Lab x100); its productId.
     */
    public String addPictureProduct(String token, String name, String productType, int rgb) {
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, 400, 300);
        g.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "jpg", jpeg);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        String url = backendUpload("/eduoss/fileoss/uploadProductOssFile", token, name + ".jpg", jpeg.toByteArray()).get("data").getAsString();
        float[] lab = UtilsColor.RGB2LAB(rgb >> 16 & 255, rgb >> 8 & 255, rgb & 255);
        JsonObject p = new JsonObject();
        p.addProperty("productName", name);
        p.addProperty("productNumber", "NO-" + name);
        p.addProperty("unitPrice", "12.5");
        p.addProperty("valuationCurrency", "CNY");
        p.addProperty("shortageFlag", "N");
        p.addProperty("openSearchFlag", "Y");
        p.addProperty("productType", productType);
        p.addProperty("img1Url", url);
        p.addProperty("rgbValue", UtilsColor.rgb2Hex(rgb >> 16 & 255, rgb >> 8 & 255, rgb & 255));
        p.addProperty("labL", String.valueOf(Math.round(lab[0] * 100)));
        p.addProperty("labA", String.valueOf(Math.round(lab[1] * 100)));
        p.addProperty("labB", String.valueOf(Math.round(lab[2] * 100)));
        backendPost("/product/addProduct", token, p);
        List<JsonObject> products = backend.store.table("product");
        return products.get(products.size() - 1).get("productId").getAsString();
    }

    /** Hands the result the closed screen set to the screen that started it for a result, as the platform does. */
    public static void returnResult(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Lets the app's requests finish (their callbacks too) and the answers reach the screens. */
    public static void idleUntilAnswered() {
        Dispatcher requests = new HTTPSUtils(RuntimeEnvironment.getApplication()).getInstance().dispatcher();
        idleUntil(() -> requests.runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Row i of a list, scrolled to and laid out as on the screen. */
    public static View row(RecyclerView list, int index) {
        list.scrollToPosition(index);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(index).itemView;
    }

    /** Taps row i of a list, laid out first as on the screen. */
    public static void clickRow(RecyclerView list, int index) {
        row(list, index).performClick();
    }

    /** Taps the view that shows exactly the text in the latest dialog (a picker's "确定"), and lets the dialog's answer run. */
    public static void tapInDialog(String text) {
        View view = withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in the dialog");
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the list, laid out on a 1080x1920 screen, shows the text in one of its rows. */
    public static boolean listShows(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return texts(list).contains(text);
    }

    /** Taps the view that shows exactly the text in the popup window shown last (a menu's item). */
    public static void tapInPopup(String text) {
        View view = withText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in the popup");
        }
        view.performClick();
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Forgets the stored state of an earlier test in this JVM: SpUtil keeps the preferences it opened first in a static. */
    public static void freshPrefs() {
        try {
            Field single = MySharedPreferences.SpUtil.class.getDeclaredField("mSpUtil");
            single.setAccessible(true);
            single.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A login by SMS code at the backend, as the given identity (P or S): the answer's data, with token and userInfo. */
    public JsonObject phoneCodeLogin(String phone, String spType) {
        JsonObject body = new JsonObject();
        body.addProperty("phone", phone);
        backendPost("/user/getPhoneCode", "", body);
        body.addProperty("code", backend.store.smsCodes.get(phone));
        body.addProperty("spType", spType);
        return backendPost("/user/phoneCodeLogin", "", body).getAsJsonObject("data");
    }

    /** A purchaser who logged in by SMS code at the backend: the user with the token, as startLoggedIn takes it. */
    public JsonObject purchaserAccount(String phone) {
        JsonObject data = phoneCodeLogin(phone, "P");
        JsonObject account = data.getAsJsonObject("userInfo").deepCopy();
        account.addProperty("token", data.get("token").getAsString());
        return account;
    }

    /** As supplierWithEnterprise, then the supplier enters the city and address, which the operator approves; the login token. */
    public String supplierWithEnterprise(String phone, String enterpriseName, String city, String address) {
        String token = supplierWithEnterprise(phone, enterpriseName);
        JsonObject info = new JsonObject();
        info.addProperty("enterpriseName", enterpriseName);
        info.addProperty("contact", "联系人");
        info.addProperty("contactTelephone", phone);
        info.addProperty("enterpriseTelephone", phone);
        info.addProperty("city", city);
        info.addProperty("address", address);
        backendPost("/enterprise/reviseEnterprise", token, info);
        Enterprises.approveEnterprise(backend, backendPost("/enterprise-audit/findEnterpriseAuditStateAndInfo", token,
                new JsonObject()).getAsJsonObject("data").get("auditNumber").getAsString());
        return token;
    }

    /** A user who logged in by SMS code, answered the survey and set a password, through the backend's own paths; the account with its login token. */
    public JsonObject registeredUser(String phone, String password, String spType) {
        String token = phoneCodeLogin(phone, spType).get("token").getAsString();
        JsonObject survey = new JsonObject();
        survey.addProperty("typeNote", "1");
        survey.addProperty("spType", spType);
        backendPost("/user/addUserSurveys", token, survey);
        JsonObject body = new JsonObject();
        body.addProperty("phone", phone);
        backendPost("/user/getPhoneCode", "", body);
        body.addProperty("code", backend.store.smsCodes.get(phone));
        body.addProperty("passwd", password);
        backendPost("/user/retrievePassword", "", body);
        JsonObject account = backend.store.find("user", u -> phone.equals(u.get("phone").getAsString())).deepCopy();
        account.addProperty("token", token);
        return account;
    }

    /** The user leaves the screen for another app and comes back: it pauses and resumes, its fragments with it. */
    public static void leaveAndReturn(Activity activity) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);
        ReflectionHelpers.callInstanceMethod(activity, "onPostResume");
    }

    /** Taps the row that shows item i of a list, bound as the list binds it (for a drawer's list, which clickRow cannot lay out). */
    public static void tapItem(RecyclerView list, int index) {
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(index));
        list.getAdapter().bindViewHolder(row, index);
        row.itemView.performClick();
    }
}
