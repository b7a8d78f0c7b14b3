/*
 * A drop-down popup that shows the given strings as selectable tags in a flow layout and tracks
 * the selected tag positions in a set of indices. The flow layout's select listener replaces that
 * set whenever the selection changes. Confirm passes the current set to the caller's SendListener
 * and then dismisses the popup, while clear empties the set and makes the adapter rebuild the
 * tags.
 */
package hdu.com.rmsearch.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import hdu.com.rmsearch.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProTypeWindow extends PopupWindow {
    private Context mContext;
    private SendListener confirmListener;
    private TagFlowLayout typeFl;
    private Button confirm,cancel;
    private TagAdapter mAdapter;
    private List<String> mNameList=new ArrayList<>();
    /**
     * Holds the positions of the selected tags, not their strings; the positions index into
     * mNameList.
     */
    private Set<Integer> mSet=new HashSet<>();
    public ProTypeWindow(Context context,List<String> list,SendListener confirmListener){
        mContext=context;
        this.confirmListener=confirmListener;
        mNameList=list;

        LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View albumView=inflater.inflate(R.layout.pro_type_pop,null);
        this.setContentView(albumView);
        //设置宽高
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        //刷新状态
        this.update();
        //实例化一个ColorDrawable作为背景
        ColorDrawable dw = new ColorDrawable(50);
        //点back键和其他地方使其消失
        this.setBackgroundDrawable(dw);
        //设置窗口动画
        this.setAnimationStyle(R.style.AnimationPreview);
        //设置控件

        typeFl=albumView.findViewById(R.id.flowlayout);
        confirm=albumView.findViewById(R.id.btnConfirm);
        cancel =albumView.findViewById(R.id.btnClear);

        // Each tag is built from the protype layout, and only its tv_type TextView, holding the
        // string, is returned as the tag view.
        mAdapter=new TagAdapter<String>(mNameList){

            @Override
            public View getView(FlowLayout flowLayout,int i,String s){
                View child=inflater.inflate(R.layout.protype, null);
                TextView tvType=(TextView)child.findViewById(R.id.tv_type);
                tvType.setText(s);
                return tvType;
            }
        };
        typeFl.setAdapter(mAdapter);

        // The lambda parameter shadows the field, so the assignment stores the layout's reported
        // set and confirm sends the latest selection.
        typeFl.setOnSelectListener(mSet -> {
            System.out.println("set=="+String.valueOf(mSet));
            this.mSet=mSet;
        });

        confirm.setOnClickListener(view -> {
            checkContent( mSet);
        });
        cancel.setOnClickListener(v->{
            // Clears the held selection, then the adapter notification makes the layout rebuild
            // every tag.
            mSet.clear();
            mAdapter.notifyDataChanged();
        });

    }

    public void showPopupWindow(View parent){
        // Acts as a toggle: a call while hidden shows the popup 3 pixels below parent, and a call
        // while showing dismisses it.
        if(!this.isShowing()){
            // 以下拉方式显示popupwindow
            this.showAsDropDown(parent,0,3);
        }else{
            this.dismiss();
        }
    }

    /**
     * Callback that receives the selected tag positions when confirm is pressed.
     */
    public interface SendListener {
        void sendComment(Set<Integer> set);
    }

    private void checkContent(Set<Integer> set) {
        // confirmListener comes from the constructor and must be non-null, or pressing confirm
        // throws before the popup is dismissed.
        confirmListener.sendComment(set);
        this.dismiss();
    }


}
