/*
 * Reads this app's manifest meta-data and device identifiers, passes through some settings held by
 * the SdkImpl singleton, and hashes strings to hex. Each manifest reader looks up this package's
 * ApplicationInfo with GET_META_DATA and returns an empty string or 0 when that lookup fails. The
 * device identifier reader picks a telephony call by Android version and falls back to the Android
 * ID.
 */
package com.soldetia.sdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

import java.math.BigInteger;
import java.security.MessageDigest;

public class AndroidManifestUtil {

    /**
     * Returns "" when the package lookup fails; otherwise it returns the string under the
     * "applicationId" key, which is null if the key is absent.
     */
    public static String getAppID(Context context) {
        String appId="";
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            appId = applicationInfo.metaData.getString("applicationId");

        } catch (PackageManager.NameNotFoundException e) { }
        return appId;
    }
    public static String getAndroidId(Context context) {
       return Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }
    /**
     * Any value type is turned into text with toString, so an integer meta-data value of 5 comes
     * back as "5".
     */
    public static String getMetaData(Context context,String key) {
        String metaData ="";
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object tmpObj = applicationInfo.metaData.get(key);
            // A key the manifest does not declare leaves "".
            if (tmpObj != null) metaData = tmpObj.toString();

        } catch (PackageManager.NameNotFoundException e) { }
        return metaData;
    }

    /**
     * These getters read from the SdkImpl singleton, not the manifest, so they return whatever
     * that instance holds at call time.
     */
    public static String getGameIdentify(){
        return SdkImpl.getInstance().getGameIdentify();
    }
    public static String getChannelId(){
        return SdkImpl.getInstance().getChannelId();
    }

    public static String getQQAppId(){
        return SdkImpl.getInstance().getQQAppId();
    }

    public static String getWXAppId(){
        return SdkImpl.getInstance().getWXAppId();
    }
    /**
     * Bundle.getInt gives 0 for a missing key and for a non-int value, so a result of 0 does not
     * show which of these happened.
     */
    public static int getMetaIntData(Context context,String key) {
        int metaData =0;
        try{
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
           metaData = applicationInfo.metaData.getInt(key);
        }
        catch (PackageManager.NameNotFoundException e){}
        return metaData;
    }

    /**
     * Without READ_PHONE_STATE no telephony call is made, and the result comes straight from the
     * fallback below.
     */
    public static String getIMEINumber(Context context) {
        String imeiNumber =  "";
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // Below Android 8 the older getDeviceId call is used. From Android 10 no IMEI is read,
            // so those devices always get the fallback value.
            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.O){
                imeiNumber = telephonyManager.getDeviceId();
            }
            else if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) { // Android 8.0、Android 9.0
                imeiNumber = telephonyManager.getImei();
            } else { // Android 10+
                imeiNumber = "";
            }
        }
        // fall back to the Android ID when no IMEI is available
        if(imeiNumber ==null|| imeiNumber.isEmpty()){
            imeiNumber = Settings.System.getString(context.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
        }
        return imeiNumber;
    }

    /**
     * Returns the MD5 of the key's UTF-8 bytes as 32 lowercase hex characters, or "" if hashing
     * throws.
     */
    public static String getMd5String(String key) {
        String cacheKey;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] data = key.getBytes("UTF-8");
            byte[] md = digest.digest(data);
            // Signum 1 keeps the number positive even when the first digest byte has its top bit
            // set, so no minus sign appears.
            BigInteger bi = new BigInteger(1,md);
            cacheKey = bi.toString(16);
            // toString(16) drops leading zeros, so the 16-byte digest is padded back to 32
            // characters. For example, a digest whose first byte is 0x0a gives 31 digits and gains
            // one "0".
            while(cacheKey.length() <  2*digest.getDigestLength() )
                cacheKey = "0" + cacheKey;
        } catch (Exception e) {
            e.printStackTrace();
            cacheKey = "";
        }
        return cacheKey;
    }
}
