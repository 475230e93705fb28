package com.zenrinex.bg;

import com.soldetia.sdk.AndroidManifestUtil;

/**
 * The game's platform settings. The channel values come from the manifest's meta-data, because
 * MainActivity needs them before the SDK loads its config.
 */
public class CConstant {
    //平台接口地址
    public static String fyhdAddress = "https://api.gamesdk.example/";
    //游戏标识(与 fyhd_config.json 的 BGGameIdentify 相同)
    public static String wxAppid = "zrx_bg";
    //SDK 签名用的 key
    public static String game_key = "6d1f0b3a9c7e4f25a8b0c3d2e1f4a5b6";

    public static String channelID = "";
    //渠道归因类型: TTSDK, IQYAPI, BDAPI, GDTAPI, TTAPI, KSAPI
    public static String channelType = "";
    public static String channelAppid = "";

    public static void initCfg() {
        channelID = AndroidManifestUtil.getMetaData(MainActivity.getInstance(), "CHANNEL_ID");
        channelType = AndroidManifestUtil.getMetaData(MainActivity.getInstance(), "CHANNEL_TYPE");
        channelAppid = AndroidManifestUtil.getMetaData(MainActivity.getInstance(), "CHANNEL_APPID");
    }

    public static boolean checkChannelType(String type) {
        return type.equals(channelType);
    }
}
