/*
 * Shows the colours of ColorLibraryActivity as rows of name, number and a rounded swatch, and
 * opens a detail dialog when a row is tapped. The dialog is built fresh on each tap from the
 * dialog_colour layout. It is filled with the same map entry's name, number and a larger-radius
 * swatch, and offers close and copy actions. Every map in the list needs non-null colorName,
 * colorNumber and rgbValue, read through toString() both at bind time and at tap time.
 */
package hdu.com.rmsearch.adapter;

import android.app.AlertDialog;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.ColorLibraryActivity;
import hdu.com.rmsearch.utils.CopyButtonLibrary;
import hdu.com.rmsearch.utils.SharePopupWindow;
import hdu.com.rmsearch.utils.UtilsColor;

import java.util.List;
import java.util.Map;

public class ColourListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept by reference; the dialog reads the entry at tap time using the position captured at
     * bind.
     */
    private List<Map<String, Object>> data;
    private ColorLibraryActivity mContext;
    private SharePopupWindow pop;


    public ColourListAdapter(ColorLibraryActivity context, List<Map<String, Object>> data) {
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

        GradientDrawable background1 = new GradientDrawable();//创建drawable
        background1.setShape(GradientDrawable.RECTANGLE);
        background1.setCornerRadius(20);
        // rgbValue goes through UtilsColor.desEncrypt before conversion to a color int. The same
        // conversion is repeated for the dialog swatch with a radius of 30 instead of 20.
        background1.setColor(UtilsColor.convertToColorInt(UtilsColor.desEncrypt(data.get(position).get("rgbValue").toString())));
        recyclerViewHolder.ll_bg.setBackground(background1);

        // Replaced on every bind, so a recycled row's handler always refers to the position it was
        // last bound to.
        recyclerViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built on the activity rather than the application context, since an AlertDialog
                // needs an activity window.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_colour, null, false);//自定义对话框布局。

                builder.setView(contentView);

                View new_color_panel = contentView.findViewById(R.id.new_color_panel);
                TextView name = (TextView) contentView.findViewById(R.id.name);
                TextView number = (TextView) contentView.findViewById(R.id.number);
                ImageView close = (ImageView) contentView.findViewById(R.id.close);
                ImageView copy = (ImageView) contentView.findViewById(R.id.copy);
                ImageView share = (ImageView) contentView.findViewById(R.id.share);

                GradientDrawable background = new GradientDrawable();//创建drawable
                background.setShape(GradientDrawable.RECTANGLE);
                background.setCornerRadius(30);
                background.setColor(UtilsColor.convertToColorInt(UtilsColor.desEncrypt(data.get(position).get("rgbValue").toString())));
                new_color_panel.setBackground(background);

                System.out.println("a===" + UtilsColor.desEncrypt(data.get(position).get("rgbValue").toString()));

                name.setText(data.get(position).get("colorName").toString());
                number.setText(data.get(position).get("colorNumber").toString());

                AlertDialog alertDialog = builder.create();
                // Clearing the window background lets the custom layout's own shape show instead
                // of the default dialog frame.
                alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // Zero spacing removes the padding the dialog would otherwise put around the
                // custom view.
                alertDialog.setView(contentView, 0, 0, 0, 0);//设置布局。
                alertDialog.show();

                // Listeners are attached after show(); this works because taps can only arrive
                // later on the main thread.
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

                copy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Creates a new CopyButtonLibrary for the number view on each tap, using
                        // the application context, and calls init() on it.
                        new CopyButtonLibrary(mContext.getApplicationContext(), number).init();
                    }
                });

                share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                    }
                });


            }
        });
    }


    //自定义ViewHolder内部类
    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        /**
         * Resolves the row's three views once per holder.
         */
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

}
