/*
 * Click listener that only dismisses the AlertDialog passed to its constructor; the constructor
 * also takes the owning ProductDetailsActivity.
 */
package hdu.com.rmsearch.activity;

import android.app.AlertDialog;
import android.view.View;

class ProductDetailsDismissListener implements View.OnClickListener{
    final ProductDetailsActivity activity;
    final AlertDialog dialog;

    ProductDetailsDismissListener(ProductDetailsActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) { this.dialog.dismiss(); }
}
