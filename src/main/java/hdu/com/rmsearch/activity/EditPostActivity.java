/*
 * Edits a job-duty text of up to 500 characters and hands it back to the calling screen. main()
 * fills the editor from the content extra and adds a watcher that keeps the counter label in step
 * with the text and cuts input that goes past 500 characters; onClick returns the trimmed text as
 * the activity result and closes.
 */
package hdu.com.rmsearch.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import hdu.com.rmsearch.R;

public class EditPostActivity extends BaseActivity implements View.OnClickListener{

    /*******************************组件*******************************/
    private ImageView btnAdd;
    private EditText et_post_content;

    private String TAG = "-------------EditPostActivity---------------";
    /**
     * Replaced in main() by the content extra; the caller must supply that extra, because equals
     * is called on it, and an empty string leaves the editor and the counter untouched.
     */
    private String content = "";
    private TextView hasNum;
    private int num = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.edit_post_activity;
    }

    @Override
    protected void main() {
        super.main();
        setTitle("编辑岗位职责");
        content = getIntent().getStringExtra("content");
        btnAdd = findViewById(R.id.submit);
        et_post_content = findViewById(R.id.et_post_content);
        hasNum = findViewById(R.id.hasNum);
        if(!content.equals("")){
            et_post_content.setText(content);
            num = content.length();
            hasNum.setText(num+"/500");
        }

        btnAdd.setVisibility(View.VISIBLE);
        btnAdd.setOnClickListener(this);

        et_post_content.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // the editable already contains the initial content
                int number = s.length();
                hasNum.setText(number+"/500");
                selectionStart = et_post_content.getSelectionStart();
                selectionEnd = et_post_content.getSelectionEnd();
                // temp holds the text given to beforeTextChanged; once it is longer than 500
                // characters, the span from the character before the cursor to the selection end
                // is deleted, e.g. with the cursor at 501 the range 500 to 501 is removed, and
                // setting the text again runs this watcher once more so the counter is refreshed.
                if (temp.length() > 500) {
                    s.delete(selectionStart-1, selectionEnd);
                    int tempSelection = selectionStart;
                    et_post_content.setText(s);
                    et_post_content.setSelection(tempSelection);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.submit:
                // The intent only carries the result back; setClass names PublishJobActivity, but
                // nothing here starts it, and the caller receives result code 1 with the trimmed
                // text under the key result.
                Intent intent = new Intent();
                intent.setClass(EditPostActivity.this, PublishJobActivity.class);
                intent.putExtra("result", et_post_content.getText().toString().trim());
                setResult(1,intent);
                finish();
                break;
        }
    }
}
