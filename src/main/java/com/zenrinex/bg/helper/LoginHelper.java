/*
 * Keeps the player's account id in a static field backed by local storage, either from the SDK
 * login (login then onGetAccount) or, with localLogin, from the cached id or the device IMEI; each
 * completed path persists the id and starts the game.
 */
package com.zenrinex.bg.helper;

import com.zenrinex.bg.KSApiMsg;
import com.zenrinex.bg.MainActivity;

public class LoginHelper {
    public static Boolean s_first_open = false;
    public static String s_accountId = null;
    private static String LOCAL_ACCOUNT_ID = "LOCAL_ACCOUNT_ID";

    public static void login() {
        if (null == s_accountId) {
            s_accountId = MainActivity.getInstance().readLocalData(LOCAL_ACCOUNT_ID);
        }

        // An empty stored id marks a first launch; the flag is set before the SDK login starts.
        if (s_accountId.equals("")) {
            s_first_open = true;
        }

        BgwlSdk.login();
    }


    public static void localLogin() {
        if (null == s_accountId) {
            s_accountId = MainActivity.getInstance().readLocalData(LOCAL_ACCOUNT_ID);
        }

        if (s_accountId.equals("")) {
            s_accountId = MainActivity.getInstance().getIMEINumber();
        }

        MainActivity.getInstance().saveLocalData(LOCAL_ACCOUNT_ID, s_accountId);
        MainActivity.getInstance().startGame();
    }

    public static void onGetAccount(String accountId) {
        s_accountId = accountId;
        MainActivity.getInstance().saveLocalData(LOCAL_ACCOUNT_ID, s_accountId);
        MainActivity.getInstance().startGame();
        KSApiMsg.Instance().checkChannel();
    }
}
