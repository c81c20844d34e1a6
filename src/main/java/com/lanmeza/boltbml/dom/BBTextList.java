/*
 * Defines a "textList" configuration item and accepts a bare list as shorthand for its map form.
 */
package com.lanmeza.boltbml.dom;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BBTextList extends BBBaseConfigItem<BBTextListInstance> {
    public BBTextList(Object defObj) {
        super(defObj);
    }

    @Override
    public Map<String, Object> applyDefaults(Object defObj) {
        // A list such as ["a", "b"] becomes a STATIC definition whose "items" are that same list.
        if (defObj instanceof List) {
            Map<String, Object> itemTextListMap = new HashMap<String, Object>();
            itemTextListMap.put("type", "STATIC");
            itemTextListMap.put("items", defObj);
            defObj = applyDefaults(itemTextListMap);
        }

        return super.applyDefaults(defObj);
    }

    @Override
    public String getItemType() {
        return "textList";
    }
}
