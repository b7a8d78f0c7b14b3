/*
 * Small dropdown popup holding one image whose picture is picked by a type code each time it is
 * shown.
 */
package hdu.com.rmsearch.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import hdu.com.rmsearch.R;

public class PopWindow4 extends PopupWindow {

    private Context mContext;
    private String timeType = "";
    private ImageView img;

    public PopWindow4(Context Context) {
        mContext = Context;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.pop4, null);
        img = view.findViewById(R.id.img_type);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        setBackgroundDrawable(new ColorDrawable(50));
        setAnimationStyle(R.style.AnimationPreview);

    }

    /**
     * Shows 3 pixels below the anchor; type 1 sets detail1 and type 2 sets detail2, and any other
     * type keeps whatever background the image already had.
     */
    public void showPopupWindow(View parent,int type) {
        // 以下拉的方式显示
            showAsDropDown(parent,0,3);

            if(type == 1){
                img.setBackground(mContext.getResources().getDrawable(R.mipmap.detail1));
            } else if (type == 2){
                img.setBackground(mContext.getResources().getDrawable(R.mipmap.detail2));
            }


    }
}
