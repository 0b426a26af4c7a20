/*
 * A dialog themed with "dialog_style" that shows the title and body text passed to its
 * constructor. A close image dismisses it, and touches outside the dialog do not cancel it.
 */
package com.qualevel.gamesdk.crop.facebook;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualevel.gm99.crop.utils.ResourceMan;

public class SocialDialog extends Dialog {
	
	private Context mContext;

	public SocialDialog(Context contexts, String title,String content) {
		super(contexts, ResourceMan.getStyleId(contexts, "dialog_style"));
		mContext = contexts;

		initViewElement(title, content);
	}
	
	private void initViewElement(String title, String content) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// The view is inflated without a parent and then set as the content, so its children are
		// looked up on this view rather than on the dialog.
		View view = inflater.inflate(ResourceMan.getLayoutId(mContext, "sdk_social_dialog"), null);
		setContentView(view);
		setCanceledOnTouchOutside(false);

		TextView tvTitle = (TextView) view
				.findViewById(ResourceMan.getResourceId(mContext, "tvTitle"));

		TextView tvContent = (TextView) view
				.findViewById(ResourceMan.getResourceId(mContext, "tvContent"));

		tvTitle.setText(title);
		tvContent.setText(content);
		
		
		ImageView btnClose = (ImageView) view.findViewById(ResourceMan.getResourceId(mContext,
				  "btn_dialog_close"));

		// 点击关闭按钮关闭对话框
		btnClose.setOnClickListener(new View.OnClickListener() {

			    public void onClick(View paramView) {

			    	
			    	SocialDialog.this.dismiss();



			    }
		});
		
	}

}
