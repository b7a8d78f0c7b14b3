/*
 * Declares seven no-argument lifecycle callbacks, from creation through pause, stop and restart to
 * destruction.
 */
package hdu.com.rmsearch.interfaces;

/**
 * 生命周期接口：
 *  OnCreate()、OnDestory()、OnResume()、OnPause()
 */

public interface LifeCycleListener {

    void onCreate();
    void onDestroy();
    void onResume();
    void onPause();
    void onStart();
    void onReStart();
    void onStop();
}
