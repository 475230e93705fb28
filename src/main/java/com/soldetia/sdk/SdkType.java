package com.soldetia.sdk;

/**
 * Each value keys its own cached SdkBase inside SdkImpl.
 */
public enum SdkType {
    WeChat,//微信平台
    QQ, //qq平台
    Visitor, //游客平台
}
