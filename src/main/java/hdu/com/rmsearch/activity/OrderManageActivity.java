/*
 * Shows the order-management menu as five tappable rows. Four rows open OrderListActivity with a
 * status filter in the "orderTypeStatus" extra, and the fifth opens OrderStatisticsActivity.
 * main() looks up the rows and registers the activity itself as the one click listener for all of
 * them, so onClick tells the rows apart by view id.
 */
package hdu.com.rmsearch.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.utils.SetTitleBarUtils;

/**
 * 订单管理
 */
public class OrderManageActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Each of these ids must exist in ordermanage_activity; otherwise findViewById returns null
     * and the setOnClickListener call in main throws.
     */
    private LinearLayout ll_all,ll_ing,ll_finish,ll_return,ll_statistics;
    private ImageView addPro;

    @Override
    protected void main() {
        super.main();
        SetTitleBarUtils.setTransparentStatusBar(this);
        setTitle("订单管理");
        ll_all=findViewById(R.id.ll_all);
        ll_ing=findViewById(R.id.ll_ing);
        ll_finish=findViewById(R.id.ll_finish);
        ll_return=findViewById(R.id.ll_return);
        ll_statistics=findViewById(R.id.ll_statistics);
        ll_all.setOnClickListener(this);
        ll_ing.setOnClickListener(this);
        ll_finish.setOnClickListener(this);
        ll_return.setOnClickListener(this);
        ll_statistics.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // An id that is not listed falls through the switch and does nothing.
        switch (view.getId()){
            case R.id.ll_all:
                Intent intent=new Intent(this,OrderListActivity.class);
                // The all-orders row passes an empty status. Each other list row passes its own
                // value under the same key, e.g. the in-progress row sends "Active".
                intent.putExtra("orderTypeStatus","");
                startActivity(intent);
                break;
            case R.id.ll_ing:
                Intent ing=new Intent(this,OrderListActivity.class);
                ing.putExtra("orderTypeStatus","Active");
                startActivity(ing);
                break;
            case R.id.ll_finish:
                Intent finish=new Intent(this,OrderListActivity.class);
                finish.putExtra("orderTypeStatus","Completed");
                startActivity(finish);
                break;
            case R.id.ll_return:
                Intent su=new Intent(this,OrderListActivity.class);
                su.putExtra("orderTypeStatus","return");
                startActivity(su);
                break;
            case R.id.ll_statistics:
                // Opens a different screen but still sends an empty status under the same key as
                // the list rows.
                Intent ing_s=new Intent(this,OrderStatisticsActivity.class);
                ing_s.putExtra("orderTypeStatus","");
                startActivity(ing_s);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ordermanage_activity;
    }
}
