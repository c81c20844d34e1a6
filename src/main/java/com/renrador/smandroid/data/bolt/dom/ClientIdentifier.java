/*
 * Serializable pair of a client key and name, both kept as strings.
 */
package com.renrador.smandroid.data.bolt.dom;

public class ClientIdentifier extends BoltObject {

	private static final long serialVersionUID = -831751456260489246L;
	String key;
	String name;
}
