/*
 * Empty serializable base type that fixes a serial version id.
 */
package com.renrador.smandroid.data.dom.conf;

import java.io.Serializable;

public abstract class AbstractBaseConfig implements Serializable {
	private static final long serialVersionUID = 8976103029939616409L;

}
