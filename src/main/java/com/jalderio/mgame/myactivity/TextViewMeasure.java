/*
 * Replaces a TextView's measured height with an estimate of the height needed for its full wrapped
 * text. After the normal measurement, onMeasure asks getMaxLineHeight for the text height and adds
 * the top and bottom compound padding, keeping the measured width. The width used for wrapping is
 * the display width minus the parent's horizontal padding and the view's own compound padding.
 */
package com.jalderio.mgame.myactivity;

import android.app.Activity;
import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TextViewMeasure extends TextView {

	
	public TextViewMeasure(Context context) {
		super(context);
	}

	
	public TextViewMeasure(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	public TextViewMeasure(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 进行初始化的测量
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The height is only overridden once the base measurement has produced a text layout.
		if (this.getLayout() != null) {
			int line_height = (int) Math.ceil(getMaxLineHeight(this.getText()
					.toString()));
			int height = getCompoundPaddingTop() + getCompoundPaddingBottom()
					+ line_height;
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	
	/**
	 * Lines come from wrapping the text at the available width, honouring line breaks, and each
	 * line is ascent to descent plus 2px. For example, 900px of text in 400px gives at least 3 lines.
	 */
	private float getMaxLineHeight(String text) {
		// The whole display width is used, not the view's own width, and the cast requires the
		// context to be an Activity.
		float text_view_width = ((Activity)getContext()).getWindowManager().getDefaultDisplay().getWidth();
		float dd = 2.0f;// 每行之间的额外间隔
		float paddingleft = 0;
		float paddingright = 0;
		
		if(getParent() instanceof RelativeLayout){
			paddingleft = ((RelativeLayout)getParent()).getPaddingLeft();
			paddingright = ((RelativeLayout)getParent()).getPaddingRight();
		}else if(getParent() instanceof LinearLayout){
			paddingleft = ((LinearLayout)getParent()).getPaddingLeft();
			paddingright = ((LinearLayout)getParent()).getPaddingRight();
		}		

		float draw_text_width = text_view_width - paddingleft - paddingright
				- getCompoundPaddingLeft() - getCompoundPaddingRight();
		// Math.max keeps the wrap width at zero or more when the padding exceeds the display
		// width.
		int line_number = new StaticLayout(text, getPaint(), Math.max(0, (int) draw_text_width),
				Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false).getLineCount();
		return (getPaint().getFontMetrics().descent
				- getPaint().getFontMetrics().ascent + dd)
				* line_number;
	}
}
