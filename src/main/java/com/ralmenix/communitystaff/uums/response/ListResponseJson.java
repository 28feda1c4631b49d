/*
 * Paged list response: the items plus total count, page number, page count and page size. Any int
 * field that is never filled stays 0.
 */
package com.ralmenix.communitystaff.uums.response;

import java.util.List;

public class ListResponseJson<T> extends ResponseJson {
    private List<T> list;
    private int totalCount;
    private int pageNum;
    private int pageCount;
    private int pageSize;

    public List<T> getList() {
        return list;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getPageNum() {
        return pageNum;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getPageSize() {
        return pageSize;
    }
}
