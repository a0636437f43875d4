/*
 * Builds a new CustomDialog on each showDialog call and routes the OK click to one stored
 * listener.
 */
package com.altalor.shiyike.utils;

import android.content.Context;
import android.content.DialogInterface;

import com.altalor.shiyike.R;
import com.altalor.shiyike.widget.CustomDialog;

/**
 * A confirm dialog with cancel and OK. The listener may be set after showDialog: it is read when
 * OK is clicked.
 */
public class DialogUtil {

    private SureClickLintener mSureClickLintener;

    public void showDialog(Context context, String msg) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setContent(msg);
        // Cancel only closes the dialog; the listener is not called.
        builder.setNegativeButton(context.getString(R.string.cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(context.getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is closed before the listener runs.
                dialog.dismiss();
                if (mSureClickLintener != null) {
                    mSureClickLintener.onclick();
                }
            }
        });
        // Every call shows a new dialog. Several open dialogs share the one listener field, so the
        // last listener set answers all of them.
        builder.create().show();
    }

    public void setSureClickLintener(SureClickLintener listener) {
        mSureClickLintener = listener;
    }

    public interface SureClickLintener {
        void onclick();
    }
}
