/*
 * A DialogFragment whose view takes its text and link from a VersionInfo handed in by
 * setVersionInfo. Both buttons close the dialog, and OK then starts a view intent for the link.
 */
package com.altalor.shiyike.lib.upgrade;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altalor.shiyike.R;

/**
 * Upgrade dialog: shows what the new version brings; OK opens the apk link, cancel closes.
 */
public class MyDialogFragment extends DialogFragment {
    /**
     * Must be set before onCreateView runs. It is held only in this field, not in the fragment's
     * arguments.
     */
    private VersionInfo mVersionInfo;

    public void setVersionInfo(VersionInfo versionInfo) {
        mVersionInfo = versionInfo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the dialog window's title; theme 0 keeps the default theme for that style.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_exit, container, false);
        ((TextView) view.findViewById(R.id.tv_gl_title)).setText(mVersionInfo.featrue);
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss runs first, then the link opens through ACTION_VIEW, which lets the
                // system choose the app that handles it.
                dismiss();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mVersionInfo.apk_url)));
            }
        });
        return view;
    }
}
