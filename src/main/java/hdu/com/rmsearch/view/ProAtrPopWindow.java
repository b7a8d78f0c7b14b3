/*
 * Shows a popup whose header is the given type and whose body lists the given attribute strings in
 * a vertical RecyclerView through ProAtrPopListAdapter. The constructor stores the activity, type
 * and list, then Init builds the view, sets the popup's size and animation, and attaches the
 * adapter. Releasing a touch above the ll_pop panel dismisses the popup.
 */
package hdu.com.rmsearch.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.AddProductActivity;
import hdu.com.rmsearch.adapter.ProAtrPopListAdapter;

import java.util.ArrayList;
import java.util.List;

public class ProAtrPopWindow extends PopupWindow{

    private AddProductActivity mContext;
    private View mView;
    private RecyclerView mRecyclerView;
    private TextView tv_type;
    private String content;
    private ProAtrPopListAdapter adapter;
    /**
     * The empty list is replaced in the constructor by the caller's list itself, so the adapter
     * works on that same instance.
     */
    private List<String> dataList = new ArrayList<>();

    public ProAtrPopWindow(AddProductActivity context,String type,List<String> atrList) {
        super(context);
        mContext = context;
        content = type;
        dataList = atrList;
        Init();
    }

    private void Init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.pop_atrlist,null);
        mRecyclerView = mView.findViewById(R.id.recycler_view);
        tv_type = mView.findViewById(R.id.tv_type);
        tv_type.setText(content);
        setContentView(mView);

        //出/入场动画
        this.setAnimationStyle(R.style.popwindow_anim_style);
        //宽
        this.setWidth(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        //高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置可获取焦点
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(0));

        //重写onTouchListener，当弹窗主体以外点击时dismiss
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The panel's top in the root view's coordinates; a release above it is treated as
                // a tap outside and dismisses.
                int height = mView.findViewById(R.id.ll_pop).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Consumes every touch on the root view, whether or not it dismissed.
                return true;
            }
        });

        // Writes the list contents to standard output.
        System.out.println("dataList===" + dataList);

        // The adapter gets the activity as its context and the list the constructor received.
        adapter = new ProAtrPopListAdapter(mContext,dataList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(adapter);
    }
}
