/*
 * Serializable holder for the hostname and authorisation string that the factory shares with its
 * requests.
 */
package com.lanmeza.boltapi.api;

import com.lanmeza.boltapi.BASettings;

import java.io.Serializable;

public class BARequestSettings implements Serializable {

    private static final long serialVersionUID = -3737500335527810585L;

    private String hostname;
    private String authorisation;

    public BARequestSettings() {
    }

    /**
     * Reads nothing from its argument, so both fields stay null.
     */
    public BARequestSettings(BASettings settings) {
    }

    public String getHostname() {
        return hostname;
    }
    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getAuthorisation() {
        return authorisation;
    }
    public void setAuthorisation(String authorisation) {
        this.authorisation = authorisation;
    }

}
