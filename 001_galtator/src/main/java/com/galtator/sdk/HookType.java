/*
 * Lists the kinds of injection plugin a VM can take, each with a display label.
 */
package com.galtator.sdk;

/**
 * 注入插件类型
 */
public enum HookType {
    /**
     * ROOT
     */
    ROOT("ROOT"),
    /**
     * Xposed
     */
    XPOSED("Xposed"),
    /**
     * EdXposed
     */
    ED_XPOSED("EdXposed"),
    /**
     * GSF
     */
    GOOGLE_SERVICE("Google Service"),
    /**
     * 未定义
     */
    UNDEFINED("Undefined");

    public final String label;

    HookType(String label) {
        this.label = label;
    }
}
