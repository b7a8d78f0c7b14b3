/*
 * Sets the title and a transparent status bar, shows the app logo with rounded corners and the
 * version name, and opens UserAgreementActivity with a page address and a title for either the
 * service agreement or the privacy policy row.
 */
package hdu.com.rmsearch.activity;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.utils.APKVersionCodeUtils;
import hdu.com.rmsearch.utils.SetTitleBarUtils;

/**
 * 关于页面
 */
public class AboutRmActivity extends BaseActivity {

    private RelativeLayout rl;
    private TextView tvVerName;
    private ImageView img;
    private RelativeLayout rlProtocol;
    private String TAG = "AboutRmActivity-------------";
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_rm;
    }

    @Override
    protected void main() {
        setTitle("关于识料");
        SetTitleBarUtils.setTransparentStatusBar(this);

        tvVerName = findViewById(R.id.tv_verName);
        img = findViewById(R.id.logo);
        rl = findViewById(R.id.rlVerSion);
        rlProtocol = findViewById(R.id.rlProtocol);

        // RoundedCorners rounds the loaded image's corners with a radius of 30 pixels.
        RequestOptions option = new RequestOptions().transform(new RoundedCorners(30));
        Glide.with(this).load(R.mipmap.app).apply(option).into(img);

        APKVersionCodeUtils.getAppName(this);
        String verName = APKVersionCodeUtils.getVerName(this); //获取版本号
        // Shown as 版本, two spaces, then the version name.
        tvVerName.setText("版本  "+verName);

        // The row with id rlVerSion opens the user service agreement rather than version details;
        // UserAgreementActivity reads the address from the text extra and the heading from title.
        rl.setOnClickListener(view -> {
            Intent intentAgree = new Intent(this,UserAgreementActivity.class);
            intentAgree.putExtra("text","https://www.app-service.example/UserServiceAgreement.html");
            intentAgree.putExtra("title","识料用户服务协议");
            startActivity(intentAgree);
        });

        rlProtocol.setOnClickListener(view -> {
            Intent intentAgree = new Intent(this,UserAgreementActivity.class);
            intentAgree.putExtra("text","https://www.app-service.example/UserAgreement.html");
            intentAgree.putExtra("title","识料隐私政策");
            startActivity(intentAgree);
        });

    }

}
