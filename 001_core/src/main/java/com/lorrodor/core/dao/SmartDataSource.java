/*
 * Spring routes each connection request to the target whose key DAOSelector.getName() returns.
 */
package com.lorrodor.core.dao;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

public class SmartDataSource extends AbstractRoutingDataSource {

    protected Object determineCurrentLookupKey() {
        return DAOSelector.getName();
    }
}
