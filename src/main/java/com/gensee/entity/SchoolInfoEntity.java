/*
 * Holds a school's configuration: its id, its name, its login, password-reset, tab icon and
 * notification URLs, and its tab list. It also records when this data was last refreshed. isExpire
 * compares that refresh time with the current wall-clock time to decide whether a one-hour refresh
 * is due. The class is Serializable, so a saved copy keeps its update time.
 */
package com.gensee.entity;

import android.os.SystemClock;

import com.gensee.utils.GenseeLog;

import java.io.Serializable;
import java.util.List;

/**
 * 云校配置信息
 */
public class SchoolInfoEntity extends BaseEntity implements Serializable {
    private static final long serialVersionUID = 2L;

    /**
     * 每小时更新一次,毫秒单位
     */
    public static final long SCHOOL_INFO_UPDATE_INTERVAL = 60 * 60 * 1000;

    private int id;// 云校id
    private String name;// 云校名字
    private String loginUrl;// 登陆url
    private String forgetPswUrl;// 忘记密码url
    private String tabIconUrl;// tab栏底部图标地址

    private String notificationsUrl;

    /**
     * 标签列表
     */
    private List<TabItem> tabItems;

    /**
     * Must be in System.currentTimeMillis() units, because isExpire subtracts it from that clock.
     */
    private long updateTime;// 更新时间

    public String getNotificationsUrl() {
        return notificationsUrl;
    }

    public void setNotificationsUrl(String notificationsUrl) {
        this.notificationsUrl = notificationsUrl;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * Callers need to stamp this with the current wall-clock milliseconds after each refresh, or
     * isExpire keeps reporting the data as stale.
     */
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public String getForgetPswUrl() {
        return forgetPswUrl;
    }

    public void setForgetPswUrl(String forgetPswUrl) {
        this.forgetPswUrl = forgetPswUrl;
    }

    public String getTabIconUrl() {
        return tabIconUrl;
    }

    public void setTabIconUrl(String tabIconUrl) {
        this.tabIconUrl = tabIconUrl;
    }

    public List<TabItem> getTabItems() {
        return tabItems;
    }

    public void setTabItems(List<TabItem> tabItems) {
        this.tabItems = tabItems;
    }

    /**
     * 是否过期
     */
    public boolean isExpire() {
        // The interval is 60*60*1000 = 3,600,000 ms. Suppose the update was stamped at 1,000,000
        // ms. A check at 4,600,000 ms gives a gap of exactly 3,600,000, so the data is not yet
        // expired, since the comparison is strictly greater-than. A check at 4,600,001 ms is
        // expired. An update time left at 0 reads as expired.
        boolean expire = (System.currentTimeMillis() - updateTime) > SCHOOL_INFO_UPDATE_INTERVAL;
        // Logs every call, so frequent checks add a log line each time.
        GenseeLog.i("SchoolInfoEntity isExpire:" + expire);
        return expire;
    }

    @Override
    public String toString() {
        return "SchoolInfoEntity{" + "id=" + id + ", name='" + name + '\'' + ", loginUrl='" + loginUrl + '\''
                + ", forgetPswUrl='" + forgetPswUrl + '\'' + ", tabIconUrl='" + tabIconUrl + '\'' + ", tabItems="
                + tabItems + ", updateTime=" + updateTime + ", notificationsUrl='" + notificationsUrl + '\'' + '}';
    }
}
