package com.lorrodor.core.dao;

import com.ibatis.sqlmap.client.SqlMapExecutor;
import com.lorrodor.core.util.PageHolder;
import com.lorrodor.core.util.ResultList;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.orm.ObjectRetrievalFailureException;
import org.springframework.orm.ibatis.SqlMapClientCallback;
import org.springframework.orm.ibatis.support.SqlMapClientDaoSupport;

/**
 * Base iBATIS DAO; statement names are "Namespace.suffix", e.g. "Car.insert" with simple names on.
 */
public class IBaseDAO extends SqlMapClientDaoSupport {
    /** 点号 */
    protected static final String DOT = ".";

    /** 下划线 */
    protected static final String UNDERLINE = "_";

    /** 插入sql后缀 */
    protected static final String POSTFIX_INSERT = "insert";

    /** 更新sql后缀 */
    protected static final String POSTFIX_UPDATE = "update";

    /** 删除sql后缀 */
    protected static final String POSTFIX_DELETE = "delete";

    /** 查询pojo的sql后缀 */
    protected static final String POSTFIX_SELECT = "select";

    /** 分页查询结果总数目sql后缀 */
    protected static final String PAGEQUERY_COUNT = "count";

    /** 查询所有的pojo结果sql后缀 */
    protected static final String POSTFIX_SELECT_ALL = "select_all";

    /** 删除所有的pojo结果sql后缀 */
    protected static final String POSTFIX_DELETE_ALL = "delete_all";

    /**
     * Map key holding the table name when dynamic table names are on.
     */
    private static final String PARAMNAME_CUSTOMTABLENAME = "tablename";

    private static final String PARAMNAME_PARAMETER = "params";

    /** 是否使用简单名称作为命名空间，默认为true. */
    private boolean useSimpleName = true;

    /** 是否使用命名空间，默认为true. */
    private boolean useNamespace = true;

    /** 是否开启动态表名模式.默认false. */
    private boolean customTableName = false;

    public IBaseDAO() {
        super();
    }

    /**
     * Is simple name the default namespace.
     * @return Whether or not to use simpleName for namespace. Default is true.
     */
    public boolean isUseSimpleName() {
        return useSimpleName;
    }

    /**
     * When setting to false, the fully qualified name of entityClass will be used.
     * @param useSimpleName Whether or not to use simpleName for namespace. Default is true.
     */
    public void setUseSimpleName(boolean useSimpleName) {
        this.useSimpleName = useSimpleName;
    }

    /** 是否使用命名空间，默认为true. */
    public boolean isUseNamespace() {
        return useNamespace;
    }

    /** 是否使用命名空间，默认为true. */
    public void setUseNamespace(boolean useNamespace) {
        this.useNamespace = useNamespace;
    }

    /**
     * Get the SQL statement name in the bean specific XML file. Note: the resulting name may not refer to an existing
     * statement.
     * @param entityClass The class for which we need to get a statement.
     * @param statementName The operation being performed or requested. Check out predefined names.
     * @return A fully qualified statement name like "myapp.Car.insert"
     */
    public String getSqlStatementName(Class<?> entityClass, String statementName) {
        // With namespaces off or a null class, the bare statement name is used.
        if (useNamespace && entityClass != null) {
            return getSqlMapNamespace(entityClass) + DOT + statementName;
        }
        else {
            return statementName;
        }
    }

    /**
     * 允许用户自己命名namesapce.
     * @param entityClass
     * @return
     */
    public String getSqlMapNamespace(Class<?> entityClass) {
        if (useSimpleName) {
            return entityClass.getSimpleName();
        }
        else {
            return entityClass.getName();
        }
    }

    /**
     * 让使用方法自己重载表名.
     * @return
     */
    public String getTableName() {
        // Subclasses that turn on customTableName must override this to return non-null, or
        // getParameterObject throws NullPointerException.
        return null;
    }

    /**
     * 处理参数对象,适配sql参数.
     * @param parameter
     * @return
     */
    public Object getParameterObject(Object parameter) {
        // In dynamic table mode every statement receives a map of "tablename" (lower-cased) and
        // "params" instead of the raw parameter, so SQL maps must read both keys.
        if (customTableName) {
            Map<String, Object> result = new HashMap<String, Object>();
            String tablename = getTableName();
            result.put(PARAMNAME_CUSTOMTABLENAME, tablename.toLowerCase());
            result.put(PARAMNAME_PARAMETER, parameter);
            return result;
        }

        return parameter;
    }

    /**
     * Get an object by primary key.
     * @param entityClass The class for which we get an object.
     * @param id The id for the requested entity
     * @return An object representing the object in database.
     * @throws ObjectRetrievalFailureException if not found.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(Class<T> entityClass, Serializable id) {
        T o = (T) getSqlMapClientTemplate().queryForObject(getSqlStatementName(entityClass, POSTFIX_SELECT),
                getParameterObject(id));
        // A missing row is an exception here, unlike getObject and findUniqueBy, which return
        // null.
        if (o == null) {
            throw new ObjectRetrievalFailureException(entityClass, id);
        }

        return o;
    }

    /**
     * Get every instance of a given Class from database. Using <b>select_all</b> from SQL
     * @param entityClass The class for which we get all objects.
     * @return A list of objects in database.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> getAll(Class<T> entityClass) {
        return getSqlMapClientTemplate()
                .queryForList(getSqlStatementName(entityClass, POSTFIX_SELECT_ALL), getParameterObject(null));
    }

    /**
     * Find data list by specified statement and parameter.
     * @param statementName The name of the SQL statement to execute.
     * @param parameterObject The parameter object (e.g. JavaBean, Map, XML etc.).
     * @return A List of mapped object.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> findBy(Class<T> entityClass, String statementName, Object parameterObject) {
        return getSqlMapClientTemplate().queryForList(getSqlStatementName(entityClass, statementName),
                getParameterObject(parameterObject));
    }

    /**
     * Get data object by specified statement and parameter.
     * @param statementName The name of the SQL statement to execute.
     * @param parameterObject The parameter object (e.g. JavaBean, Map, XML etc.).
     * @return A object of Object.
     */
    public Object getObject(Class<?> entityClass, String statementName, Object parameterObject) {
        return getSqlMapClientTemplate().queryForObject(getSqlStatementName(entityClass, statementName),
                getParameterObject(parameterObject));
    }

    /**
     * Find data object bysped statement and parameter.
     * @param statementName The name of the SQL statement to execute.
     * @param parameterObject The parameter object (e.g. JavaBean, Map, XML etc.).
     * @return A object of Object.
     */
    public <T> T findUniqueBy(Class<T> entityClass, String statementName, Object parameterObject) {
        return uniqueElement(findBy(entityClass, statementName, parameterObject));
    }

    /**
     * First element in the result collection.
     * @param <T> Generic type of result.
     * @param list A list of element.
     * @return The first element or <b>null</b> if list is empty.
     */
    public static <T> T uniqueElement(List<T> list) {
        // Returns the first element without checking for more; a multi-row result is not rejected.
        int size = list.size();
        if (size == 0) {
            return null;
        }
        T first = list.get(0);
        return first;
    }

    /**
     * Update multiple object using specified parameter.
     * @param statementName The name of the SQL statement to execute.
     * @param parameterObject The parameter object (e.g. JavaBean, Map, XML etc.).
     * @return The number of rows affected.
     */
    public int updateBy(Class<?> entityClass, String statementName, Object parameterObject) {
        return getSqlMapClientTemplate().update(getSqlStatementName(entityClass, statementName),
                getParameterObject(parameterObject));
    }

    /**
     * Delete multiple object using specified sql and parameter.
     * @param statementName The name of the SQL statement to execute.
     * @param parameterObject The parameter object (e.g. JavaBean, Map, XML etc.).
     * @return The number of rows affected.
     */
    public int deleteBy(Class<?> entityClass, String statementName, Object parameterObject) {
        int rows = getSqlMapClientTemplate().delete(getSqlStatementName(entityClass, statementName),
                getParameterObject(parameterObject));
        return rows;
    }

    /**
     * Inserts a new object using POSTFIX_INSERT sql statement.
     * @param o The object to insert.
     * @return The primary key generated is returned.
     */
    public Object insert(Object o) {
        return getSqlMapClientTemplate().insert(getSqlStatementName(o.getClass(), POSTFIX_INSERT),
                getParameterObject(o));
    }

    /**
     * Updates an object using POSTFIX_UPDATE sql statement.
     * @param o The object to update.
     * @return The number of records update.
     */
    public int update(Object o) {
        return getSqlMapClientTemplate().update(getSqlStatementName(o.getClass(), POSTFIX_UPDATE),
                getParameterObject(o));
    }

    /**
     * Deletes an object using POSTFIX_DELETE sql statement.
     * @param o The object to delete.
     * @return The number of records affected.
     */
    public int delete(Object o) {
        int rows = getSqlMapClientTemplate().delete(getSqlStatementName(o.getClass(), POSTFIX_DELETE),
                getParameterObject(o));
        return rows;
    }

    /**
     * Remove all object in database.
     * @return The number of records affected.
     */
    public int deleteAll(Class<?> entityClass) {
        int rows = getSqlMapClientTemplate().delete(getSqlStatementName(entityClass, POSTFIX_DELETE_ALL),
                getParameterObject(null));
        return rows;
    }

    public <T> ResultList<T> pagedQuery(Class<T> entityClass, String statementName, Object parameterObject,
            int pageStart, int pageSize) {
        return rawPagedQuery(getSqlStatementName(entityClass, statementName), parameterObject, pageStart, pageSize);
    }

    public <T> PageHolder<T> queryForList(Class<T> entityClass, final String statementName,
                                          Object parameterObject, final int pageIndex, final int pageSize) {
        return rawQueryForList(getSqlStatementName(entityClass, statementName), parameterObject,
                pageIndex, pageSize);
    }

    public <T> ResultList<T> rawPagedQuery(String statementName, Object parameterObject, int pageStart, int pageSize) {
        ResultList<T> resultList = new ResultList<T>();
        // The count query is the statement name plus "_count", e.g. "Car.find_count", and must
        // return a Number.
        Number totalCount = (Number) getSqlMapClientTemplate().queryForObject(
            statementName + UNDERLINE + PAGEQUERY_COUNT, getParameterObject(parameterObject));

        // pageStart is a row offset; pageStart 20 with pageSize 10 gives page 3. pageSize 0 throws
        // ArithmeticException.
        resultList.setPageIndex(pageStart / pageSize + 1);
        resultList.setPageSize(pageSize);
        resultList.setTotalCount(totalCount.intValue());

        List<T> list = getSqlMapClientTemplate().queryForList(statementName, getParameterObject(parameterObject),
            pageStart, pageSize);
        resultList.setList(list);

        return resultList;
    }

    public <T> PageHolder<T> rawQueryForList(final String statementName, Object parameterObject, final int pageIndex,
                                             final int pageSize) {

        final PageHolder<T> resultList = new PageHolder<T>();
        // Here the count must be an Integer; a Long result fails the cast, and null fails
        // unboxing.
        int totalCount = (Integer) getSqlMapClientTemplate().queryForObject(
            statementName + UNDERLINE + PAGEQUERY_COUNT, getParameterObject(parameterObject));

        resultList.setPageIndex(pageIndex);
        resultList.setPageSize(pageSize);
        resultList.setTotalCount(totalCount);

        // pageIndex is 1-based; page 3 of size 10 skips 20 rows.
        List<T> list = getSqlMapClientTemplate().queryForList(statementName, getParameterObject(parameterObject),
            (pageIndex - 1) * pageSize, pageSize);

        resultList.addAll(list);


        return resultList;
    }

    /**
     * 分页查询结果.
     * @param statementName 查询命名
     * @param parameterObject 查询参数
     * @param pageIndex 页码
     * @param pageSize 页数大小
     * @return 当前页的结果.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> queryForListByPage(Class<T> entityClass, final String statementName, Object parameterObject,
                                          final int pageIndex, final int pageSize) {

        List<T> list = getSqlMapClientTemplate().queryForList(getSqlStatementName(entityClass, statementName),
                getParameterObject(parameterObject), (pageIndex - 1) * pageSize, pageSize);

        return list;
    }

    @SuppressWarnings("unchecked")
    public Object callPro(Class<?> entityClass, String statementName, Object parameterObject) {
        // The parameter is passed as is, without dynamic table wrapping.
        return getSqlMapClientTemplate().queryForObject(getSqlStatementName(entityClass, statementName), parameterObject);
    }

    /**
     * @param customTableName 是否开启动态表名模式
     */
    public void setCustomTableName(boolean customTableName) {
        this.customTableName = customTableName;
    }

    /**
     * @return customTableName
     */
    public boolean isCustomTableName() {
        return customTableName;
    }

    /**
     * Every insert is queued and sent in one batch; the statement name is resolved once before the
     * loop.
     */
    public <T> void batchInsert(final List<T> resultList, final Class<T> entityClass, final String statementName) {
        final String statement = getSqlStatementName(entityClass, statementName);
        getSqlMapClientTemplate().execute(new SqlMapClientCallback<T>() {
            @Override
            public T doInSqlMapClient(SqlMapExecutor executor) throws SQLException {
                executor.startBatch();
                for (T t : resultList) {
                    executor.insert(statement, getParameterObject(t));
                }
                executor.executeBatch();

                return null;
            }
        });

    }

    /**
     * The statement name is used as given, without namespace prefixing or parameter wrapping.
     */
    public <T> void batchUpdate(final List<T> updateList, final String statement) {
        getSqlMapClientTemplate().execute(new SqlMapClientCallback<T>() {
            @Override
            public T doInSqlMapClient(SqlMapExecutor executor) throws SQLException {
                executor.startBatch();
                for (T t : updateList) {
                    executor.update(statement, t);
                }
                executor.executeBatch();

                return null;
            }
        });

    }

}
