package com.lanrato.riversdk.viewcallback;

import android.graphics.Bitmap;
import android.view.View;

/**
 * UI控件显示需要外部处理的回调方法类
 *
 */
public interface ViewCallback<T extends View> {
	
	/**
	 * 设置View对象显示文字
	 */
	public <T> void setText(View view,String text);
	
	/**
	 * 设置View对象的文字，并描述该View对应的内容 
	 */
	public <T> void setTextWithDescription(View view,String text,String description);
	
	/**
	 * 设置View对象显示Bitmap，并描述该View对应的内容 
	 */
	public <T> void setImage(View view,Bitmap bitmap,String description);
	
	
}
