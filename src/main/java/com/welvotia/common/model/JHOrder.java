/*
 * Plain order record the game fills through setters; JHSDK.pay turns it into JSON with Gson, so
 * the private field names are the exact keys the server receives. Gson leaves null fields out by
 * default, so a string field that was never set is not sent at all.
 */
package com.welvotia.common.model;

/** An order as the SDK sends it to the platform server (its fields, by name, as JSON). */
public class JHOrder {
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String productId;
    private String productName;
    private String cpOrderId;
    private String vipLevel;
    /**
     * The only numeric field; it is written as a JSON number and, being a primitive, is sent as 0
     * when never set.
     */
    private int amount;
    /**
     * Differs from callBackInfo only in letter case; both keys are sent exactly as spelled.
     */
    private String callbackURL;
    private String callBackInfo;

    public void setServerId(String serverId) { this.serverId = serverId; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }
    public void setProductId(String productId) { this.productId = productId; }
    public void setProductName(String productName) { this.productName = productName; }
    public void setCpOrderId(String cpOrderId) { this.cpOrderId = cpOrderId; }
    public void setVipLevel(String vipLevel) { this.vipLevel = vipLevel; }
    public void setAmount(int amount) { this.amount = amount; }
    public void setCallbackURL(String callbackURL) { this.callbackURL = callbackURL; }
    public void setCallBackInfo(String callBackInfo) { this.callBackInfo = callBackInfo; }
}
