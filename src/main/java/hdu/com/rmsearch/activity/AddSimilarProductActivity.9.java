package hdu.com.rmsearch.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import hdu.com.rmsearch.utils.UtilsColor;
import java.io.Serializable;
import java.text.DecimalFormat;
import org.json.JSONException;
import org.json.JSONObject;

public class AddSimilarProductActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_set;
    private LinearLayout ll_clean;
    private ImageView setColor;
    private View view;

    private int mColor=0;
    private String mRgb="";

    private String labL;
    private String labA;
    private String labB;

    private JSONObject parameter=new JSONObject();

    //    创造广播接收器
    private class AddSimilarProductReceiver extends BroadcastReceiver{
        public AddSimilarProductReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            if (action!=null){
                Log.i("deep",action);
            }
            Serializable result=intent.getSerializableExtra("data");
            // The "color" branch reads indexes 0 to 2, so this array needs at least three values.
            double[] lab=intent.getDoubleArrayExtra("lab");
            // Only the "color" action is handled; any other action falls through and changes
            // nothing.
            switch(action){
                case "color":
                    System.out.println("data==="+result);
                    mColor=UtilsColor.convertToColorInt(result.toString());
                    mRgb=UtilsColor.convertToRGB(mColor);
//                   设置圆角矩形
                    GradientDrawable shape=new GradientDrawable();
                    shape.setShape(GradientDrawable.RECTANGLE);
                    // The radius is in pixels, not dp.
                    shape.setCornerRadius(30);
                    shape.setColor(mColor);
                    view.setBackground(shape);
                    // Once a colour is set, the set control gives way to the clear control.
                    ll_set.setVisibility(View.GONE);
                    ll_clean.setVisibility(View.VISIBLE);
                    DecimalFormat decimalFormat = new DecimalFormat("0");
                    // Each Lab component is scaled by 100 and rounded to a whole number with no
                    // decimals, so 0.537 becomes "54" and -0.12 becomes "-12".
                    labL = decimalFormat.format(lab[0]*100);
                    labA = decimalFormat.format(lab[1]*100);
                    labB = decimalFormat.format(lab[2]*100);
                    try {
                        parameter.put("labL",labL);
                        parameter.put("labA",labA);
                        parameter.put("labB",labB);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }
}
