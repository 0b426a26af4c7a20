/*
 * Shows a window over the lock screen that lists the pending push messages held in
 * PushDemoReceiver.sDataList, with the last entry first. It then either ends the process or
 * relaunches the app's launcher activity. onCreate builds the views, fills a SimpleAdapter from
 * getData and limits the list height through F_ReLiseViewSetHeight, and it calls System.exit if
 * the shared list is empty or any setup step throws. onResume and onPause attach and detach a
 * HomeWatcherReceiver so that a home press finishes the activity only while it is in the
 * foreground. Both buttons clear the shared message list before acting.
 */
package com.jalderio.mgame.myactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jalderio.mgame.getui.HomeWatcherReceiver;
import com.jalderio.mgame.getui.PushData;
import com.jalderio.mgame.getui.PushDemoReceiver;
import com.jalderio.mgame.plugin.UnityPlugin;
import com.jalderio.mgame.util.Logger;
import com.jalderio.mgame.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlertActivity extends Activity implements View.OnClickListener, HomeWatcherReceiver.OnHomePressedListener {

	private ImageButton closeBtn;
	private Button okBtn;
	private ListView listView;
	private TextView titleText;
	/**
	 * Longer messages are cut to this many characters plus "...", so a 60-character message shows
	 * its first 55 characters followed by "...".
	 */
	final int  maxMsgLength = 55;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window win = this.getWindow();   
		try {
		// These flags let the window appear over the keyguard and dismiss it; onClick clears them
		// again.
		win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);//解锁屏幕
		setContentView(Util.GetLayoutIdByName("mine_alert_layout",this));
		
		titleText = ((TextView) findViewById(Util.GetIdByName("alertTitle",this)) );
		
		titleText.setText(UnityPlugin.GetAppname(this).toString());
		
		okBtn=(Button) findViewById(Util.GetIdByName("alert_ok_btn",this));
		okBtn.setOnClickListener(this);
		okBtn.getBackground().setAlpha(255);
		
		closeBtn=(ImageButton) findViewById(Util.GetIdByName("alert_close_btn",this));
		closeBtn.setOnClickListener(this);
		closeBtn.getBackground().setAlpha(255);
		
		listView=(ListView) findViewById(Util.GetIdByName("lv",this));

		// The keys "title", "msg" and "time" map by position to the three view ids in the row
		// layout.
		SimpleAdapter adapter = new SimpleAdapter(this, getData(),
				Util.GetLayoutIdByName("mine_mgame_vlist",this),
				new String[] {  "title", "msg","time" }, new int[] {Util.GetIdByName("title_txt",this),Util.GetIdByName("info_txt",this),Util.GetIdByName("time_txt",this)});
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// This must run after setAdapter, because it measures rows through the list's adapter.
		F_ReLiseViewSetHeight();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				finish();
				Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent); 
			}
		});
		
		// If sDataList is null, getData skips it but this line throws, so the catch below also
		// exits the process.
		if(PushDemoReceiver.sDataList.size()==0){
			System.exit(0);
		}
		}catch(Exception e){
			Logger.d("弹窗失败，关掉窗口");
			System.exit(0);
		}
	}
	// Sizes the list to fit at most three items.
	void F_ReLiseViewSetHeight(){        
		ListAdapter listAdapter = listView.getAdapter();      
		if (listAdapter == null) {      
		    return;      
		}        
		// The height is the sum of the first three rows at most, plus a 10dp margin; five rows of
		// 60px give 180px plus 10dp.
		int totalHeight = 0;      
		int n = listAdapter.getCount();
		if(n>3){
			n=3;
		}
		for (int i = 0; i < n; ++i) {      
		    View listItem = listAdapter.getView(i, null, listView);      
		    listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),       
		    		View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));      
		    listItem.measure(0, 0);
		    totalHeight += listItem.getMeasuredHeight();      
		}        
		ViewGroup.LayoutParams params = listView.getLayoutParams();      
		params.height = totalHeight + Util.dip2px(this, 10);      
		listView.setLayoutParams(params);   
		listView.requestLayout();  
	}
    /**
     * The loop walks sDataList from its end, so the most recently appended message becomes the
     * first row.
     */
    private List<Map<String, Object>> getData() {  
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();  
        
        if(PushDemoReceiver.sDataList!=null){
        	for(int i=PushDemoReceiver.sDataList.size()-1;i>=0;i--){
        		
        		
        		PushData pushData = PushDemoReceiver.sDataList.get(i);
        		
        		Map<String, Object> map = new HashMap<String, Object>(); 

    			String message = pushData.msg;
    			if(message.length()> maxMsgLength){
    				message =message.substring(0, maxMsgLength)+"...";
    			}
        		map.put("msg", message);  
        		map.put("title", pushData.title);
        		
        		// The tick is read as epoch milliseconds and shown as hours and minutes in the
        		// device's default time zone.
        		Date date = new Date(pushData.tick);
        		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        		String time = simpleDateFormat.format(date);
        		map.put("time", time);  
        		
        		list.add(map);
        		
            }	
        }
  
        
        return list;  
    }
	@Override
	protected void onResume() {
        super.onResume();
        // The watcher is created once and reused; each resume reattaches the listener and restarts
        // watching after onPause stopped it.
        if(mHomeWatcher==null){
        mHomeWatcher = new HomeWatcherReceiver(this);
        }
        mHomeWatcher.setOnHomePressedListener(this);
        mHomeWatcher.startWatch();
	}

	@Override
	protected void onPause() {
        super.onPause();
        if (mHomeWatcher != null) {
            mHomeWatcher.setOnHomePressedListener(null);
            mHomeWatcher.stopWatch();
        }
	}

	@Override
	public void onClick(View v) {
		// The list is cleared before either action, so these messages are not shown again.
		PushDemoReceiver.sDataList.clear();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);  
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);  
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		// The close button ends the whole process, while the OK button finishes this window and
		// brings up the app's launch activity.
		if(v==closeBtn){
			System.exit(0);
		}else if(v==okBtn){
			finish();
			Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent); 
		}
		
		
	}
    private HomeWatcherReceiver mHomeWatcher;

	@Override
	public void onHomePressed() {
		finish();
	}

	@Override
	public void onHomeLongPressed() {
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling super, so the base Activity key handling is bypassed for
		// every key.
		return false;
	}
	
}
