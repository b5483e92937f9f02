// Stand-in for com.just.agentweb.PermissionInterceptor (the AgentWeb library): may stop an action
// (such as "download") that needs the given permissions; true means stopped.
package com.just.agentweb;

public interface PermissionInterceptor {
    boolean intercept(String url, String[] permissions, String action);
}
