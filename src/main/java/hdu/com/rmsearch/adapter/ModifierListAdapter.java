/*
 * Lists employees with avatar, name, department and phone, each row with a checkbox. The checkbox
 * state is kept in the row's map under check, as the string true or false. Binding sets the box
 * from that value, and a click writes the new state back into the same map. Because the caller's
 * list is held by reference, that list carries the selection, and a recycled holder always shows
 * its current row's state.
 */
package hdu.com.rmsearch.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.ChoseEmployeeList;
import hdu.com.rmsearch.view.CircleImageView;

import java.util.List;
import java.util.Map;

public class ModifierListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Map<String, Object>> data;
    /**
     * Typed as ChoseEmployeeList; in the shown code it is used only as Glide's context.
     */
    private ChoseEmployeeList mContext;

    public ModifierListAdapter(ChoseEmployeeList context, List<Map<String, Object>> dataList) {
        this.data = dataList;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.modifier_list_item, parent, false);
        RecyclerViewHolder holder = new RecyclerViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) holder;
        Glide.with(mContext).load(data.get(position).get("userAvatarUrl").toString()).into(recyclerViewHolder.img);
        recyclerViewHolder.userName.setText(data.get(position).get("ecardName").toString());
        // The department is shown after a fixed prefix. userAvatarUrl, ecardName, ecardNote and
        // ecardPhone must all be present, or toString() throws.
        recyclerViewHolder.ecardNote.setText("所属部门 - " + data.get(position).get("ecardNote").toString());
        recyclerViewHolder.phone.setText(data.get(position).get("ecardPhone").toString());
        // equals is called on the stored object, so only the String true ticks the box; any other
        // value clears it, and a missing key throws NullPointerException.
        if (data.get(position).get("check").equals("true")) {
            recyclerViewHolder.checkBox.setChecked(true);
        } else {
            recyclerViewHolder.checkBox.setChecked(false);
        }
        // By the time onClick runs, the click has already toggled the box, so isChecked gives the
        // new state to store.
        recyclerViewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recyclerViewHolder.checkBox.isChecked()) {
                    data.get(position).put("check", "true");
                } else {
                    data.get(position).put("check", "false");
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        System.out.println("=================1"+data.size());
        return data.size();
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView img;
        public TextView userName, ecardNote, phone;
        public CheckBox checkBox;

        RecyclerViewHolder(View view) {
            super(view);
            img = (CircleImageView) view.findViewById(R.id.image);
            userName = (TextView) view.findViewById(R.id.text1);
            phone = (TextView) view.findViewById(R.id.text2);
            ecardNote = (TextView) view.findViewById(R.id.text3);
            checkBox = (CheckBox) view.findViewById(R.id.ck);
        }
    }
}
