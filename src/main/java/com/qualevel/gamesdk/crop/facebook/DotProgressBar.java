package com.qualevel.gamesdk.crop.facebook;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualevel.gm99.crop.utils.ResourceMan;

import java.util.ArrayList;
import java.util.List;

public class DotProgressBar extends RelativeLayout {

	Context mContext;
	
	ImageView loadingView;

	ImageView loadingViewbg;

	ImageView currentView;
	
	ImageView reachView;

	TextView reachText;

	/**
	 * Compared exactly against each threshold, so a dot only counts as reached on an exact match.
	 */
	double mCurrentCount;

	RelativeLayout progressBarContainer;

	/**
	 * Thresholds in ascending order; the last entry is treated as the maximum.
	 */
	List<Double> mNumList;

	List<ImageView> mDotViews = new ArrayList<ImageView>();

	/**
	 * Delegates to the XML constructor so the layout is inflated here too.
	 */
	public DotProgressBar(Context context) {
		this(context, null);
	}

	public DotProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mContext = context;
		
		// 允许执行onDraw方法
		setWillNotDraw(false);
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating with this layout as the root attaches the children directly to it, so
		// initViewElement can find them; it must run first.
		inflater.inflate(ResourceMan.getLayoutId(mContext, "dot_progress_view"), this);

		// 初始化进度条界面里面的元素
		initViewElement(context);

	}

	private void initViewElement(Context context) {

		loadingView = (ImageView) findViewById(ResourceMan.getResourceId(context, "view_progressbar_loading"));

		loadingViewbg = (ImageView) findViewById(ResourceMan.getResourceId(context, "view_progressbar_bg"));

	    currentView = (ImageView) findViewById(ResourceMan.getResourceId(context, "view_progressbar_current"));

		reachView = (ImageView) findViewById(ResourceMan.getResourceId(context, "view_progressbar_hover"));
		reachView = (ImageView) findViewById(ResourceMan.getResourceId(context, "view_progressbar_hover"));

		reachText = (TextView) findViewById(ResourceMan.getResourceId(context, "progressbar_reach_text"));

		progressBarContainer = (RelativeLayout) findViewById(ResourceMan.getResourceId(context, "progressbar_container"));
	}

	public void setCurrentInvitedNum(int num) {
		mCurrentCount = num;
		
	}

	public void setAwardNumList(List<Double> awardNumList) {
		mNumList = awardNumList;
		updateProgressBarView();
	}

	// 重新设置进度条长度
	private void updateProgressBarView() {

		// Widths are zero until layout, so they are read in a pre-draw listener that removes
		// itself after one pass.
		ViewTreeObserver vtb = loadingView.getViewTreeObserver();
		vtb.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@SuppressLint("NewApi")
			public boolean onPreDraw() {

				if (mNumList != null) {

					boolean reachDot = false;
					
					// 获取进度条总长度
					int bgViewWith = loadingViewbg.getWidth();
					// 获取reach view的宽度
					int dotViewWith = reachView.getWidth();

					// 获取current view的宽度
					int currentViewWith = currentView.getWidth();
					
					// 获取进度条上面reach text宽度
					int reachTextWith = reachText.getWidth();

					// 当前百分比
					// 获取awardList中的最后一个最为恢复后的长度
					double maxCount = mNumList.get(mNumList.size() - 1);
					// The last entry is taken as the maximum, so the list must be non-empty with
					// its largest value last; the fill uses the same scale as the dots.
					double percent = mCurrentCount / (1 + maxCount);
					// 重新设置进度条的长度
					ViewGroup.LayoutParams layoutParams = loadingView.getLayoutParams();
					// 宽度重新设置
					layoutParams.width = (int) (bgViewWith * percent);
					loadingView.setLayoutParams(layoutParams);
					loadingView.setVisibility(VISIBLE);

					// 设置reach text的内容
					reachText.setText(String.valueOf((int) mCurrentCount) + "人");

					// 其实设置x坐标，x坐标就是textView的中心位置
					double maxlength = bgViewWith * percent
							+ reachTextWith / 2;

					// 如果超出界限
					if (maxlength >= bgViewWith) {
						reachText.setX(bgViewWith - reachTextWith);
					} else {
						reachText.setX((int) (bgViewWith * percent)
								- reachTextWith / 2);
					}

					// Dots from the previous pass are removed before the new ones are added.
					for (ImageView dot : mDotViews) {
						progressBarContainer.removeView(dot);
					}
					mDotViews.clear();
					for (double num : mNumList) {
						percent = num
								/ (1 + maxCount);

						// In the example, the dots sit at 75 (5, hover), 150 (10, hover, exact
						// match) and 285 (19, unreached), each shifted left by half the dot width.
						ImageView unreachView = new ImageView(mContext);

						// 根据条件设置不同的图标
						if (num < mCurrentCount) {
							unreachView.setImageResource(ResourceMan.getDrawableId(
									mContext, "progressbar_dot_hover"));
						} else if (num > mCurrentCount) {

							unreachView.setImageResource(ResourceMan.getDrawableId(
									mContext, "progressbar_dot_unreach"));
						} else if (num == mCurrentCount) {

							reachDot = true;
							unreachView.setImageResource(ResourceMan.getDrawableId(
									mContext, "progressbar_dot_hover"));

						}

						LayoutParams params = new LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						params.addRule(RelativeLayout.CENTER_VERTICAL);
						
						unreachView.setLayoutParams(params);

						unreachView.setX((int) (bgViewWith * percent)
								- dotViewWith / 2);
						// Index 3 inserts each dot after the container's first three children in
						// drawing order, so the container must already hold at least three
						// children or addView throws.
						progressBarContainer.addView(unreachView, 3);
						mDotViews.add(unreachView);

					}
					
					// A count of zero hides both the marker and the label. Otherwise the marker is
					// centred at the count's position and is only visible when the count equals a
					// threshold exactly; if not, it is GONE.
					if(mCurrentCount == 0) {
						currentView.setVisibility(INVISIBLE);
						reachText.setVisibility(INVISIBLE);
					} else {

						percent = mCurrentCount
								/ (1 + maxCount);
						currentView.setX((int) (bgViewWith * percent)
								- currentViewWith / 2);
						
						if(reachDot){
							currentView.setVisibility(VISIBLE);
						} else {
							currentView.setVisibility(GONE);
						}
					}

					loadingView.getViewTreeObserver().removeOnPreDrawListener(this);
					// Returning false cancels this frame, so the next frame draws with the new
					// widths and positions.
					return false;

				}

				// Without a list the listener removes itself and lets the frame draw.
				loadingView.getViewTreeObserver().removeOnPreDrawListener(this);
				return true;
			}
		});

	}

	/**
	 * Runs because the constructor called setWillNotDraw(false), and prints the measured track
	 * width on every draw.
	 */
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int bgViewWith = loadingViewbg.getWidth();
		System.out.println("---------onDraw---------" + bgViewWith);

	}

}
