package hdu.com.rmsearch.adapter;

/**
 * Named by a field of MyPurchaseListDetail that is never set or read; no list uses it.
 */
public class PostListDetailAdapter {
}
