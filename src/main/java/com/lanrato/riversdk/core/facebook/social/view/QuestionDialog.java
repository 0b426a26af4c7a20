/*
 * Dialog that shows a title and a text in the sdk_social_dialog layout; its style, layout and view
 * ids are looked up by name at run time.
 */
package com.lanrato.riversdk.core.facebook.social.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;

/**
 * Shows the social centre's question text; only the close button dismisses it.
 */
public class QuestionDialog extends Dialog {

    public QuestionDialog(Context context, String title, String content) {
        super(context, ResourceUtils.getStyleId(context, "dialog_style"));
        // Inflated without a parent, then set as the dialog's whole content.
        View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "sdk_social_dialog"), null);
        setContentView(view);
        // Touches outside the dialog do not close it.
        setCanceledOnTouchOutside(false);
        ((TextView) view.findViewById(ResourceUtils.getResourceId(context, "tvTitle"))).setText(title);
        ((TextView) view.findViewById(ResourceUtils.getResourceId(context, "tvContent"))).setText(content);
        // The close button is the dialog's only control, and it dismisses the dialog.
        view.findViewById(ResourceUtils.getResourceId(context, "btn_dialog_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
