package com.jalderio.mgame.myactivity;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * TextView whose height is recomputed from an estimated line count, based on the screen width
 * rather than the measured width.
 */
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
		// Only adjusts the height once a text layout exists; until then it keeps super's
		// measurement.
		if (this.getLayout() != null) {
			int line_height = (int) Math.ceil(getMaxLineHeight(this.getText()
					.toString()));
			int height = getCompoundPaddingTop() + getCompoundPaddingBottom()
					+ line_height;
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	
	/**
	 * Lines = ceil(text width / available width), and each line is ascent to descent plus 2px. For
	 * example, 900px of text in 400px gives 3 lines.
	 */
	private float getMaxLineHeight(String text) {
		float text_view_width = ((Activity)getContext()).getWindowManager().getDefaultDisplay().getWidth();
		float dd = 2.0f;// 每行之间的额外间隔
		float paddingleft = 0;
		float paddingright = 0;
		
		// Only RelativeLayout or LinearLayout parent padding is subtracted; any other parent
		// counts as zero.
		if(getParent() instanceof RelativeLayout){
			paddingleft = ((RelativeLayout)getParent()).getPaddingLeft();
			paddingright = ((RelativeLayout)getParent()).getPaddingRight();
		}else if(getParent() instanceof LinearLayout){
			paddingleft = ((LinearLayout)getParent()).getPaddingLeft();
			paddingright = ((LinearLayout)getParent()).getPaddingRight();
		}		

		float draw_text_width = text_view_width - paddingleft - paddingright
				- getCompoundPaddingLeft() - getCompoundPaddingRight();
		float text_height = getPaint().measureText(text);
		int line_number = (int) Math.ceil(text_height / draw_text_width);
		return (getPaint().getFontMetrics().descent
				- getPaint().getFontMetrics().ascent + dd)
				* line_number;
	}
}
