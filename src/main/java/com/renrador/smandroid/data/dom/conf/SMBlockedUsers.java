/*
 * Package-private holder of Twitter ids and a last-modified string.
 */
package com.renrador.smandroid.data.dom.conf;

import java.util.ArrayList;

public class SMBlockedUsers {
	
	ArrayList<String> twitterIdList;

	String lastModified;	
}
