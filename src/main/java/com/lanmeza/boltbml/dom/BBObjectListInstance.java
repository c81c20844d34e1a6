package com.lanmeza.boltbml.dom;

import com.googlecode.openbeans.PropertyDescriptor;
import com.lanmeza.boltbml.api.BBApiRequest;
import com.lanmeza.boltbml.api.BBApiRequestFactory;
import com.lanmeza.boltbml.api.BBApiResponse;
import com.lanmeza.boltbml.dom.impl.BBAndroidEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import roboguice.util.Ln;

/**
 * Resolves one object-list config map into a List, dispatching on its "type" key. Unknown types
 * report unsupportedType and yield an empty list.
 */
public class BBObjectListInstance extends BBBaseConfigInstance {

    public BBObjectListInstance(Map<String, Object> map, BBAndroidEnvironment env) {
        super(map, env);
    }

    // This method returns an instance of a List of arbitrary objects. You can reference an object in this list using a PATH with
    // an EXTRACT object list.
    public List<Object> getObjects() {
        String type = MapUtils.getString(map, "type");
        MapUtils.getString(map, "did");

        List<Object> response;

        // Empty list
        if ("EMPTY".equals(type)) {
            response = new ArrayList<Object>();
        }
        // Variable
        else if ("VARIABLE".equals(type)) {
            // The "variable" key names an environment variable whose value becomes the list.
            Object variable = env.getVariable(MapUtils.getString(map, "variable"));
            // Check to see if we need to 'convert' this variable into a list if it is a 'PROXY'
            if (variable instanceof List && ((List)variable).size() > 0 && ((List)variable).get(0) != null && ((List)variable).get(0) instanceof Map &&
                    "PROXY".equals(((Map)((List)variable).get(0)).get("type"))) {
                variable = new BBObjectList(((List)variable).get(0));
            }
            // Unwraps nested BBObjectList values until a plain value remains. A config that cannot
            // be instanced ends the loop with null.
            while (variable instanceof BBObjectList) {
                BBObjectListInstance objListInst = ((BBObjectList)variable).getInstance(env);
                if (objListInst == null) {
                    variable = null;
                } else {
                    variable = objListInst.getObjects();
                }
            }
            if (variable instanceof List) {
                response = (List<Object>) variable;
            }
            // If we get a single object back, wrap it in a single object list
            else {
                ArrayList<Object> l = new ArrayList<Object>();
                // Null becomes an empty list; any other non-List value becomes a one-element list.
                CollectionUtils.addIgnoreNull(l, variable);
                response = l;
            }
        }
        // Extract
        else if ("EXTRACT".equals(type)) {

            // The path is dot-separated. For example, "a.b" on {a: {b: [1, 2]}} adds 1 and 2 to
            // the result.
            String path = MapUtils.getString(map, "path");
            String[] pathArr = StringUtils.split(path, ".");

            BBObjectListInstance objectList;
            // A "variable" key takes precedence over "objectList" and is read through a synthetic
            // VARIABLE config.
            if (map.get("variable") != null) {
                HashMap<String, Object> objectListMap = new HashMap<String, Object>();
                objectListMap.put("type", "VARIABLE");
                objectListMap.put("variable", map.get("variable"));
                objectList = initFromMap(objectListMap, BBObjectList.class);
            } else {
                objectList = initFromKey("objectList", BBObjectList.class);
            }
            List<Object> objects = objectList == null ? null : objectList.getObjects();

            //if the path is specified, the list to return is of properties of objects in objectList matching the path
            if (StringUtils.isNotBlank(path)) {
                List<Object> props = new ArrayList<Object>();
                if (objects != null) {
                    for (Object object : objects) {
                        if (object != null) {
                            Object prop = object;
                            for (String pathPart : pathArr) {
                                if (prop != null) {
                                    // Each path part is a Map key or a bean property read through
                                    // its getter. Any exception, including a property with no
                                    // getter, turns the value into null.
                                    if (prop instanceof Map) {
                                        prop = ((Map) prop).get(pathPart);
                                    } else {
                                        try {
                                            PropertyDescriptor pd = new PropertyDescriptor(pathPart, prop.getClass());
                                            prop = pd.getReadMethod().invoke(prop);
                                        } catch (Exception e) {
                                            prop = null;
                                        }
                                    }
                                }
                            }

                            if (prop != null) {
                                // Collection values are flattened one level into the result. A
                                // null result is logged and the object is skipped.
                                if (prop instanceof Collection) {
                                    props.addAll((Collection) prop);
                                } else {
                                    props.add(prop);
                                }
                            } else {
                                Ln.w("Failed to get property with path '%s' from object: %s", path, debug(object));
                            }
                        }

                    }
                }
                response = props;
            } else { //or the full list, if no path
                // With a blank path, the source list instance is returned as is, not copied.
                response = objects;
            }
        }
        // Static
        else if ("STATIC".equals(type)) {
            Object objects = map.get("objects");
            if (objects instanceof List)
                response = (List<Object>) map.get("objects");
            else
                response = Arrays.asList(objects);
        }

        // Proxy
        else if ("PROXY".equals(type)) {
            BBObjectList bbObjList = new BBObjectList(map.get("dict"));
            // Resolved against the environment stored under "environment" in the config map, not
            // this instance's env.
            BBObjectListInstance proxyObjList = bbObjList == null ? null : bbObjList.getInstance((BBEnvironment) map.get("environment"));
            response = proxyObjList == null ? null : proxyObjList.getObjects();
        }

        // API request
        else if ("APIREQUEST".equals(type)) {

            // Build our params map
            Map<String, Object> reqParams = new HashMap<>();
            Map<String, Object> withVariablesMap = (Map<String, Object>) map.get("withVariables");
            // Each "withVariables" entry is evaluated as text. Entries whose text is null are left
            // out of the request params.
            if (withVariablesMap != null) {
                for (String key : withVariablesMap.keySet()) {
                    Object val = withVariablesMap.get(key);
                    BBTextInstance valText = initFromMap(val, BBText.class);
                    String valString = valText == null ? null : valText.getString();
                    if (valString != null) {
                        reqParams.put(key, valString);
                    }
                }
            }

            // Look for the apiRequest with this name
            String apiReqStr = new BBText(map.get("request")).getInstance(env).getString();

            BBApiRequest<BBApiResponse, BBApiRequestFactory> request = null;
            try {
                request = env.getApiRequestFactory().createRequest(apiReqStr, reqParams);
            }
            catch (Exception e) {
                // A request that cannot be created yields a single {status: INVALID_REQUEST} map
                // instead of throwing.
                unsupportedType(String.format("%s(%s)", type, apiReqStr));
                Ln.w(e.getMessage());
            }

            // Invalid request
            if (request == null) {
                HashMap<String, Object> resMap = new HashMap<>();
                resMap.put("status", "INVALID_REQUEST");
                ArrayList<Object> resList = new ArrayList<>();
                resList.add(resMap);
                response = resList;
            }
            else {
                // Look up the request by its uid in the environment's api request cache
                // to see if it has already been made.
                String rUid = request.getRequestUid();
                // Requests are cached in the environment by their uid, so repeated evaluations of
                // the same request share one call.
                BBApiRequest apiCacheRequest = rUid == null ? null : env.getApiCacheRequest(rUid);

                // If the cache request is null this is the first time we have seen this request
                // we need to create/cache it and return a special message indicating that it is loading
                if (apiCacheRequest == null) {
                    // Put our request in the api cache
                    env.putApiCacheRequest(rUid, request);
                    // Kick off the api call we need to invalidate cached variables and
                    // notify that our view needs to be reloaded once this completes
                    request.executeApiCall(env.getApiRequestFactory(), new BBCallback<BBApiResponse>() {
                        @Override
                        public void call(Exception exception, BBApiResponse apiResponse) {
                            // Invalidate our cached variables
                            env.invalidateCachedVariables();
                            // Everyone that is holding onto us needs to reload fresh
                            env.notifyDelegatesNeedsReload();
                        }
                    });
                    // The API is now loading for the first time, return a special loading status message
                    ArrayList<Object> resList = new ArrayList<>();
                    resList.add(BBConstants.BBStatus.MAP_LOADING);
                    response = resList;
                }

                // If the cached request is not null we have seen this request before, we need to
                // see if it has been completed.
                else {
                    // We will need this request below
                    request = apiCacheRequest;
                    // Now that we know this request has been made look for our response
                    ArrayList<Object> resList = new ArrayList<>();
                    // Until the response is ready the result is a single loading status. After
                    // that it is the response for "OK", the timeout status for "TIMEOUT", or the
                    // error status for anything else.
                    if (request.isResponseReady()) {
                        if ("OK".equals(request.getResponseStatus())) {
                            resList.add(request.getResponse());
                        } else if ("TIMEOUT".equals(request.getResponseStatus())) {
                            resList.add(BBConstants.BBStatus.MAP_TIMEOUT);
                        } else {
                            resList.add(BBConstants.BBStatus.MAP_ERROR);
                        }
                        response = resList;
                    }
                    // Loading
                    else {
                        resList.add(BBConstants.BBStatus.MAP_LOADING);
                        response = resList;
                    }
                }
            }
        }

        // Sort
        else if ("SORT".equals(type)) {
            BBObjectListInstance sortListInst = initFromKey("objectList", BBObjectList.class);
            List<Object> objs = sortListInst == null ? null : sortListInst.getObjects();
            if (objs == null) {
                objs = new ArrayList<Object>();
            }
            // Sorts the list returned by the inner objectList in place, so that list itself is
            // reordered.
            Collections.sort(objs, new Comparator<Object>() {
                @Override public int compare(Object lhs, Object rhs) {
                    // Each comparison binds the element under "asVariable" in a fresh child
                    // environment and evaluates "text" there to get its sort key.
                    BBAndroidEnvironment lhsEnv = new BBAndroidEnvironment(env);
                    BBAndroidEnvironment rhsEnv = new BBAndroidEnvironment(env);
                    lhsEnv.putVariable(MapUtils.getString(map, "asVariable"), lhs);
                    rhsEnv.putVariable(MapUtils.getString(map, "asVariable"), rhs);
                    BBText bbText = new BBText(map.get("text"));
                    BBTextInstance lhsText = bbText.getInstance(lhsEnv);
                    BBTextInstance rhsText = bbText.getInstance(rhsEnv);
                    String lhsString = lhsText.getString();
                    String rhsString = rhsText.getString();
                    // "ignoreCase" takes precedence over "dataType". Only without it are NUMBER
                    // keys parsed as doubles, so "10" sorts after "9".
                    return MapUtils.getBooleanValue(map, "ignoreCase", false) ?
                            lhsString.compareToIgnoreCase(rhsString) :
                            ("NUMBER".equals(map.get("dataType")) ?
                                    Double.valueOf(lhsString).compareTo(Double.valueOf(rhsString)) :
                                    lhsString.compareTo(rhsString));
                }
            });
            response = objs;
        }

        // FIRST
        else if ("FIRST".equals(type)) {
            BBObjectListInstance list = initFromKey("objectList", BBObjectList.class);
            List<Object> objs = list == null ? null : list.getObjects();
            if (CollectionUtils.isEmpty(objs)) {
                response = new ArrayList<Object>();
            } else {
                // A fixed-size one-element list; an empty or missing source yields an empty list.
                response = Arrays.asList(objs.get(0));
            }
        }

        // LAST
        else if ("LAST".equals(type)) {
            BBObjectListInstance list = initFromKey("objectList", BBObjectList.class);
            List<Object> objs = list == null ? null : list.getObjects();
            if (CollectionUtils.isEmpty(objs)) {
                response = new ArrayList<Object>();
            } else {
                response = Arrays.asList(objs.get(objs.size() - 1));
            }
        }

        // REVERSE
        else if ("REVERSE".equals(type)) {
            BBObjectListInstance list = initFromKey("objectList", BBObjectList.class);
            List<Object> objList = list == null ? null : list.getObjects();
            // Reverses a copy, so the source list keeps its order.
            Object objs[] = objList == null ? null : objList.toArray();
            if (ArrayUtils.isNotEmpty(objs)) {
                ArrayUtils.reverse(objs);
            }
            if (ArrayUtils.isEmpty(objs)) {
                response = new ArrayList<Object>();
            } else {
                response = new ArrayList<>(Arrays.asList(objs));
            }
        }

        // SUBSET
        else if ("SUBSET".equals(type)) {
            BBObjectListInstance list = initFromKey("objectList", BBObjectList.class);
            List<Object> objList = list == null ? null : list.getObjects();
            int size = CollectionUtils.size(objList);
            // A missing limit means the rest of the list. With size 5: offset 2 and limit 2 gives
            // elements 2 to 3; offset 2 and no limit gives elements 2 to 4; offset 6 gives an
            // empty list.
            Integer offset = MapUtils.getInteger(map, "offset", 0);
            Integer limitWithOffset = Math.min(MapUtils.getInteger(map, "limit", size) + offset, size);
            if (objList == null || offset > limitWithOffset) {
                response = new ArrayList<Object>();
            } else {
                // subList returns a view backed by the source list, not a copy.
                response = objList.subList(offset, limitWithOffset);
            }
        }

        // JOIN
        else if ("JOIN".equals(type)) {
            List<Object> list = new ArrayList<Object>();
            List<Map<String, Object>> mapList = (List<Map<String, Object>>) (List) map.get("objectLists");
            // Inside this loop, map is each "objectLists" entry, not this instance's config. Lists
            // are concatenated in order and null ones are skipped.
            for(Map<String, Object> map : CollectionUtils.emptyIfNull(mapList)) {
                BBObjectListInstance objListInst = initFromMap(map, BBObjectList.class);
                List<Object> objs = objListInst == null ? null : objListInst.getObjects();
                if (objs != null) {
                    list.addAll(objs);
                }
            }
            response = list;
        }

        // FILTER
        else if ("FILTER".equals(type)) {
            List<Object> allObjects = new ArrayList<Object>();
            BBObjectListInstance objList = initFromKey("objectList", BBObjectList.class);
            List<Object> items = objList == null ? null : objList.getObjects();
            if (items != null) {
                for (Object item : items) {
                    // Each item is bound under "asVariable" in its own child environment. Items
                    // whose condition cannot be built are dropped.
                    BBAndroidEnvironment e = new BBAndroidEnvironment(env);
                    e.putVariable(MapUtils.getString(map, "asVariable"), item);
                    BBConditionInstance bbCond = new BBCondition(map.get("condition")).getInstance(e);
                    if (bbCond != null && bbCond.eval()) {
                        allObjects.add(item);
                    }
                }
            }
            response = allObjects;
        }

        // bmdCopy
        else if ("BMDCOPY".equals(type)) {
            // Get our object list from objectList
            BBObjectListInstance objListInst = initFromKey("objectList", BBObjectList.class);
            List<Object> objects = objListInst == null ? null : objListInst.getObjects();
            // Check to see if we have been asked to bind our copy to a variable
            BBTextInstance asVarTextInst = initFromKey("asVariable", BBText.class);
            String asVariable = asVarTextInst != null ? asVarTextInst.getString() : null;
            // Fall back to the did
            asVariable = asVariable == null ? MapUtils.getString(map, "did") : asVariable;
            // If asVariable is not null we need to see if this variable has already
            // been cloned and set it it should be there.
            Object o = asVariable == null ? null : env.getVariable(asVariable);
            // No copy yet, make one from the first object
            if (o == null) {
                // Only a first object that is a Map is copied. The copy is shallow, so nested
                // values stay shared with the source.
                Object copy = CollectionUtils.isEmpty(objects) ? null : objects.get(0);
                if (copy instanceof Map) {
                    HashMap<String, Object> copyMap = new HashMap<>();
                    copyMap.putAll((Map) copy);
                    ArrayList<Object> envVarList = new ArrayList<>();
                    envVarList.add(copyMap);
                    o = envVarList;
                    // Put as our variable in the environment if we can
                    if (asVariable != null) {
                        // The copy is held on the parent most env
                        env.getParentMostEnv().putVariable(asVariable, o);
                    }
                }
            }
            // Return the first element of the copy, if any
            ArrayList<Object> resList = new ArrayList<>();
            // The result is always either empty or the copy's first element.
            if (o != null && o instanceof List && CollectionUtils.isNotEmpty((List)o)) {
                resList.add(((List) o).get(0));
            }
            response = resList;
        }

        // Unknown type
        else {
            response = new ArrayList<Object>();
            unsupportedType(type);
        }
        return response;
    }
}
