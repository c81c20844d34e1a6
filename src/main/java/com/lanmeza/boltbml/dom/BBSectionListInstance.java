/*
 * Turns a section-list definition map into section instances, either from a fixed "sections" list
 * or by repeating one "section" definition for each object of an object list. Sections are rebuilt
 * on every call, since nothing is cached. Unknown types are reported and give an empty list.
 */
package com.lanmeza.boltbml.dom;

import com.lanmeza.boltbml.dom.impl.BBAndroidEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

public class BBSectionListInstance extends BBBaseConfigInstance {

    public BBSectionListInstance(Map<String, Object> map, BBAndroidEnvironment env) {
        super(map, env);
    }

    public List<BBSectionInstance> getSections() {

        String type = MapUtils.getString(map, "type");

        List<BBSectionInstance> result;

        if ("STATIC".equals(type)) {
            result = new ArrayList<BBSectionInstance>();

            List<Map<String, Object>> sections = (List<Map<String, Object>>) map.get("sections");

            // Each map in "sections" is instantiated as a section, and null instances are dropped.
            for (Map<String, Object> sectionMap : sections) {
                BBSectionInstance si = initFromMap(sectionMap, BBSection.class);
                CollectionUtils.addIgnoreNull((List) result, si);
            }
        } else if ("LOOP".equals(type)) {
            result = new ArrayList<BBSectionInstance>();

            BBObjectListInstance oli = initFromKey("objectList", BBObjectList.class);
            List objectList = oli.getObjects();

            for (Object o : objectList) {
                // Each object gets its own child environment, with asVariable bound to the object
                // itself rather than to a one-item list, so sections don't see each other's
                // binding.
                BBAndroidEnvironment e = new BBAndroidEnvironment(env);
                e.putVariable(MapUtils.getString(map, "asVariable"), o);
                BBSectionInstance sectionIns = new BBSection(map.get("section")).getInstance(e);
                CollectionUtils.addIgnoreNull((List) result, sectionIns);
            }
        } else {
            // An unknown or missing type gives an empty list after being reported.
            result = new ArrayList<BBSectionInstance>();
            unsupportedType(type);
        }

        return result;
    }
}
