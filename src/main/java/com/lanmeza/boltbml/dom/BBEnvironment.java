/*
 * Provides a tree of scopes for the markup runtime. Each environment holds the config, view and
 * API request factories, its own event handlers, and a BBEnvironmentData that stores variables,
 * functions and caches. A child environment copies its parent's factories and points at the same
 * root (parentMostEnv), and the root alone owns the bml references and app URL schemes. A static
 * listener stack, shared by every instance, receives invalidate, event and navigation calls,
 * newest listener first. An event runs the handlers registered on this environment; if there are
 * none, it bubbles to the parent, then from the root to the previous stack environment.
 */
package com.lanmeza.boltbml.dom;

import com.lanmeza.boltbml.BBVersion;
import com.lanmeza.boltbml.api.BBApiRequest;
import com.lanmeza.boltbml.api.BBApiRequestFactory;
import com.lanmeza.boltbml.api.BBApiResponse;
import com.lanmeza.boltbml.config.BBConfigFactory;
import com.lanmeza.boltbml.view.factory.BBViewFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

import roboguice.util.Ln;

/**
 * The type parameters fix the three factory types, so a child and its root share the same factory
 * instances.
 */
@SuppressWarnings("rawtypes")
public abstract class BBEnvironment<CF extends BBConfigFactory, VF extends BBViewFactory, RF extends BBApiRequestFactory> {

    /**
     * Static, so one listener stack serves every environment; all access synchronizes on it, and
     * the top (last pushed) listener is the one navigateTo uses.
     */
    private static final Stack<BBEnvironmentListener> STACK = new Stack<BBEnvironmentListener>();

    /**
     * Only the root instance's map is ever read or written, because putBml and getBml both go
     * through parentMostEnv.
     */
    private final Map<String, Object> bmlReferences = new BBMap<String, Object>();
    private List<String> appUrlSchemes;

    /**
     * Maps an event id to its handler maps; each map carries "action", and addEventHandler uses
     * "did" to reject duplicates.
     */
    private final Map<String, List<Map<String, Object>>> eventHandlers = new HashMap<String, List<Map<String, Object>>>();
    private final BBEnvironment<CF, VF, RF> parentEnv;
    private final CF confFactory;
    private final VF viewFactory;
    private final RF apiRequestFactory;
    private final BBEnvironment<CF, VF, RF> parentMostEnv;
    /**
     * Consulted only when an event finds no handler here and this environment has no parent.
     */
    private BBEnvironment previousStackEnv;
    private final BBEnvironmentData environmentData;

    // root environment constructor
    public BBEnvironment(CF configFactory, VF viewFactory, RF apiRequestFactory, String previousStackEnvDataId, String proxyEnvDataId) {

        this.parentEnv = null;
        this.confFactory = configFactory;
        this.viewFactory = viewFactory;
        this.apiRequestFactory = apiRequestFactory;
        this.parentMostEnv = this;
        // Both ids are resolved through BBEnvironmentManager's static registry, so they must name
        // data objects that were already constructed, since each registers itself.
        this.previousStackEnv = previousStackEnvDataId != null ? BBEnvironmentManager.getEnvironmentData(previousStackEnvDataId).getEnv() : null;
        // With a proxy id the root reuses that existing data and shares its variables, functions
        // and caches; otherwise new root data is linked to the previous stack's data, so
        // invalidateRemoteState also reaches it.
        this.environmentData = proxyEnvDataId != null ? BBEnvironmentManager.getEnvironmentData(proxyEnvDataId) : new BBEnvironmentData(this, null, previousStackEnvDataId != null ? BBEnvironmentManager.getEnvironmentData(previousStackEnvDataId) : null);

    }

    /**
     * The child inherits the parent's factories and root, and its data chains to the parent's, so
     * variable, function and instance-cache lookups fall back upward; previousStackEnv stays null.
     */
    public BBEnvironment(final BBEnvironment<CF, VF, RF> parent) {

        this.parentEnv = parent;
        this.confFactory = parent.getConfigFactory();
        this.viewFactory = parent.getViewFactory();
        this.apiRequestFactory = parent.getApiRequestFactory();
        // Passing the parent's data here also makes the child share the parent's API cache map.
        this.environmentData = new BBEnvironmentData(this, parent.getEnvironmentData(), null);
        this.parentMostEnv = parent.getParentMostEnv();

    }

    /**
     * Returns this environment unless forceNew is set or the map adds functions or variables; in
     * those cases a child is created so the additions stay out of this scope. Adding event
     * handlers alone creates no child, so they land on this environment, or on the root for PAGE
     * scope.
     */
    @SuppressWarnings({ "unused", "unchecked" })
    public BBEnvironment<CF, VF, RF> envWithFunctionsAndVariables(Map<String, Object> d, boolean forceNew) {

        BBEnvironment<CF, VF, RF> env = this;

        if (forceNew || d.containsKey("addFunctions") || d.containsKey("addVariables")) {
            env = env.createChildEnvironment();
        }

        if (d.containsKey("addFunctions")) {
            env.addFunctions((Map<String, Object>) d.get("addFunctions"));
        }

        if (d.containsKey("addEventHandlers")) {
            env.addEventHandlers(d.get("addEventHandlers"));
        }

        if (d.containsKey("addVariables")) {

            final Object addVariables = d.get("addVariables");

            final Map<String, Object> vars = (Map<String, Object>) addVariables;

            final Set<Map.Entry<String, Object>> entries = vars.entrySet();

            for (final Map.Entry<String, Object> entry : entries) {

                Map<String, Object> om;

                // A non-map value is wrapped as a one-item STATIC list; for example "count": 3
                // becomes {type=STATIC, objects=[3]}.
                if (entry.getValue() instanceof Map) {
                    om = (Map<String, Object>) entry.getValue();
                } else {
                    om = new HashMap<String, Object>();
                    om.put("type", "STATIC");
                    om.put("objects", Arrays.asList(entry.getValue()));
                }

                // A dataType of "text" yields a BBText; any other dataType, or none, yields a
                // BBObjectList that getVariable resolves on read.
                if ("text".equals(om.get("dataType"))) {
                    env.putVariable(entry.getKey(), new BBText(om));
                } else {
                    env.putVariable(entry.getKey(), new BBObjectList(om));
                }
            }
        }

        return env;

    }

    /**
     * Subclasses build the concrete child; it is used here for variable scoping and for each event
     * handler run.
     */
    public abstract BBEnvironment<CF, VF, RF> createChildEnvironment();

    public CF getConfigFactory() {
        return confFactory;
    }

    public VF getViewFactory() {
        return viewFactory;
    }

    public RF getApiRequestFactory() {
        return apiRequestFactory;
    }

    /**
     * Writes always go to the root's map, so every environment in the tree sees the same
     * references.
     */
    public void putBml(String key, Object value) {

        this.parentMostEnv.bmlReferences.put(key, value);

    }

    /**
     * Looks in the root's map, then repeats the lookup up the parent chain; returns null when the
     * key is found nowhere.
     */
    public Object getBml(String ref) {

        Object myVar = parentMostEnv.bmlReferences.get(ref);

        if (myVar == null) {

            if (parentEnv != null) {

                myVar = parentEnv.getBml(ref);

            } else {
                myVar = null;
            }
        }

        return myVar;

    }

    /**
     * A listener that is already on the stack is ignored, so it keeps its first position.
     */
    public void addListener(BBEnvironmentListener l) {

        synchronized (STACK) {
            if (!STACK.contains(l)) {
                STACK.push(l);
            }
        }
    }

    public void removeListener(BBEnvironmentListener l) {

        synchronized (STACK) {
            STACK.remove(l);
        }
    }

    /**
     * Calls listeners from the newest down to the oldest and holds the stack lock for the whole
     * walk.
     */
    public void invalidate() {

        Ln.d("invalidate()");

        synchronized (STACK) {

            final ListIterator<BBEnvironmentListener> i = STACK.listIterator(STACK.size());

            while (i.hasPrevious()) {
                final BBEnvironmentListener l = i.previous();
                l.invalidate();
            }
        }
    }

    public void invalidateCachedVariables() {

        Ln.d("invalidateCachedVariables()");

        // Clears only this environment's resolved-variable map; parents and the previous stack are
        // untouched.
        this.environmentData.clearResolvedVariables();

    }

    public void invalidateRemoteState() {

        Ln.d("invalidateRemoteState()");

        // Unlike invalidateCachedVariables, this walks the parent data chain and the previous
        // stack data, clearing each one's API cache and resolved variables.
        this.environmentData.invalidateRemoteState();

    }

    public void notifyDelegatesNeedsReload() {

        Ln.d("notifyDelegatesNeedsReload()");

        this.invalidate();

    }

    /**
     * Listeners are told first, then the handlers run, both on the calling thread.
     */
    public void performEvent(String eventId, Map<String, Object> variables, String scope) {
        notifyListenersOfEvent(eventId, variables);
        performEventInternal(eventId, variables, scope);
    }

    private void notifyListenersOfEvent(String eventId, Map<String, Object> variables) {
        synchronized (STACK) {

            final ListIterator<BBEnvironmentListener> i = STACK.listIterator(STACK.size());

            while (i.hasPrevious()) {
                final BBEnvironmentListener l = i.previous();
                l.performEvent(eventId, variables);
            }
        }
    }

    private void performEventInternal(String eventId, Map<String, Object> variables, String scope) {

        // PAGE scope reroutes to the root with a null scope, so the root's handlers run; if it has
        // none, bubbling goes on to the previous stack with no scope.
        if ("PAGE".equals(scope)) {
            this.getParentMostEnv().performEventInternal(eventId, variables, null);
        } else {

            // getEventHandlers returns a copy, so handlers registered while actions run don't
            // change this loop.
            final List<Map<String, Object>> eventHandlerRes = this.getEventHandlers(eventId);

            if (CollectionUtils.isNotEmpty(eventHandlerRes)) {

                for (final Map<String, Object> eh : eventHandlerRes) {

                    BBEnvironment e;

                    // PAGE-scoped handlers stored on the root carry the environment that
                    // registered them, so the action runs under that page's environment rather
                    // than the root.
                    if (eh.containsKey("environment")) {
                        e = (BBEnvironment) eh.get("environment");
                    } else {
                        e = this;
                    }

                    // Each handler gets its own new child, so variables put for one action are not
                    // seen by the next.
                    final BBEnvironment newEnv = e.createChildEnvironment();

                    // The action sees a copy of the event variables. "did" and null keys are
                    // left out.
                    for (final Map.Entry<String, Object> entry : MapUtils.emptyIfNull(variables).entrySet()) {
                        if (entry.getKey() != null && !"did".equals(entry.getKey())) {
                            newEnv.putVariable(entry.getKey(), entry.getValue());
                        }
                    }

                    // The handler's "action" entry is built into an action instance bound to the
                    // new child environment, then executed with no argument.
                    final BBActionInstance action = BBUtils.initInstanceFromMap(BBAction.class, eh.get("action"), newEnv);

                    action.execute(null);

                }
            } else if (parentEnv != null) {
                // Bubbling stops at the first level that has handlers: this environment, then the
                // parent chain, then the previous stack environment from the root; otherwise the
                // event is only logged.
                parentEnv.performEventInternal(eventId, variables, scope);
            } else if (previousStackEnv != null) {
                previousStackEnv.performEventInternal(eventId, variables, scope);
            } else {
                Ln.d("Event skipped '%s'", eventId);
            }

        }
    }

    /**
     * Only the top listener navigates. It is read under the lock but called outside it, and with
     * an empty stack nothing happens.
     */
    public void navigateTo(String pageId, String resource, HashMap<String, Object> variables, String proxyEnvId) {

        final BBEnvironmentListener l;

        synchronized (STACK) {
            if (STACK.isEmpty()) {
                l = null;
            } else {
                l = STACK.peek();
            }
        }

        if (l != null) {
            l.navigateTo(pageId, resource, variables, proxyEnvId);
        }
    }

    /**
     * If pageId is blank, only the topmost listener navigates back.
     */
    public void navigateBackTo(final String pageId) {

        // Asks listeners from the top down and stops at the first that returns true; with
        // listeners A, B and C pushed in that order, C is asked first, and if B then returns true,
        // A is never asked.
        synchronized (STACK) {

            final ListIterator<BBEnvironmentListener> i = STACK.listIterator(STACK.size());

            while (i.hasPrevious()) {
                final BBEnvironmentListener l = i.previous();
                if (l.navigateBackTo(pageId) || StringUtils.isBlank(pageId)) {
                    break;
                }
            }
        }
    }

    public void putInstanceCache(String key, Object value) {
        this.environmentData.putInstanceCache(key, value);
    }

    public Object getInstanceCache(String key) {
        return this.environmentData.getInstanceCache(key);
    }

    /**
     * The key is the class's toString followed by the object's decimal hashCode, so objects of one
     * class with equal hash codes map to the same key.
     */
    public String getInstanceCacheKey(Class<?> c, Object obj) {
        return c + String.valueOf(obj.hashCode());
    }

    /**
     * Subclasses provide persistent string storage.
     */
    public abstract String getStoredValue(String key);

    public abstract void setStoredValue(String key, String value);

    public BBEnvironmentData getEnvironmentData() {
        return environmentData;
    }

    public void addFunctions(Map<String, Object> functions) {
        this.environmentData.addFunctions(functions);
    }

    @SuppressWarnings("unchecked")
    public void addEventHandlers(Object object) {
        // Any input that is not a List is ignored. Each entry is a map with "event", an optional
        // "scope", and "action".
        if (object != null && object instanceof List) {

            final List<Map> handlers = (List<Map>) object;

            for (final Map eh : handlers) {

                final String eventId = MapUtils.getString(eh, "event");

                BBEnvironment e = this;

                // For PAGE scope the handler map itself is given this environment, then stored on
                // the root.
                if ("PAGE".equals(eh.get("scope"))) {
                    eh.put("environment", this);
                    e = e.getParentMostEnv();
                }

                boolean isDuplicate = false;

                // An incoming handler is a duplicate when its "action" equals the action of a
                // handler already on this environment for the same event; a null action never
                // counts.
                for (final Map<String, Object> th : this.getEventHandlers(eventId)) {

                    if (th.get("action") != null && th.get("action").equals(eh.get("action"))) {
                        isDuplicate = true;
                        break;
                    }
                }

                if (!isDuplicate) {
                    // addEventHandler then applies a second check based on "did".
                    e.addEventHandler(eventId, eh);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    public Object getFunctionOfTypeAndKeyFromResource(String functionType, String functionKey, String resource) {

        Map map = null;

        if (resource != null) {
            map = this.confFactory.getResourceForId(resource);
        }

        return this.environmentData.getFunctionOfTypeAndKey(functionType, functionKey, map);
    }

    /**
     * Writes into the root's data, which every child sees through lookup fallback unless it
     * shadows the key.
     */
    public void putTopVariable(final String key, final Object value) {
        this.parentMostEnv.putVariable(key, value);
    }

    public void putVariable(final String key, final Object value) {
        this.environmentData.putVariable(key, value);
    }

    public Object getVariable(String key) {
        // These two reserved keys return SDK version constants before any stored variable is
        // checked, so putVariable cannot override them.
        if ("BML_SDK_VERSION".equals(key)) {
            return BBVersion.BML_SDK_VERSION;
        } else if ("API_SDK_VERSION".equals(key)) {
            return BBVersion.API_SDK_VERSION;
        }
        return this.environmentData.getVariable(key);
    }

    public void putResolvedVariable(String key, Object value) {
        this.environmentData.putResolvedVariable(key, value);
    }

    @SuppressWarnings("unchecked")
    public BBApiRequest<? extends BBApiResponse, RF> getApiCacheRequest(String key) {
        // Casts through the raw type to retype the stored request to this environment's factory
        // type.
        return (BBApiRequest<? extends BBApiResponse, RF>) (BBApiRequest) this.environmentData.getApiCacheRequest(key);
    }

    public void putApiCacheRequest(String key, BBApiRequest<? extends BBApiResponse, RF> req) {
        this.environmentData.putApiCacheRequest(key, req);
    }

    public BBEnvironment<CF, VF, RF> getParentMostEnv() {
        return parentMostEnv;
    }

    /**
     * Builds a debug listing of this environment and then each ancestor, one per line, nearest
     * first.
     */
    public String stack() {

        StringBuffer sb = new StringBuffer(this.toString());

        BBEnvironment e = this;

        while (e.parentEnv != null) {
            sb.append(String.format("%n%s", e.parentEnv.toString()));
            e = e.parentEnv;
        }

        return sb.toString();
    }

    private List<Map<String, Object>> getEventHandlers(String eventId) {

        // Always returns a new list and never the stored one, so callers can iterate it without
        // locking.
        if (eventId == null) {
            return new ArrayList<Map<String, Object>>();
        } else if (eventHandlers.containsKey(eventId)) {
            return new ArrayList<Map<String, Object>>(eventHandlers.get(eventId));
        } else {
            return new ArrayList<Map<String, Object>>();
        }
    }

    private void addEventHandler(String eventId, Map<String, Object> eventHandler) {

        // Creates the per-event list on first use; a handler whose "did" equals an existing one is
        // dropped, so the first registration wins.
        if (!eventHandlers.containsKey(eventId)) {
            eventHandlers.put(eventId, new ArrayList<Map<String, Object>>());
        }

        final List<Map<String, Object>> list = eventHandlers.get(eventId);

        synchronized (list) {
            // check for duplicate event handler
            for (final Map map : list) {
                if (map.get("did").equals(eventHandler.get("did"))) {
                    return;
                }
            }

            eventHandlers.get(eventId).add(eventHandler);
        }
    }

    @SuppressWarnings("unused")
    private void clearEventHandlers() {

        eventHandlers.clear();

    }

    /**
     * Both accessors work on the root only, so a value set from any environment is seen by all of
     * them.
     */
    public List<String> getAppUrlSchemes() {
        return this.parentMostEnv.appUrlSchemes;
    }

    public void setAppUrlSchemes(List<String> appUrlSchemes) {
        this.parentMostEnv.appUrlSchemes = appUrlSchemes;
    }

}
