/*
 * Hosts a login screen whose view class is named in the launching Intent. onCreate calls init,
 * which records a "login_view" tracking event, reads the IS_CLOSE flag and builds the view by
 * reflection, passing this activity and the Intent extras to a constructor typed (Activity,
 * Bundle). With no class name the activity logs a warning and finishes, and while iView is null
 * every callback skips forwarding. Otherwise the view becomes the content, and each lifecycle
 * callback, activity result and back press is passed to it after the superclass call. The static
 * starters put the class name and either an extras Bundle or the IS_CLOSE flag into the Intent.
 */
package com.lanrato.riversdk.core.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.activity.BaseActivity;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.util.ReflectUtils;
import com.lanrato.riversdk.core.util.WindowDisplayHelper;
import com.lanrato.riversdk.core.view.IView;

import java.util.HashMap;

/**
 * 登录view activity
 * 
 */
public class SDKLoginActivity extends BaseActivity {
    public static final String TAG = "SDKLoginActivity";
	
    /** 类的路径 */
    public static final String IVIEW_CLASS_PATH = "IVIEW_CLASS_PATH";	
	/** 数据 */
	public static final String EXTRA_DATA = "EXTRA_DATA";	
	/** 是否禁止back */
	public static final String IS_CLOSE = "IS_CLOSE";	
	public static final String ACCOUNT_BAN_INFO = "ACCOUNT_BAN_INFO";	

	private IView iView = null;
	
	private boolean mIsClose = false;
	
	private void init() {
	    HashMap<String, Object> map = new HashMap<String, Object>();
        RiverDataMonitor.getInstance().trackLoginStatus("login_view", map);
        
		// When true, onBackPressed returns without doing anything, so the back key neither closes
		// the activity nor reaches the view.
		mIsClose = getIntent().getBooleanExtra(IS_CLOSE, false);
		
		String className = getIntent().getStringExtra(IVIEW_CLASS_PATH);
		if(StringUtils.isNotEmpty(className)){
			Class<?>[] parameterTypes = { Activity.class, Bundle.class };
			Object[] args = {this, getIntent().getExtras()};
			
			// The cast requires the named class to implement IView; the view receives the whole
			// extras Bundle, including IVIEW_CLASS_PATH and IS_CLOSE.
			iView = (IView) ReflectUtils.newInstance(className, parameterTypes, args);
		}else{
			LogHelper.w(TAG, "init the class path is empty!");
			// onCreate then finds iView null and returns before any content is set.
			finish();
		}		
	} 

	/**
	 * 启动activity
	 * @param activity   
	 * @param className 类名 {@link #IVIEW_CLASS_PATH}
	 * @param extras    键值对
	 */
	public static void startActivity(Activity activity, String className, Bundle extras) {
		// A negative request code makes Activity.startActivityForResult behave like startActivity,
		// so no result comes back to the caller.
		startActivityForResult(activity, className, extras, -1);
	}
	
	public static void startActivity(Activity activity, String className, boolean mIsClose) {
		startActivityForResult(activity, className, mIsClose, -1);
	}
	
	/**
	 * 启动activity
	 * @param activity   
	 * @param className  {@link #IVIEW_CLASS_PATH}
	 * @param extras     传值
	 * @param requestCode 请求code
	 */
	public static void startActivityForResult(Activity activity, String className, Bundle extras, int requestCode){
		Intent intent = new Intent(activity, SDKLoginActivity.class);
		intent.putExtra(IVIEW_CLASS_PATH, className);	
		intent.putExtras(extras);
		activity.startActivityForResult(intent, requestCode);
	}
	
	public static void startActivityForResult(Activity activity, String className, boolean mIsClose, int requestCode){
		Intent intent = new Intent(activity, SDKLoginActivity.class);
		intent.putExtra(IVIEW_CLASS_PATH, className);	
		// This overload adds no other extras, so the view's Bundle holds only the class path and
		// this flag.
		intent.putExtra(IS_CLOSE, mIsClose);	
		activity.startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
 		if(iView != null) {
 			iView.onActivityResult(this, requestCode, resultCode, data);
 		}
	}

	@Override
	public void onBackPressed() {
		if(mIsClose) {
			return;
		}
		
		if (iView != null) {
			// The view decides whether the activity closes, since super.onBackPressed is not
			// called on this path.
			iView.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		init();
		if (iView == null) {
			return;
		}
		
		// The view is attached and the cutout adapted before the view's own onCreate runs.
		setContentView(iView);

		//适配刘海屏
		WindowDisplayHelper.adaptCutout(this.getWindow());
		
		iView.onCreate(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (iView != null) {
			iView.onDestroy(this);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		if (iView != null) {
			iView.onPause(this);
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		if (iView != null) {
			iView.onRestart(this);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (iView != null) {
			iView.onResume(this);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		if (iView != null) {
			iView.onStart(this);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		if (iView != null) {
			iView.onStop(this);
		}
	}
}
