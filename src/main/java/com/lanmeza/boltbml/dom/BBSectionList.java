/*
 * Describes a configuration item of type "sectionList", whose instances are BBSectionListInstance.
 */
package com.lanmeza.boltbml.dom;

public class BBSectionList extends BBBaseConfigItem<BBSectionListInstance> {
    public BBSectionList(Object defObj) {
        super(defObj);
    }

    @Override
    public String getItemType() {
        return "sectionList";
    }
}
