/*
 * Bottom-sheet DialogFragment holding one text field and a send button. A non-empty, trimmed entry
 * is passed to the SendListener given to the constructor, and the sheet then closes.
 */
package hdu.com.rmsearch.utils;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import hdu.com.rmsearch.R;

/**
 * 底部评论输入框，点“发送”把输入的内容交给SendListener
 */
public class CommentDialog extends DialogFragment {

    private String hint;
    private SendListener sendListener;

    public CommentDialog() {
    }

    public CommentDialog(String hint, SendListener sendListener) {
        this.hint = hint;
        this.sendListener = sendListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 转屏后系统用空构造重建时没有提示语和监听，直接关掉，用户在新页面重新打开
        if (sendListener == null) {
            // Turning off showsDialog keeps onCreateDialog from being called with a null
            // sendListener.
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext(), R.style.BottomSheetEdit);
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_comment, null);
        EditText etContent = view.findViewById(R.id.dialog_comment_content);
        etContent.setHint(hint);
        view.findViewById(R.id.dialog_comment_send).setOnClickListener(v -> {
            String content = etContent.getText().toString().trim();
            // Blank or all-space input only shows a toast and leaves the sheet open.
            if (content.equals("")) {
                ToastUtils.showShortToastCenter(getContext(), "评论内容不能为空");
            } else {
                // sendComment runs on the main thread from the click, before the sheet is
                // dismissed.
                sendListener.sendComment(content);
                dismiss();
            }
        });
        dialog.setContentView(view);
        // 弹出时直接显示键盘
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        etContent.requestFocus();
        return dialog;
    }

    /**
     * Receives the trimmed, non-empty comment text.
     */
    public interface SendListener {
        void sendComment(String inputText);
    }
}
