package com.soldetia.sdk;

/**
 * Ad platform identifiers; the trailing comments give each one's Chinese name.
 */
public enum AdvUpType {
    KuaiShou,//快手
    TouTiao,//头条
    QQAd,
    SigMob,
    Sina,//新浪
    Juliubao,
    MGTV,//芒果TV
    AliHuCh,
    IQiYi,//爱奇艺
    Baidu//百度
}
