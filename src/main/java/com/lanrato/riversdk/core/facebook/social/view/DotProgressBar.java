/*
 * Draws a horizontal progress bar with milestone dots. A caller supplies ascending milestone
 * values and the current count, and the view sizes a fill image, places a count label and lays out
 * one dot per milestone. setAwardNumList registers a one-shot pre-draw listener, so all measuring
 * and placing happen just before the next draw, when child widths are known. setCurrentInvitedNum
 * only stores the count, so it must be called before that pre-draw pass for the new count to show.
 */
package com.lanrato.riversdk.core.facebook.social.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class DotProgressBar extends RelativeLayout {

    private Context mContext;
    private ImageView loadingViewBg;
    private ImageView loadingView;
    private ImageView currentView;
    private ImageView reachView;
    private TextView reachText;
    private RelativeLayout progressBarContainer;

    private List<Double> mNumList;
    private double mCurrentCount;
    /**
     * Dots added by the last pre-draw pass. They are removed from the container before new ones
     * are made, so repeated updates do not stack duplicate dots.
     */
    private final List<ImageView> mReachDots = new ArrayList<ImageView>();

    /**
     * Unlike the two-argument constructor, this one inflates no layout and looks up no children,
     * so the child view fields stay null.
     */
    public DotProgressBar(Context context) {
        super(context);
        mContext = context;
    }

    public DotProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // ViewGroups skip onDraw by default; clearing this flag makes the framework call onDraw
        // for this layout.
        setWillNotDraw(false);
        // Inflates the layout into this view itself, so the children looked up in initViewElement
        // are descendants of this bar.
        LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(mContext, "i1_sdk_fb_social_dot_progress_view"), this);
        initViewElement(context);
    }

    private void initViewElement(final Context context) {
        loadingView = (ImageView) this.findViewById(ResourceUtils.getResourceId(context, "iv_loading"));
        loadingViewBg = (ImageView) this.findViewById(ResourceUtils.getResourceId(context, "iv_loading_bg"));
        currentView = (ImageView) this.findViewById(ResourceUtils.getResourceId(context, "iv_current"));
        reachView = (ImageView) this.findViewById(ResourceUtils.getResourceId(context, "iv_hover"));
        reachText = (TextView) this.findViewById(ResourceUtils.getResourceId(context, "tv_reach_text"));
        progressBarContainer = (RelativeLayout) this.findViewById(ResourceUtils.getResourceId(context, "rl_container"));
    }

    /**
     * All geometry is deferred to a pre-draw callback because child widths are zero until layout
     * has run. The listener removes itself after one pass that had a milestone list.
     */
    private void updateProgressBarView() {
        final ViewTreeObserver viewTreeObserver = loadingView.getViewTreeObserver();
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Without a milestone list nothing is placed and the listener stays registered.
                if (null != mNumList) {
                    int dotProgress = loadingViewBg.getWidth();
                    int drawablesWidth = reachView.getWidth();
                    int currentWidth = currentView.getWidth();
                    int reachTextWidth = reachText.getWidth();

                    int reachNumSize = mNumList.size();
                    // The last element is taken as the maximum, so the list must be non-empty and
                    // sorted ascending.
                    double maxNum = mNumList.get(reachNumSize - 1);
                    double mPerWidth = (double) mCurrentCount / maxNum;
                    ViewGroup.LayoutParams layoutParams = loadingView.getLayoutParams();
                    // Example: a bar width of 300 with milestones 10, 20, 50 and a count of 20
                    // gives a ratio of 20 / 50 = 0.4 and a fill width of 120 pixels.
                    double curr_width = (double) dotProgress * mPerWidth;
                    layoutParams.width = (int) curr_width;
                    loadingView.setLayoutParams(layoutParams);

                    loadingView.setVisibility(VISIBLE);
                    reachText.setText((int)mCurrentCount + "人");
                    // Centres the label on the end of the fill: with a 60-pixel label and a 120
                    // fill, x becomes 120 - 30 = 90. When centring would overflow the right edge,
                    // the label is pinned flush right instead.
                    int temp = reachTextWidth / 2;
                    if ((curr_width + temp) >= dotProgress) {
                        reachText.setX(dotProgress - reachTextWidth);
                    } else {
                        reachText.setX((int) curr_width - temp);
                    }

                    for (ImageView oldDot : mReachDots) {
                        progressBarContainer.removeView(oldDot);
                    }
                    mReachDots.clear();
                    boolean hasReach = false;
                    for (Double reachNum: mNumList) {
                        // Dot positions divide by maxNum + 1, not maxNum, so the last dot stays
                        // short of the right edge: with 300 pixels, 50 / 51 places it near 294.
                        double iconsPosMult = (double)reachNum / (1 + maxNum);

                        ImageView reachDots = new ImageView(mContext);
                        // Milestones below the count and the one equal to it both get the hover
                        // image; only an exact match sets hasReach.
                        if (reachNum < mCurrentCount) {
                            reachDots.setImageResource(ResourceUtils.getDrawableId(mContext, "i1_sdk_fb_social_progressbar_dot_hover"));
                        } else if (reachNum > mCurrentCount) {
                            reachDots.setImageResource(ResourceUtils.getDrawableId(mContext, "i1_sdk_fb_social_progressbar_dot_unreach"));
                        } else if (reachNum == mCurrentCount) {
                            reachDots.setImageResource(ResourceUtils.getDrawableId(mContext, "i1_sdk_fb_social_progressbar_dot_hover"));
                            hasReach = true;
                        }

                        RelativeLayout.LayoutParams relLayoutParams= new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        relLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                        reachDots.setLayoutParams(relLayoutParams);

                        double position = (dotProgress * iconsPosMult);
                        // Subtracting half the dot width centres the dot on its computed position.
                        reachDots.setX((int)position - (drawablesWidth / 2));
                        // Index 3 inserts each dot at that position among the container's
                        // children, which fixes its drawing order relative to the layout's own
                        // children.
                        progressBarContainer.addView(reachDots, 3);
                        mReachDots.add(reachDots);
                    }

                    // A zero count hides both the marker and the label. Otherwise the marker is
                    // placed on the same maxNum + 1 scale as the dots, so it lines up with a
                    // matching dot.
                    if (0 == mCurrentCount) {
                        currentView.setVisibility(INVISIBLE);
                        reachText.setVisibility(INVISIBLE);
                    } else {
                        double position = mCurrentCount / (1 + maxNum);
                        currentView.setX((int)(dotProgress * position) - (currentWidth / 2));
                        // The marker shows only when the count lands exactly on a milestone;
                        // between milestones it is GONE.
                        if (hasReach) {
                            currentView.setVisibility(VISIBLE);
                        } else {
                            currentView.setVisibility(GONE);
                        }
                    }
                    loadingView.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                // Returning false cancels the current drawing pass, so the frame is drawn again
                // with the new positions.
                return false;
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        loadingViewBg.getWidth();
    }

    /**
     * Stores the list by reference and schedules the layout pass; the list's contents are read
     * only when the pass runs.
     */
    public void setAwardNumList(List<Double> numArrayList) {
        mNumList = numArrayList;

        updateProgressBarView();
    }

    /**
     * The int is widened to a double, so comparisons with milestone values and the ratio division
     * use floating point.
     */
    public void setCurrentInvitedNum(int num) {
        mCurrentCount = num;
    }

}
