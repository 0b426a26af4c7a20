/*
 * A compound list item made of an icon, a RadioButton label and a selection marker. The XML
 * constructor inflates the layout and applies the custom "background" and "text" attributes, and
 * changeDisplayItemView switches the label colour and marker for the checked and unchecked states.
 */
package com.qualevel.gamesdk.crop.facebook;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.qualevel.gm99.crop.utils.ResourceMan;

public class SocialItemView extends LinearLayout {

	private ImageView itemIcon;

	private RadioButton itemButton;

	private ImageView itemSelectedIcon;

	boolean selectedState = false;

	/**
	 * Only the XML constructor inflates the layout, so a view built here has no children and null
	 * fields, and changeDisplayItemView cannot be used with it.
	 */
	public SocialItemView(Context context) {
		super(context);

	}

	public SocialItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(ResourceMan.getLayoutId(context, "social_item_view"), this);

		// 初始化界面元素
		initViewElement(context);

		// 解析自定义属性
		TypedArray ta = context.obtainStyledAttributes(attrs,
				ResourceMan.getStyleableIntArray(context, "SocialItemView"));
		// A default of -1 marks the attribute as absent, in which case the icon keeps the image
		// from the layout.
		int resId = ta.getResourceId(
				ResourceMan.getStyleableIntId(context, "SocialItemView_background"), -1);
		if (resId != -1) {
			itemIcon.setImageResource(resId);
		}
		String buttonText = ta.getString(ResourceMan.getStyleableIntId(context,
				"SocialItemView_text"));
		itemButton.setText(buttonText);
		// The TypedArray is released after both values are read and must not be used afterwards.
		ta.recycle();
	}

	private void initViewElement(Context context) {

		itemIcon = (ImageView) findViewById(ResourceMan.getResourceId(context, "icon_social_item"));

		itemButton = (RadioButton) findViewById(ResourceMan.getResourceId(context, "button_item_text"));

		itemSelectedIcon = (ImageView) findViewById(ResourceMan.getResourceId(context,
				"pic_item_selector"));
	}

	public void changeDisplayItemView(boolean isChecked) {

		// When checked, the label turns color_325A9A and the marker shows; when unchecked, it
		// turns color_999999 and the marker becomes INVISIBLE, which keeps its space so the row
		// does not shift.
		if (isChecked) {
			itemButton.setTextColor(getResources().getColor(ResourceMan.getColorId(
					getContext(), "color_325A9A")));
			itemSelectedIcon.setVisibility(View.VISIBLE);
		} else {
			itemButton.setTextColor(getResources().getColor(ResourceMan.getColorId(
					getContext(), "color_999999")));
			itemSelectedIcon.setVisibility(View.INVISIBLE);

		}

	}

}
