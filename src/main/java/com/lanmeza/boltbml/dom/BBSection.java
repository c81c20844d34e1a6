/*
 * Describes a configuration item of type "section" whose instances each need a new environment of
 * their own.
 */
package com.lanmeza.boltbml.dom;

public class BBSection extends BBBaseConfigItem<BBSectionInstance> {
    public BBSection(Object defObj) {
        super(defObj);
    }

    @Override
    public String getItemType() {
        return "section";
    }

    @Override
    public boolean getInstanceRequiresNewEnvironment() {
        return true;
    }
}
