package hdu.com.rmsearch.activity;

import android.widget.EditText;

import hdu.com.rmsearch.R;
import hdu.com.rmsearch.interfaces.MySharedPreferences;

/**
 * Changes the signed-in user's password: the password form of FindPasswordActivity (SMS code,
 * new password twice), with the phone fixed to the user's own number.
 */
public class ChangePasswordActivity extends FindPasswordActivity {

    @Override
    protected void main() {
        super.main();
        setTitle("修改密码");
        String phone = (String) MySharedPreferences.SpUtil.getInstance(this).getData("phone", "");
        EditText editPhone = findViewById(R.id.edit_phone);
        editPhone.setText(phone);
        // Only the user's own number can get the code.
        if (!phone.equals("")) {
            editPhone.setEnabled(false);
        }
    }
}
