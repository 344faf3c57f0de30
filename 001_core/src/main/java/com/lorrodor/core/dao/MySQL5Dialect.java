/*
 * Pages MySQL queries by appending LIMIT offset,limit to the SQL.
 */
package com.lorrodor.core.dao;

public class MySQL5Dialect implements Dialect {
    @Override
    public String getPagedSql(String sql, int offset, int limit) {
        return sql + " limit " + offset + "," + limit;
    }
}
