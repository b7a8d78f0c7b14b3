/*
 * Shows a prompt image picked by the "identity" intent extra. Confirming opens MainActivity and
 * finishes this screen, so Back does not return to it.
 */
package hdu.com.rmsearch.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.utils.SetTitleBarUtils;

/**
 * 按当前身份显示对应的提示图片，确认后进入主页
 */
public class InvestigateActivity extends BaseActivity implements View.OnClickListener {

    private ImageView img;
    private Button confirm;
    private String identity;

    @Override
    protected void main() {
      SetTitleBarUtils.setTransparentStatusBar(this);
        Intent intent = getIntent();
        identity = intent.getStringExtra("identity");
        img =findViewById(R.id.img);
        confirm = findViewById(R.id.confirm);
        confirm.setOnClickListener(this);
        // "purchaser" shows purchaser3, and any other value shows supplier3. The extra must be
        // present, because equals is called on it.
        if (identity.equals("purchaser")){
            img.setBackground(getResources().getDrawable(R.mipmap.purchaser3));
        }else {

            img.setBackground(getResources().getDrawable(R.mipmap.supplier3));
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.investigate_activity;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.confirm:
                Intent intent = new Intent(this,MainActivity.class);
                startActivity(intent);
                // Removes this screen from the back stack once MainActivity has started.
                finish();
                break;
        }

    }
}
