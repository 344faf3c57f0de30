/*
 * Bridges data-change notifications into an INI configuration object by re-reading each received
 * string into the instance supplied at construction.
 */
package com.lorrodor.core.zookeeper.pro;

import com.lorrodor.core.util.INIConfiguration;
import com.lorrodor.core.zookeeper.listener.base.DataChangedListener;

import java.io.IOException;
import java.io.StringReader;

public class IniDataChangeListener implements DataChangedListener {

	private INIConfiguration ini;
	public IniDataChangeListener(  INIConfiguration ini ){
		this.ini=ini;
	}
	
	@Override
	public void reload(String data) {
		try {
			// The same INIConfiguration object is re-read, so holders of that reference see the
			// new data.
			ini.read(new StringReader(data));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
