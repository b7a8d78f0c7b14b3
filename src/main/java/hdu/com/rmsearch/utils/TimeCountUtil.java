package hdu.com.rmsearch.utils;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Countdown on the "send code" button: disabled and showing the seconds left, then enabled again.
 */
public class TimeCountUtil extends CountDownTimer {

    private final Button button;

    public TimeCountUtil(Button button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.button = button;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        button.setText(millisUntilFinished / 1000 + "秒后重新发送");
    }

    @Override
    public void onFinish() {
        button.setText("重新获取验证码");
        button.setEnabled(true);
    }
}
