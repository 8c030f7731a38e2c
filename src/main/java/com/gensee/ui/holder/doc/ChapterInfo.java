/*
 * Plain holder for the fields of one document page, ordered by its page time stamp so that a
 * sorted list runs from the earliest page turn to the latest.
 */
package com.gensee.ui.holder.doc;

/**
 * 章节：文档的一页，按翻页时间排序
 */
public class ChapterInfo implements Comparable<ChapterInfo> {
    private int docId;
    private String docName;
    private int docPageNum;
    private int docType;
    private int pageTimeStamp;
    private String pageTitle;

    public void setDocId(int docId) {
        this.docId = docId;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public void setDocPageNum(int docPageNum) {
        this.docPageNum = docPageNum;
    }

    public void setDocType(int docType) {
        this.docType = docType;
    }

    public int getPageTimeStamp() {
        return pageTimeStamp;
    }

    public void setPageTimeStamp(int pageTimeStamp) {
        this.pageTimeStamp = pageTimeStamp;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    @Override
    public int compareTo(ChapterInfo another) {
        // Compares explicitly instead of subtracting, so large or negative stamps cannot overflow
        // into the wrong sign. Equal stamps return 0.
        return pageTimeStamp < another.pageTimeStamp ? -1 : (pageTimeStamp == another.pageTimeStamp ? 0 : 1);
    }
}
