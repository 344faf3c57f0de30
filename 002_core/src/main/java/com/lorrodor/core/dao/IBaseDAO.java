/*
 * Gives entity classes generic MyBatis access through the SqlSession that SqlSessionDaoSupport
 * supplies. Each call builds a statement id from a class and a suffix with getSqlStatementName. It
 * passes its argument through getParameterObject and hands both to one SqlSession method. Three
 * instance flags, set before use, control this: useNamespace and useSimpleName choose the id
 * prefix, and customTableName decides whether the argument is wrapped in a map that carries a
 * table name. The paged methods first run a companion "_count" statement for the total, then run
 * the page query with RowBounds, and pack both into a ResultList or PageHolder.
 */
package com.lorrodor.core.dao;

import com.lorrodor.core.util.PageHolder;
import com.lorrodor.core.util.ResultList;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.RowBounds;
import org.apache.ibatis.session.SqlSession;
import org.mybatis.spring.support.SqlSessionDaoSupport;

public class IBaseDAO extends SqlSessionDaoSupport {

    // -- 变量定义 --//
    protected static final String DOT = ".";

    protected static final String UNDERLINE = "_";

    /**
     * 标准SqlMap配置中的sql语名insert、update、delete、select后缀
     */
    protected static final String POSTFIX_INSERT = "insert";

    protected static final String POSTFIX_UPDATE = "update";

    protected static final String POSTFIX_DELETE = "delete";

    protected static final String POSTFIX_SELECT = "select";

    protected static final String PAGEQUERY_COUNT = "count";

    protected static final String POSTFIX_SELECT_ALL = "select_all";
    
    protected static final String POSTFIX_DELETE_ALL = "delete_all";

    /**
     * Map keys used by getParameterObject. With customTableName on, mapper SQL reads the table as
     * tablename and the caller's argument under params, for example params.id.
     */
    private static final String PARAMNAME_CUSTOMTABLENAME = "tablename";

    private static final String PARAMNAME_PARAMETER = "params";

    /**
     * default true 使用简单类名，而不是完整类名。
     */
    private boolean useSimpleName = true;
    /**
     * When false, statement ids are used bare, with no prefix taken from the class.
     */
    private boolean useNamespace = true;
    /**
     * When true, every argument that passes through getParameterObject is wrapped in a map that
     * carries the table name.
     */
    private boolean customTableName = false;

    

    public boolean isUseSimpleName() {
        return useSimpleName;
    }

    public void setUseSimpleName(boolean useSimpleName) {
        this.useSimpleName = useSimpleName;
    }

    public boolean isUseNamespace() {
        return useNamespace;
    }

    public void setUseNamespace(boolean useNamespace) {
        this.useNamespace = useNamespace;
    }

    /**
     * 获得sql语句名称：如果使用命名空间，则生成带命名空间的名称，为：命名空间+".+sql语句名； 否则直接返回对应的sql语句名称。
     * 
     * @param clazz
     * @param statementName
     * @return
     */
    public String getSqlStatementName(Class<?> clazz, String statementName) {
        // A null class also yields the bare name. For com.x.User and "select" the result is
        // "User.select" with simple names, "com.x.User.select" with full names, and "select" when
        // useNamespace is false.
        if (useNamespace && clazz != null) {
            return getSqlMapNamespace(clazz) + DOT + statementName;
        } else {
            return statementName;
        }
    }

    public String getSqlMapNamespace(Class<?> clazz) {
        if (useSimpleName) {
            return clazz.getSimpleName();
        } else {
            return clazz.getName();
        }
    }

    public String getTableName() {
        return null;

    }

    /**
     * 包装参数。启用自定义表名时，返回包含表名和参数的Map，否则返回参数本身
     * 
     * @param parameter
     * @return
     */
    public Object getParameterObject(Object parameter) {
        // Each call builds a new map, so the paged methods wrap the same argument twice, once for
        // the count and once for the rows.
        if (customTableName) {
            Map<String, Object> result = new HashMap<String, Object>();
            String tablename = getTableName();
            // getTableName must return non-null while customTableName is on, because its result is
            // lowercased here; a name such as "T_User" arrives as "t_user".
            result.put(PARAMNAME_CUSTOMTABLENAME, tablename.toLowerCase());
            result.put(PARAMNAME_PARAMETER, parameter);
            return result;
        }
        return parameter;
    }

    /**
     * 根据ID获取对象。 实际调用<select id="select" ...>定义的sql语句
     * 
     * @param <T>
     * @param clazz
     * @param id
     * @return
     */
    public <T> T get(final Class<T> clazz, final Serializable id) {
        // Looks up the "select" statement in the class namespace with the id as argument;
        // selectOne yields null when no row matches.
        return getSqlSession().selectOne(getSqlStatementName(clazz, POSTFIX_SELECT),getParameterObject(id));
    }

    /**
     * 获取全部对象。 实际调用select id="select_all"的sql语句
     * 
     * @param <T>
     * @param clazz
     * @return
     */
    public <T> List<T> getAll(final Class<T> clazz) {
        // The null argument still goes through getParameterObject, so with customTableName on the
        // statement gets a map with the table name and a null params entry.
        return getSqlSession().selectList(getSqlStatementName(clazz, POSTFIX_SELECT_ALL),
                getParameterObject(null));
    }

    /**
     * 按属性查找对象列表。
     */
    public <T> List<T> findBy(Class<T> clazz, final String statementName,final Object parameterObject) {
        return getSqlSession().selectList(getSqlStatementName(clazz,statementName),getParameterObject(parameterObject));
    }

    /**
     * 按属性查找单个对象。
     */
    public Object getObject(Class<?> clazz, final String statementName,final Object parameterObject) {
        return getSqlSession().selectOne(getSqlStatementName(clazz,statementName),getParameterObject(parameterObject));
    }
    

    /**
     * 按属性查找唯一对象
     * 
     * return null if the entity doesn't exist
     */
    public <T> T findUniqueBy(Class<T> clazz, final String statementName,final Object parameterObject) {
        // Unlike getObject, this reads the full list and keeps the first row, so several matches
        // do not raise an error.
        return uniqueElement(findBy(clazz,statementName,parameterObject));
    }

    /**
     * 返回结果列表的第一个元素，列表为空时返回null
     * 
     * @param resultList
     * @return
     */
    public static <T> T uniqueElement(List<T> resultList) {
        // An empty list gives null, and rows after the first are ignored; a null list throws
        // NullPointerException here.
        int size = resultList.size();
        if (size == 0) {
            return null;
        }
        T entity = resultList.get(0);
        return entity;
    }
    /**
     * 按属性更新对象列表
     */
    public int updateBy(Class<?> clazz,final String statementName,final Object parameterObject) {
        return getSqlSession().update(getSqlStatementName(clazz,statementName),getParameterObject(parameterObject));
    }
    /**
     * 按属性删除对象列表
     */
    public int deleteBy(Class<?> clazz, final String statementName,final Object parameterObject) {
        return getSqlSession().delete(getSqlStatementName(clazz,statementName),getParameterObject(parameterObject));
    }
    /**
     * 插入对象, 插入的对象类型由参数决定
     */
    public Object insert(Object entity) {
        // The namespace comes from the entity's runtime class, so a subclass instance looks for
        // its own statements. A null entity throws NullPointerException before the session is
        // reached.
        return getSqlSession().insert(getSqlStatementName(entity.getClass(),POSTFIX_INSERT),
                getParameterObject(entity));
    }

    /**
     * 更新对象，更新的对象类型由参数决定
     */
    public int update(Object entity) {
        return getSqlSession().update(getSqlStatementName(entity.getClass(),POSTFIX_UPDATE),
                getParameterObject(entity));
    }

    /**
     * 删除对象, 删除的对象类型由参数决定
     */
    public int delete(Object entity) {
        return getSqlSession().delete(getSqlStatementName(entity.getClass(),POSTFIX_DELETE),
                getParameterObject(entity));
    }
    
    /**
     * ps:根据输入实体清空表 <b>注意执行此方法会清楚所有数据</b>
     * @param clazz
     * @return
     */
    public int deleteAll(Class<?> clazz){
        // Runs the "delete_all" statement; its argument is null unless customTableName wraps it
        // together with the table name.
        return getSqlSession().delete(getSqlStatementName(clazz,POSTFIX_DELETE_ALL), getParameterObject(null));
    }

    /**
     * 分页查询方法：先执行 statementName + "_count" 统计总数，再使用RowBounds查询当前页内容。
     * 
     * @param statementName
     *            查询的子句名称
     * @param parameterObject
     *            查询条件参数
     * @param pageStart
     *            分页起始值
     * @param pageSize
     *            每页记录数。
     * @return
     */
    public <T> ResultList<T> pagedQuery(Class<T> clazz, final String statementName,final Object parameterObject, int pageStart, int pageSize) {
        // Prefixes the statement with the class namespace and delegates; pageStart here is a row
        // offset, not a page number.
        return rawPagedQuery(getSqlStatementName(clazz,statementName), parameterObject, pageStart,pageSize);
    }
    /**
     * 分页查询方法：先执行 statementName + "_count" 统计总数，再使用RowBounds查询当前页内容。
     * 
     * @param statementName
     *            查询的子句名称
     * @param parameterObject
     *            查询条件参数
     * @param pageIndex
     *            页码从1开始
     * @param pageSize
     *            每页记录数。
     * @return
     */
    public <T> PageHolder<T> queryForList(Class<T> clazz, final String statementName,final Object parameterObject, int pageIndex, int pageSize) {
        // pageIndex is 1-based here, unlike pagedQuery, which takes a row offset.
        return rawQueryForList(getSqlStatementName(clazz,statementName), parameterObject, pageIndex,pageSize);
    }
    /**
     * 使用完整语句名进行分页查询：先执行 selectStatement + "_count" 统计总数，
     * 再使用RowBounds查询当前页内容。
     * 
     * @param selectStatement
     *            查询的子句名称
     * @param parameterObject
     *            查询条件参数
     * @param pageStart
     *            分页起始值
     * @param pageSize
     *            每页记录数。
     * @return
     */
    public <T> ResultList<T> rawPagedQuery(final String selectStatement, final Object parameterObject,
            int pageStart, int pageSize) {
        ResultList<T> resultList = new ResultList<T>();

        // The count statement is the select id plus "_count", for example "User.findActive_count",
        // and its result is unboxed to int.
        int totalCount = getSqlSession().selectOne(
                selectStatement + UNDERLINE + PAGEQUERY_COUNT, getParameterObject(parameterObject));

        // Derives a 1-based page number from the row offset by integer division. pageStart 20 with
        // pageSize 10 gives page 3, and pageStart 25 also gives page 3. A pageSize of 0 throws
        // ArithmeticException.
        resultList.setPageIndex(pageStart / pageSize + 1);
        resultList.setPageSize(pageSize);
        resultList.setTotalCount(totalCount);

        // pageStart is the row offset here too.
        RowBounds rowBounds = new RowBounds(pageStart, pageSize);

        // The rows come from a second statement run after the count, so the total and the page are
        // two separate queries.
        List<T> list = getSqlSession().selectList(selectStatement, getParameterObject(parameterObject),
                rowBounds);
        resultList.setList(list);
        return resultList;

    }

    /**
     * 使用完整语句名进行分页查询：先执行 selectStatement + "_count" 统计总数，
     * 再使用RowBounds查询当前页内容。
     * 
     * @param selectStatement
     *            查询的子句名称
     * @param parameterObject
     *            查询条件参数
     * @param pageIndex
     *            页码从1开始
     * @param pageSize
     *            每页记录数。
     * @return
     */
    public <T> PageHolder<T> rawQueryForList(final String selectStatement, final Object parameterObject,
            int pageIndex, int pageSize) {
        PageHolder<T> resultList = new PageHolder<T>();

        int totalCount = getSqlSession().selectOne(
                selectStatement + UNDERLINE + PAGEQUERY_COUNT, getParameterObject(parameterObject));

        resultList.setPageIndex(pageIndex);
        resultList.setPageSize(pageSize);
        resultList.setTotalCount(totalCount);

        // Turns the 1-based page into a row offset: page 3 with size 10 skips 20 rows and returns
        // at most 10.
        RowBounds rowBounds = new RowBounds((pageIndex - 1) * pageSize, pageSize);

        List<T> list = getSqlSession().selectList(selectStatement, getParameterObject(parameterObject),
                rowBounds);
        // The rows go into the PageHolder through addAll, whereas ResultList receives them through
        // setList.
        resultList.addAll(list);
        return resultList;

    }

    /**
     * 使用RowBounds进行查询数据
     * 
     * @param clazz
     * @param selectStatement
     * @param parameterObject
     * @param pageIndex
     * @param pageSize
     * @return
     */
    public <T> List<T> queryForListByPage(Class<T> clazz, final String selectStatement,
            final Object parameterObject, int pageIndex, int pageSize) {
        // Uses the same offset rule as rawQueryForList but runs no count query, so only the rows
        // come back; page 1 starts at row 0.
        RowBounds rowBounds = new RowBounds((pageIndex - 1) * pageSize, pageSize);
        List<T> list = getSqlSession().selectList(getSqlStatementName(clazz,selectStatement), getParameterObject(parameterObject),
                rowBounds);
        return list;
    }

    /**
     * 调用存储过程
     * @param clazz
     * @param statementName
     * @param parameterObject
     * @return
     */
    public Object callPro(Class<?> clazz, final String statementName,final Object parameterObject) {
        // The argument goes to selectOne as given, without getParameterObject, so no table-name
        // map is built here even with customTableName on.
        return getSqlSession().selectOne(getSqlStatementName(clazz,statementName),parameterObject);
    }
    
    public void setCustomTableName(boolean customTableName) {
        this.customTableName = customTableName;
    }

    public boolean isCustomTableName() {
        return customTableName;
    }
	
    /**
     * Sends the whole list as one parameter to a single insert statement, so the mapper must
     * iterate over it; with customTableName on, the list is the "params" entry.
     */
    public <T> void batchInsert(List<T> resultList, Class<T> clazz,String postfixInsert) {
		String statement = this.getSqlStatementName(clazz, postfixInsert);
		SqlSession session=this.getSqlSession();
		session.insert(statement, getParameterObject(resultList));
	}
    /**
     * The statement name is used exactly as passed, with no namespace prefix, and the list goes to
     * the session unwrapped.
     */
    public <T> void batchUpdate(List<T> updateList,String statement) {
		SqlSession session=this.getSqlSession();
		session.update(statement, updateList);
	}    
}
