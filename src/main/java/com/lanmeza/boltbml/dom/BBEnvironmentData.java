/*
 * Holds the per-scope state behind a BBEnvironment: variables, a resolved-variable map, functions
 * grouped by type, an instance cache and an API cache shared across the tree. Each instance links
 * to its parent's data so lookups can fall back upward, and a root can also link to the previous
 * stack's data for remote-state invalidation. Every instance registers itself with
 * BBEnvironmentManager under a generated id, which lets BBEnvironment rebuild roots from ids.
 */
package com.lanmeza.boltbml.dom;

import com.lanmeza.boltbml.api.BBApiRequest;
import com.lanmeza.boltbml.api.BBApiRequestFactory;
import com.lanmeza.boltbml.api.BBApiResponse;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.RandomStringUtils;

public class BBEnvironmentData implements Serializable {

    private static final long serialVersionUID = -1545832286845435075L;

    private final String id;
    private final HashMap<String, Object> variables;
    private final HashMap<String, Object> resolvedVariables;
    private final Map<String, Map<String, Map<String, Object>>> functions;
    private final Map<String, Object> instanceCache;
    private final BBEnvironment env;
    private final BBEnvironmentData parentEnvData;
    private BBEnvironmentData previousStackEnvData;

    private final Map<String, BBApiRequest<? extends BBApiResponse, ? extends BBApiRequestFactory>> apiCache;

    public BBEnvironmentData(final BBEnvironment env, final BBEnvironmentData parentEnv, final BBEnvironmentData previousStackEnv) {
        this.instanceCache = new BBMap<>();
        // The id is four random alphanumeric characters followed by the creation time in
        // milliseconds.
        this.id = RandomStringUtils.randomAlphanumeric(4) + System.currentTimeMillis();
        this.variables = new HashMap<>();
        this.resolvedVariables = new HashMap<>();
        this.functions = new HashMap<>();
        this.env = env;
        this.parentEnvData = parentEnv;
        this.previousStackEnvData = previousStackEnv;
        // A child holds the same map object as its parent, so the whole tree uses one API cache;
        // only roots allocate one.
        this.apiCache = parentEnv != null ? parentEnv.apiCache : new HashMap<>();
        // Registering in the constructor makes the object reachable from the static registry as
        // soon as it exists.
        BBEnvironmentManager.registerEnvironment(this);
    }

    protected BBEnvironment getEnv() {
        return env;
    }

    public String getId() {
        return id;
    }

    /**
     * Clears this scope's variables and then every ancestor's.
     */
    public void clearVariables() {
        this.variables.clear();
        if (parentEnvData != null) {
            parentEnvData.clearVariables();
        }
    }

    public void putVariable(final String key, final Object value) {
        this.variables.put(key, value);
    }

    public void putAllVariables(final Map<String, Object> variables) {
        this.variables.putAll(variables);
    }

    /**
     * An unset key with no resolved entry is passed to the parent. Otherwise a resolved entry is
     * returned if present. If not, BBObjectList values are instanced against this environment
     * until a plain value remains, and a lone value is wrapped in a list. For example, STATIC
     * objects [3] gives [3], "a" gives ["a"], and a BBApiRequest is returned as is.
     */
    public Object getVariable(String key) {

        Object cachedResolvedVar = null;

        Object var = this.variables.get(key);

        // A key whose stored value is null but which has an entry in resolvedVariables is answered
        // here and not passed to the parent.
        if (var == null && !resolvedVariables.containsKey(key)) {
            if (parentEnvData != null) {
                cachedResolvedVar = parentEnvData.getVariable(key);
            }
        } else {

            cachedResolvedVar = this.getResolvedVariable(key);

            if (cachedResolvedVar == null) {

                // Loops because an instance's objects may be another BBObjectList; a null instance
                // ends with null.
                while (var != null && var instanceof BBObjectList) {

                    BBObjectListInstance objListInst = ((BBObjectList) var).getInstance(this.env);

                    var = objListInst == null ? null : objListInst.getObjects();

                }

                if (var != null) {

                    if (!(var instanceof List) && !(var instanceof BBApiRequest)) {
                        var = Arrays.asList(var);
                    }
                }

                this.putResolvedVariable(key, var);
                cachedResolvedVar = var;

            }
        }

        return cachedResolvedVar;
    }

    @SuppressWarnings("unchecked")
    public HashMap<String, Object> getVariables() {
        return this.variables;
    }

    private Object getResolvedVariable(final String key) {
        return resolvedVariables.get(key);
    }

    public void putResolvedVariable(final String key, final Object value) {
    }

    public void clearResolvedVariables() {
        this.resolvedVariables.clear();
    }

    private void clearStackResolvedVariables() {

        this.resolvedVariables.clear();
        if (parentEnvData != null) {
            parentEnvData.clearStackResolvedVariables();
        }

    }

    /**
     * With res, only res's "functions", then type, then key is used, and a non-map at either level
     * gives null. Without res, this scope is searched and then its ancestors, and res stays null
     * on the way up.
     */
    @SuppressWarnings("unchecked")
    public Object getFunctionOfTypeAndKey(final String functionType, final String functionKey, final Map<String, Object> res) {

        Object o;

        if (res != null) {
            Object fMap = res.get("functions");

            fMap = (fMap == null || !(fMap instanceof Map)) ? null : ((Map<String, Object>) fMap).get(functionType);

            o = (fMap == null || !(fMap instanceof Map)) ? null : ((Map<String, Object>) fMap).get(functionKey);

        } else {

            if (functions.containsKey(functionType)) {
                o = functions.get(functionType).get(functionKey);
            } else {
                o = null;
            }

            if (o == null) {

                if (parentEnvData != null) {
                    o = parentEnvData.getFunctionOfTypeAndKey(functionType, functionKey, res);
                } else {
                    o = null;
                }

            }

        }

        return o;

    }

    @SuppressWarnings("unchecked")
    public void addFunctions(final Map<String, Object> functions) {

        if (MapUtils.isNotEmpty(functions)) {

            for (final String type : functions.keySet()) {

                // The "did" key is skipped. Each other value must be a map from key to function
                // map, and it is merged into that type's map, with incoming keys replacing
                // existing ones.
                if (!"did".equals(type)) {

                    if (!this.functions.containsKey(type)) {
                        this.functions.put(type, new HashMap<String, Map<String, Object>>());
                    }

                    this.functions.get(type).putAll((Map<String, Map<String, Object>>) functions.get(type));

                }
            }
        }
    }

    /**
     * Walks upward through parents and the previous stack only; children are not visited.
     */
    public void invalidateRemoteState() {

        this.apiCache.clear();

        this.clearResolvedVariables();

        if (parentEnvData != null) {
            parentEnvData.invalidateRemoteState();
        }

        if (previousStackEnvData != null) {
            previousStackEnvData.invalidateRemoteState();
        }

    }

    public void putInstanceCache(String key, Object value) {

        this.instanceCache.put(key, value);

    }

    /**
     * A missing or null entry falls back to the parent chain, so a stored null counts as absent.
     */
    public Object getInstanceCache(String key) {

        Object myVar = this.instanceCache.get(key);

        if (myVar == null) {

            if (parentEnvData != null) {

                myVar = parentEnvData.getInstanceCache(key);

            } else {
                myVar = null;
            }

        }

        return myVar;
    }

    public BBApiRequest<? extends BBApiResponse, ? extends BBApiRequestFactory> getApiCacheRequest(String key) {
        return this.apiCache.get(key);
    }

    public void putApiCacheRequest(String key, BBApiRequest<? extends BBApiResponse, ? extends BBApiRequestFactory> req) {

        this.apiCache.put(key, req);

    }
}
