/*
 * Pages SQL Server queries by taking the top limit rows whose id is not among the first offset
 * rows, so the query must expose an id column.
 */
package com.lorrodor.core.dao;

public class SqlServerDialect implements Dialect {
    @Override
    public String getPagedSql(String sql, int offset, int limit) {
        return "select top " + limit + " * from (" + sql + ") t where t.id not in (select top " + offset + " t1.id from (" + sql + ") t1)";
    }
}
