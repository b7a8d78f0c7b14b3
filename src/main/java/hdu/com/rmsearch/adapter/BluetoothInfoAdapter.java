/*
 * Binds each BluetoothBean to a row through the BaseQuickAdapter library, writing the name, MAC
 * address, and pre-parse and post-parse strings into four text views of the layout passed in at
 * construction.
 */
package hdu.com.rmsearch.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.bean.BluetoothBean;

import java.util.List;

public class BluetoothInfoAdapter extends BaseQuickAdapter<BluetoothBean,BaseViewHolder> {

    public BluetoothInfoAdapter(int layoutResId, List<BluetoothBean> data) {
        super(layoutResId, data);
    }

    public BluetoothInfoAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, BluetoothBean item) {
        // Prints the whole data list once for every row that is bound.
        System.out.println( "list======="+getData());
        helper.setText(R.id.tv_bluetooth_name,item.getName())
                .setText(R.id.tv_bluetooth_mac,item.getMac())
                .setText(R.id.tv_bluetooth_pre_parse,item.getPreParse())
                .setText(R.id.tv_bluetooth_post_parse,item.getPostParse());
    }
}
