package hdu.com.rmsearch.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.utils.SetTitleBarUtils;

/**
 * Shows the web page of the "text" extra under the "title" extra. Without extras it shows the
 * privacy policy.
 */
public class UserAgreementActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.screens_user_agreement;
    }

    @Override
    protected void main() {
        super.main();
        SetTitleBarUtils.setTransparentStatusBar(this);
        String url = getIntent().getStringExtra("text");
        String title = getIntent().getStringExtra("title");
        if (url == null) {
            url = "https://appsite.example/UserAgreement.html";
            title = "隐私协议和声明";
        }
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(title);
        setTitle(title);
        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this page rather than in another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}
