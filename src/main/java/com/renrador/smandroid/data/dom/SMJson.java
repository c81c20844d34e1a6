package com.renrador.smandroid.data.dom;

import java.io.Serializable;

/**
 * A serializable base class for JSON objects.
 *
 */
public class SMJson implements Serializable {

    /**
     * This class adds nothing but Serializable and a fixed version id.
     */
    private static final long serialVersionUID = -3158146863995224400L;

}
