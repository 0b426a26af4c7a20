/*
 * Shows a rating prompt that picks one of two layouts by the host package name and fills its icon
 * and texts from DialogParams. show() reports a display event before the dialog appears. Each
 * click is reported, acted on, and then closes the dialog. The review button and the close control
 * both clear the stored review config through GameReviewManager, and the review button then opens
 * the store page. The complain button either opens GameComplainDialog or hands a URL to the
 * manager's listener.
 */
package com.lanrato.riversdk.core.review.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.review.GameReviewManager;
import com.lanrato.riversdk.core.view.BaseDialog;

import java.util.HashMap;
import java.util.Map;

public class GameReviewDialog extends BaseDialog implements View.OnClickListener {
    public static final String TAG = GameReviewDialog.class.getSimpleName();

    private Activity activity;
    private Button reviewBtn;
    private TextView reviewTV;
    private Button complainBtn;
    private ImageView dialogClose;
    private DialogParams dialogParams;

    /**
     * Outside touches are disabled and initView runs at once, so dialogParams and its show info
     * must already be usable at construction.
     */
    public GameReviewDialog(Activity activity,DialogParams dialogParams) {
        super(activity);
        this.activity = activity;
        this.dialogParams = dialogParams;

        setCanceledOnTouchOutside(false);

        initView();
    }

    private void initView() {
        View view;
        String packageName = activity.getPackageName();
        // Package names containing "onestore" get a separate layout. Both layouts must define the
        // same view ids, because the lookups below are shared.
        if (!TextUtils.isEmpty(packageName) && packageName.contains("onestore")) {
            view = LayoutInflater.from(getContext()).inflate(ResourceUtils.getLayoutId(getContext(),
                    "r1_sdk_review_layout_onestore"), null);
        } else {
            view = LayoutInflater.from(getContext()).inflate(ResourceUtils.getLayoutId(getContext(),
                    "r1_sdk_review_layout"), null);
        }

        // Ids are resolved by name at run time through ResourceUtils, so a renamed resource shows
        // up here rather than at compile time.
        reviewBtn = view.findViewById(ResourceUtils.getResourceId(getContext(), "btn_app_review"));
        reviewTV = view.findViewById(ResourceUtils.getResourceId(getContext(), "tv_review_text"));
        complainBtn = view.findViewById(ResourceUtils.getResourceId(getContext(), "btn_app_complain"));
        dialogClose = view.findViewById(ResourceUtils.getResourceId(getContext(), "review_close"));

        ImageView iconImg = view.findViewById(ResourceUtils.getResourceId(getContext(), "iv_game_icon"));
        // getAppIcon can return null, in which case the image view is left without a drawable.
        iconImg.setImageDrawable(getAppIcon(activity,packageName));
        reviewTV.setText(dialogParams.getShowInfo().getHow_to_evaluate());
        reviewBtn.setText(dialogParams.getShowInfo().getEncourage());
        reviewBtn.setOnClickListener(this);

        complainBtn.setText(dialogParams.getShowInfo().getNeed_bad());
        complainBtn.setOnClickListener(this);
        dialogClose.setOnClickListener(this);

        setContentView(view);
    }

    // 获取应用图标
    public static Drawable getAppIcon(Context context, String pkg) {
        // Looks up the installed package with no flags and loads its icon. Any failure, such as an
        // unknown package name, is printed and yields null.
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pkg, 0);
            return applicationInfo.loadIcon(packageManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Opens this app's store listing with ACTION_VIEW. Any exception, including one from config
     * lookup, is caught and logged, so the caller never sees a failure.
     */
    private void startMarketDetail(Activity activity) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String packageName = activity.getPackageName();
            // Uses the same package-name test as initView, so the chosen layout and the store
            // target stay in step.
            if (!TextUtils.isEmpty(packageName) && packageName.contains("onestore")) {
                String appId = SDKInformation.getInstance().getConfigMap().getStringData("ONESTORE_APPID");
                // Every "OA" in the configured app id is replaced with "00" before it is placed in
                // the store URI; an id without "OA" passes through unchanged.
                String onestoreid = appId.replace("OA", "00");
                LogHelper.d(TAG, "appId:" + appId + " --storeId:" + onestoreid);
                intent.setData(Uri.parse("onestore://common/product/" + onestoreid));
            } else {
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getContext().getPackageName()));
            }
            // The activity is started only if some installed app can handle the URI. Without one
            // the click does nothing beyond the dismiss in onClick.
            if (intent.resolveActivity(activity.getPackageManager()) != null) {//可以接收
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "startMarketDetail error！！！");
        }
    }

    /**
     * All dialog events share one category and name, with the button label plus the triggering
     * event name and value taken from dialogParams.
     */
    private void trackEvent(String button) {
        Map<String, Object> params = new HashMap<>();
        params.put("button", button);
        params.put("eventName", dialogParams.getEventName());
        params.put("eventValue", dialogParams.getEventValue());
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "score_dialog", params);
    }

    @Override
    public void onClick(View v) {
        //调用RiverDataMonitor上报点击事件
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        // Views are matched against the fields set in initView. Any other view skips all branches
        // and is only dismissed.
        if (v.equals(reviewBtn)) {
            GameReviewManager.getInstance().removeLocalConfig(activity);
            trackEvent("store");
            startMarketDetail(activity);
        } else if (v.equals(complainBtn)) {//投诉
            // badType "1" opens the in-app complaint dialog with tracking. Any other value, null
            // included, takes the external URL path. That path does nothing, and tracks nothing,
            // when no listener is registered or the URL is empty.
            if ("1".equals(dialogParams.getContent().getBadType())) {//站内
                trackEvent("complain");
                new GameComplainDialog(activity, dialogParams).show();
            } else {//站外
                String badUrl = dialogParams.getContent().getBadUrl();
                GameReviewManager.ReviewDialogListener reviewDialogListener = GameReviewManager.getInstance().getReviewDialogListener();
                if (reviewDialogListener != null && StringUtils.isNotEmpty(badUrl)) {
                    reviewDialogListener.openBrowserWithSession(activity,badUrl);
                }
            }
        } else if (v.equals(dialogClose)) {
            trackEvent("close");
            GameReviewManager.getInstance().removeLocalConfig(activity);
        }
        // Runs after every branch, including the in-app complaint case, where the complaint dialog
        // has already been shown as a separate window.
        dismiss();
    }

    @Override
    public void show() {
        // The display event and the manager's show report are sent before super.show() makes the
        // dialog visible.
        trackEvent("display");
        GameReviewManager.getInstance().reportReviewDialogShow(activity, dialogParams.getEventName(), dialogParams.getEventValue());
        super.show();
    }
}
