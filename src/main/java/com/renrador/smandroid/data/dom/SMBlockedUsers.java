package com.renrador.smandroid.data.dom;

import java.util.ArrayList;

/**
 * A list of blocked users.
 *
 */
public class SMBlockedUsers {

    /**
     * There are no accessors, so only code in this package can read these fields.
     */
    ArrayList<String> twitterIdList;
    String lastModified;
}
