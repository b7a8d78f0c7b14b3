/*
 * Lists enterprises with a rounded image, a location line and the name, and opens a detail screen
 * on tap. The personType string given to the constructor controls both steps. search_address shows
 * the city joined with the address. search or search_address opens CheckEnterpriseInfoActivity
 * with the enterprise id, while any other value opens CompanyInformationActivity and passes
 * personType on. Images come from each row's url through Glide, with a loading placeholder and a
 * failure image.
 */
package hdu.com.rmsearch.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.activity.CheckEnterpriseInfoActivity;
import hdu.com.rmsearch.activity.CompanyInformationActivity;

import java.util.List;
import java.util.Map;

/**
 * 企业列表适配器
 */
public class EnterpriseFindAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context mContext;
    private List<Map<String, Object>> mDataList;
    /**
     * Read on every bind and click; equals is called on it, so it must be non-null.
     */
    public String personType;

    public EnterpriseFindAdapter(Context mContext, List<Map<String, Object>> data,String type) {
        mDataList=data;
        this.mContext = mContext;
        personType=type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //创建ViewHolder
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.company_find_list_item,parent,false);
        return new EnterpriseFindAdapter.RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // 将数据bind到ViewHolder中
        EnterpriseFindAdapter.RecyclerViewHolder recyclerViewHolder = (EnterpriseFindAdapter.RecyclerViewHolder) holder;
        // RoundedCorners(20) rounds the image corners with a 20-pixel radius.
        RequestOptions options = new RequestOptions().transform(new RoundedCorners(20));//圆角
        Glide.with(mContext).load(mDataList.get(position).get("url").toString())
                .error(R.mipmap.load_fail)
                .placeholder(R.mipmap.loading_background)
                .apply(options)
                .into(recyclerViewHolder.img);//企业图片
        // Spaces are removed from the city only for the joined form, e.g. city "A B" with address
        // "C" shows "ABC".
        String city= mDataList.get(position).get("city").toString().replaceAll(" ", "");
        if (personType.equals("search_address")){
            recyclerViewHolder.city.setText(city+mDataList.get(position).get("address").toString());
        }else {
            // Other types show the city unchanged, spaces included.
            recyclerViewHolder.city.setText(mDataList.get(position).get("city").toString());//城市
        }
        recyclerViewHolder.companyName.setText(mDataList.get(position).get("enterpriseName").toString());//企业名称
        //监听item
        recyclerViewHolder.itemView.setOnClickListener(v -> {

            if (personType.equals("search") || personType.equals("search_address")){ //搜索结果跳转到企业详情
                Intent intent=new Intent(mContext, CheckEnterpriseInfoActivity.class);
                intent.putExtra("enterpriseId",mDataList.get(position).get("enterpriseId").toString());//企业Id
                mContext.startActivity(intent);
            }else {
                Intent intent=new Intent(mContext, CompanyInformationActivity.class);
                intent.putExtra("personType",personType);
                // auditNumber is always sent as an empty string from this list.
                intent.putExtra("auditNumber","");
                // The row's enterpriseId is sent under the key companyId for this screen.
                intent.putExtra("companyId",mDataList.get(position).get("enterpriseId").toString()); //企业id
                mContext.startActivity(intent);
            }

        });
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * 内部类
     */
    private  class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public ImageView img;
        public TextView city,companyName;

        RecyclerViewHolder(View view) {
            super(view);
            img = (ImageView) view.findViewById(R.id.image);
            // text1 holds the name and text2 the location.
            city = (TextView) view.findViewById(R.id.text2);
            companyName = (TextView) view.findViewById(R.id.text1);

        }
    }



}
