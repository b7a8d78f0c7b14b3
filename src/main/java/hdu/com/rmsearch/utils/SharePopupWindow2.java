/*
 * Product share popup: the link is Constant.goodsInfoUrl with productId appended directly, with no
 * separator added.
 */
package hdu.com.rmsearch.utils;

import android.content.Context;

/**
 * 分享商品：与SharePopupWindow相同，链接为商品详情页加商品id
 */
public class SharePopupWindow2 extends SharePopupWindow {

    public SharePopupWindow2(Context context, String title, String description, String imageUrl, String productId) {
        super(context, title, description, imageUrl, Constant.goodsInfoUrl + productId);
    }
}
