/*
 * Morphia DAO that adds a per-collection sequence counter and builds filtered, sorted queries from
 * a flat parameter map. getQuery turns each map entry into a filter or a sort order, and query and
 * count both start from it, so one map yields a page and its unpaged total. getNextValue keeps its
 * counters as StoredId documents in the "ids" collection, one per entity collection name.
 */
package com.lorrodor.core.dao;

import com.google.code.morphia.Datastore;
import com.google.code.morphia.annotations.Entity;
import com.google.code.morphia.annotations.Id;
import com.google.code.morphia.dao.BasicDAO;
import com.google.code.morphia.query.CriteriaContainer;
import com.google.code.morphia.query.Query;
import com.google.code.morphia.query.UpdateOperations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

@Deprecated
public class JHSSMongoDAO<T, K> extends BasicDAO<T, K> {

	public JHSSMongoDAO(Datastore ds){
		super(ds);
	}
	
	public long getNextValue() {
		long nextValue = -1;
		// Entities whose superclass name contains "LongIdEntity" get no counter, and the method
		// returns -1.
		String superClass = entityClazz.getSuperclass().getName();
		if(superClass.indexOf("LongIdEntity")==-1){
			// Locking on the entity class only orders callers inside this JVM, while the increment
			// itself happens in the single findAndModify call.
			synchronized (entityClazz) {
				String collName = ds.getCollection(entityClazz).getName();
				Query<StoredId> q = ds.find(StoredId.class, "_id", collName);
				UpdateOperations<StoredId> uOps = ds.createUpdateOperations(
						StoredId.class).inc("value");
				// Atomically increments the counter for this collection; on first use the same call
				// creates it with value 1, and 1 is returned.
				StoredId newId = ds.findAndModify(q, uOps, false, true);
				nextValue = newId.getValue();
			}
		}
		return nextValue;
	}

	@Entity(value = "ids", noClassnameStored = true)
	public static class StoredId {
		/**
		 * The document id is the entity's collection name, so each collection has one counter
		 * document.
		 */
		@Id
		final String className;
		protected Long value;

		public StoredId(String name) {
			value = 1l;
			this.className = name;
		}

		protected StoredId() {
			value = 1l;
			this.className = "";
		}

		public Long getValue() {
			return value;
		}
	}
	
	
	public List<T> query(HashMap<String, Object> params,int offset,int limit){
		Query<T> query = getQuery(params);
		query.offset(offset).limit(limit);
		return find(query).asList();
	}
	public long count(HashMap<String,Object> params){
		Query<T> query = getQuery(params);
		return find(query).countAll();
	}
	
	public Query<T> getQuery (HashMap<String,Object> params){
		Query<T> query = createQuery();
		if(params != null){
			for(Map.Entry<String, Object> entity : params.entrySet()){
				String name = entity.getKey();
				Object value = entity.getValue();
				// Keys carry their operator after "_$". For example, "age_$begin" filters on age
				// >= value and "name_$like" compiles the value as a regex. An unrecognised suffix
				// adds nothing.
				String col_ope[] = name.split("_\\$");
				if(col_ope.length >= 2){
					if(col_ope[1].equals("like")){
						query.filter(col_ope[0],Pattern.compile(value.toString()));
					} else if(col_ope[1].equals("begin")){
						query.field(col_ope[0]).greaterThanOrEq(value);
					} else if(col_ope[1].equals("end")){
						query.field(col_ope[0]).lessThanOrEq(value);
					} 
					else if (col_ope[1].equals("contain")) {
						query.field(col_ope[0]).hasThisOne(value);
					}
					else if (col_ope[1].equals("in")) {
						query.field(col_ope[0]).hasAnyOf((Iterable) value);
					}
					else if (col_ope[1].equals("noneof")) {
						query.field(col_ope[0]).hasNoneOf((Iterable) value);
					}else if(col_ope[1].equals("or")){
						// For "_$or" the value must be a HashMap from field to value. Each pair
						// becomes an equality criterion, and the criteria are combined with OR.
						HashMap<String,Object> temp = (HashMap<String, Object>) value;
						if(temp != null && temp.size()>0){
							List<CriteriaContainer> collect = new ArrayList<CriteriaContainer>();
							for(Map.Entry<String, Object> entity_temp : temp.entrySet()){
								CriteriaContainer criteria = query.criteria(entity_temp.getKey()).equal(entity_temp.getValue());
								collect.add(criteria);
							}
							query.or(collect.toArray(new CriteriaContainer[collect.size()]));
						}
					}
				}else{
					// A plain "order" key sets the sort from its value's text, and any other plain
					// key becomes an equality filter.
					if(name.equals("order")){
						query.order(value.toString());
					}else{
						query.field(col_ope[0]).equal(value);
					}
				}
			}
		}
		return query;
	}
	
}
