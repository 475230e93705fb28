package com.zenrinex.bg;

/**
 * Event ids that the app sends to the game page through nativeCallJS.
 */
public class EventDefine {
    //应用切到前台/后台
    public static final int FOCUS_CHANGE = 1001;
}
