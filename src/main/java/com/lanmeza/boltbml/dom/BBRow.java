/*
 * Declares a config item of item type "row", wrapping the given map object.
 */
package com.lanmeza.boltbml.dom;

public class BBRow extends BBBaseConfigItem<BBRowInstance> {
    public BBRow(Object map) {
        super(map);
    }

    @Override
    public String getItemType() {
        return "row";
    }
}
