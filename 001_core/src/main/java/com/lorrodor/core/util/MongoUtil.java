/*
 * Lazily builds one Morphia Datastore per named pool from properties/mongo.properties and caches
 * it, so later getDs calls with that name return the same instance. Each pool reads keys of the
 * form name.mongo.pool.*, turns them into MongoClientOptions and opens a MongoClient to one
 * server. The client goes into a MongoPool, and the Datastore is created over that client and its
 * dbname.
 */
package com.lorrodor.core.util;

import com.google.code.morphia.Datastore;
import com.google.code.morphia.Morphia;
import com.mongodb.Mongo;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.ServerAddress;
import com.lorrodor.core.util.mongo.MongoPool;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class MongoUtil {
	
	/**
	 * Written only while holding the MORPHIA lock; the locked re-check uses its key set to see
	 * whether a pool was already built.
	 */
	private static HashMap<String,MongoPool> mongoPoolMap=new HashMap<String,MongoPool>();
	
	/**
	 * Read on the fast path without the lock, so a ConcurrentHashMap lets those reads run
	 * alongside the locked writes.
	 */
	private static Map<String,Datastore> mongoPoolDatastoreMap = new ConcurrentHashMap<String,Datastore>();
	
	private final static  Morphia MORPHIA	= new Morphia();
	
	public final static String YGNR= "ygnr";
	
	public static Datastore getDs(String poolName)
	{
		MongoPool mp = null;
		if(mongoPoolDatastoreMap.containsKey(poolName))
		{
			return mongoPoolDatastoreMap.get(poolName);
		}
		// MORPHIA doubles as the lock, so two threads asking for the same new pool do not both
		// open a client; the second finds the entries put by the first.
		synchronized (MORPHIA) {
			if(mongoPoolMap.containsKey(poolName))
			{
				return mongoPoolDatastoreMap.get(poolName);
			}else
			{
				try {
					Properties pro = PropertiesUtil.getProperties("properties/mongo.properties");
					String ip = pro.getProperty(poolName+".mongo.pool.ip");
					// A missing, blank or non-numeric port falls back to 27017; the other integer
					// settings below fall back to 0 in the same way.
					int port = ParamUtil.CheckParam(pro.getProperty(poolName+".mongo.pool.port"), 27017);
					System.out.println(poolName+".mongo.pool.ip"+"IP:"+ip+" 端口:"+port);
					String auth = pro.getProperty(poolName+".mongo.pool.auth");
					String password = pro.getProperty(poolName+".mongo.pool.password");
					String dbname = pro.getProperty(poolName+".mongo.pool.dbname");
					int maxWait = ParamUtil.CheckParam(pro.getProperty(poolName+".mongo.pool.maxWait"), 0);
					int maxActive = ParamUtil.CheckParam(pro.getProperty(poolName+".mongo.pool.maxActive"), 0);
					int maxIdle = ParamUtil.CheckParam(pro.getProperty(poolName+".mongo.pool.maxIdle"), 0);
					int connectTimeout =ParamUtil.CheckParam( pro.getProperty(poolName+".mongo.pool.connectTimeout"), 0);
					int socketTimeout = ParamUtil.CheckParam(pro.getProperty(poolName+".mongo.pool.socketTimeout"), 0);
					MongoClientOptions.Builder builder = MongoClientOptions.builder();
					builder.autoConnectRetry(true);
					builder.connectionsPerHost(maxActive);
					builder.threadsAllowedToBlockForConnectionMultiplier(5);
					builder.maxWaitTime(maxWait);
					builder.connectTimeout(connectTimeout);
					builder.socketTimeout(socketTimeout);
					builder.socketKeepAlive(false);
					Mongo mongo = new MongoClient(new ServerAddress(ip, port), builder.build());
					mp = new MongoPool(mongo,auth,password,maxWait,maxActive,maxIdle,dbname);
					mongoPoolMap.put(poolName, mp);
					Datastore ds = MORPHIA.createDatastore(mp.getMongo(), mp.getDbname());
					mongoPoolDatastoreMap.put(poolName, ds);
					return ds;
				} catch (Exception e) {
					// When an exception is thrown before either map is written, getDs returns null
					// and a later call tries to build the pool again.
					e.printStackTrace();
				}
			}
		}
		return null;
	}

}
