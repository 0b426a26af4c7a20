/*
 * Shows a text-entry screen prefilled from the "name" intent extra, focuses the field and raises
 * the soft keyboard. Tapping the login button passes the typed text to
 * PluginCallback.Sendunity3dInputString and closes the screen. A touch release that no view
 * handles, the Home key and menu item id 1 close the screen without sending anything.
 */
package com.m37.dtszj.a37;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.jalderio.mgame.plugin.PluginCallback;
import com.jalderio.mgame.util.Util;
import com.unity3d.player.UnityPlayer;

public class TextEditorActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		setContentView(Util.GetLayoutIdByName("activity_text_editor", this));
		
		bindAction();
	}
	
	void bindAction(){
		final ClearEditText username = (ClearEditText) findViewById(Util.GetIdByName("username", this));
		final Button login = (Button) findViewById(Util.GetIdByName("login", this));
		
		login.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// The text is read and finish() is called inside the same runnable on
				// UnityPlayer.currentActivity's UI thread, so the text is sent before this screen
				// closes.
				UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						PluginCallback.Sendunity3dInputString(username.getText()
								.toString());
						
						finish();
					}
				});
			}
		});
		
		username.setText(getIntent().getStringExtra("name"));

		//自动获得焦点
		username.setFocusable(true);
		username.requestFocus();

		//自动弹出键盘
		final InputMethodManager imm = (InputMethodManager)
				getSystemService(Context.INPUT_METHOD_SERVICE);
		// Posting defers the keyboard request to a later pass of the UI thread, after the field
		// has been given focus above.
		username.post(new Runnable() {
			@Override
			public void run() {
				imm.showSoftInput(username, InputMethodManager.SHOW_IMPLICIT);
			}
		});
	}
		
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// Activity.onTouchEvent only receives touches that no view consumed, so releasing a touch
		// on empty space closes the screen without sending the text.
		case MotionEvent.ACTION_UP:   
			finish();
		    break;   
		}
		return super.onTouchEvent(event);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Home key closes the screen without sending, and the event still goes on to the
		// default handling.
		if(KeyEvent.KEYCODE_HOME == keyCode)
		{
			finish();
			
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true lets the options menu be shown, although no items are added here.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if(1 == id)
			finish();
		return super.onOptionsItemSelected(item);
	}
}
