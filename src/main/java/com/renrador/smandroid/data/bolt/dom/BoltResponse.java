/*
 * Serializable holder of a response status string and a nullable numeric error code.
 */
package com.renrador.smandroid.data.bolt.dom;

public class BoltResponse extends BoltObject {

	private static final long serialVersionUID = 1460331539743075480L;
	String responseStatus;
	Integer errorCode; 
}
