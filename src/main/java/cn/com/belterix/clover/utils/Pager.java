/*
 * Holds the request side of a paged load and the rows that came back. The page size stays fixed
 * while the page number can advance.
 */
package cn.com.belterix.clover.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页查询：每页条数、当前页（从 1 开始）与这一页的内容
 */
public class Pager<T> {

    private final int pageSize;
    private int currentPage;
    /**
     * Starts as an empty list rather than null; setContent replaces it with whatever list it is
     * given.
     */
    private List<T> content = new ArrayList<T>();

    public Pager(int pageSize, int currentPage) {
        this.pageSize = pageSize;
        this.currentPage = currentPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public List<T> getContent() {
        return content;
    }

    public void setContent(List<T> content) {
        this.content = content;
    }
}
