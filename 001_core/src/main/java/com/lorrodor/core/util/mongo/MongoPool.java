/*
 * Holds a Mongo client together with credentials, a database name and three pool limits. The only
 * constructor sets every field, so the field defaults are always replaced. Values are then only
 * read back through getters, as there are no setters.
 */
package com.lorrodor.core.util.mongo;

import com.mongodb.Mongo;

/**
 * 数据库连接池
 */
public class MongoPool {

	private Mongo mongo = null;

	private String auth = null;

	private String password = null;

	private String dbname = null;

	private int maxWait = 1000;

	private int maxActive = 10;

	private int maxIdle = 10;

    public Mongo getMongo() {
        return mongo;
    }
    public String getAuth() {
        return auth;
    }
    public String getPassword() {
        return password;
    }
    public int getMaxWait() {
        return maxWait;
    }
    public int getMaxActive() {
        return maxActive;
    }
    public int getMaxIdle() {
        return maxIdle;
    }

	public MongoPool(Mongo mongo, String auth, String password, int maxWait,
			int maxActive, int maxIdle, String dbname) {
		this.mongo = mongo;
		this.auth = auth;
		this.password = password;
		this.maxWait = maxWait;
		this.maxActive = maxActive;
		this.maxIdle = maxIdle;
		this.dbname = dbname;
	}
    
    public String getDbname() {
        return dbname;
    }
}
