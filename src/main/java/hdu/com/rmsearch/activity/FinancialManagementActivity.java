/*
 * Financial management menu whose two rows open the financial list screen and the invoice
 * information screen.
 */
package hdu.com.rmsearch.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.utils.SetTitleBarUtils;

public class FinancialManagementActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_financial,ll_invoice;

    @Override
    protected void main() {
        super.main();
        SetTitleBarUtils.setTransparentStatusBar(this);
        ll_financial = findViewById(R.id.ll_financial);
        ll_invoice = findViewById(R.id.ll_invoice);
        ll_financial.setOnClickListener(this);
        ll_invoice.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.financiamanagement_activity;
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id. Each row starts its screen with a plain Intent and no extras, and
        // other ids do nothing.
        switch (view.getId()){
            case R.id.ll_financial:
                startActivity(new Intent(FinancialManagementActivity.this,FinancialListActivity.class));
                break;
            case R.id.ll_invoice:
                startActivity(new Intent(FinancialManagementActivity.this,InvoiceInformationActivity.class));
                break;
        }
    }
}
