/*
 * Lists colour matches with name, number, a rounded swatch and a colour-difference line that also
 * shows a similarity percentage derived from diffV. Two independent listeners split taps: one
 * receives taps on the ll_color area, the other taps on the ll_bg swatch. Each has its own setter
 * and is attached only if present when a row binds. Rows come from colour_list_item3, which must
 * also contain the chromatism and ll_color views.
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

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class ColourListAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Map<String, Object>> data;
    private Context mContext;


    public ColourListAdapter3(Context context, List<Map<String, Object>> data) {
        this.data = data;
        this.mContext = context;
    }

    // 1.当RecyclerView需要一个新 viewHodler 的时候调用这个方法
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.colour_list_item3, parent, false);
        return new RecyclerViewHolder(view);
    }


    // 2.当某一个子项需要展示的时候调用这个方法
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) holder;

        recyclerViewHolder.colorName.setText(data.get(position).get("colorName").toString());
        recyclerViewHolder.colorNumber.setText(data.get(position).get("colorNumber").toString());

        // An empty diffV hides the line; otherwise similarity percent = 100 − 3·diffV, rounded
        // half-up to two places. For example, diffV 1.2 gives (100 − 3.6)/100 = 0.964, times 100
        // prints "96.40", so the line shows ΔE*ab 1.2 followed by (96.40%).
        if (data.get(position).get("diffV").toString().equals("")) {
            recyclerViewHolder.chromatism.setVisibility(View.GONE);
        } else {
            float f = (100 - (Float.parseFloat(data.get(position).get("diffV").toString()) * 3)) / 100;
            // The float's exact binary value is carried into the BigDecimal (0.964f is
            // 0.96399998…), so the two-place rounding is what yields a clean figure.
            BigDecimal b = new BigDecimal(f);
            System.out.println("b===" + b);
            BigDecimal a = b.multiply(new BigDecimal(100));//转为%数值
            String p = a.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
            recyclerViewHolder.chromatism.setText("色差值：" + "\u0394E*ab" + " " + data.get(position).get("diffV").toString() + "  (" + p + "%)");//相似度
            recyclerViewHolder.chromatism.setVisibility(View.VISIBLE);
        }

        GradientDrawable background = new GradientDrawable();//创建drawable
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(20);
        background.setColor(UtilsColor.convertToColorInt(UtilsColor.desEncrypt(data.get(position).get("rgbValue").toString())));
        recyclerViewHolder.ll_bg.setBackground(background);

        // ll_color taps go to the first listener and ll_bg taps to the second; both pass the
        // tapped view and the bind-time position.
        if (mListener != null) {
            recyclerViewHolder.ll_color.setOnClickListener(v -> mListener.onItemOnClick(recyclerViewHolder.ll_color, position));
        }

        if (mListener2 != null) {
            recyclerViewHolder.ll_bg.setOnClickListener(v -> mListener2.onItemOnClick2(recyclerViewHolder.ll_bg, position));
        }
    }


    //自定义ViewHolder内部类
    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        RecyclerViewHolder(View itemView) {
            super(itemView);
            //利用itemView.findViewById("xxx");
            colorName = (TextView) itemView.findViewById(R.id.colorName);
            colorNumber = (TextView) itemView.findViewById(R.id.colorNumber);
            chromatism = (TextView) itemView.findViewById(R.id.chromatism);
            ll_bg = (LinearLayout) itemView.findViewById(R.id.ll_bg);
            ll_color = (LinearLayout) itemView.findViewById(R.id.ll_color);
        }

        TextView colorName;
        TextView colorNumber;
        TextView chromatism;
        LinearLayout ll_bg;
        LinearLayout ll_color;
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
     * Receives taps on the ll_bg swatch; it is independent of mListener, so either one, both or
     * neither may be set.
     */
    private OnItemOnClickListener2 mListener2;


    /**
     * item的颜色点击事件监听器的接口，要接收事件的类要实现该接口
     */
    public interface OnItemOnClickListener {
        void onItemOnClick(View view, int position);
    }

    public interface OnItemOnClickListener2 {
        void onItemOnClick2(View view, int position);
    }

    /**
     * 设置颜色点击事件监听器
     *
     * @param listener
     */
    public void setOnItemClickListener(OnItemOnClickListener listener) {//这里是提供给调用者使用的方法，使用者可以设置监听器
        // Set this before rows bind; rows bound earlier get no ll_color handler until they rebind.
        this.mListener = listener;
    }

    public void setOnItemClickListener2(OnItemOnClickListener2 listener) {//这里是提供给调用者使用的方法，使用者可以设置监听器
        this.mListener2 = listener;
    }
}
