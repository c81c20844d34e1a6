/*
 * Serializable base class that the bolt response and identifier types extend.
 */
package com.renrador.smandroid.data.bolt.dom;

import java.io.Serializable;

public class BoltObject implements Serializable{

	private static final long serialVersionUID = -2885046289436185875L;
}
