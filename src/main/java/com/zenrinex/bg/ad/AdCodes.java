/*
 * Holds the placement-ID JSON and maps an ad type constant to one placement id. init stores the
 * JSON and at once calls AdHelper.preloadAd, which calls back into getCode for each type, so
 * AdHelper.initAd must already have created its ad objects.
 */
package com.zenrinex.bg.ad;

import org.json.JSONArray;
import org.json.JSONObject;

//代码位ID
public class AdCodes {

    public static final int TYPE_VIDEO=0;
    public static final int TYPE_INSERT_AD=1;
    public static final int TYPE_STREAM_AD=2;
    public static final int TYPE_BANNER_AD=3;
    public static final int TYPE_SPLASH_AD=13;
    public static final int TYPE_FULL_AD=14;

    private static AdCodes s_instance=new AdCodes();
    private JSONObject m_json;

    public static AdCodes getInstance(){return s_instance;}

    public void init(JSONObject json){
        m_json=json;
        //预加载广告
        AdHelper.getInstance().preloadAd();
    }
    /**
     * Returns the "id" of the first entry in the array for the type's key, e.g.
     * {"banner":[{"id":"a"},{"id":"b"}]} with TYPE_BANNER_AD gives "a". An empty array, a missing
     * key, a first entry without "id", or init not yet called all give null, since any exception
     * is caught and turned into null.
     */
    public String getCode(int codeType){
        try {
            String key="";
            switch (codeType){
                case TYPE_VIDEO:
                    key="video";break;
                case TYPE_INSERT_AD:
                    key="screen";break; //插屏
                case TYPE_BANNER_AD:
                    key="banner";break; //横幅
                case TYPE_FULL_AD:
                    key="full_screen";break; //全屏
                case TYPE_SPLASH_AD:
                    key="open_screen";break; //开屏
                case TYPE_STREAM_AD:
                    key="info_stream";break;
            }
            JSONArray codeArr=m_json.getJSONArray(key);
            for (int i=0;i<codeArr.length();i++){
                JSONObject one=codeArr.getJSONObject(i);
                if (one!=null){
                    return one.getString("id");
                }
            }
            return null;
        }catch (Exception e){
            return null;
        }
    }
}
