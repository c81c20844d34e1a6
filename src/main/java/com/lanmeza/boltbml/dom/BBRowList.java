/*
 * Declares a config item of item type "rowList" whose getInstanceRequiresNewEnvironment override
 * returns true.
 */
package com.lanmeza.boltbml.dom;

public class BBRowList extends BBBaseConfigItem<BBRowListInstance> {
    public BBRowList(Object map) {
        super(map);
    }

    @Override
    public String getItemType() {
        return "rowList";
    }

    @Override
    public boolean getInstanceRequiresNewEnvironment() {
        return true;
    }
}
