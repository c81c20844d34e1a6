package com.renrador.smandroid.data.dom;

/**
 * A top level container for which the JSON data returned is nested in 1 top level property called "updates".
 *
 */
public class SMUpdatesContainer {

    /**
     * The field name must stay "updates" to match the JSON key, because it carries no
     * SerializedName.
     */
    private SMUpdates updates;

    public SMUpdates getUpdates() {
        return updates;
    }
}
