/*
 * Gives a static set of tracking calls for start, login, server choice, role life cycle, custom
 * events and game updates; every method body is empty, so each call returns at once with no
 * effect.
 */
package com.alsanix.thridpart;

public class ReportUtils {

    public static void trackStartEvent(String eventId, String eventName) {  }
    public static void trackLoginBegin(String version, int channel) { }
    public static void trackUserLoginError(String loginId, String message) { }
    public static void trackUserLogin(String loginId) { }
    public static void trackSelectServer(int serverId, String serverName) { }
    /**
     * The role methods share one leading parameter order: server ID, server name, role ID, role
     * name, role level. Where they need more, they add a message or an event ID and name after it.
     */
    public static void trackCreateRole(int serverId, String serverName, String roleId, String roleName, int roleLevel) { }
    public static void trackRoleLogin(int serverId, String serverName, String roleId, String roleName, int roleLevel) { }
    public static void trackRoleLoginError(int serverId, String serverName, String roleId, String roleName, int roleLevel, String message) { }
    public static void trackUserEvent(int serverId, String serverName, String roleId, String roleName, int roleLevel, String eventId, String eventName) { }
    public static void trackRoleLogout(int serverId, String serverName, String roleId, String roleName, int roleLevel) { }
    public static void trackLevelUp(int serverId, String serverName, String roleId, String roleName, int roleLevel) { }
    public static void trackOffline(int serverId, String serverName, String roleId, String roleName, int roleLevel) { }
    public static void trackUpdateBegin() { }
    public static void trackUpdateError(String msg) { }
    public static void trackUpdateEnd() { }
}
