/*
 * Declares a config item of item type "page", wrapping the given map object.
 */
package com.lanmeza.boltbml.dom;

public class BBPage extends BBBaseConfigItem<BBPageInstance> {
    public BBPage(Object map) {
        super(map);
    }

    @Override
    public String getItemType() {
        return "page";
    }
}
