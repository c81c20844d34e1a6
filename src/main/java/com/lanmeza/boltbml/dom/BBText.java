/*
 * Defines a "text" configuration item and lets a plain string stand in for its map form, by
 * rewriting the string into an equivalent definition map before the base class applies its
 * defaults. Non-string definitions pass straight through to the base class.
 */
package com.lanmeza.boltbml.dom;

import java.util.HashMap;
import java.util.Map;

public class BBText extends BBBaseConfigItem<BBTextInstance> {
    public BBText(Object defObj) {
        super(defObj);
    }

    @Override
    public Map<String, Object> applyDefaults(Object defObj) {
        if (defObj instanceof String) {
            String text = (String)defObj;

            if (text.startsWith("$")) {
                if (text.contains(".")) {
                    Map<String, Object> referenceMap = new HashMap<String, Object>();
                    referenceMap.put("type", "EXTRACT");
                    referenceMap.put("variable", text.substring(1, text.indexOf('.')));
                    referenceMap.put("path", text.substring(text.indexOf('.') + 1));
                    defObj = applyDefaults(referenceMap);
                } else {
                    Map<String, Object> referenceMap = new HashMap<String, Object>();
                    referenceMap.put("type", "VARIABLE");
                    referenceMap.put("variable", text.substring(1));
                    defObj = applyDefaults(referenceMap);
                }
            } else if (text.length() > 2 && text.substring(text.length() - 2).equals("()")) {
                Map<String, Object> referenceMap = new HashMap<String, Object>();
                referenceMap.put("type", "FUNCTION");
                referenceMap.put("function", text.substring(0, text.length() - 2));
                defObj = applyDefaults(referenceMap);
            } else {
                Map<String, Object> referenceMap = new HashMap<String, Object>();
                referenceMap.put("type", "STATIC");
                referenceMap.put("text", defObj);
                defObj = applyDefaults(referenceMap);
            }
        }
        return super.applyDefaults(defObj);
    }

    @Override
    public String getItemType() {
        return "text";
    }
}
