/*
 * Immutable serializable pair of a line id and its description. LoginResEntity builds one from
 * each object in the login JSON's pingArray.
 */
package com.gensee.entity;

import java.io.Serializable;

/**
 * 可选线路（IDC）
 */
public class PingEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String idcId;
    private String description;

    public PingEntity(String idcId, String description) {
        this.idcId = idcId;
        this.description = description;
    }

    public String getIdcId() {
        return idcId;
    }

    public String getDescription() {
        return description;
    }
}
