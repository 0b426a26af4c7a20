/*
 * Hosts the Unity player and bridges game requests to RiverSDKApi account, payment, social and
 * reporting calls, and to AppsFlyer event logging. onCreate keeps the Unity player in a static
 * field and builds a test layout with a notification button only when that player is absent. It
 * then installs SdkHandler as UnityPlugin.sdkHandler and initializes the SDK, whose callback fills
 * the m_Gid, m_Pid, m_PtCode and m_Device fields. SdkHandler dispatches messages by their what
 * code, splitting "____"-joined string payloads into positional fields before calling the matching
 * method. Login and account-change results go back through PluginCallback as one "____"-joined
 * string. Lifecycle callbacks pair battery and connectivity receivers, the signal-strength
 * listener and a screen wake lock between onResume and onPause, and pass lifecycle events on to
 * the SDK.
 */
package com.m37.dtszj.a37;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.share.SocialType;
import com.jalderio.mgame.getui.BatteryReceiver;
import com.jalderio.mgame.getui.GsmSignalStrListener;
import com.jalderio.mgame.plugin.PluginCallback;
import com.jalderio.mgame.plugin.UnityPlugin;
import com.jalderio.mgame.push.GCMManager;
import com.jalderio.mgame.util.ConnectListener;
import com.jalderio.mgame.util.Logger;
import com.jalderio.mgame.util.NotificationHelper;
import com.jalderio.mgame.util.PermissionsUtil;
import com.jalderio.mgame.util.Util;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UnityTestActivity extends UnityPlayerActivity{

    /**
     * Static, so IsRunInUnity and every instance see the same value; it is copied from
     * mUnityPlayer right after super.onCreate, and nothing here resets it to null.
     */
    static UnityPlayer unityPlayer ;
    BatteryReceiver batteryReceiver = new BatteryReceiver();
    ConnectListener wifiReceiver = new ConnectListener();
    /**
     * Tel and MyListener work as a pair: signal-strength listening starts in onCreate and onResume
     * with this listener and stops in onPause with LISTEN_NONE.
     */
    TelephonyManager Tel;
    GsmSignalStrListener MyListener;

    GCMManager mGCMManager;
    private PowerManager powerManager = null;
    /**
     * Created in onCreate with SCREEN_DIM_WAKE_LOCK, which keeps the screen on but lets it dim;
     * acquired in onResume and released in onPause.
     */
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Read only in onCreate, where it decides whether a start message is logged.
     */
    private boolean m_bIsUpdateSo = true;

    private RiverSDKApi atlasGameSDKApi;

    public static final int EXTERNAL_STORAGE_REQ_CODE = 10;

    /**
     * Set by the sqSDKInit callback in InitSDK; m_Pid, m_Gid and m_PtCode become the last three
     * fields of every login and account-change result, and until that callback runs they are null
     * and concatenate as the text "null".
     */
    String m_Gid = null;
    String m_Pid = null;
    String m_PtCode = null;
    String m_Device = null;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        Logger.d("IsUpdateSo:" + Boolean.valueOf(m_bIsUpdateSo).toString());
        if(m_bIsUpdateSo){
            Logger.d("开始执行So替换");
        }
        // requestWindowFeature must be called before any content is added, so it comes ahead of
        // super.onCreate, which adds the Unity view.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Copying the player here is what makes IsRunInUnity true for the rest of onCreate; if
        // mUnityPlayer is null, the test layout below is used instead.
        unityPlayer = mUnityPlayer;
        //add UI for test
        if(!IsRunInUnity())
        {
            // Layout and view ids are looked up by name at run time through Util; the button posts
            // a local notification with fixed title and text, and push setup runs here only in
            // this branch, otherwise waiting for message 30000.
            setContentView(Util.GetLayoutIdByName("activity_main",this));
            Button btn = (Button) findViewById(Util.GetIdByName("button_local_push", this));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NotificationHelper.SendNotification(UnityTestActivity.this,"Google Cloud Message","message");
                }
            });
            InitPush();
        }
        // Installed before the SDK is initialized; messages posted to UnityPlugin.sdkHandler are
        // handled by SdkHandler.handleMessage against this activity instance.
        UnityPlugin.sdkHandler = new SdkHandler();
        //Regist broadcast receivers
        RegistBattery();
        MyListener = new GsmSignalStrListener();
        Tel = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        //Registry listener
        Tel.listen(MyListener,PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

        // Starts with only LAYOUT_STABLE set, so the status and navigation bars are visible.
        ShowNavigationBar();

        /**
         * 常亮
         */
        powerManager=(PowerManager)getSystemService(Context.POWER_SERVICE);
        wakeLock=this.powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Lock");
        //type: 常亮  PowerManager.SCREEN_BRIGHT_WAKE_LOCK
        //type: 常亮，但是屏幕暗 PowerManager.SCREEN_DIM_WAKE_LOCK


        /**
         * 监听导航栏状态变化
         */
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Masks out every bit except SYSTEM_UI_FLAG_FULLSCREEN; zero means the status bar
                // is shown again, and ShowNavigationBar then resets the visibility to
                // LAYOUT_STABLE only.
                int flag = visibility & View.SYSTEM_UI_FLAG_FULLSCREEN;
                Logger.d("----visibility&View.SYSTEM_UI_FLAG_FULLSCREEN:"+flag );
                if(flag == 0){
                    //Show Nevigator bar
                    ShowNavigationBar();
                }
            }
        });

        // InitSDK must run here because onStart, which follows onCreate, calls atlasGameSDKApi
        // with no null check.
        InitSDK();
        ListenerBackToGameLogin();
    }


    /**
     * Creates a new GCMManager on each call; from onCreate it runs only without Unity, and message
     * 30000 calls it again. Once mGCMManager is set, onPause and onResume pass their events to it.
     */
    public void InitPush(){
        mGCMManager = new GCMManager(this);
        mGCMManager.Create();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
        Logger.d("requestCode:" + requestCode);
        // Every permission result, whatever its request code, is handed to PermissionsUtil.
        PermissionsUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);

    }

    void hideSystemUI(){

        Logger.d("--------hideSystemUI---------");
        // With a mask of -1, setFlags replaces every window flag, leaving only fullscreen and
        // keep-screen-on set.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,-1);
        //设置系统UI元素的可见性
        int uiOptions;

        // SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists from KitKat (API 19); older versions use
        // LOW_PROFILE, which dims the bars instead of keeping them hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  //for new api versions.
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }

        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    void ShowNavigationBar(){
        Logger.d("--------ShowNavigationBar---------");

        // Replacing the whole visibility value with LAYOUT_STABLE clears the hide-navigation and
        // fullscreen bits that hideSystemUI sets, so both bars return.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Guarded because unityPlayer is null when no Unity player was created.
        if (unityPlayer != null) unityPlayer.onWindowFocusChanged(hasFocus);

    }

    /**
     * True exactly when the static unityPlayer is non-null; being static, it can reflect an
     * earlier instance's onCreate.
     */
    public static boolean IsRunInUnity(){
        if(unityPlayer == null)
            return  false;
        return  true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (unityPlayer != null) {
            unityPlayer.configurationChanged(newConfig);
        }

        //show the navigation bar
        ShowNavigationBar();
    }

    @Override
    protected void onPause(){
        super.onPause();
        // One try covers all five calls, so if one throws (for example, unregistering a receiver
        // that is not registered), the calls after it are skipped silently; the push manager below
        // sits outside the try and still pauses.
        try{
            this.unregisterReceiver(batteryReceiver);
            this.unregisterReceiver(wifiReceiver);
            this.Tel.listen(MyListener, PhoneStateListener.LISTEN_NONE);
            wakeLock.release();
            atlasGameSDKApi.onPause(this);
        }catch (Exception e){
        }
        if(mGCMManager != null){
            mGCMManager.onPause();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Has no guard, so it depends on InitSDK having already set atlasGameSDKApi in onCreate.
        atlasGameSDKApi.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //Regist broadcast receivers
        try {
            RegistBattery();
            RegisterWifi();
            //Registry listener
            Tel.listen(MyListener,PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            wakeLock.acquire();
            atlasGameSDKApi.onResume(this);
        }catch (Exception e){}
        if(mGCMManager != null){
            mGCMManager.onResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        atlasGameSDKApi.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        atlasGameSDKApi.onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        atlasGameSDKApi.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        atlasGameSDKApi.onNewIntent(this, intent);
    }

    void RegistBattery(){
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
        // battery state to the receiver at once.
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        this.registerReceiver(batteryReceiver, batteryFilter);
    }

    void RegisterWifi(){
        // CONNECTIVITY_ACTION fires on any network change, not only Wi-Fi changes.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(wifiReceiver,filter);
    }

    void InitSDK(){
        atlasGameSDKApi = RiverSDKApi.getInstance();
        // The callback stores all four values whatever the result code; a key missing from the map
        // leaves its field null.
        atlasGameSDKApi.sqSDKInit(UnityTestActivity.this, new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> map) {
                m_Gid = map.get("gid");
                m_Pid = map.get("pid");
                m_PtCode = map.get("ptCode");
                m_Device = map.get("device");
            }
        });;
    }

    /**
     * Repeats the sequence onCreate runs at its end, so the SDK can be set up again on request.
     */
    void SDKInit(){
        InitSDK();
        ListenerBackToGameLogin();
    }

    void SDKLogin(){
        // The SDK call runs on the UI thread; only code 1 counts as success, and any other result
        // is dropped without notifying the game.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                atlasGameSDKApi.sqSDKAutoLogin(UnityTestActivity.this, new SDKCallback() {
                    @Override
                    public void onResult(int code, Map<String, String> map) {
                        if (1 == code) {
                            loginSuccess(map);
                        }
                    }
                });
            }
        });
    }

    /**
     * Joins ten fields in fixed order with "____": seven from the SDK map, then m_Pid, m_Gid and
     * m_PtCode. With userId "42" and no pid yet, the text contains "____42____" and later
     * "____null____", since null values concatenate as "null".
     */
    private void loginSuccess(Map<String, String> map) {
        // toUserType converts the SDK's text value, and the joined string uses the result's
        // toString.
        UserType userType = UserType.toUserType(map.get("userType"));
        final String userId = map.get("userId");
        final String sign = map.get("sign");
        final String timeStamp = map.get("timeStamp");
        final String device = map.get("device");
        final String gameCode = map.get("gameCode");
        final String channelId = map.get("channelId");

        final String loginResult =
                userType + "____"
                + userId + "____"
                + sign + "____"
                + timeStamp + "____"
                + device + "____"
                + gameCode + "____"
                + channelId + "____"
                + m_Pid + "____"
                + m_Gid + "____"
                + m_PtCode
                ;
        Logger.d(loginResult);
        PluginCallback.Sendunity3dHwLoginData(loginResult);
    }

    /**
     * If a user is logged in, it logs out first and opens the login view only when logout returns
     * 1; otherwise it opens the login view directly. In both paths only a code 1 login reaches
     * ChangeAccoundSuccess.
     */
    void ChangeAccound(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(atlasGameSDKApi.sqSDKhasLogin()){
                    atlasGameSDKApi.sqSDKLogout(UnityTestActivity.this, new SDKCallback() {
                        @Override
                        public void onResult(int code, Map<String, String> map) {
                            if(1 == code){
                                atlasGameSDKApi.sqSDKPresentLoginView(UnityTestActivity.this, new SDKCallback() {
                                    @Override
                                    public void onResult(int code, Map<String, String> map) {
                                        if(1 == code){
                                            ChangeAccoundSuccess(map);
                                        }
                                    }
                                });
                            }
                        }
                    });
                }else {
                    atlasGameSDKApi.sqSDKPresentLoginView(UnityTestActivity.this, new SDKCallback() {
                        @Override
                        public void onResult(int code, Map<String, String> map) {
                            if(1 == code){
                                ChangeAccoundSuccess(map);
                            }
                        }
                    });
                }

            }
        });
    }

    /**
     * Uses the same ten-field layout as loginSuccess, but sends it through the account-change
     * callback instead of the login one.
     */
    private void ChangeAccoundSuccess(Map<String, String> map){
        UserType userType = UserType.toUserType(map.get("userType"));
        final String userId = map.get("userId");
        final String sign = map.get("sign");
        final String timeStamp = map.get("timeStamp");
        final String device = map.get("device");
        final String gameCode = map.get("gameCode");
        final String channelId = map.get("channelId");

        final String loginResult =
                userType + "____"
                        + userId + "____"
                        + sign + "____"
                        + timeStamp + "____"
                        + device + "____"
                        + gameCode + "____"
                        + channelId + "____"
                        + m_Pid + "____"
                        + m_Gid + "____"
                        + m_PtCode
                ;
        Logger.d(loginResult);
        PluginCallback.Sendunity3dHwChangeAccount(loginResult);
    }

    void SdkLogout(){
        // The result is only logged; the game gets no callback from here.
        atlasGameSDKApi.sqSDKLogout(UnityTestActivity.this, new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> map) {
                Logger.d("SdkLogout:" + code + " " + map);
            }
        });
    }

    /**
     * Only uid, roleName, level (as text via level + ""), pServerId, pProductName, orderId and
     * payId are passed to sqSDKInAppPurchase, in that order after the activity.
     */
    void charge(final String orderId, final String pProductName, String money, final String pServerId, String pServerName, final String payId, final String uid, final String roleName, final int level, int PCurrency, int rate){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                atlasGameSDKApi.sqSDKInAppPurchase(UnityTestActivity.this, uid, roleName, level + "", pServerId, pProductName, orderId, payId, new SDKCallback() {
                    @Override
                    public void onResult(int code, Map<String, String> map) {
                        // Only failures are surfaced, as a long toast showing the map's msg text;
                        // success shows nothing here.
                        if (1 != code) {
                            String msg = map.get("msg");
                            Logger.d(msg);
                            Toast.makeText(UnityTestActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Of the ten values from message 20003, only serverId, roleId and roleName reach the SDK
     * report.
     */
    void CreatRoleInfo(String serverId, String serverName, String dataType, String roleName, String roleId,
                       String level, String partyName, String roleCtime, String roleLevelMTime, String vipLevel){
        atlasGameSDKApi.sqSDKReportCreateCharacterCode(UnityTestActivity.this, serverId, roleId, roleName);
    }

    void upgradeRoleInfo(String serverId, String serverName, String dataType, String roleName, String roleId,
                         String level, String partyName, String roleCtime, String roleLevelMTime, String vipLevel){

    }

    /**
     * Message 20004 fills these by position, so its third field, named UserId in the handler,
     * arrives as dataType and is sent with serverId and roleName.
     */
    void submitRoleInfo(String serverId, String serverName, String dataType, String roleName, String roleId,
                        String level, String partyName, String roleCtime, String roleLevelMTime, String vipLevel){
        atlasGameSDKApi.sqSDKReportServerCode(UnityTestActivity.this, serverId, dataType, roleName);
    }

    /**
     * Both view callbacks are empty, so showing or closing the user center triggers nothing
     * further.
     */
    void UserProfile(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                atlasGameSDKApi.sqSDKPresentUserCenterView(UnityTestActivity.this, new ShowViewCallback() {
                    @Override
                    public void onViewShow() {

                    }

                    @Override
                    public void onViewDismiss() {

                    }
                });
            }
        });
    }

    void FacebookSocialCenter(String serverId,String roleid,String roleName){
        atlasGameSDKApi.sqSDKPresentFacebookSocialCenter(UnityTestActivity.this, serverId, roleid, roleName);
    }

    /**
     * PhotoPathAndName is a file-system path that Uri.fromFile turns into a file Uri for the
     * share.
     */
    void FacebookShare(String ShareType, String UserId, String ServerCode, String RoleName, String PhotoPathAndName){
        // Arguments are passed by position. From message 21002, UserId and ServerCode are the
        // server id and the role id; the share type is the award.
        atlasGameSDKApi.sqSDKShareToSocialAPP(UnityTestActivity.this, SocialType.FACEBOOK_TYPE, ShareType,
                Uri.fromFile(new File(PhotoPathAndName)), UserId, ServerCode, RoleName, new SDKCallback() {
                    @Override
                    public void onResult(int code, final Map<String, String> map) {
                        Logger.d("facebook:分享 " + code + " " + map);
                        // Only failures produce a toast; every result, including success, is
                        // logged first.
                        if (1 != code) {
                            // The result may come from the SDK's upload thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(UnityTestActivity.this, map.get("msg"), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                });
    }

    /**
     * 在线客服
     */
    void SDKPresentOnlineChatView(){
        atlasGameSDKApi.sqSDKPresentOnlineChatView(UnityTestActivity.this);
    }

    void ListenerBackToGameLogin(){
    }



    /**
     * Messages carry a what code and, for most codes, a string obj; multi-field payloads are
     * joined with "____" and read by position. Each parsing case catches its own exceptions, so a
     * malformed payload is logged and dropped without stopping the handler.
     */
    public class SdkHandler extends Handler {
        public SdkHandler(){
            getMainLooper();
        }

        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch (msg.what){
                case 20000: // login
                    SDKLogin();
                    break;
                case 20001: // logout
                    SdkLogout();
                    break;
                case 20002: // change account
                    ChangeAccound();
                    break;
                case 20008: // charge
                    try {
                        Logger.d("SDK_37_Charge:" + msg.obj.toString());
                        // Unlike the other cases, this split has no -1 limit, so trailing empty
                        // fields are dropped: "a____b____" gives ["a","b"] instead of
                        // ["a","b",""]. Fewer than eleven elements, or non-numeric text at indexes
                        // 8 to 10, ends in the catch.
                        String[] data = msg.obj.toString().split("____");
                        String str_orderId = data[0];
                        String str_pProductName = data[1];
                        String str_money = data[2];
                        String str_pServerId = data[3];
                        String str_pServerName = data[4];
                        String str_payId = data[5];
                        String str_uid = data[6];
                        String str_roleName = data[7];
                        int nLevel = Integer.parseInt(data[8]);
                        int nPCurrency = Integer.parseInt(data[9]);
                        int nRate = Integer.parseInt(data[10]);
                        charge(str_orderId, str_pProductName, str_money, str_pServerId, str_pServerName, str_payId, str_uid, str_roleName, nLevel, nPCurrency, nRate);
                    }catch (Exception e){
                        Logger.d("SDK_37_Charge 失败:" + msg.obj.toString());
                    }
                    break;
                case 20003: // create role
                    try{
                        // The -1 limit keeps trailing empty fields, so a payload with an empty
                        // vipLevel still yields ten elements; fewer than ten fields throws into
                        // the catch.
                        String[] data = msg.obj.toString().split("____", -1);
                        String str_serverId = data[0];
                        String str_serverName = data[1];
                        String str_dataType = data[2];
                        String str_roleName = data[3];
                        String str_roleId = data[4];
                        String str_level = data[5];
                        String str_partyName = data[6];
                        String str_roleCtime = data[7];
                        String str_roleLevelMTime = data[8];
                        String str_vipLevel = data[9];

                        CreatRoleInfo(str_serverId, str_serverName, str_dataType, str_roleName, str_roleId, str_level, str_partyName, str_roleCtime, str_roleLevelMTime, str_vipLevel);
                    }catch (Exception e){
                        Logger.d("SDK_37_CREATEROLE 失败:" + msg.obj.toString());
                    }
                    break;
                case 20009: // user profile
                    UserProfile();
                    break;
                case 20007: // upgrade role info
                    try{
                    // Parsed with the same ten-field layout as message 20003.
                    String[] dataUpgrade = msg.obj.toString().split("____", -1);
                    String str_serverIdUpgrade = dataUpgrade[0];
                    String str_serverNameUpgrade = dataUpgrade[1];
                    String str_dataTypeUpgrade = dataUpgrade[2];
                    String str_roleNameUpgrade = dataUpgrade[3];
                    String str_roleIdUpgrade = dataUpgrade[4];
                    String str_levelUpgrade = dataUpgrade[5];
                    String str_partyNameUpgrade = dataUpgrade[6];
                    String str_roleCtimeUpgrade = dataUpgrade[7];
                    String str_roleLevelMTimeUpgrade = dataUpgrade[8];
                    String str_vipLevelUpgrade = dataUpgrade[9];

                    upgradeRoleInfo(str_serverIdUpgrade, str_serverNameUpgrade, str_dataTypeUpgrade, str_roleNameUpgrade, str_roleIdUpgrade, str_levelUpgrade, str_partyNameUpgrade, str_roleCtimeUpgrade, str_roleLevelMTimeUpgrade, str_vipLevelUpgrade);
                    }catch (Exception e) {
                        Logger.d("SDK_37_UPGRADEROLEINFO 失败:" + msg.obj.toString());
                    }
                    break;
                case 20004: // submit role data
                    try{
                        String[] data = msg.obj.toString().split("____", -1);
                        String str_ServerCode = data[0];
                        String str_ServerName = data[1];
                        String str_UserId = data[2];
                        String str_RoleName = data[3];
                        String str_RoleLevel = data[4];
                        String str_TotalScore = data[5];
                        String str_GuildName = data[6];
                        String str_PtcunCode = data[7];
                        String str_RegisterTime = data[8];
                        String str_BindingPhoneNum = data[9];
                        submitRoleInfo(str_ServerCode, str_ServerName, str_UserId, str_RoleName, str_RoleLevel, str_TotalScore, str_GuildName, str_PtcunCode, str_RegisterTime, str_BindingPhoneNum);
                    }catch (Exception e){
                        Logger.d("SDK_37_SUBMITDATA 失败:" + msg.obj.toString());
                    }
                    break;
                case 30001: // google analytics event
                    try {
                        // The obj text is passed unchanged with a fixed "0.00" argument, and any
                        // exception is ignored.
                        atlasGameSDKApi.sqSDKReportGoogleEvent(UnityTestActivity.this, msg.obj.toString(), "0.00");
                    }catch (Exception e){
                    }
                    break;

                case 30000: // init push
                    // Runs InitPush even if onCreate already did, replacing mGCMManager with a new
                    // instance.
                    InitPush();
                    break;

                case 21001: // facebook social center
                    try{
                        Logger.d("SDK_Facebook_SocailCenter:" + msg.obj.toString());
                        // Expects serverId, roleid and roleName in that order; any extra fields
                        // are ignored.
                        String[] data = msg.obj.toString().split("____", -1);
                        String str_serverId = data[0];
                        String str_roleid = data[1];
                        String str_roleName = data[2];
                        FacebookSocialCenter(str_serverId, str_roleid, str_roleName);
                    }catch (Exception e){
                        Logger.d("facebook:facebook用户中心失败" + e.toString());
                    }
                    break;
                case 21002: // facebook share
                    try {
                        Logger.d("SDK_Facebook_Share:" + msg.obj.toString());
                        // Five positional fields; the last is the image path later handed to
                        // Uri.fromFile.
                        String[] data = msg.obj.toString().split("____", -1);
                        String ShareType = data[0];
                        String ServerId = data[1];
                        String Roleid = data[2];
                        String RoleName = data[3];
                        String PhotoPathAndName = data[4];
                        FacebookShare(ShareType, ServerId, Roleid, RoleName, PhotoPathAndName);
                    }catch (Exception e){
                        Logger.d("facebook:分享失败" + e.toString());
                    }
                    break;
                case 20010: // online chat
                    try{
                        SDKPresentOnlineChatView();
                    }catch (Exception e){
                        Logger.d("XXXXXSDK_OnlineChat");
                    }
                    break;

                case 30002: // AppsFlyer: character created
                    try {
                        Map<String, Object> afDimes = new HashMap<String, Object>();
                        // Logged with an empty value map, so the event carries only its name.
                        AppsFlyerLib.getInstance().logEvent(UnityTestActivity.this,"CreateCharacter",afDimes);
                    }catch (Exception e){
                    }
                    break;
                case 30007: // AppsFlyer: level achieved
                    try {
                        Map<String, Object> afDimes = new HashMap<String, Object>();
                        // obj is the level reached, as text, stored under af_level.
                        afDimes.put("af_level", msg.obj.toString());
                        AppsFlyerLib.getInstance().logEvent(UnityTestActivity.this,"af_level_achieved",afDimes);
                    }catch (Exception e){}
                    break;
                case 30003: // AppsFlyer: per-level event
                    try {
                        String level = msg.obj.toString();
                        Map<String, Object> afDimes = new HashMap<String, Object>();
                        afDimes.put("af_level", level);
                        // Builds the event name from the level itself: obj "5" logs event "level5"
                        // with af_level "5", so each level gets its own event name.
                        AppsFlyerLib.getInstance().logEvent(UnityTestActivity.this,"level" + level,afDimes);
                    }catch (Exception e){}
                    break;
                default:
                    break;
            }
        }
    }
}
