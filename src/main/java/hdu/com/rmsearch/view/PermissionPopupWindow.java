/*
 * Shows a popup where the user sets one permission module, named by the title, to level D, R or W
 * with radio buttons. The constructor stores the activity, title, starting index and a JSON
 * object, then Init inflates the layout, preselects a level and wires the listeners. On confirm
 * the chosen letter is put into the shared JSON object under a key picked by the title. A message
 * with what = 3 then carries the title and letter to the activity's handler, and the activity is
 * asked to close the popup. The JSONObject is changed in place, so the caller's reference sees the
 * new value.
 */
package hdu.com.rmsearch.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.ChangeEmployeePermissionActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PermissionPopupWindow extends PopupWindow {

    /**
     * Typed as the concrete activity because the confirm handler uses its handler field and its
     * closePop method.
     */
    private ChangeEmployeePermissionActivity mContext;
    private View mView;

    private TextView tv_title,tv_d;
    private RadioGroup radioGroup;
    private RadioButton radioD,radioR,radioW;
    private Button confirm;

    private String titleText;
    /**
     * Maps to the preselected level: 0 gives D, 1 gives R, and any other value, including
     * negatives, gives W.
     */
    private int selectedIndex;
    /**
     * Letter of the level currently checked; Init always overwrites the empty start value before
     * confirm can run.
     */
    private String per = "";
    /**
     * Same object the caller passed in; confirm writes into it directly.
     */
    private JSONObject obj;

    public PermissionPopupWindow(ChangeEmployeePermissionActivity context,String title, int index, JSONObject obj) {
        super(context);
        mContext = context;
        titleText = title;
        selectedIndex = index;
        this.obj = obj;
        Init();
    }

    private void Init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.pop_permission,null);
        tv_title = mView.findViewById(R.id.tv_title);
        radioGroup =  mView.findViewById(R.id.radioGroup);
        radioD =  mView.findViewById(R.id.d);
        radioR =  mView.findViewById(R.id.r);
        radioW =  mView.findViewById(R.id.w);
        tv_d =  mView.findViewById(R.id.tv_d);
        confirm = mView.findViewById(R.id.confirm);
        setContentView(mView);

        //出/入场动画
        this.setAnimationStyle(R.style.popwindow_anim_style);
        //宽
        this.setWidth(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        //高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置可获取焦点
        this.setFocusable(true);
        // A zero color is fully transparent, so only the inflated layout is visible.
        this.setBackgroundDrawable(new ColorDrawable(0));

        //重写onTouchListener，当弹窗主体以外点击时dismiss
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The top of the ll_pop panel in the root view's coordinates; on release, a touch
                // above it counts as a tap outside the panel and dismisses.
                int height = mView.findViewById(R.id.ll_pop).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch that reaches the root view, whether or not
                // it dismissed.
                return true;
            }
        });

        tv_title.setText(titleText);

        // The enterprise-info module has no D option, so that radio button and its label are
        // hidden.
        if(titleText.equals("企业信息")){
            radioD.setVisibility(View.GONE);
            tv_d.setVisibility(View.GONE);
        }

        if (selectedIndex == 0){
            radioD.setChecked(true);
            per = "D";
        }
        else if(selectedIndex == 1){
            radioR.setChecked(true);
            per = "R";
        }
        else{
            radioW.setChecked(true);
            per = "W";
        }

        // Keeps per in step with the checked button; an unknown id leaves per unchanged.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if(checkedId == R.id.d)
                per = "D";
            else if(checkedId == R.id.r)
                per = "R";
            else if(checkedId == R.id.w)
                per = "W";
        });

        confirm.setOnClickListener(view -> {
            // Each known title selects one JSON key; a title not listed here leaves obj untouched,
            // but the message below is still sent.
            if(titleText.equals("产品库")){
                try {
                    obj.put("p_l", per);
                } catch (JSONException e) {
                    // A failed put is only logged, and the flow continues to send the message.
                    e.printStackTrace();
                }
            }
            else if(titleText.equals("客户管理")){
                try {
                    obj.put("c_m", per);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else if(titleText.equals("企业信息")){
                try {
                    obj.put("e_i", per);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else if(titleText.equals("订单管理")){
                try {
                    obj.put("o_m", per);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else if(titleText.equals("人员管理")){
                try {
                    obj.put("p_m", per);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else if(titleText.equals("财务管理")){
                try {
                    obj.put("f_s", per);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else if(titleText.equals("库存管理")){
                try {
                    obj.put("i_m", per);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else if(titleText.equals("权限信息")){
                try {
                    obj.put("a_m", per);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The title is read back from tv_title, which Init set from titleText; what = 3 lets
            // the activity's handler tell this message apart.
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("title",tv_title.getText().toString());
            bundle.putString("per",per);
            msg.setData(bundle);
            msg.what = 3;
            mContext.handler.sendMessage(msg);
            // Closing is left to the activity instead of calling dismiss here.
            mContext.closePop();
        });

    }
}
