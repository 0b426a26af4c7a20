/*
 * Sets up the application process and keeps a copy of Assembly-CSharp.dll in the app's files
 * directory. attachBaseContext installs MultiDex before anything else runs. onCreate waits 100ms,
 * then deletes the stored file if the app version changed, then copies it from assets if it is
 * missing, and only then runs the base SDK initialisation. The "mgame" preferences, held in share,
 * remember the version that the current file belongs to.
 */
package com.jalderio.mgame.myactivity;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.multidex.MultiDex;

import com.lanrato.riversdk.core.RiverSDKApplication;
import com.jalderio.mgame.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CustomApplication extends RiverSDKApplication {

	private SharedPreferences share; 
	
    @Override
    public void onCreate() {
    	try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    	 // Deletion has to come before the copy so that an upgraded APK replaces a stale file in
    	 // the same start.
    	 DeleteDllByUpgradeApk();
    	 copyDllFromAssets();
        super.onCreate();
    }
    @Override
    protected void attachBaseContext(Context base) {
        MultiDex.install(base);
        super.attachBaseContext(base);
    }
    
    // Copies the bundled assembly from assets into the files directory if it is not there yet.
    void copyDllFromAssets(){
    	
    	String targetfp = getFilesDir()+"/Assembly-CSharp.dll";
    	
    	if(!fileIsExists(targetfp)){
    		Logger.d(targetfp);
    		InputStream targetfs = null;
    		FileOutputStream dcfs = null;
    		try {
    			Logger.d("test:"+"Assembly-CSharp.bytes");
				targetfs = getAssets().open("Assembly-CSharp.bytes");
				dcfs = new FileOutputStream(new File(targetfp));
				byte[] buffer = new byte[1024];
				int length = 0;
				while((length = targetfs.read(buffer)) != -1){
					dcfs.write(buffer, 0, length);
				}
				dcfs.flush();
				targetfs.close();
				dcfs.close();
			} catch (IOException e) {
				// A failed copy removes the partial file, so the next start sees it missing and
				// tries again.
				DeleteFile(targetfp);
			} finally {
				try { if (targetfs != null) targetfs.close(); } catch (IOException e) {}
				try { if (dcfs != null) dcfs.close(); } catch (IOException e) {}
			}
    	}
    }
    
    void DeleteDllByUpgradeApk(){
    	share = getSharedPreferences("mgame",MODE_PRIVATE); 
    	String lastversion = share.getString("lastversion", "");
    	String version = GetAppVersion();
    	// Any difference from the stored version, including no stored version, deletes the file
    	// and records the current version.
    	if(!version.equals(lastversion)){
    		DeleteFile(getFilesDir()+"/Assembly-CSharp.dll");
    		share.edit().putString("lastversion",version).commit();
    	}
    }
    
    /**
     * Errors are swallowed, so callers get no signal when deletion fails.
     */
    public void DeleteFile(final String filepath) {
    	try{
    	    File file = new File(filepath);  
    	    if(file.exists()){
    	    	file.delete();
    	    }
    	}catch(Exception e){    		
    	}
    }

    /**
     * Returns true only when the path exists and the check did not throw.
     */
    public boolean fileIsExists( String strFile) {
    	try
    	{
            File f=new File(strFile);
            if(!f.exists())
            {
                    return false;
            }
	
    	}
    	catch (Exception e)
    	{
            return false;
    	}
	
            return true;
    }
    
    public String GetAppVersion(){
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		return version;
	}
}
