/*
 * Button config item producing BBButtonInstance; its item type "button" selects button functions,
 * and applyDefaults adds type TEXT to a non-empty map without one, so a map with only a title
 * becomes a TEXT button while an empty map stays empty and yields no instance.
 */
package com.lanmeza.boltbml.dom;

import java.util.Map;

public class BBButton extends BBBaseConfigItem<BBButtonInstance> {

    private static final long serialVersionUID = 3283108139948887125L;

    public BBButton(Object map) {
        super(map);
    }

    @Override
    public String getItemType()
    {
        return "button";
    }

    @Override
    public Map<String, Object> applyDefaults(final Object map1) {
        Map<String, Object> resMap = super.applyDefaults(map1);

        // A non-empty button without an explicit type defaults to a TEXT button.
        if (!resMap.isEmpty() && !resMap.containsKey("type")) {
            resMap.put("type", "TEXT");
        }

        return resMap;
    }

}
