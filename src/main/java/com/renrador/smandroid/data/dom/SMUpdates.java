package com.renrador.smandroid.data.dom;

/**
 * Object holding the data for the updates from the backend.
 *
 */
public class SMUpdates {

    /**
     * Neither field has a setter. They are filled only by direct field assignment.
     */
    private String configurationChecksum;
    private SMContent content;

    public String getConfigurationChecksum() {
        return configurationChecksum;
    }

    public SMContent getContent() {
        return content;
    }
}
