/*
 * Stores log-upload metadata (user name, conference id, user and site ids, description, domain,
 * upload and notify URLs) in one private SharedPreferences file, reached through a lazily created
 * singleton, and reads it back as string maps for building upload requests. The methods that take
 * a Context create the preferences handle on first use. setDefDesc, getDomain and getTextList only
 * read the cached handle, so one of the Context-taking methods has to run first.
 */
package com.gensee.utils.upload;

import android.content.Context;
import android.content.SharedPreferences;

import com.gensee.common.GenseeConfig;

import java.util.HashMap;
import java.util.Map;

public class LogProperty
{
    private static final String DEF_DOMAIN = "demo.gensee.com";
    private static final String LOG_PREFERENCE = "gensee.log.preference";
    private static final String LOG_USERNAME = "log_username";
    private static final String LOG_CONFID = "log_confid";
    private static final String LOG_USERID = "log_userid";
    private static final String LOG_SITEID = "log_siteid";
    private static final String LOG_DESC = "log_desc";
    public static final String LOG_DOMAIN = "log_domain";
    public static final String LOG_UPLOAD_URL = "log_updateurl";
    public static final String LOG_NOTIFY_URL = "log_notifyurl";
    /**
     * Created on the first getIns call; both setProperty overloads return it so calls can be
     * chained.
     */
    private static LogProperty ins;

    public static LogProperty getIns()
    {
        if (null == ins)
        {
            ins = new LogProperty();
        }

        return ins;
    }

    private SharedPreferences mPreferences;

    /**
     * The handle is cached on the first call with a non-null context and taken from the
     * application context; later calls ignore their argument, and a null context before any
     * caching returns null.
     */
    public SharedPreferences getPreferences(Context context)
    {
        if (null == mPreferences && null != context)
        {
            mPreferences = context.getApplicationContext()
                    .getSharedPreferences(LOG_PREFERENCE, Context.MODE_PRIVATE);
        }
        return mPreferences;
    }

    public LogProperty setProperty(Context context, String userName,
            String confId, long userId, long siteId, String desc, String domain)
    {
        // With no preferences handle nothing is written, but the singleton is still returned.
        SharedPreferences pref = getPreferences(context);
        if (null == pref)
        {
            return ins;
        }
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(LOG_USERNAME, userName); // username
        editor.putString(LOG_CONFID, confId); // confid
        editor.putLong(LOG_USERID, userId); // userid
        editor.putLong(LOG_SITEID, siteId); // siteid

        // A null desc or domain keeps whatever value was stored earlier instead of overwriting it.
        if(null != desc){
            editor.putString(LOG_DESC, desc); // desc
        }

        if(null != domain){
            editor.putString(LOG_DOMAIN, domain); // domain
        }
        // commit writes synchronously, so the values are readable as soon as this returns.
        editor.commit();
        return ins;
    }

    public LogProperty setProperty(Context context, String upUrl,
            String notifyUrl)
    {
        SharedPreferences pref = getPreferences(context);
        if (null == pref)
        {
            return ins;
        }
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(LOG_UPLOAD_URL, upUrl);
        editor.putString(LOG_NOTIFY_URL, notifyUrl);
        editor.commit();
        return ins;
    }

    /**
     * Silently does nothing until a Context-taking method has created the preferences handle.
     */
    public void setDefDesc(String desc)
    {
        if (null != mPreferences)
        {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString(LOG_DESC, desc);
            editor.commit();
        }
    }

    public String getDomain() {
        // Falls back to the default domain both before the handle exists and when no domain was
        // ever stored.
        return mPreferences != null ? mPreferences.getString(LOG_DOMAIN, DEF_DOMAIN) : DEF_DOMAIN;
    }

    public Map<String, String> getPropertyList(Context context)
    {
        SharedPreferences pref = getPreferences(context);
        if (null == pref)
        {
            return null;
        }

        Map<String, String> temp = new HashMap<String, String>();
        // Missing ids come back as "0"; a stored userId of 1234 becomes the string "1234".
        temp.put("siteid", pref.getLong(LOG_SITEID, 0) + "");
        temp.put("userid", pref.getLong(LOG_USERID, 0) + "");
        temp.put("confid", pref.getString(LOG_CONFID, ""));
        return temp;
    }

    public Map<String, String> getUrls(Context context)
    {
        SharedPreferences pref = getPreferences(context);
        if (null == pref)
        {
            return null;
        }
        // The map keys are the LOG_UPLOAD_URL and LOG_NOTIFY_URL constants themselves; a URL never
        // stored maps to "".
        Map<String, String> temp = new HashMap<String, String>();
        temp.put(LOG_UPLOAD_URL, pref.getString(LOG_UPLOAD_URL, ""));
        temp.put(LOG_NOTIFY_URL, pref.getString(LOG_NOTIFY_URL, ""));
        return temp;
    }

    public Map<String, String> getTextList(String desc)
    {
        // Needs mPreferences already created. The stored description defaults to "SDK" plus the
        // SDK version and then gets the "Android " prefix.
        String defDesc = mPreferences.getString(LOG_DESC, "SDK" + GenseeConfig.getSDKVersion());
        defDesc = "Android " + defDesc;
        // For example, caller desc "crash" with stored desc "X" gives "crash,Android X"; a null or
        // empty caller desc gives just "Android X".
        if (null != desc && !"".equals(desc))
        {
            desc = desc + "," + defDesc;
        }
        else
        {
            desc = defDesc;
        }
        Map<String, String> temp = new HashMap<String, String>();
        temp.put("username", mPreferences.getString(LOG_USERNAME, ""));
        temp.put("desc", desc);

        return temp;
    }
}
