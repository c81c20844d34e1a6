/*
 * Wraps a raw config value and turns it into a typed instance for a given environment. The
 * constructor normalizes the value with applyDefaults and finds the instance class from the
 * subclass's generic argument. getInstance first resolves IF and FUNCTION indirections
 * recursively, then builds the instance by reflection from the resolved map. getInstanceFrom swaps
 * the map during recursion and restores it afterward.
 */
package com.lanmeza.boltbml.dom;

import com.lanmeza.boltbml.dom.impl.BBAndroidEnvironment;

import java.lang.reflect.ParameterizedType;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;

public abstract class BBBaseConfigItem<T extends BBBaseConfigInstance> extends BBUtils implements BBSerializable {

    private String itemType = "unknown";
    private Map<String, Object> map;

    private Class<? extends T> instanceClass;

    /**
     * Basic constructor that receives a map, initializes the map property and resolves the instance class
     * from the generic superclass
     *
     * @param map The backing value
     */
    public BBBaseConfigItem(final Object map) {
        // applyDefaults is called from the constructor, so a subclass override runs before that
        // subclass's own fields are initialized. The generic superclass must be a parameterized
        // type, so an item class must extend BBBaseConfigItem directly with a concrete argument,
        // e.g. BBAction gives BBActionInstance.
        this.map = new BBMap<>(applyDefaults(map));
        ParameterizedType clas = (ParameterizedType)getClass().getGenericSuperclass();
        instanceClass = (Class<T>) clas.getActualTypeArguments()[0];
    }

    /**
     * A string ending in "()" with more than two characters becomes a FUNCTION map, e.g.
     * "header()" gives {type: FUNCTION, function: "header"}; a map is returned as is, and anything
     * else, including "()" alone or null, gives an empty map.
     */
    public Map<String, Object> applyDefaults(final Object map) {

        Object value = map;

        if (value instanceof String) {
            final String s = (String)value;
            if (s.length() > 2 && s.substring(s.length() - 2).equals("()")) {
                final HashMap<String, Object> m = new HashMap<String, Object>();
                m.put("type", "FUNCTION");
                m.put("function", s.substring(0, s.length() - 2));
                // The recursive call dispatches to a subclass override, so its defaults also apply
                // to the generated FUNCTION map.
                value = applyDefaults(m);
            }
        }

        return value instanceof Map ? (Map<String, Object>)value : new HashMap<String, Object>();
    }

    @Override
    public Map<String, Object> toMap() {
        return map;
    }

    public Class<? extends T> getInstanceClass() {
        return instanceClass;
    }

    public boolean getInstanceRequiresNewEnvironment() {
        return false;
    }

    public String getItemType() {
        return itemType;
    }

    public T getInstance(BBEnvironment aEnv) {

        T instance = null;

        // The environment is extended with the functions and variables declared in the map before
        // anything is resolved, so conditions and function lookups can see them.
        final BBEnvironment env = aEnv.envWithFunctionsAndVariables(map, getInstanceRequiresNewEnvironment());
        final Map<String, Object> d = map;
        final Object type = d.get("type");

        // IF and FUNCTION resolve the chosen branch or function in place of this item's map and
        // recurse. The item's own map is kept, so a later call evaluates it again. An IF with no
        // matching branch yields null.
        if ("IF".equals(type)) {
            final BBConditionInstance condIns = this.<BBConditionInstance,BBCondition>initInstanceFromKey("condition", BBCondition.class, d, env);
            // A missing or false condition takes the "else" branch; a branch key that is absent
            // leaves the result null.
            if (condIns != null && condIns.eval()) {
                if (d.containsKey("then")) {
                    instance = getInstanceFrom(d.get("then"), env);
                }
            }
            else {
                if (d.containsKey("else")) {
                    instance = getInstanceFrom(d.get("else"), env);
                }
            }
        }
        else if("FUNCTION".equals(type)) {
            String functionName = MapUtils.getString(d, "function");
            String resource = MapUtils.getString(d, "resource");

            // A "function" entry is required, since contains is called on it; a dotted name such
            // as "common.header" overrides "resource" with "common" and looks up "header".
            if (functionName.contains(".")) {
                // Split a "resource.function" name
                resource = functionName.substring(0, functionName.indexOf('.'));
                functionName = functionName.substring(functionName.indexOf('.') + 1, functionName.length());
            }

            // Functions are looked up by this item's type, so an action reference finds only
            // action functions.
            final Object function = env.getFunctionOfTypeAndKeyFromResource(getItemType(), functionName, resource);
            instance = getInstanceFrom(function, env);
        }
        else {
            // An empty map yields null. Otherwise the instance class needs a public constructor
            // taking (Map, BBAndroidEnvironment), and any reflection failure is rethrown as a
            // RuntimeException.
            if (MapUtils.isNotEmpty(d)) {
                try {
                    instance = getInstanceClass().getConstructor(Map.class, BBAndroidEnvironment.class).newInstance(map, env);
                } catch (final Exception e) {
                    throw new RuntimeException("Failed to instantiate persistentClass " + getInstanceClass().getName(), e);
                }
            }
        }

        return instance;
    }

    /**
     * The resolved value replaces this.map only for the nested getInstance call; the finally block
     * restores it even when resolution throws.
     */
    private T getInstanceFrom(final Object value, final BBEnvironment env) {
        final Map<String, Object> saved = this.map;
        this.map = applyDefaults(value);
        try {
            return getInstance(env);
        } finally {
            this.map = saved;
        }
    }
}
