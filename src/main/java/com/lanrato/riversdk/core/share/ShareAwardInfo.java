/*
 * Immutable value of four strings naming the server, role and award of a rewarded share; each is
 * set once by the constructor and only read back, with no null or format check.
 */
package com.lanrato.riversdk.core.share;

/**
 * The role and award of a share that the server rewards.
 */
public class ShareAwardInfo {

    private final String serverId;
    private final String roleId;
    private final String roleName;
    private final String awardId;

    public ShareAwardInfo(String serverId, String roleId, String roleName, String awardId) {
        this.serverId = serverId;
        this.roleId = roleId;
        this.roleName = roleName;
        this.awardId = awardId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getAwardId() {
        return awardId;
    }
}
