/*
 * Stand-in for the UMeng analytics agent (see UMConfigure): keeps the page collection mode call.
 */
package com.umeng.analytics;

import com.umeng.commonsdk.UMConfigure;

public class MobclickAgent {
    public enum PageMode {
        LEGACY_MANUAL
    }

    public enum EScenarioType {
        E_UM_GAME
    }

    public static void setPageCollectionMode(PageMode mode) {
        UMConfigure.record("MobclickAgent.setPageCollectionMode", mode);
    }
}
