/*
 * Config item for an object list whose instances supply the objects a variable resolves to. A
 * string starting with "$" is shorthand that applyDefaults rewrites into a map: "$x.a.b" becomes
 * an EXTRACT of list "$x" at path "a.b", and "$x" becomes a VARIABLE named "x". Any other input
 * goes straight to the base class defaults.
 */
package com.lanmeza.boltbml.dom;

import java.util.HashMap;
import java.util.Map;

public class BBObjectList extends BBBaseConfigItem<BBObjectListInstance> {

    public BBObjectList(Object map) {
        super(map);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, Object> applyDefaults(Object map) {

        if (map instanceof String) {
            String s = (String) map;
            if (s.startsWith("$")) {

                // Splits at the first dot only; the list name keeps its "$", and the rest of the
                // string, dots included, becomes the path.
                if (s.contains(".")) {

                    HashMap<String, Object> m = new HashMap<>();
                    m.put("type", "EXTRACT");
                    m.put("objectList", s.substring(0, s.indexOf('.')));
                    m.put("path", s.substring(s.indexOf('.') + 1));

                    // The rewritten map recurses once, and as a map it falls through to
                    // super.applyDefaults.
                    map = applyDefaults(m);

                } else {

                    HashMap<String, Object> m = new HashMap<>();
                    m.put("type", "VARIABLE");
                    m.put("variable", s.substring(1));

                    map = applyDefaults(m);

                }
            }
        }

        return super.applyDefaults(map);

    }

    @Override
    public String getItemType() {
        return "objectList";
    }
}
