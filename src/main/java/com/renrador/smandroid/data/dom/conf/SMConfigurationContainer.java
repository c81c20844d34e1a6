/*
 * Holds one configuration, exposed through a getter only.
 */
package com.renrador.smandroid.data.dom.conf;

public class SMConfigurationContainer {
	
	private SMConfiguration configuration;
	
	public SMConfiguration getConfiguration() {
		return this.configuration;
	}

}
