/*
 * Keeps one LoadingDialog in a static field that every show and dismiss call works on. A show call
 * reuses that dialog while the Context is the same object. Otherwise it dismisses the dialog and
 * builds one for the new Context, then shows it if it is not already showing. The back-key
 * variants attach a key listener that asks for confirmation before dismissing.
 * dismissLoadingDialog clears the field only after a successful dismiss of a showing dialog, so a
 * hidden dialog stays for reuse.
 */
package com.zensavo.device;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 显示加载条
 */
public class DialogHelper {
    /**
     * Shared by all calls; it is null until the first show and again after a dismiss that
     * succeeds.
     */
    private static LoadingDialog loadingDialog;

    /**
     * 显示加载对话框
     *
     * @param context 上下文
     */
    public static LoadingDialog showLoadingDialog(Context context) {
        // A null Context shows nothing and leaves the stored dialog untouched.
        if (context == null) {
            return null;
        }
        //Context变化时先销毁旧对话框再新建
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        } else if (loadingDialog.getContext() != context) {
            //不同对象则先移除，为新的Context做准备
            dismissLoadingDialog();
            loadingDialog = new LoadingDialog(context);
        }
        try {
            // The default text is set only when the dialog is not yet showing, so a message set on
            // a visible dialog is kept.
            if (!loadingDialog.isShowing()) {
                loadingDialog.setShowMsg("请稍等...");
                loadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loadingDialog;
    }

    /**
     * 显示加载对话框
     *
     * @param context       上下文
     * @param isCanceledOnBackPressed 按返回键时是否提示停止操作
     * @return
     */
    public static LoadingDialog showLoadingDialog(Context context,
                                                  boolean isCanceledOnBackPressed) {
        LoadingDialog dialog = showLoadingDialog(context);

        // The null check covers a null Context, for which nothing was shown.
        if (isCanceledOnBackPressed && dialog != null) {
            bindOnBackKeyListener(context, dialog);
        }

        return dialog;
    }

    private static LoadingDialog showLoadingDialog(Context context, String msg) {
        if (context == null) {
            return null;
        }

        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        } else if (loadingDialog.getContext() != context) {
            //不同对象则先移除
            dismissLoadingDialog();
            loadingDialog = new LoadingDialog(context);
        }

        // Unlike the one-argument form, this replaces the message even while the dialog is already
        // showing.
        loadingDialog.setShowMsg(msg);

        try {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } catch (Exception e) {
        }

        return loadingDialog;
    }

    /**
     * 显示加载对话框
     *
     * @param context       上下文
     * @param msg
     * @param isCanceledOnBackPressed 按返回键时是否提示停止操作
     */
    public static LoadingDialog showLoadingDialog(Context context,
                                                  String msg, boolean isCanceledOnBackPressed) {
        // This check is needed here too: the private call returns null for a null Context, but the
        // static field may still hold a dialog from an earlier Context, and that dialog would
        // otherwise get the listener.
        if (context == null) {
            return null;
        }

        showLoadingDialog(context, msg);

        if (isCanceledOnBackPressed) {
            bindOnBackKeyListener(context, loadingDialog);
        }

        return loadingDialog;
    }

    private static void bindOnBackKeyListener(final Context context, LoadingDialog dialog) {
        // setOnKeyListener replaces any earlier listener, so repeated calls leave only one bound.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // 处理返回事件
                        new AlertDialog.Builder(context, R.style.alertDialogStyle)
                                .setMessage("是否停止正在进行的操作?")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dismissLoadingDialog();
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .create().show();
                    }
                }
                // Returning false leaves every key to default handling; LoadingDialog sets itself
                // not cancelable, so back still does not close it and only the confirm button
                // dismisses it.
                return false;
            }
        });
    }

    /**
     * 隐藏对话框
     */
    public static void dismissLoadingDialog() {
        if (loadingDialog == null) {
            return;
        }
        // A dialog that is not showing stays in the field, and an exception from dismiss also
        // skips the reset.
        if (loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
                loadingDialog = null;
            } catch (Exception e) {
            }
        }
    }

    public static void setShowMessage(String msg) {
        if (loadingDialog == null) {
            return;
        }
        // A hidden dialog keeps its old message; the next one-argument show overwrites it with the
        // default.
        if (loadingDialog.isShowing()) {
            loadingDialog.setShowMsg(msg);
        }
    }
}
