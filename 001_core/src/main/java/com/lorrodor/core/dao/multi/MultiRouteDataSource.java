package com.lorrodor.core.dao.multi;

import com.lorrodor.core.logging.Log;
import com.lorrodor.core.logging.LogFactory;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

public class MultiRouteDataSource extends AbstractRoutingDataSource {
	private Log log = LogFactory.getLog(MultiRouteDataSource.class);

	@Override
	protected Object determineCurrentLookupKey() {
		String dataSourceName = ReplicationDataSourceHolder.getDataSourceName();
		log.debug("[MutilDs]: {}", dataSourceName);
		return dataSourceName;
	}

}
