/*
 * Shows a drop-down popup of four contact-type choices and hands the chosen label to a listener
 * the caller supplies. The constructor inflates the layout, binds each option's click to a fixed
 * label, and sets wrap-content size, focus, outside touch, background and animation.
 * showPopupWindow opens the popup below an anchor view or closes it, and a pick fires the callback
 * before closing.
 */
package hdu.com.rmsearch.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import hdu.com.rmsearch.R;

public class ContactsTypeWindow extends PopupWindow {
    private TextView tv_phone,tv_wechat,tv_qq,tv_email;
    private PopupItemClickListener confirmListener;
    private Context mContext;
    public ContactsTypeWindow(Context context, PopupItemClickListener listener){
        mContext=context;
        confirmListener=listener;
        //通过此方法初始化PopupWindow，并设置布局样式和主题
        View view=((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.contacts_type_pop,null);
        initView(view);
        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focus together with outside touch lets a tap outside the popup close it.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
        ColorDrawable dw=new ColorDrawable(50);
        this.setBackgroundDrawable(dw);
        this.setAnimationStyle(R.style.AnimationPreview);
        initView(view);

    }

    public void initView(View view){
        tv_phone = (TextView) view.findViewById(R.id.tv_phone);
        tv_wechat = (TextView) view.findViewById(R.id.tv_wechat);
        tv_qq = (TextView) view.findViewById(R.id.tv_qq);
        tv_email = (TextView) view.findViewById(R.id.tv_email);

        // These exact strings are what onItemClick receives, so callers must compare against the
        // same texts.
        tv_phone.setOnClickListener(v -> checkContent("手机"));
        tv_wechat.setOnClickListener(v -> checkContent("微信"));
        tv_qq.setOnClickListener(v -> checkContent("QQ"));
        tv_email.setOnClickListener(v -> checkContent("邮箱"));
    }
    /**
     * This toggles: calling it again while the popup is showing closes it instead of reopening it.
     */
    public void showPopupWindow(View parent){
        if (!this.isShowing()){
            //设置弹出位置
            this.showAsDropDown(parent,0,3);
        }else {
            this.dismiss();
        }
    }
    /**
     * The listener runs before dismiss, so it still sees the popup as showing.
     */
    private void checkContent(String string) {
        confirmListener.onItemClick(string);
        dismiss();
    }
    public interface PopupItemClickListener {
        void onItemClick(String string);
    }
}
