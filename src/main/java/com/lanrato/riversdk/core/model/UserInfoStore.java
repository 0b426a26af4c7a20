/*
 * Keeps the current user's login, binding, role, locale and deep-link state in memory. Most fields
 * are backed by AppsCache, and pre-registration and pre-store purchase data by PurchaseDao.
 * Getters load lazily: an empty string, null userType or sentinel number marks a field not yet
 * read, and the first call reads storage through getContext. Some setters write through to
 * storage, while others change memory only and are lost on restart.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.login3.AppsCache;

public class UserInfoStore {

    public static final String TAG = "UserInformation";
    //1. 静态类单例模式
    //2. 线程安全
    public static volatile UserInfoStore instance = new UserInfoStore();
    /**
     * Used only as the monitor in getInstance.
     */
    private static byte[] lock = new byte[0];

    private UserInfoStore() {
    }

    /**
     * 存首次登陆用户uid、account
     */
    private void saveFirstLoginIds() {
        // Takes the current ids through the lazy getters, so a value not set in memory comes from
        // storage. Unlike setFirstLoginUid, it overwrites the stored first-login values without
        // checking them first.
        firstLoginUid = getUserId();
        getConfigStore().setFirstUserId(getContext(), firstLoginUid);
        firstLoginAccount = getLoginAccount();
        getConfigStore().setFirstLoginAccount(getContext(), firstLoginAccount);
    }

    private boolean initialized = false;
    /**
     * Holds the application context once init has run. getContext falls back to the current
     * activity's application context.
     */
    private Context context;//最终使用的间接缓存变量
    /**
     * null means not yet loaded. clearLoginData sets NULL_TYPE instead, so after logout
     * getUserType returns NULL_TYPE without reading storage.
     */
    private UserType userType = null;
    private int loginStatus = -1;//-1 未初始化；0 未登录状态；1 已登录状态
    private String userId = "";
    private String gameToken = "";
    private String loginToken = "";
    private String timeStamp = "";
    /**
     * -1 means not loaded, 1 bound, 0 not bound.
     */
    private int bindStatus = -1;
    private String bindingUser = "";
    private String loginAccount = "";
    private String serverId = "";
    private String roleName = "";
    private String roleId = "";
    private String roleLevel = "";
    /**
     * 游戏语言
     */
    private String appLanguage = "";
    /**
     * app多语言设置
     */
    private int locale = 0;
    /**
     * Like the other strings, it is reloaded from storage whenever it is empty.
     */
    private String thirdPlatform = "";
    /**
     * -1 means not loaded. Any other number is returned as cached.
     */
    private int firstRunFlag = -1;
    private int deeplinkFlag = -1;
    private String deepLinkUrl = "";
    /**
     * -99 marks this as not loaded, so a stored value of -1 is still cached.
     */
    private int screenOrientation = -99;
    /**
     * -1 means not loaded, 1 means from pre-registration, 0 means not.
     */
    private int fromPreRegister = -1;
    private String firstLoginUid = "";
    private String firstLoginAccount = "";
    /**
     * Both helpers are created eagerly. Their getters recreate one only if it has become null.
     */
    private AppsCache configStore = new AppsCache();
    private PurchaseDao purchaseDao = new PurchaseDao();
    private StorePurchaseData prePurchaseData;

    /**
     * instance is created when the class loads, so the locked branch runs only if something has
     * set the public instance field to null.
     */
    public static UserInfoStore getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new UserInfoStore();
                }
            }
        }
        return instance;
    }

    public boolean isBound() {
        // Storage is read once. After that the cached 0 or 1 is returned until clearLoginData or
        // setBound changes it.
        if (bindStatus == -1) {
            bindStatus = getConfigStore().isBind(getContext()) ? 1 : 0;
        }
        return bindStatus == 1;
    }

    public boolean isFromPreRegister() {
        if (fromPreRegister == -1) {
            fromPreRegister = getPurchaseDao().isFromPreRegister(getContext()) ? 1 : 0;
        }
        return fromPreRegister == 1;
    }

    public boolean hasNoStorePurchase() {
        // Goes to PurchaseDao on every call and caches nothing.
        return !getPurchaseDao().isPreRegisterFlagSet(getContext());
    }

    public void clearStorePurchase() {
        // The cache is nulled first, so the next getPurchaseData reloads from the just-cleared
        // storage.
        prePurchaseData = null;
        getPurchaseDao().clearPrePurchaseData(getContext());
    }

    /**
     * Resets only the session fields and the stored realtime login. appLanguage, locale,
     * thirdPlatform, deep-link fields, first-login ids and purchase data are kept.
     */
    public void clearLoginData() {
        //登出后，重置缓存的登录数据
        userType = UserType.NULL_TYPE;
        //清空
        loginStatus = -1;
        loginAccount = null;
        userId = null;
        bindingUser = null;
        bindStatus = -1;
        gameToken = null;
        loginToken = null;
        timeStamp = null;
        serverId = null;
        roleId = null;
        roleName = null;
        roleLevel = null;
        // bindingUser has no lazy getter, so it stays null after this call until setBindingUser
        // runs.
        getConfigStore().clearRealtimeLogin(getContext());
    }

    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    /**
     * 初始化App环境
     * 注意: 需要的方法后续要再需要的地方加上,若一次性使用多个方法需要统一惰性加载
     *
     * @param context
     */
    public void init(Context context) {
        // Only the first non-null context is kept, and later calls cannot replace it. context must
        // not be null while the field is still unset.
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
        getConfigStore();
        getPurchaseDao();
    }

    public void setLoginStatus(boolean isLogin) {
        // Memory only. After a restart, isLoggedIn reads the stored login status again.
        this.loginStatus = isLogin ? 1 : 0;
    }

    public Context getContext() {
        // This may return null before init when no activity is current. The storage calls in the
        // getters then receive null.
        if (context == null && RiverSDKApplicationProxy.getCurrentActivity() != null) {
            context = RiverSDKApplicationProxy.getCurrentActivity().getApplicationContext();
        }
        return context;
    }

    public UserType getUserType() {
        // Reads storage only while the field is null, which after clearLoginData it is not.
        if (userType == null) {
            userType = getConfigStore().getCurUserType(getContext());
        }
        return userType;
    }

    public void setGameToken(String gameToken) {
        // These plain setters change memory only. The matching getters fall back to storage only
        // while a field is empty.
        this.gameToken = gameToken;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public void setRoleId(String roleID) {
        this.roleId = roleID;
    }

    public String getGameToken() {
        if (StringUtils.isEmpty(gameToken)) {
            gameToken = getConfigStore().getGameToken(getContext());
        }
        return gameToken;
    }

    public String getLoginAccount() {
        if (StringUtils.isEmpty(loginAccount)) {
            loginAccount = getConfigStore().getRealtimeUsername(getContext());
        }
        return loginAccount;
    }

    public AppsCache getConfigStore() {
        if (configStore == null) {
            configStore = new AppsCache();
        }
        return configStore;
    }

    public boolean isLoggedIn() {
        // Loaded once from storage and cached as 0 or 1 until setLoginStatus or clearLoginData
        // changes it.
        if (loginStatus == -1) {
            loginStatus = getConfigStore().isLoginStatus(getContext()) ? 1 : 0;
        }
        return loginStatus == 1;
    }

    public String getTimeStamp() {
        if (StringUtils.isEmpty(timeStamp)) {
            timeStamp = getConfigStore().getLoginTimestamp(getContext());
        }
        return timeStamp;
    }

    public String getLoginToken() {
        if (StringUtils.isEmpty(loginToken)) {
            loginToken = getConfigStore().getLoginToken(getContext());
        }
        return loginToken;
    }

    public StorePurchaseData getPurchaseData() {
        // Stays null and is re-queried on every call when nothing is stored.
        if (prePurchaseData == null) {
            prePurchaseData = getPurchaseDao().getPrePurchaseData(getContext());
        }
        return prePurchaseData;
    }

    public PurchaseDao getPurchaseDao() {
        if (purchaseDao == null) {
            purchaseDao = new PurchaseDao();
        }
        return purchaseDao;
    }

    public String getRoleId() {
        if (StringUtils.isEmpty(roleId)) {
            roleId = getConfigStore().getRoleId(getContext());
        }
        return roleId;
    }

    public String getRoleLevel() {
        if (StringUtils.isEmpty(roleLevel)) {
            roleLevel = getConfigStore().getRoleLevel(getContext());
        }
        return roleLevel;
    }

    public String getRoleName() {
        if (StringUtils.isEmpty(roleName)) {
            roleName = getConfigStore().getRoleName(getContext());
        }
        return roleName;
    }

    public int getScreenOrientation() {
        // -99 is the not-loaded mark, so any stored value, including -1, is cached after the first
        // read.
        if (screenOrientation == -99) {
            screenOrientation = getConfigStore().getScreenOrientation(getContext());
        }
        return screenOrientation;
    }

    public String getServerId() {
        if (StringUtils.isEmpty(serverId)) {
            serverId = getConfigStore().getServerCode(getContext());
        }
        return serverId;
    }

    public String getThirdPlatform() {
        if (StringUtils.isEmpty(thirdPlatform)) {
            thirdPlatform = getConfigStore().getThirdPlatform(getContext());
        }
        return thirdPlatform;
    }

    public String getUserId() {
        if (StringUtils.isEmpty(userId)) {
            userId = getConfigStore().getUserId(getContext());
        }
        return userId;
    }

    public void setBound(boolean isBound) {
        // Updates the cache and storage together, so isBound agrees with storage after a restart.
        this.bindStatus = isBound ? 1 : 0;
        getConfigStore().setBind(getContext(), isBound);
    }

    public String getBindingUser() {
        // Memory only. There is no fallback to the BINDING_USER key.
        return bindingUser;
    }

    public String getDeepLinkUrl() {
        if (StringUtils.isEmpty(deepLinkUrl)) {
            deepLinkUrl = getConfigStore().getDeeplinkUrl(getContext());
        }
        return deepLinkUrl;
    }

    public int getDeeplinkFlag() {
        // -1 is the not-loaded mark. A stored -1 is therefore read again on every call.
        if (deeplinkFlag == -1) {
            deeplinkFlag = getConfigStore().getDeeplinkFlag(getContext());
        }
        return deeplinkFlag;
    }

    public String getFirstLoginAccount() {
        if (StringUtils.isEmpty(firstLoginAccount)) {
            firstLoginAccount = getConfigStore().getFirstLoginAccount(getContext());
        }
        return firstLoginAccount;
    }

    public String getFirstLoginUid() {
        if (StringUtils.isEmpty(firstLoginUid)) {
            firstLoginUid = getConfigStore().getFirstUserId(getContext());
        }
        return firstLoginUid;
    }

    public int getFirstRunFlag() {
        if (firstRunFlag == -1) {
            firstRunFlag = getConfigStore().getFirstLogonFlag(getContext());
        }
        return firstRunFlag;
    }

    public void setBindingUser(String bindingUser) {
        this.bindingUser = bindingUser;
    }

    public String getAppLanguage() {
        if (StringUtils.isEmpty(appLanguage)) {
            appLanguage = getConfigStore().getAppLanguage(getContext());
        }
        return appLanguage;
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
        getConfigStore().setScreenOrientation(getContext(), screenOrientation);
    }

    public void setFirstLoginAccount(String firstLoginAccount) {
        // Set-once rule: the getter first loads any stored value. If "a@x" is already stored,
        // calling set("b@y") changes nothing.
        if (StringUtils.isNotEmpty(getFirstLoginAccount())) {
            return;
        }
        this.firstLoginAccount = firstLoginAccount;
        getConfigStore().setFirstLoginAccount(getContext(), firstLoginAccount);
    }

    public void setFirstLoginUid(String firstLoginUid) {
        // Same set-once rule as setFirstLoginAccount, applied to the first uid.
        if (StringUtils.isNotEmpty(getFirstLoginUid())) {
            return;
        }
        this.firstLoginUid = firstLoginUid;
        getConfigStore().setFirstUserId(getContext(), firstLoginUid);
    }

    /**
     * Role and server setters change memory only, so the stored role data is not updated here.
     */
    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setThirdPlatform(String thirdPlatform) {
        this.thirdPlatform = thirdPlatform;
        getConfigStore().setThirdPlatform(getContext(), thirdPlatform);
    }

    public void setUserId(String uid) {
        // Memory only. checkFirstLoginUid and saveFirstLoginIds read this value through getUserId.
        this.userId = uid;
    }

    public void setAppLanguage(String appLanguage) {
        this.appLanguage = appLanguage;
        getConfigStore().setAppLanguage(getContext(), appLanguage);
    }

    /**
     * 设定Locale
     */
    public void setLocale(int locale) {
        this.locale = locale;
        getConfigStore().setAppLocale(getContext(), locale);
    }

    /**
     * 获取 Locale 设置
     */
    public int getLocale() {
        // 0 is the not-loaded mark, so a stored locale of 0 is read from storage again on every
        // call.
        if (locale == 0) {
            locale = getConfigStore().getAppLocale(getContext());
        }
        return locale;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    /**
     * The passed context is the one given to configStore: a launching activity's deep link comes
     * before init.
     */
    public void setDeeplinkFlag(Context context, int flag) {
        this.deeplinkFlag = flag;
        getConfigStore().setDeeplinkFlag(context, flag);
    }

    public void setDeepLinkUrl(Context context, String deepLinkURL) {
        // Same as setDeeplinkFlag: the passed context, not getContext, is given to storage.
        this.deepLinkUrl = deepLinkURL;
        getConfigStore().setDeeplinkUrl(context, deepLinkURL);
    }

    public void setFirstRunFlag(int flag) {
        this.firstRunFlag = flag;
        getConfigStore().setFirstLogonFlag(getContext(), flag);
    }

    public void clearLoginState(Context context) {
        this.clearLoginData();
        // Tests the field directly rather than getDeepLinkUrl. A URL that is stored but not yet
        // loaded counts as empty, and both the flag and the URL are then cleared.
        if (StringUtils.isEmpty(this.deepLinkUrl)) {
            //deeplink链接为空, 将deeplink参数设置为0, 重置掉
            this.setDeeplinkFlag(context, 0);
            this.setDeepLinkUrl(context, "");
        }
        // Persists 0, so the first-run flag stays cleared across restarts.
        this.setFirstRunFlag(0);
    }

    public void setFromPreRegister(boolean isFromPreRegister) {
        this.fromPreRegister = isFromPreRegister ? 1 : 0;
        getPurchaseDao().setFromPreRegister(getContext(), isFromPreRegister);
    }

    /**
     * Returns 0 for installs not marked as pre-registered. When no first uid is stored yet, it
     * saves the current getUserId and login account, not uId, and returns 1. Otherwise it returns
     * 1 only on an exact match: with "100" stored, uId "100" gives 1 and "200" gives 0.
     */
    public int checkFirstLoginUid(String uId) {
        if (!this.isFromPreRegister()) {
            return 0;
        }

        String firstLoginUid = this.getFirstLoginUid();
        if (TextUtils.isEmpty(firstLoginUid)) {
            /**
             * 首次登陆时，存首次登陆uid
             */
            this.saveFirstLoginIds();
            return 1;
        }
        if (firstLoginUid.equals(uId)) {
            return 1;
        }
        return 0;
    }

    public void setPurchaseData(StorePurchaseData purchaseData) {
        // Updates the cache and storage together, so getPurchaseData returns this object without
        // reading storage.
        prePurchaseData = purchaseData;
        getPurchaseDao().savePrePurchaseData(getContext(), purchaseData);
    }
}
