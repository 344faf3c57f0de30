package com.lorrodor.core.dao;

/**
 * Turns a query into the query for one page of its rows.
 */
public interface Dialect {
    /**
     * Takes SQL text and returns SQL text; offset and limit pick the page.
     */
    String getPagedSql(String sql, int offset, int limit);
}
