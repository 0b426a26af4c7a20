/*
 * Holds one UI control together with the text and bitmap it can display.
 */
package com.lanrato.riversdk.viewinfo;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 控件内容提供者类，用来提供UI控件的内容，如text、bitmap等
 *
 */


public class ViewContent<T extends View> {

	public View view;//UI控件对象
	public String text;//UI控件可以显示的文字
	public Bitmap image;//UI控件可以显示的Bitmap对象
	
}
