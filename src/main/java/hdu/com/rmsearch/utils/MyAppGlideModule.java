package hdu.com.rmsearch.utils;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * GlideModule--被@GlideModule注解的类必须继承该类才能生效
 */
@GlideModule
public class MyAppGlideModule extends AppGlideModule {
}
