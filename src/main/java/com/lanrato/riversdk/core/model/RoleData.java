/*
 * One game role's report fields, all held as strings: server, role id and name, level, VIP level,
 * diamonds and castle level. Every field starts as "". The constructors fill the first three, four
 * or all seven fields, and setters replace single fields. isIncomplete checks only the first three
 * and only for null.
 */
package com.lanrato.riversdk.core.model;

/**
 * 上报角色数据结构
 */
public class RoleData {
    /**
     * 游戏区服信息
     */
    private String serverId = "";
    private String roleId = "";
    private String roleName = "";
    /**
     * 角色等级信息
     */
    private String roleLevel = "";
    private String vipLevel = "";
    private String diamonds = "";
    private String castleLevel = "";

    /**
     * All seven fields stay "", so isIncomplete returns false for this object.
     */
    public RoleData() {
        //默认构造器
    }

    /**
     * Fields not passed here keep "". Null arguments are stored as given and make isIncomplete
     * true.
     */
    public RoleData(String serverId, String roleId, String roleName) {
        this.serverId = serverId;
        this.roleId = roleId;
        this.roleName = roleName;
    }

    public RoleData(String serverId, String roleId, String roleName, String roleLevel) {
        this.serverId = serverId;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
    }

    public RoleData(String serverId, String roleId, String roleName, String roleLevel, String vipLevel, String diamonds, String castleLevel) {
        this.serverId = serverId;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.vipLevel = vipLevel;
        this.diamonds = diamonds;
        this.castleLevel = castleLevel;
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

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public String getDiamonds() {
        return diamonds;
    }

    public String getCastleLevel() {
        return castleLevel;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public void setDiamonds(String diamonds) {
        this.diamonds = diamonds;
    }

    public void setCastleLevel(String castleLevel) {
        this.castleLevel = castleLevel;
    }

    /**
     * Each value is quoted, and a null value prints as 'null'.
     */
    @Override
    public String toString() {
        return "RoleData{" +
                "serverId='" + serverId + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", vipLevel='" + vipLevel + '\'' +
                ", diamonds='" + diamonds + '\'' +
                ", castleLevel='" + castleLevel + '\'' +
                '}';
    }

    /**
     * Empty strings count as present. new RoleData("", "", "") is not incomplete, while new
     * RoleData(null, "r1", "n") is.
     */
    public boolean isIncomplete() {
        return serverId == null || roleId == null || roleName == null;
    }
}
