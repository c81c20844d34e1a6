package com.lanmeza.boltapi.api;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * This class parses the Bolt API Connection string. There are two types of strings:
 * <ul>
 * <li>The original one, starting with http
 * <li>The Bolt one: v000000+&lt;32 char api key&gt;@host/channel
 * </ul>
 * The first one is directly the URL to which the http(s) request will be made
 * The second one is decoded into version, api key, host and channel
 */
public class BAApiConnectionString implements Serializable {
	
	private static final long serialVersionUID = -782297571749683182L;
	
	private static final String VERSION = "000000";
	private static final String REGEX = "^(v([0-9]{0,6})\\+)?([a-z0-9]{32})?@([a-zA-Z0-9-_.]*)\\/([^\\?]*)\\??(.*)$";
    
	/**
	 * This field allows for fixing the connection string that should be used for all requests
	 */
    private static String fixedConnectionString = null; 

    /**
     * Sets a fixed connection string to be used for all requests.
     * @param connectionString the fixed connection string
     */
    public static void setFixedConnectionString(String connectionString) {
		fixedConnectionString = connectionString;
	}

	/**
	 * Constructs an instance based on a single connection string
	 * <li>Case fixed string: it is always returned (regardless
	 * of version)
	 * <li>Case single value: it is returned as is
	 * <li>Case multiple values: returns the first Bolt connection string whose
	 * version is not above 000000, else the last Bolt connection string
	 * @param connectionStringOrList the connection string or multi-connection-string
	 * @return the instance created
	 */
	public static BAApiConnectionString connectionStringForVersion(String connectionStringOrList) {
		// A non-blank fixed string wins over any argument, including null.
		if (StringUtils.isNotBlank(fixedConnectionString)) {
			// Case of fixed connection string
			return new BAApiConnectionString(fixedConnectionString);
		}
		else if (connectionStringOrList == null) {
			return new BAApiConnectionString(null);
		}
		else if (connectionStringOrList.contains(";")) {
			// Case of multiple connection strings
			List<String> connectionStringList = Arrays.asList(StringUtils.split(connectionStringOrList, ";"));
			Iterator<String> it = connectionStringList.iterator();
			String connString = null;  
			BAApiConnectionString chosen = null;
			while (it.hasNext()) {
				connString = it.next();
				BAApiConnectionString tempHolder = new BAApiConnectionString(connString);
				if (tempHolder.isBoltConnectionString()) {
					// The last entry is taken at any version, but only if it is a Bolt string;
					// otherwise the null fallback below applies.
					if (!it.hasNext()) {
						// Single or last string in list - Use it anyway
						chosen = tempHolder;
						break;
					}
					else if (tempHolder.getBoltVersionString() == null || VERSION.compareTo(tempHolder.getBoltVersionString()) >= 0) { 
						// Version before or equals minimum one
						chosen = tempHolder;
						break;
					}
				}
			}
			// No valid connection string found
			if (chosen == null) {
				// Neither a Bolt nor an http string; all Bolt fields are null.
				chosen = new BAApiConnectionString(null);
			}
	
			return chosen;
		}
		else {
			// Case of single connection string (either Bolt or pure url)
			return new BAApiConnectionString(connectionStringOrList);
		}
	}
    
 // *****
    // Private members
    
	private final String connectionString;
    private final boolean isBoltConnectionString;
    private final Integer boltVersionNumber;
    private final String boltVersionString;
    private final String boltApiKey;
    private final String boltHost;
    private final String boltChannel;
    private final boolean isHttpConnectionString;

    
    /**
     * Constructs a new instance based on the connection string
     * @param connectionString the complete connection string
     */
    private BAApiConnectionString(String connectionString) {
        
    	Matcher cm = (connectionString == null ? null : Pattern.compile(REGEX).matcher(connectionString));
        
    	this.connectionString = connectionString;
        // matches() must run before any group() call below. The whole string must match, so a
        // string starting with "http" is never a Bolt string.
        this.isBoltConnectionString = (connectionString != null && cm.matches());
        this.isHttpConnectionString = !isBoltConnectionString && StringUtils.isNotBlank(connectionString) && StringUtils.startsWith(connectionString, "http");
        // "v+" matches with an empty group 2 and leaves the version null. At most six digits
        // always fit an Integer; "v012" becomes 12.
        this.boltVersionNumber = (isBoltConnectionString() && StringUtils.isNotEmpty(cm.group(2)) ? Integer.valueOf(cm.group(2)) : null);
        // Pads back to six digits, e.g. 12 becomes "000012", for the string comparison in
        // connectionStringForVersion.
        this.boltVersionString = (getBoltVersionNumber() != null ? String.format("%06d", getBoltVersionNumber()) : null);
        this.boltApiKey = (isBoltConnectionString() ? cm.group(3) : null);
        this.boltHost = (isBoltConnectionString() ? cm.group(4) : null);
        this.boltChannel = (isBoltConnectionString() ? cm.group(5) : null);
        
    }

    // *****
    // Utility methods
    
    @Override
    public String toString() {
        return connectionString;
    }


	// *****
    // Getters 
    
	/**
	 * @return the original connection string
	 */
	public String getConnectionString() {
		return connectionString;
	}


	/**
	 * @return True if this is a Bolt connection string
	 * <br>(help methods for Bolt vs Legacy API)
	 */
	public boolean isBoltConnectionString() {
		return isBoltConnectionString;
	}


	/**
	 * @return the boltVersionNumber
	 */
	public Integer getBoltVersionNumber() {
		return boltVersionNumber;
	}


	/**
	 * @return the boltVersionString (formatted on 6 digits)
	 */
	public String getBoltVersionString() {
		return boltVersionString;
	}


	/**
	 * @return the boltApiKey
	 */
	public String getBoltApiKey() {
		return boltApiKey;
	}


	/**
	 * @return the boltHost
	 */
	public String getBoltHost() {
		return boltHost;
	}


	/**
	 * @return the boltChannel
	 */
	public String getBoltChannel() {
		return boltChannel;
	}


	/**
	 * @return True if this is an old-fashion Http Connection string, starting with http
	 * <br>(help methods for Bolt vs Legacy API)
	 */
	public boolean isHttpConnectionString() {
		return isHttpConnectionString;
	}

}
