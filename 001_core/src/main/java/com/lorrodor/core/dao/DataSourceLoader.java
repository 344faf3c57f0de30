/*
 * Creates Spring singleton DataSource beans on first request and returns the already registered
 * bean on every later call, keyed by a bean name. load sets the selector on DAOSelector and then
 * registers what SqlDAOHelper.getDataSource() returns. loadMulti registers each data source
 * returned for a selector, wraps them in a MultiRouteDataSource whose default is the "master"
 * entry, and hands out a LazyConnectionDataSourceProxy over that router. Both methods need
 * beanFactory to be injected through setBeanFactory first.
 */
package com.lorrodor.core.dao;

import com.lorrodor.core.dao.multi.MuDataSourceLoad;
import com.lorrodor.core.dao.multi.MultiRouteDataSource;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.jdbc.datasource.LazyConnectionDataSourceProxy;

/**
 * 加载数据源
 */

@SuppressWarnings("unchecked")
public abstract class DataSourceLoader implements BeanFactoryAware {

    protected DefaultListableBeanFactory beanFactory;
    public final DataSource load(String selector,String beanName) {

        // Once a name is registered the selector is no longer consulted, so a later call with the
        // same name and another selector gets the first bean.
        if (!beanFactory.containsBean(beanName)) {
            DAOSelector.setName(selector);
            beanFactory.registerSingleton(beanName, SqlDAOHelper
                    .getDataSource());
        }
        return beanFactory.getBean(beanName, DataSource.class);

    }

    public final DataSource loadMulti(String selector) {
        // For selector "order" the proxy is "order_dsMulti", the router is "order_route_dsMulti"
        // and a "master" entry becomes "order_master_ds".
        final String beanName = String.format("%s_dsMulti",selector);
        final String routeBeanName = String.format("%s_route_dsMulti",selector);
        if (!beanFactory.containsBean(beanName)) {
            Map<Object, Object> targetDs = new HashMap<Object, Object>();
            Map<String,DataSource> map = MuDataSourceLoad.getDataSource(selector);
            String defBeanName = null;
            for(Map.Entry<String,DataSource> entry:map.entrySet()){
                String dsBeanName = String.format("%s_%s_ds",selector,entry.getKey());
                beanFactory.registerSingleton(dsBeanName,entry.getValue());
                targetDs.put(entry.getKey(), beanFactory.getBean(dsBeanName));
                if("master".equals(entry.getKey())){
                    defBeanName = dsBeanName;
                }
            }
            MultiRouteDataSource ds = new MultiRouteDataSource();
            ds.setTargetDataSources(targetDs);
            // The default target is the entry keyed "master", looked up by the bean name recorded
            // in the loop.
            ds.setDefaultTargetDataSource(beanFactory.getBean(defBeanName));
            ds.afterPropertiesSet();
            beanFactory.registerSingleton(routeBeanName, ds);

            // The proxy delays taking a physical connection from the router until a statement
            // needs one, and callers receive only the proxy.
            LazyConnectionDataSourceProxy proxy = new LazyConnectionDataSourceProxy();
            proxy.setTargetDataSource(beanFactory.getBean(routeBeanName, DataSource.class));
            beanFactory.registerSingleton(beanName, proxy);
        }
        return beanFactory.getBean(beanName, DataSource.class);
    }

    @Override
    public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
        // The cast throws ClassCastException if the container passes any other factory type.
        this.beanFactory = (DefaultListableBeanFactory) beanFactory;
    }
}
