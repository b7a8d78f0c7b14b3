/*
 * Runs a screen that takes two readings from a Bluetooth colour meter, a standard and a sample,
 * and compares them. The measure buttons set colorType to pick which slot the next reading fills,
 * then send a MEASURE order through the BluetoothManager singleton. A reading is expected back as
 * a "color" broadcast; the inner receiver stores the rounded Lab values, paints the matching
 * swatch and marks that slot as set. The contrast button then computes the Euclidean Lab distance
 * and a similarity percentage. "connect" broadcasts and the startup check both refresh the
 * connection indicator and the type extra handed to BlueActivity.
 */
package hdu.com.rmsearch.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kongzue.dialog.v3.WaitDialog;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.ble.BluetoothManager;
import hdu.com.rmsearch.utils.SetTitleBarUtils;
import hdu.com.rmsearch.utils.ToastUtils;
import hdu.com.rmsearch.utils.UtilsColor;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONObject;

public class ColorSearchActivity2 extends BaseActivity {
    private String TAG = "---------------ColorSearchActivity2---------------------------";

    /**
     * ARGB int of the latest reading, overwritten on every valid color broadcast.
     */
    private int mColor = 0;
    private View mViewColor;
    private View mViewColor2;
    private TextView tv_rgb,tv_rgb2,tv_state;
    private LinearLayout resultLayout;

    private ImageView btn;
    private Button btn1,btn2,btn_contrast;
    private TextView tv_result;
    private JSONObject jsonObject = new JSONObject();
    /**
     * Any value other than "1" sends the next reading to the sample slot.
     */
    private String colorType = "1";     //1：标准色、2：测试色
    /**
     * Passed as the "type" extra to BlueActivity: "search" while disconnected, empty while
     * connected.
     */
    private String type = "search",//蓝牙搜索设备
            labL,labA,labB;

    private double standardLabL;
    private double standardLabA;
    private double standardLabB;

    private double sampleLabL;
    private double sampleLabA;
    private double sampleLabB;
    /**
     * Both flags must be true before a comparison runs; nothing resets them, so later readings
     * simply replace the stored values of their slot.
     */
    private boolean standardSet = false,sampleSet = false;//标准色和测试色是否已设置

    @Override
    protected int getLayoutId() {
        return R.layout.color_contrast_activity;
    }

    @Override
    protected void main() {
        super.main();
        setTitle("颜色鉴定");
        SetTitleBarUtils.setTransparentStatusBar(this);

        mViewColor = findViewById(R.id.view_color);
        mViewColor2 = findViewById(R.id.view_color2);
        tv_rgb = findViewById(R.id.tv_rgb);
        tv_rgb2 = findViewById(R.id.tv_rgb2);
        btn = findViewById(R.id.btn);
        btn1 = findViewById(R.id.btn1);
        btn2 = findViewById(R.id.btn2);
        tv_result = findViewById(R.id.tv_result);
        tv_state = findViewById(R.id.tv_state);
        resultLayout = findViewById(R.id.ll);

        btn_contrast = findViewById(R.id.btn_contrast);

        // Tapping a swatch only retargets colorType without measuring, so a reading that arrives
        // afterwards fills that swatch.
        mViewColor.setOnClickListener(view -> {
            colorType = "1";
        });

        mViewColor2.setOnClickListener(view -> {
            colorType = "2";
        });

        btn.setOnClickListener(view -> {
            Intent intent = new Intent(ColorSearchActivity2.this, BlueActivity.class);
            intent.putExtra("type",type);
            startActivity(intent);
        });

        // colorType is set before MEASURE is sent so the reply lands in the standard slot; the
        // wait dialog is dismissed only by a valid color broadcast.
        btn1.setOnClickListener(view -> {
            if (BluetoothManager.getInstance().isConnect()){
                colorType = "1";
                WaitDialog.show(this, "取色中...");
                BluetoothManager.getInstance().setOrder("MEASURE");
            }else {
                ToastUtils.showShortToastCenter(ColorSearchActivity2.this, "请连接取色仪！");
            }
        });

        btn2.setOnClickListener(view -> {
            if (BluetoothManager.getInstance().isConnect()){
                colorType = "2";
                WaitDialog.show(this, "取色中...");
                BluetoothManager.getInstance().setOrder("MEASURE");
            }else {
                ToastUtils.showShortToastCenter(ColorSearchActivity2.this, "请连接取色仪！");
            }
        });

        btn_contrast.setOnClickListener(view -> {
            if (standardSet&&sampleSet){
                // Example: standard (50, 10, 20) and sample (47, 14, 20) differ by 3, 4 and 0,
                // giving sqrt(9 + 16) = 5.
                double result = Math.sqrt(Math.pow(Math.abs(standardLabL-sampleLabL),2)+Math.pow(Math.abs(standardLabA-sampleLabA),2)+
                        Math.pow(Math.abs(standardLabB-sampleLabB),2));

                // Pattern "0" shows whole numbers with the default half-even rounding, so 2.5
                // displays as "2".
                DecimalFormat df=new DecimalFormat("0");
                // Each unit of ΔE costs 3 percent: ΔE 5 gives 85%, and any ΔE above about 33.3 is
                // clamped to 0%.
                double result2 = 100 - result * 3;
                if (result2 < 0){
                    result2 = 0;
                }
                tv_result.setText("色差值：ΔE*ab "+df.format(result)+"（相似度："+df.format(result2)+"%）");
                System.out.println("result====="+result);
                resultLayout.setVisibility(View.VISIBLE);
            }else {
                ToastUtils.showShortToastCenter(ColorSearchActivity2.this, "请选取标准颜色和选取检测颜色在进行比对！");
            }
        });

        // Mirrors the receiver's connect branch so the indicator is correct before any broadcast
        // arrives.
        if (BluetoothManager.getInstance().isConnect()){
            System.out.println("连接了。。。。");
            btn.setImageResource(R.mipmap.manage_blue2);
            tv_state.setText("取色仪：已连接");
            tv_state.setTextColor(getResources().getColor(R.color.tab_color));
            type = "";
        }else {
            btn.setImageResource(R.mipmap.connect_blue2);
            type = "search";
            tv_state.setText("取色仪：未连接");
            tv_state.setTextColor(getResources().getColor(R.color.def_color));
            System.out.println("断开了................");
        }
        // Registered only after every view is assigned, because the handler writes to those views.
        mReceiver = new SearchColorReceiver();
        registerReceiver();
    }

    private SearchColorReceiver mReceiver;
    /**
     * Listens for two actions: colour readings ("color") and connection changes ("connect").
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        //通知取色仪返回的色值
        filter.addAction("color");
        //通知连接状态
        filter.addAction("connect");
        registerReceiver(mReceiver, filter);
    }

    private class SearchColorReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            Log.i("deep", action);
            // Both extras are read for every action; the connect branch ignores them.
            Serializable rgb = intent.getSerializableExtra("data");
            double[] lab = intent.getDoubleArrayExtra("lab");
            switch (action) {
                case "color":
                    // A broadcast missing the RGB value or any of the three Lab values is dropped,
                    // and the wait dialog stays open.
                    if (rgb == null || lab == null || lab.length < 3) {
                        break;
                    }
                    System.out.println("data==="+rgb);
                    // Hides the previous result because one of the compared colours has just
                    // changed.
                    resultLayout.setVisibility(View.GONE);
                    WaitDialog.dismiss();
                    mColor = UtilsColor.convertToColorInt(rgb.toString());
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setShape(GradientDrawable.RECTANGLE);
                    drawable.setColor(mColor);
                    System.out.println("111111111111111l==========="+lab[0]);
                    System.out.println("111111111111111a==========="+lab[1]);
                    System.out.println("111111111111111b==========="+lab[2]);

                    // Locale.ROOT keeps the formatted text parseable by Double.parseDouble, and
                    // the round trip rounds each Lab value to a whole number, e.g. 52.6 becomes
                    // 53.0 and 2.5 becomes 2.0.
                    DecimalFormat df=new DecimalFormat("0", new DecimalFormatSymbols(Locale.ROOT));
                    if (colorType.equals("1")){//标准色
                        standardLabL = Double.parseDouble(df.format(lab[0]));
                        standardLabA = Double.parseDouble(df.format(lab[1]));
                        standardLabB = Double.parseDouble(df.format(lab[2]));
                        // The radii run as x/y pairs for the top-left, top-right, bottom-right and
                        // bottom-left corners, so the standard swatch rounds its left side and the
                        // sample swatch rounds its right side.
                        drawable.setCornerRadii(new float[]{30, 30, 0, 0, 0, 0, 30,30});
                        mViewColor.setBackground(drawable);
                        tv_rgb.setText(rgb.toString());
                        standardSet = true;
                    }else {
                        sampleLabL = Double.parseDouble(df.format(lab[0]));
                        sampleLabA = Double.parseDouble(df.format(lab[1]));
                        sampleLabB = Double.parseDouble(df.format(lab[2]));

                        drawable.setCornerRadii(new float[]{0, 0, 30, 30, 30, 30, 0,0});
                        mViewColor2.setBackground(drawable);
                        tv_rgb2.setText(rgb.toString());
                        sampleSet = true;
                    }

                    break;
                case "connect":
                    System.out.println();
                    // Connection state is read from the singleton, not from the intent.
                    if (BluetoothManager.getInstance().isConnect()){
                        System.out.println("连接了。。。。");
                        btn.setImageResource(R.mipmap.manage_blue2);
                        tv_state.setText("取色仪：已连接");
                        tv_state.setTextColor(getResources().getColor(R.color.tab_color));
                        type = "";
                    }else {
                        btn.setImageResource(R.mipmap.connect_blue2);
                        type = "search";
                        tv_state.setText("取色仪：未连接");
                        tv_state.setTextColor(getResources().getColor(R.color.def_color));
                        System.out.println("断开了................");
                    }
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made at the end of main.
        unregisterReceiver(mReceiver);
    }
}
