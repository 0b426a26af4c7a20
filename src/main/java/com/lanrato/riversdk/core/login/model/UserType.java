/*
 * Lists the login account types, each with a display name and an integer index; the indices follow
 * no declaration order, for example Guest is 4 while Facebook is 1. One converter parses a
 * constant name, the other maps a third-party platform.
 */
package com.lanrato.riversdk.core.login.model;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;

/**
 * 登录类型
 * 
 */
public enum UserType {
    /**
     * Index -1 marks the absence of a login type.
     */
    NULL_TYPE("NULL", -1),
	
	NORMAL_TYPE("37Acount", 0),
	
    ANYNOMOUS_TYPE("Guest", 4),
    	
	FACEBOOK_TYPE("Facebook", 1),
	
	GOOGLE_TYPE("Google", 2),
	
	TWITTER_TYPE("Twitter", 5),
	
	HUAWEI_TYPE("Huawei", 9),

	MIGRATE_CODE("MigrateCode", 3),

	LINE_TYPE("Line", 6),
	NAVER_TYPE("Naver", 7),

	DMM_TYPE("Dmm", 8),

	VK_TYPE("VK", 10);


	
	private UserType(String typeName, int normalUserIndex)
	{
		this.name = typeName;		
		this.index = normalUserIndex;
	}
		
	public static UserType toUserType(String thisUserType)
	{
		try {
		    if(StringUtils.isEmpty(thisUserType)) {
	                return NULL_TYPE;
		    }
			// valueOf matches the constant name such as "FACEBOOK_TYPE", not the display name
			// "Facebook"; an unknown name throws IllegalArgumentException, which is caught so the
			// method returns NORMAL_TYPE.
			return UserType.valueOf(thisUserType);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return NORMAL_TYPE;
	}
	
	/**Integer get index*/
	public int getIndex()
	{
		return index;
	}
	
	/**User type name*/
	public String getName()
	{
		return name;
	}

	/**
	 * Null, and any platform without a case below, maps to NULL_TYPE.
	 */
	public static UserType toUserType(PlatformInfo.Platform platform) {
		if(platform != null) {
            switch (platform) {
                case FACEBOOK:
                    return UserType.FACEBOOK_TYPE;
                case GOOGLEPLAY:
                    return UserType.GOOGLE_TYPE;
                case TWITTER:
                    return UserType.TWITTER_TYPE;
                case LINE:
                    return UserType.LINE_TYPE;
                case NAVER:
                    return UserType.NAVER_TYPE;
                case HUAWEI:
                    return UserType.HUAWEI_TYPE;
                case VK:
                    return UserType.VK_TYPE;
                case DMM:
                    return UserType.DMM_TYPE;
                default:
                    break;
            }
        }
        return UserType.NULL_TYPE;
	}
	
	
	private int index;
	
	private String name;
}
