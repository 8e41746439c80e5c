/*
 * Keeps one process-wide instance, created by an enum constant, that reads and writes a single
 * string under the key cwh in a private preferences file. onCreate must run before getCwh or
 * setCwh, because share stays null until then; later onCreate calls keep the first preferences
 * object.
 */
package cn.com.fenvolio.yzcjpancun.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreUtil {


    private SharedPreferences share;
    private static final String PREF_NAME = "CwhData";
    private static final String CWH = "cwh";


    public static SharedPreUtil get() {
        return INSTANCE.SINGLETON.instance;
    }

    public static void onCreate(Context context) {
        if (INSTANCE.SINGLETON.instance.share == null)
            INSTANCE.SINGLETON.instance.share = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getCwh() {
        // Returns null when nothing has been stored yet.
        return share.getString(CWH, null);
    }

    public void setCwh(String cwh) {
        share.edit().putString(CWH, cwh).apply();
    }

    private enum INSTANCE {
        SINGLETON;
        SharedPreUtil instance = new SharedPreUtil();

    }


}
