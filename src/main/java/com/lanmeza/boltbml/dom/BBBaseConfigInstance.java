/*
 * Shared base of instances: it holds the config map and the environment it was built for, and
 * initFromKey and initFromMap build nested child instances from a key of that map or from a raw
 * value, resolved against the same environment.
 */
package com.lanmeza.boltbml.dom;

import com.lanmeza.boltbml.dom.impl.BBAndroidEnvironment;

import java.io.Serializable;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;

import roboguice.util.Ln;

public class BBBaseConfigInstance extends BBUtils implements Serializable {

    protected Map<String, Object> map;
    protected BBAndroidEnvironment env;


    /**
     * The incoming config is wrapped in a BBMap, and all reads go through that wrapper; setMap
     * below swaps in a map without wrapping it.
     */
    public BBBaseConfigInstance(Map<String, Object> config, BBAndroidEnvironment env) {
        BBMap bbMap = new BBMap<String, Object>(config);
        this.map = bbMap;

        this.env = env;
    }

    public Map<String, Object> getMap() {
        return map;
    }

    public String getInstanceId() {
        return MapUtils.getString(map, "id");
    }

    public BBAndroidEnvironment getEnv() {
        return env;
    }

    public void setMap(Map<String, Object> map) {
        this.map = map;
    }

    /**
     * Unknown types are only logged with the subclass name, so callers decide themselves how to
     * complete.
     */
    protected void unsupportedType(String type) {
        Ln.w("[%s] Unsupported type: %s", getClass().getSimpleName(), type);
    }

    protected <R extends BBBaseConfigInstance, T extends BBBaseConfigItem<R>> R initFromKey(String key, Class<T> typeClass) { return BBUtils.<R,T>initInstanceFromKey(key, typeClass, map, env); }

    protected <R extends BBBaseConfigInstance, T extends BBBaseConfigItem<R>> R initFromMap(final Object object, Class<T> typeClass) { return BBUtils.<R,T>initInstanceFromMap(typeClass, object, env); }

}
