/*
 * Config item for actions; getInstance builds BBActionInstance objects, and the item type "action"
 * selects which functions a FUNCTION reference is looked up among.
 */
package com.lanmeza.boltbml.dom;

public class BBAction extends BBBaseConfigItem<BBActionInstance> {

    public BBAction(Object map) {
        super(map);
    }

    @Override
    public String getItemType() {
        return "action";
    }

}
