/*
 * Contact page showing two QR code images loaded by Glide and a call icon. Tapping either image
 * opens FullImageViewActivity with both URLs and the tapped index, and tapping the call icon opens
 * the dialer.
 */
package hdu.com.rmsearch.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.utils.SetTitleBarUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactUsActivity extends BaseActivity implements View.OnClickListener {
    private ImageView call;
    /**
     * Holds the two image URLs in display order; pos "0" and "1" index into it, so code_1's URL
     * must be added first and code_2's second.
     */
    private List<String> list = new ArrayList<>();
    private ImageView code_1;
    private ImageView code_2;

    @Override
    protected int getLayoutId() {
        return R.layout.contact_us_activity;
    }

    @Override
    protected void main() {
        super.main();
        SetTitleBarUtils.setTransparentStatusBar(this);
        call = findViewById(R.id.call);
        code_1 = findViewById(R.id.code_1);
        code_2 = findViewById(R.id.code_2);
        call.setOnClickListener(this);
        Glide.with(this).load("https://assets.backend.example/wechat_icon/" +
                "mini_program/community_icon/qrcord_contact1.png").into(code_1);
        Glide.with(this).load("https://assets.backend.example/wechat_icon/" +
                "mini_program/community_icon/qrcord_contact2.png").into(code_2);
        list.add("https://assets.backend.example/wechat_icon/" +
                "mini_program/community_icon/qrcord_contact1.png");
        list.add("https://assets.backend.example/wechat_icon/" +
                "mini_program/community_icon/qrcord_contact2.png");
        code_1.setOnClickListener(v->{
            Intent intent = new Intent(this, FullImageViewActivity.class);
            intent.putStringArrayListExtra("path", (ArrayList<String>) list);
            // The position is passed as a string, not an int, so the receiver must read it as a
            // string extra.
            intent.putExtra("pos","0");
            startActivity(intent);
            overridePendingTransition(R.anim.zoomin,R.anim.zoomout);
        });
       code_2.setOnClickListener(v->{
           Intent intent = new Intent(this, FullImageViewActivity.class);
           intent.putStringArrayListExtra("path", (ArrayList<String>) list);
           intent.putExtra("pos","1");
           startActivity(intent);
           overridePendingTransition(R.anim.zoomin,R.anim.zoomout);
       });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // ACTION_DIAL only fills the dialer with the number and the user places the call, so
            // no call permission is needed.
            case R.id.call:{
                //联系我们拨号
                startActivity(new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:"+"12345678901")));
            }
        }
    }
}
