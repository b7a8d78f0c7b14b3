/*
 * Keeps its own instance in a static context field at startup, so that static helpers can launch
 * the login or main screen by intent action from anywhere.
 */
package hdu.com.rmsearch;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

public class MyApplication extends Application {

    public String TAG = "MyApplication";

    public static Context context;

    public static void startLogin(){
        Intent intent = new Intent("LOGIN");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-Activity context; a
        // call made before onCreate has run finds context null.
        context.startActivity(intent);
    }

    public static void startMain(){
        Intent mainIntent = new Intent("MAIN");
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mainIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context =  getApplicationContext();
        context=this;
        System.out.println(TAG+"=====进来app=====");
        long beginTime = System.currentTimeMillis();
        System.out.println(TAG+"=====进来app====="+beginTime);
    }


    public static Context getAppContext() {
        return context;
    }

}
