/*
 * Collects an email address in a dialog sized to 80% of the screen width and passes it to a
 * confirm listener once it is non-empty and matches a pattern. The constructor sets the content
 * view before init, because init finds its views through the dialog. Cancel dismisses the dialog,
 * while confirm leaves dismissing to the listener. setOnClickConfirmListener must be called before
 * the user can confirm valid input, since the handler calls the listener without a null check.
 */
package cn.pelrino.sme.component.inventory.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.utils.ToastUtils;

import com.eltetor.common.ScreenUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 输入邮箱弹窗
 */
public class EmailStockRecordExcelDialog extends Dialog {

    private EditText etInputEmail;

    private TextView tvCancel;

    private TextView tvConfirm;

    private OnClickConfirmListener onClickConfirmListener;

    public EmailStockRecordExcelDialog(Context context) {
        super(context, R.style.universal_dialog);

        setContentView(R.layout.inventory_check_record_email_excel);
        Window window = getWindow();
        // Copies the current window attributes so that only width and height change; a 1080 px
        // screen gives a width of 864 px.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(window.getAttributes());
        params.width = (int) (ScreenUtil.getScreenWidth() * 0.8);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        init();
    }

    private void init() {
        etInputEmail = findViewById(R.id.et_input_email);
        tvCancel = findViewById(R.id.tv_cancel);
        tvConfirm = findViewById(R.id.tv_confirm);
        tvCancel.setOnClickListener(view -> EmailStockRecordExcelDialog.this.dismiss());

        tvConfirm.setOnClickListener(view -> {
            String email = etInputEmail.getText().toString();
            // Empty input gets its own message before the format check; input made only of spaces
            // is not empty here, so it falls through to the pattern.
            if (email.isEmpty()) {
                ToastUtils.showShort("请输入邮箱地址");
                return;
            }

            if (!isEmail(email)) {
                ToastUtils.showShort("邮箱格式不正确");
                return;
            }

            onClickConfirmListener.onConfirm(email);
        });
    }

    private boolean isEmail(String str) {
        if (str == null || "".equals(str))
            return false;
        Pattern p = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*"); //复杂匹配
        Matcher m = p.matcher(str);
        return m.matches();
    }

    public void setOnClickConfirmListener(OnClickConfirmListener onClickConfirmListener) {
        this.onClickConfirmListener = onClickConfirmListener;
    }

    public interface OnClickConfirmListener {
        void onConfirm(String email);
    }
}
