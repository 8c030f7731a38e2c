/*
 * Serializable tab with a title and a page address. No constructor or setter in this class assigns
 * them, so both read null unless they are filled in some other way.
 */
package com.gensee.entity;

import java.io.Serializable;

/**
 * 云校底部标签：标题与页面地址
 */
public class TabItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        // Prints both fields for logging; unset fields show as 'null'.
        return "TabItem{name='" + name + "', url='" + url + "'}";
    }
}
