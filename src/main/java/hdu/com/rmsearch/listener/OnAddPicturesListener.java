/*
 * Declares one no-argument callback, onAdd, that returns nothing.
 */
package hdu.com.rmsearch.listener;

public interface OnAddPicturesListener {

    void onAdd();

}
