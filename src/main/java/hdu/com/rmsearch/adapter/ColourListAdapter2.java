/*
 * Displays colour rows of name, number and a rounded swatch from the same colour_list_item layout
 * as the library list. Row taps go to an optional OnItemOnClickListener instead of being handled
 * here. The listener must be set through setOnItemClickListener before rows bind, because the tap
 * handler is only attached when one is present at bind time.
 */
package hdu.com.rmsearch.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.utils.UtilsColor;

import java.util.List;
import java.util.Map;

public class ColourListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Map<String, Object>> data;
    /**
     * Only stored; inflation uses the parent's context instead.
     */
    private Context mContext;


    public ColourListAdapter2(Context context, List<Map<String, Object>> data) {
        this.data = data;
        this.mContext = context;
    }

    // 1.当RecyclerView需要一个新 viewHodler 的时候调用这个方法
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.colour_list_item, parent, false);
        return new RecyclerViewHolder(view);
    }


    // 2.当某一个子项需要展示的时候调用这个方法
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) holder;

        recyclerViewHolder.colorName.setText(data.get(position).get("colorName").toString());
        recyclerViewHolder.colorNumber.setText(data.get(position).get("colorNumber").toString());

        GradientDrawable background = new GradientDrawable();//创建drawable
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(20);
        // rgbValue is passed through UtilsColor.desEncrypt and converted to a color int, with a
        // new drawable per bind so row colours stay separate.
        background.setColor(UtilsColor.convertToColorInt(UtilsColor.desEncrypt(data.get(position).get("rgbValue").toString())));
        recyclerViewHolder.ll_bg.setBackground(background);

        // Reports the row's root view with the bind-time position; with no listener set, rows get
        // no tap handler at all.
        if (mListener != null) {
            recyclerViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemOnClick(recyclerViewHolder.itemView, position);
                }
            });

        }
    }


    //自定义ViewHolder内部类
    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        RecyclerViewHolder(View itemView) {
            super(itemView);
            //利用itemView.findViewById("xxx");
            colorName = (TextView) itemView.findViewById(R.id.colorName);
            colorNumber = (TextView) itemView.findViewById(R.id.colorNumber);
            ll_bg = (LinearLayout) itemView.findViewById(R.id.ll_bg);
        }

        TextView colorName;
        TextView colorNumber;
        LinearLayout ll_bg;
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * item的颜色点击事件监听器
     */
    private OnItemOnClickListener mListener;

    /**
     * item的颜色点击事件监听器的接口，要接收事件的类要实现该接口
     */
    public interface OnItemOnClickListener {
        void onItemOnClick(View view, int position);
    }

    /**
     * 设置颜色点击事件监听器
     *
     * @param listener
     */
    public void setOnItemClickListener(OnItemOnClickListener listener) {//这里是提供给调用者使用的方法，使用者可以设置监听器

        // Replaces any earlier listener; rows bound before the call keep the handler from their
        // last bind until they are rebound.
        this.mListener = listener;

    }
}
