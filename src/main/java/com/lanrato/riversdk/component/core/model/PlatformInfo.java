/*
 * Keeps process-wide mutable platform settings in two static maps keyed by the Platform enum,
 * filled with unconfigured entries when the class loads. The static setter and enable methods
 * fetch an entry, cast it to its concrete config class and write its public fields. Callers then
 * read the entries through the PlatformConfig accessors. An AppIdConfig counts as configured only
 * after a method sets its flag, while an ApiKeyConfig derives that state from a non-empty apiKey.
 * Every method assumes its key was put into the matching map with the matching class; otherwise
 * the cast throws ClassCastException, or a missing entry causes a NullPointerException.
 */
package com.lanrato.riversdk.component.core.model;

import com.lanrato.riversdk.common.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class PlatformInfo {

	/**
	 * Holds nine AppIdConfig entries. ONESTORE, THIRD_PARTY and SAMSUNG have none here, so get
	 * returns null for them.
	 */
	public static Map<Platform, PlatformConfig> platformConfigs = new HashMap<Platform, PlatformConfig>();
	static {
		platformConfigs.put(Platform.FACEBOOK, new AppIdConfig(Platform.FACEBOOK));
		platformConfigs.put(Platform.TWITTER, new AppIdConfig(Platform.TWITTER));
		platformConfigs.put(Platform.LINE, new AppIdConfig(Platform.LINE));
		platformConfigs.put(Platform.KAKAO, new AppIdConfig(Platform.KAKAO));
		platformConfigs.put(Platform.NAVER, new AppIdConfig(Platform.NAVER));
		platformConfigs.put(Platform.GOOGLEPLAY, new AppIdConfig(Platform.GOOGLEPLAY));
		platformConfigs.put(Platform.DMM, new AppIdConfig(Platform.DMM));
		platformConfigs.put(Platform.HUAWEI, new AppIdConfig(Platform.HUAWEI));
		platformConfigs.put(Platform.VK, new AppIdConfig(Platform.VK));
	}

	/**
	 * Holds five ApiKeyConfig entries. GOOGLEPLAY, HUAWEI and DMM also appear in platformConfigs
	 * as separate objects, so each has two independent configured states.
	 */
	public static Map<Platform, PlatformConfig> storeConfigs = new HashMap<>();
	static {
		storeConfigs.put(Platform.GOOGLEPLAY, new ApiKeyConfig(Platform.GOOGLEPLAY));
		storeConfigs.put(Platform.ONESTORE, new ApiKeyConfig(Platform.ONESTORE));
		storeConfigs.put(Platform.HUAWEI, new ApiKeyConfig(Platform.HUAWEI));
		storeConfigs.put(Platform.DMM, new ApiKeyConfig(Platform.DMM));
		storeConfigs.put(Platform.SAMSUNG, new ApiKeyConfig(Platform.SAMSUNG));
	}

	public enum Platform {
		FACEBOOK,
		TWITTER,
		LINE,
		KAKAO,
		NAVER,
		GOOGLEPLAY,
		ONESTORE,
		THIRD_PARTY,
		HUAWEI,
		DMM,
		VK,
		SAMSUNG
	}

	/**
	 * Its optional getters return null or false, and each subclass overrides only the ones it
	 * stores. AppIdConfig leaves getApiKey null, and ApiKeyConfig leaves getAppKey and getExt
	 * null. getAppSecret and getClientId exist only on subclasses, so reading them needs a cast.
	 */
	public abstract static class PlatformConfig {
		public abstract Platform getName();
		public abstract boolean isConfigured();

		public String getAppId() {
			return null;
		}

		public String getAppKey() {
			return null;
		}

		public String getApiKey() {
			return null;
		}

		public boolean isDebug() {
			return false;
		}

		public String getExt() { return null; }
	}

	public static void setFacebookAppId(String fbAppId) {
		AppIdConfig fbConfig = (AppIdConfig) platformConfigs.get(Platform.FACEBOOK);
		fbConfig.appId = fbAppId;
		// ext is the id prefixed with "fb"; for example, "12345" gives "fb12345".
		fbConfig.ext = "fb" + fbAppId;
		fbConfig.configured = true;
	}

	public static void enableKakao() {
		AppIdConfig kakaoConfig = (AppIdConfig) platformConfigs.get(Platform.KAKAO);
		kakaoConfig.configured = true;
	}

	public static void enableHuawei(String app_id) {
		AppIdConfig huaweiConfig = (AppIdConfig) platformConfigs.get(Platform.HUAWEI);
		huaweiConfig.configured = true;
	}

	/**
	 * Writes to storeConfigs, not platformConfigs. A non-empty payKey is what makes the HUAWEI
	 * store entry report configured.
	 */
	public static void setHuaweiPayKey(String payKey) {
		ApiKeyConfig config = (ApiKeyConfig) storeConfigs.get(Platform.HUAWEI);
		config.apiKey = payKey;
	}


	public static void enableLine() {
		AppIdConfig lineConfig = (AppIdConfig) platformConfigs.get(Platform.LINE);
		lineConfig.configured = true;
	}

	/**
	 * Unlike enableLine, this also stores the channel id in appId. Either call marks LINE
	 * configured.
	 */
	public static void setLineChannelId(String channelId) {
		AppIdConfig lineConfig = (AppIdConfig) platformConfigs.get(Platform.LINE);
		lineConfig.appId = channelId;
		lineConfig.configured = true;
	}

	/**
	 * A non-empty key makes the GOOGLEPLAY store entry configured. setGooglePlayConfig fills the
	 * separate GOOGLEPLAY entry in platformConfigs.
	 */
	public static void setGooglePlayApiKey(String apiKey) {
		ApiKeyConfig config = (ApiKeyConfig) storeConfigs.get(Platform.GOOGLEPLAY);
		config.apiKey = apiKey;
	}

	/**
	 * Twitter keeps appKey, appSecret and debug, and its appId stays null.
	 */
	public static void setTwitterKeys(String appKey, String appSecret, boolean debug) {
		AppIdConfig twConfig = (AppIdConfig) platformConfigs.get(Platform.TWITTER);
		twConfig.appKey = appKey;
		twConfig.appSecret = appSecret;
		twConfig.debug = debug;
		twConfig.configured = true;
	}

	/**
	 * Maps Naver values onto the generic fields: cafeId to appId, consumerKey to appKey,
	 * customerSecret to appSecret, and serviceName to ext.
	 */
	public static void setNaverConfig(String cafeId, String consumerKey, String customerSecret, String serviceName) {
		AppIdConfig naverConfig = (AppIdConfig) platformConfigs.get(Platform.NAVER);
		naverConfig.appId = cafeId;
		naverConfig.appKey = consumerKey;
		naverConfig.appSecret = customerSecret;
		naverConfig.ext = serviceName;
		naverConfig.configured = true;
	}

	/**
	 * Enables DMM in both maps. The store entry's apiKey becomes the text "DMM", which is
	 * non-empty, so its isConfigured returns true without any key being supplied.
	 */
	public static void enableDmm() {
		AppIdConfig cfg = (AppIdConfig) platformConfigs.get(Platform.DMM);
		cfg.configured = true;

		ApiKeyConfig config = (ApiKeyConfig) storeConfigs.get(Platform.DMM);
		config.apiKey = Platform.DMM.name();
	}

	/**
	 * ext holds the orientation as decimal text, for example 1 becomes "1", so readers must parse
	 * it back to an int.
	 */
	public static void setGooglePlayConfig(String base64EncodePublicKey, int screenOrientation) {
		AppIdConfig googlePlayConfig = (AppIdConfig) platformConfigs.get(Platform.GOOGLEPLAY);
		googlePlayConfig.appId = base64EncodePublicKey;
		googlePlayConfig.ext = String.valueOf(screenOrientation);
		googlePlayConfig.configured = true;
	}

	public static void enableVk(int appId){
		AppIdConfig appIdConfig = (AppIdConfig) platformConfigs.get(Platform.VK);
		appIdConfig.configured = true;
	}

    /**
     * Sets both fields, but only apiKey decides isConfigured, so an empty key leaves ONESTORE
     * unconfigured even with an appId.
     */
    public static void setOneStoreConfig(String iapAppId, String base64EncodePublicKey) {
        ApiKeyConfig oneStoreConfig = (ApiKeyConfig) storeConfigs.get(Platform.ONESTORE);
        oneStoreConfig.appId = iapAppId;
        oneStoreConfig.apiKey = base64EncodePublicKey;
    }

    /**
     * apiKey is set to "SAMSUNG" so the entry reports configured, and debug carries the sandbox
     * flag for isDebug.
     */
    public static void setSamsungSandbox(boolean isSandBoxMode) {
		ApiKeyConfig config = (ApiKeyConfig) storeConfigs.get(Platform.SAMSUNG);
		config.apiKey = Platform.SAMSUNG.name();
		config.debug = isSandBoxMode;
    }

	/**
	 * The configured flag starts false and changes only through direct field writes such as those
	 * in the static methods above.
	 */
	public static class AppIdConfig extends PlatformConfig {
		public Platform platform;
		public String appId = null;
		public String appKey = null;
		public String appSecret = null;
		public boolean debug = false;
        public String ext;
		public boolean configured;

		public AppIdConfig(Platform platform) {
			this.platform = platform;
		}

		@Override
		public Platform getName() {
			return platform;
		}

		@Override
		public boolean isConfigured() {
			return configured;
		}

		@Override
		public String getAppId() {
			return appId;
		}

		@Override
		public String getAppKey() {
			return appKey;
		}

		public String getAppSecret() {
			return appSecret;
		}

		@Override
		public String getExt() {
            return ext;
        }

		public void setExt(String ext) {
            this.ext = ext;
        }

		@Override
		public boolean isDebug() {
			return debug;
		}

		public void setDebug(boolean debug) {
			this.debug = debug;
		}

		 @Override
		public String toString() {
			return "APPIDPlatformConfig{" +
					"appId='" + appId + '\'' +
					", appKey='" + appKey + '\'' +
					", appSecret='" + appSecret + '\'' +
					", ext='" + ext + '\'' +
					", isConfigured='" + configured +  '\'' +
					", platform=" + platform +
					'}';
		}
	}

	/**
	 * Has no configured flag of its own: isConfigured is true exactly when
	 * StringUtils.isNotEmpty(apiKey) holds.
	 */
	public static class ApiKeyConfig extends PlatformConfig {
		public Platform platform;
		public String appId = null;
		public String clientId = null;
		public String apiKey = null;
		public boolean debug = false;

		public ApiKeyConfig(Platform platform) {
			this.platform = platform;
		}

		@Override
		public Platform getName() {
			return platform;
		}

		@Override
		public boolean isConfigured() {
			return StringUtils.isNotEmpty(apiKey);
		}

		public String getAppId() {
			return appId;
		}

		public void setAppId(String appId) {
			this.appId = appId;
		}

		public String getClientId() {
			return clientId;
		}

		public void setClientId(String clientId) {
			this.clientId = clientId;
		}

		public String getApiKey() {
			return apiKey;
		}

		public void setApiKey(String apiKey) {
			this.apiKey = apiKey;
		}

		@Override
		public boolean isDebug() {
			return debug;
		}

		public void setDebug(boolean debug) {
			this.debug = debug;
		}

		@Override
		public String toString() {
			return "[ApiKeyPlatformConfig"
					+ " apiKey=" + apiKey
					+ " appId=" + appId
					+ " clientId=" + clientId
					+ " platform=" + platform
					+ "]";
		}

	}

}
