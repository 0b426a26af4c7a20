/*
 * Carries a purchase request: role, server, product and CP order fields, plus optional currency,
 * amount, description, reward flag, channel source, mode and platform. Each constructor fills a
 * different subset and leaves the rest at their declared defaults, and isVaild then checks that
 * the fields a purchase needs are non-empty. The class is Serializable, so its field set and
 * serialVersionUID together decide whether stored instances can be read back.
 */
package com.lanrato.riversdk.core.purchase.model;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;

import java.io.Serializable;

/**
 * 付费信息实体类
 */
public class PurchaseInfo implements Serializable {
	/**
	 * Changing this value makes instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 138912381290388976L;

	private String loginAccount;
	private String userId;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String productId;
    private String cpOrderId;
    /**
     * The cpProductId, tag and description strings default to empty, but a constructor that takes
     * one of them overwrites the default with whatever is passed, null included.
     */
    private String cpProductId = "";

    private String remark;
    //是否是奖励
    private String isReward = "0";
    /** 购买类型 */
    private int purchaseType = 1;
    /** 渠道来源 */
    private String channelSource = "0";

    private String tagCurrency = "";

    private String tagMoney = "";

    /** 商品描述 */
    private String productDesc = "";
    /**
     * No constructor sets this; it stays empty until setTransId.
     */
    private String transId = "";

    /* 支付模式，默认为 "1" */
	private String purchaseMode = "1";

	/**
	 * No constructor sets this; it stays null until setPlatform.
	 */
	private PlatformInfo.Platform platform;

	/**
	 * Defaults to false and changes only through setOpenLimited; toString leaves it out.
	 */
	private boolean openLimited = false;

    public PurchaseInfo() {

    }

    /**
     * Sets the seven core fields; purchaseType is reassigned 1, equal to its declared default, and
     * every other field keeps its default.
     */
    public PurchaseInfo(String roleId, String roleName, String roleLevel, String serverId,
                        String productId, String cpOrderId, String remark) {
		this.roleId = roleId;
		this.roleName = roleName;
		this.roleLevel = roleLevel;
		this.serverId = serverId;
		this.productId = productId;
		this.cpOrderId = cpOrderId;
		this.remark = remark;
		this.purchaseType = 1;
	}

	public PurchaseInfo(String roleId, String roleName, String roleLevel, String serverId,
						String productId, String cpOrderId, String remark,
						String isReward){
		// Delegates so the seven core fields are set in one place, then replaces the default "0"
		// reward flag.
		this(roleId,roleName,roleLevel,serverId,productId,cpOrderId,remark);
		this.isReward = isReward;
	}
	
	/**
	 * Same as the seven-argument form but takes purchaseType from type instead of fixing it at 1.
	 */
	public PurchaseInfo(String roleId, String roleName, String roleLevel,
            String serverId,String productId, String cpOrderId, String remark,int type) {
		this.roleId = roleId;
		this.roleName = roleName;
		this.roleLevel = roleLevel;
		this.serverId = serverId;
		this.productId = productId;
		this.cpOrderId = cpOrderId;
		this.remark = remark;
		this.purchaseType = type;
	}
	
	/*
	 * 传入 CP 端商品id
	 */
	public PurchaseInfo(String roleId, String roleName, String roleLevel,
            String serverId,String productId, String cpOrderId, String cpProductId,String remark,int type) {
		this.roleId = roleId;
		this.roleName = roleName;
		this.roleLevel = roleLevel;
		this.serverId = serverId;
		this.productId = productId;
		this.cpOrderId = cpOrderId;
		// Among the role-based constructors, only this one also overwrites the empty cpProductId
		// default.
		this.cpProductId = cpProductId;
		this.remark = remark;
		this.purchaseType = type;
	}

	/**
	 * Reward flag values; the same strings as RewardTypes.PRE_REGISTER_REWARD and
	 * RewardTypes.PLAY_POINTS_REWARD, while the default "0" in isReward is neither.
	 */
	public static final String PRE_REGISTER_REWARD = "1";//预注册
	public static final String PLAY_POINTS_REWARD = "2";//Play Points
    /**
     * CHANNELSOURCE_0 equals the default channelSource.
     */
    public static final String CHANNELSOURCE_0 = "0";
    public static final String CHANNELSOURCE_THIRDPAGE= "thirdPage";
	/**
     * @param purchaseType		购买类型
     * @param roleId			角色ID
     * @param roleName			角色名称
     * @param roleLevel			角色等级
     * @param serverId			游戏服务器ID
     * @param productId			商品ID
     * @param cpOrderId			CP订单ID
     * @param cpProductId		CP端商品ID
     * @param tagCurrency 		币种
     * @param tagMoney			金额
     * @param productDesc		商品描述
     * @param remark			备注
     */
	public PurchaseInfo(int purchaseType, String roleId, String roleName, String roleLevel,
							String serverId,String productId, String cpOrderId,String cpProductId,
                        	String tagCurrency,String tagMoney, String productDesc,String remark) {
		// The only constructor that sets the tag and description fields; isReward, channelSource
		// and purchaseMode keep their defaults.
		this.purchaseType = purchaseType;

		this.roleId = roleId;
		this.roleName = roleName;
		this.roleLevel = roleLevel;
		this.serverId = serverId;
		this.productId = productId;
		this.cpOrderId = cpOrderId;
		this.cpProductId = cpProductId;

		this.tagCurrency = tagCurrency;
		this.tagMoney = tagMoney;
		this.productDesc = productDesc;
		this.remark = remark;
	}


	public String getChannelSource() {
		return channelSource;
	}

	public String getCpOrderId() {
		return cpOrderId;
	}

	public String getCpProductId() {
		return cpProductId;
	}

	public String getLoginAccount() {
		return loginAccount;
	}

	public PlatformInfo.Platform getPlatform() {
		return platform;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public String getProductId() {
		return productId;
	}

	public String getPurchaseMode() {
		return purchaseMode;
	}

	public int getPurchaseType() {
		return purchaseType;
	}

	public String getRemark() {
		return remark;
	}

	public String getRoleId() {
		return roleId;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getServerId() {
		return serverId;
	}

	public String getTagCurrency() {
		return tagCurrency;
	}

	public String getTagMoney() {
		return tagMoney;
	}

	public String getTransId() {
		return transId;
	}

	public String getUserId() {
		return userId;
	}

	public boolean isOpenLimited() {
		return openLimited;
	}

	public String isReward() {
		return isReward;
	}

	public boolean isVaild() {
		// roleName, userId, loginAccount, platform and transId are not checked, so a request can
		// pass with them unset. Example: roleId "r1", roleLevel "10", serverId "s1", productId
		// "p1" and an empty cpOrderId returns false.
		if (StringUtils.isNotEmpty(this.roleId)
				&& StringUtils.isNotEmpty(this.roleLevel)
				&& StringUtils.isNotEmpty(this.serverId)
				&& StringUtils.isNotEmpty(this.productId)
				&& StringUtils.isNotEmpty(this.cpOrderId)
				) {
			return true;
		}
		return false;
	}

	public void setChannelSource(String channelSource) {
		this.channelSource = channelSource;
	}

	public void setCpOrderId(String cpOrderId) {
		this.cpOrderId = cpOrderId;
	}

	public void setCpProductId(String cpProductId) {
		this.cpProductId = cpProductId;
	}

	public void setLoginAccount(String loginAccount) {
		this.loginAccount = loginAccount;
	}

	public void setOpenLimited(boolean openLimited) {
		this.openLimited = openLimited;
	}

	public void setPlatform(PlatformInfo.Platform platform) {
		this.platform = platform;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setPurchaseMode(String purchaseMode) {
		this.purchaseMode = purchaseMode;
	}

	public void setPurchaseType(int purchaseType) {
		this.purchaseType = purchaseType;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Takes the flag as a string such as PRE_REGISTER_REWARD; the value is stored without any
	 * check.
	 */
	public void setReward(String reward){
		isReward = reward;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setTagCurrency(String tagCurrency) {
		this.tagCurrency = tagCurrency;
	}

	public void setTagMoney(String tagMoney) {
		this.tagMoney = tagMoney;
	}

	public void setTransId(String transId) {
		this.transId = transId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public String toString() {
		// platform is printed inside quotes like the string fields, and openLimited is left out.
		return "PurchaseInfo{" +
				"loginAccount='" + loginAccount + '\'' +
				", userId='" + userId + '\'' +
				", roleId='" + roleId + '\'' +
				", roleName='" + roleName + '\'' +
				", roleLevel='" + roleLevel + '\'' +
				", serverId='" + serverId + '\'' +
				", productId='" + productId + '\'' +
				", cpOrderId='" + cpOrderId + '\'' +
				", cpProductId='" + cpProductId + '\'' +
				", remark='" + remark + '\'' +
				", isReward='" + isReward + '\'' +
				", purchaseType=" + purchaseType +
				", channelSource='" + channelSource + '\'' +
				", tagCurrency='" + tagCurrency + '\'' +
				", tagMoney='" + tagMoney + '\'' +
				", productDesc='" + productDesc + '\'' +
				", transId='" + transId + '\'' +
				", purchaseMode='" + purchaseMode + '\'' +
				", platform='" + platform + '\'' +
				'}';
	}
}
