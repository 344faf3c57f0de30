/*
 * Caches three things per pool name in static maps guarded by the class lock: the loaded settings,
 * a MongoClient, and Morphia Datastores keyed by pool and database. getDs by pool alone reads the
 * dbname setting and passes on to getDs by pool and database. That call builds the client on first
 * use from the ip and port settings and then creates the Datastore on it. Settings are loaded once
 * per pool, and a null load is cached too, so a pool with no configuration stays without one.
 */
package com.lorrodor.core.dao;

import com.lorrodor.core.dao.setting.DAOSettingFactory;
import com.lorrodor.core.util.ParamUtil;
import com.mongodb.MongoClient;
import com.mongodb.ServerAddress;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.mongodb.morphia.Datastore;
import org.mongodb.morphia.Morphia;

/**
 * One MongoClient per pool, built from the pool's settings (ip, port, dbname).
 */
public class MongoHelper {

	private static final Morphia MORPHIA = new Morphia();

	/**
	 * Holds an entry only for pools whose settings gave an ip.
	 */
	private static final Map<String, MongoClient> clients = new HashMap<String, MongoClient>();

	private static final Map<String, Properties> settings = new HashMap<String, Properties>();

	private static final Map<String, Datastore> datastores = new HashMap<String, Datastore>();

	/**
	 * The Datastore of the database the pool's settings name, or null when they name none.
	 */
	public static synchronized Datastore getDs(String poolName) {
		Properties props = getSetting(poolName);
		String dbName = props == null ? null : props.getProperty("dbname");
		if (dbName == null || dbName.isEmpty()) {
			return null;
		}
		return getDs(poolName, dbName);
	}

	/**
	 * Both overloads share one cached Datastore when the pool's dbname equals the name given here.
	 */
	public static synchronized Datastore getDs(String poolName, String dbName) {
		// For example, pool "main" with database "orders" is cached under "main/orders".
		String key = poolName + "/" + dbName;
		Datastore ds = datastores.get(key);
		if (ds == null) {
			MongoClient client = getClient(poolName);
			// With no ip setting there is no client, so no Datastore is cached and a later call
			// tries again.
			if (client == null) {
				return null;
			}
			ds = MORPHIA.createDatastore(client, dbName);
			datastores.put(key, ds);
		}
		return ds;
	}

	private static Properties getSetting(String poolName) {
		if (!settings.containsKey(poolName)) {
			// A null result is stored too, so the loader runs once per pool name whatever it
			// returns.
			settings.put(poolName, DAOSettingFactory.getIMongoSetting().load(poolName));
		}
		return settings.get(poolName);
	}

	private static MongoClient getClient(String poolName) {
		MongoClient client = clients.get(poolName);
		Properties props = getSetting(poolName);
		if (client == null && props != null && props.getProperty("ip") != null) {
			try {
				// 27017 is MongoDB's standard port.
				client = new MongoClient(new ServerAddress(props.getProperty("ip"),
						ParamUtil.CheckParam(props.getProperty("port"), 27017)));
			} catch (UnknownHostException e) {
				// The client is not stored on failure, so the next call builds it again.
				throw new IllegalStateException(e);
			}
			clients.put(poolName, client);
		}
		return client;
	}
}
