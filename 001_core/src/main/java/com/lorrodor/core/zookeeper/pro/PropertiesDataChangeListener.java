package com.lorrodor.core.zookeeper.pro;

import com.lorrodor.core.zookeeper.listener.base.DataChangedListener;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

/**
 * Loads changed node text into a shared Properties object. Properties.load adds and overwrites
 * keys but never removes keys absent from the new text.
 */
public class PropertiesDataChangeListener implements DataChangedListener {
	private Properties pro;

	public PropertiesDataChangeListener(Properties pro) {
		this.pro = pro;
	}

	@Override
	public void reload(String data) {
		try {
			pro.load(new StringReader(data));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
