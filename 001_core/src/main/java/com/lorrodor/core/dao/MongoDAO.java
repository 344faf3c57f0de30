/*
 * Wraps a Morphia BasicDAO for one entity type, taking the Datastore from the subclass's DataStore
 * annotation or from a constructor argument, and the entity class from the subclass's generic type
 * arguments. Most DAO methods forward unchanged to the wrapped BasicDAO. The additions are a
 * map-driven query builder used by the paged query and count methods, an update by id, and a
 * per-collection number sequence kept in a shared ids collection. Both constructors read T through
 * reflection before they build the BasicDAO, so subclasses must bind T to a concrete class.
 */
package com.lorrodor.core.dao;

import com.mongodb.DBCollection;
import com.mongodb.WriteConcern;
import com.mongodb.WriteResult;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.mongodb.morphia.Datastore;
import org.mongodb.morphia.Key;
import org.mongodb.morphia.annotations.Entity;
import org.mongodb.morphia.annotations.Id;
import org.mongodb.morphia.dao.BasicDAO;
import org.mongodb.morphia.dao.DAO;
import org.mongodb.morphia.query.CriteriaContainer;
import org.mongodb.morphia.query.Query;
import org.mongodb.morphia.query.QueryResults;
import org.mongodb.morphia.query.UpdateOperations;
import org.mongodb.morphia.query.UpdateResults;
import org.mongodb.morphia.utils.LongIdEntity;

public class MongoDAO<T, K> implements DAO<T, K> {

    /**
     * Every DAO operation and the Datastore and collection accessors go through this instance,
     * which is built once in the constructor.
     */
    private final BasicDAO<T, K> dao;
    /**
     * The resolved entity class; getNextValue also uses it to choose the counter path and as its
     * lock object.
     */
    private final Class<T> clazz;

    @SuppressWarnings("unchecked")
    public MongoDAO() {
        // Only annotated subclasses can use this constructor. The annotation's value is passed to
        // MongoHelper as the pool name and dbName as the database.
        DataStore ann = getClass().getAnnotation(DataStore.class);
        if (ann == null)
            throw new ExceptionInInitializerError("must supply DataStore annotation for this constructor");
        String poolName = ann.value();
        String name = ann.dbName();
        Datastore ds = null;
        if(name.isEmpty()){
        	ds = MongoHelper.getDs(poolName);//未指定dbName时，先按poolName查找
        	if(ds == null){//找不到时，把poolName当作db name再连接一次
        		ds = MongoHelper.getDs(poolName, poolName);
        	}
        }else{
        	// When dbName is set, there is one lookup with no fallback.
        	ds = MongoHelper.getDs(poolName, name);
        }
        if(ds == null)
        	throw new ExceptionInInitializerError("don't find the Datastore for poolName [" + poolName + "] and file [" + name + "]");
        ParameterizedType type = null;
        // Walks up the superclass chain to the first parameterized supertype, so FooDao extends
        // BaseDao extends MongoDAO<Foo, ObjectId> resolves Foo. The first parameterized supertype
        // found wins even if it is not MongoDAO, and its first argument is taken.
        Type temp = getClass().getGenericSuperclass();
        do{
        	if(temp instanceof ParameterizedType){
        		type = (ParameterizedType)temp;
        		break;
        	}else if(temp instanceof Class){
        		temp = ((Class) temp).getGenericSuperclass();
        	}else{
        		break;
        	}
        }while(temp != Object.class && temp != null);
        if(type == null)
        	throw new ExceptionInInitializerError("can't find the associated generic type:" + temp.getClass().getName());
        // The first type argument must be a Class; a type variable here makes this cast throw
        // ClassCastException.
        this.clazz = (Class<T>) type.getActualTypeArguments()[0];
        dao = new BasicDAO(clazz, ds);
    }

    @SuppressWarnings({"unchecked", "rawtype"})
    public MongoDAO(Datastore ds) {
        // Unlike the annotation constructor, this one reads only the direct superclass, so the
        // subclass must extend MongoDAO<Entity, Id> directly with concrete arguments.
        ParameterizedType type = ((ParameterizedType) getClass().getGenericSuperclass());
        this.clazz = (Class<T>) type.getActualTypeArguments()[0];
        dao = new BasicDAO(clazz, ds);
    }
    
    /**
     * 对于不是LongIdEntity的类，获得一个基于自增的id，否则返回-1
     */
    public long getNextValue() {
    	long nextValue = -1;
      if (! LongIdEntity.class.isAssignableFrom(clazz))
      {
  		// Locking on the entity class serialises these calls within this JVM across every DAO
  		// instance of the same entity.
  		synchronized (clazz) {
  			//以集合名作为_id查找并递增计数
  			String collName = getCollection().getName();
  			// Counters are keyed by collection name, so entities stored in the same collection
  			// share one sequence.
  			Query<StoredId> q = getDatastore().find(StoredId.class, "_id", collName);
  			UpdateOperations<StoredId> uOps = getDatastore().createUpdateOperations(StoredId.class).inc("value");
  			// Atomically increments the counter document keyed by collection name and returns it;
  			// a missing counter is created by the same call, so the first call returns 1 and the
  			// next 2, even when two processes race here.
  			StoredId newId = getDatastore().findAndModify(q, uOps, false, true);
  			nextValue = newId.getValue();
  		}
  	}
      return nextValue;
    }
    
    /**
     * Holds one document per collection in the ids collection, with _id as the collection name and
     * value as the last number handed out. noClassnameStored keeps Morphia's class-name field out
     * of these documents.
     */
    @Entity(value = "ids", noClassnameStored = true)
    public static class StoredId {
		
		@Id
		final String className;
		
		protected Long value = 1L;
		
		public StoredId(String name) {
			this.className = name;
		}
		
		/** for serializing */
		protected StoredId() {
			this.className = "";
		}
		
		public Long getValue() {
			return value;
		}
	}

    public Datastore getDatastore() {
        return dao.getDatastore();
    }

    public DBCollection getCollection() {
        return dao.getCollection();
    }

    public UpdateOperations<T> createUpdateOperations() {
        return dao.createUpdateOperations();
    }

    @SuppressWarnings({"unchecked", "rawtype"})
    public List<T> query(Map<String, ?> params, int offset, int limit) {
        Query<T> query = getQuery(params);
        query.offset(offset).limit(limit);
        return find(query).asList();
    }

    public long count(Map<String, ?> params) {
        Query<T> query = getQuery(params);
        // countAll ignores paging and counts every match of the same filters, which gives the
        // total to pair with query().
        return find(query).countAll();
    }

    /**
     * 查询
     */
    public QueryResults<T> find(Query<T> query) {
        return dao.find(query);
    }

    /**
     * Builds a query from keys of the form field_$op. like turns the value's string into a regex
     * that can match anywhere in the field, begin means >=, end means <=, and contain means the
     * array holds the value. in and noneof need an Iterable value, and or needs a Map of field to
     * value, whose entries are ORed as equalities. Keys without an op are equality tests, except
     * order, whose value is the sort string.
     */
    @SuppressWarnings({"unchecked", "rawtype"})
    public Query<T> getQuery(Map<String, ?> params) {
        Query<T> query = createQuery();
        if (params != null) {
            for (Map.Entry<String, ?> entity : params.entrySet()) {
                String name = entity.getKey();
                Object value = entity.getValue();
                // Splitting on the literal _$ turns age_$begin into [age, begin]. A plain key such
                // as age gives one part and falls to the equality branch.
                String col_ope[] = name.split("_\\$");
                // Only the first two parts are read, and an op that matches no branch below adds
                // no filter and raises no error.
                if (col_ope.length >= 2) {
                    if (col_ope[1].equals("like"))
                        query.filter(col_ope[0], Pattern.compile(value.toString()));
                    else if (col_ope[1].equals("begin"))
                        query.field(col_ope[0]).greaterThanOrEq(value);
                    else if (col_ope[1].equals("end"))
                        query.field(col_ope[0]).lessThanOrEq(value);
                    else if (col_ope[1].equals("contain"))
                        query.field(col_ope[0]).hasThisOne(value);
                    else if (col_ope[1].equals("in"))
                        query.field(col_ope[0]).hasAnyOf((Iterable) value);
                    else if (col_ope[1].equals("noneof"))
                        query.field(col_ope[0]).hasNoneOf((Iterable) value);
                    else if (col_ope[1].equals("or")) {
                        // The text before _$ is unused here. Each entry becomes one equality, so
                        // {status: 1, owner: 7} gives status = 1 OR owner = 7, and a null or empty
                        // map adds nothing.
                        Map<String, ?> temp = (Map) value;
                        if (temp != null && temp.size() > 0) {
                            List<CriteriaContainer> collect = new ArrayList<CriteriaContainer>();
                            for (Map.Entry<String, ?> entity_temp : temp.entrySet())
                                collect.add(query.criteria(entity_temp.getKey()).equal(entity_temp.getValue()));
                            query.or(collect.toArray(new CriteriaContainer[collect.size()]));
                        }
                    }
                } else {
                    // like and order call toString on their values, so those values must be
                    // non-null.
                    if (name.equals("order"))
                        query.order(value.toString());
                    else
                        query.field(col_ope[0]).equal(value);
                }
            }
        }
        return query;
    }

    public Query<T> createQuery() {
        return dao.createQuery();
    }

    /**
     * From here on, the methods forward unchanged to the wrapped BasicDAO, except getEntityClass,
     * which returns the resolved clazz, and the id-based update at the end.
     */
    @Override
    public long count() {
        return dao.count();
    }

    @Override
    public long count(Query<T> query) {
        return dao.count(query);
    }

    @Override
    public long count(String key, Object value) {
        return dao.count(key, value);
    }

    @Override
    public WriteResult delete(T entity) {
        return dao.delete(entity);
    }

    @Override
    public WriteResult delete(T entity, WriteConcern writeConcern) {
        return dao.delete(entity, writeConcern);
    }

    @Override
    public WriteResult deleteById(K id) {
        return dao.deleteById(id);
    }

    @Override
    public WriteResult deleteByQuery(Query<T> query) {
        return dao.deleteByQuery(query);
    }

    @Override
    public void ensureIndexes() {
        dao.ensureIndexes();
    }

    @Override
    public boolean exists(Query<T> query) {
        return dao.exists(query);
    }

    @Override
    public boolean exists(String key, Object value) {
        return dao.exists(key, value);
    }

    @Override
    public QueryResults<T> find() {
        return dao.find();
    }

    @Override
    public List<K> findIds() {
        return dao.findIds();
    }

    @Override
    public List<K> findIds(Query<T> query) {
        return dao.findIds(query);
    }

    @Override
    public List<K> findIds(String key, Object value) {
        return dao.findIds(key, value);
    }

    @Override
    public Key<T> findOneId() {
        return dao.findOneId();
    }

    @Override
    public Key<T> findOneId(Query<T> query) {
        return dao.findOneId(query);
    }

    @Override
    public Key<T> findOneId(String key, Object value) {
        return dao.findOneId(key, value);
    }

    @Override
    public T findOne(Query<T> query) {
        return dao.findOne(query);
    }

    @Override
    public T findOne(String key, Object value) {
        return dao.findOne(key, value);
    }

    @Override
    public T get(K id) {
        return dao.get(id);
    }

    @Override
    public Class<T> getEntityClass() {
        return clazz;
    }

    @Override
    public Key<T> save(T entity) {
        return dao.save(entity);
    }

    @Override
    public Key<T> save(T entity, WriteConcern writeConcern) {
        return dao.save(entity, writeConcern);
    }

    @Override
    public UpdateResults<T> update(Query<T> query, UpdateOperations<T> ops) {
        return dao.update(query, ops);
    }

    @Override
    public UpdateResults<T> updateFirst(Query<T> query, UpdateOperations<T> ops) {
        return dao.updateFirst(query, ops);
    }

    public int update(K id, Map<String, ?> params) {
        // Sets each map entry with $set on the document whose _id equals id and returns the
        // updated count, which is 0 when no document has that id; params must be non-null.
        Query<T> query = createQuery().field("_id").equal(id);
        UpdateOperations<T> update = createUpdateOperations();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            update.set(entry.getKey(), entry.getValue());
        }
        return dao.update(query, update).getUpdatedCount();
    }
}
