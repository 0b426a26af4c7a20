/*
 * Records the width and height offsets of a UI control.
 */
package com.lanrato.riversdk.viewinfo;

/**
 * 控件偏移属性记录类，用来记录UI控件width、height的偏移量
 */
public class ViewOffset {
	
	public int width ;
	public int height;
	
}
