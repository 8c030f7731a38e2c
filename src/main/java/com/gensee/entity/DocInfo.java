/*
 * Holder for one document's id, name, type and its list of pages. The list reference is stored
 * exactly as it is passed in.
 */
package com.gensee.entity;

import java.util.List;

/**
 * 点播文档及其页
 */
public class DocInfo {
    private int docId;
    private String docName;
    private int type;
    private List<PageInfo> pages;

    public DocInfo(int docId, String docName, int type, List<PageInfo> pages) {
        this.docId = docId;
        this.docName = docName;
        this.type = type;
        this.pages = pages;
    }

    public int getDocId() {
        return docId;
    }

    public String getDocName() {
        return docName;
    }

    public int getType() {
        return type;
    }

    public List<PageInfo> getPages() {
        return pages;
    }

    public int getPageNum() {
        // A null page list counts as zero pages instead of throwing, so callers can read the count
        // before any pages are known.
        return pages == null ? 0 : pages.size();
    }
}
