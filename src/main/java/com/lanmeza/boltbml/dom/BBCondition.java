/*
 * Defines the condition config item, which yields BBConditionInstance objects and reports the
 * condition key as its item type.
 */
package com.lanmeza.boltbml.dom;

import com.lanmeza.boltbml.dom.BBConstants.BBKey;

public class BBCondition extends BBBaseConfigItem<BBConditionInstance> {

    public BBCondition(Object map) {
        super(map);
    }

    @Override
    public String getItemType() {
        return BBKey.CONDITION;
    }

}
