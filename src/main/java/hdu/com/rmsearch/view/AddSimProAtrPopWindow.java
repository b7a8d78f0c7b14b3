/*
 * Full-width popup showing a title and a vertical list of strings beneath it, built once in the
 * constructor against the calling activity. The caller's list object is handed to the adapter as
 * is, and a touch released above the inner ll_pop panel closes the window.
 */
package hdu.com.rmsearch.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.AddSimilarProductActivity;
import hdu.com.rmsearch.adapter.AddSimProAtrPopListAdapter;

import java.util.ArrayList;
import java.util.List;

public class AddSimProAtrPopWindow extends PopupWindow {


    private TextView tv_type;
    private View mView;
    private AddSimilarProductActivity mContext;
    private String content;
    private RecyclerView mRecyclerView;
    private List<String> dataList= new ArrayList<>();
    private AddSimProAtrPopListAdapter adapter;

    public AddSimProAtrPopWindow(AddSimilarProductActivity context, String content, List<String> dataList) {
        super(context);
        this.mContext = context;
        this.content = content;
        this.dataList = dataList;
        // Init reads mContext, content and dataList, so it must run after they are assigned.
        Init();
    }

    private void Init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.pop_atrlist, null);
        mRecyclerView = mView.findViewById(R.id.recycler_view);
        tv_type = mView.findViewById(R.id.tv_type);
        tv_type.setText(content);
        setContentView(mView);
        setAnimationStyle(R.style.popwindow_anim_style);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // Colour 0 makes the window background fully transparent.
        setBackgroundDrawable(new ColorDrawable(0));
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The panel's top edge is read on every event; a touch released above it dismisses
                // the popup. Returning true consumes every touch on the root view, including those
                // inside the panel that no child handles.
                int height = mView.findViewById(R.id.ll_pop).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

        System.out.println("dataList==="+dataList);

        adapter = new AddSimProAtrPopListAdapter(mContext,dataList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(adapter);
    }


}
