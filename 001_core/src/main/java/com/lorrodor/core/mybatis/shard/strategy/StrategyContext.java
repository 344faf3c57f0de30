package com.lorrodor.core.mybatis.shard.strategy;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

/**
 * Maps each shard key, also used as the table name, to its table count and strategy.
 */
public class StrategyContext {
	
	private HashMap<String, StrategyItem> contextMap;

	public StrategyContext() {
		this.contextMap = new HashMap<String, StrategyItem>();
	}
	
	/**
	 * Each line has the form key=size or key=size_strategy. For example, user=8_default gives 8
	 * tables using BaseShardStrategy.
	 */
	public void parseConfig(String file){
		Properties pro = new Properties();
		try (InputStream in = this.getClass().getClassLoader().getResourceAsStream(file)) {
			// A missing resource makes load throw a NullPointerException, which this catch for
			// IOException does not handle.
			pro.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Iterator<Object> iter = pro.keySet().iterator();
		while(iter.hasNext()){
			String key = (String)iter.next();
			String value = (String)pro.get(key);
			// Split on "_", so a strategy class name may not contain an underscore.
			String[] valueArr  = value.split("_");
			StrategyItem item = new StrategyItem();
			item.setShardKey(key);
			item.setTableSize(Integer.parseInt(valueArr[0]));
			// Without a strategy part the item uses BaseShardStrategy; when loading the class fails,
			// it keeps a null strategy and convert will fail on it.
			if(valueArr.length>1){
				try {
					item.setShardStrategy(valueArr[1].trim().toLowerCase().equals("default")?new BaseShardStrategy():(IShardStrategy)Class.forName(valueArr[1].trim()).newInstance());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				item.setShardStrategy(new BaseShardStrategy());
			}
			this.contextMap.put(key, item);
		}
	}
	
	/**
	 * 获取策略分区表操作
	 */
	public IShardStrategy getStrategy(String shardKey)  {
		// Unlike getStrategyItem, an unknown key throws here instead of returning null.
		if (!contextMap.containsKey(shardKey)) {
			throw new IllegalArgumentException("shardkey: " + shardKey + " >>not found!");
		}
		return contextMap.get(shardKey).getShardStrategy();
	}
	
	public StrategyItem getStrategyItem(String shardKey) {
		return contextMap.get(shardKey);
	}
	
	public static class StrategyItem{
		
		private String shardKey;
		
		private int tableSize;
		
		private IShardStrategy shardStrategy;

		/**
		 * @return the shardKey
		 */
		public String getShardKey() {
			return shardKey;
		}

		/**
		 * @param shardKey the shardKey to set
		 */
		public void setShardKey(String shardKey) {
			this.shardKey = shardKey;
		}

		/**
		 * @return the tableSize
		 */
		public int getTableSize() {
			return tableSize;
		}

		/**
		 * @param tableSize the tableSize to set
		 */
		public void setTableSize(int tableSize) {
			this.tableSize = tableSize;
		}

		/**
		 * @return the shardStrategy
		 */
		public IShardStrategy getShardStrategy() {
			return shardStrategy;
		}

		/**
		 * @param shardStrategy the shardStrategy to set
		 */
		public void setShardStrategy(IShardStrategy shardStrategy) {
			this.shardStrategy = shardStrategy;
		}
		
	}

}
