/*
 * Non-cancelable loading dialog that shows one line of text. Text set before the view exists is
 * kept in msg and applied in onCreate.
 */
package com.zensavo.device;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 显示加载条
 */
public class LoadingDialog extends Dialog {
    private String msg = "请稍等...";
    private TextView tv;

    public LoadingDialog(Context context) {
        super(context, R.style.loadingDialogStyle);
    }

    private LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_loading);
        tv = findViewById(R.id.tv);
        tv.setText(msg);

        LinearLayout layout = findViewById(R.id.LinearLayout);
        // Alpha 210 on the 0 to 255 scale leaves the background slightly transparent.
        layout.getBackground().setAlpha(210);

        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    public void setShowMsg(String showMsg) {
        msg = showMsg;
        // tv is null until onCreate runs on the first show, so earlier text waits in msg.
        if (tv != null) {
            tv.setText(showMsg);
        }
    }
}
