/*
 * Runs one configured action and reports its outcome through a BBCallback. execute reads the
 * "type" key of the backing map and picks a branch that logs, chains other actions, asks the user,
 * stores a value, calls an API, navigates, fires an event or opens a URL. Nested texts, object
 * lists and actions are built from sub-maps with initFromKey or initFromMap, resolved against this
 * instance's environment. Several branches finish later (dialog buttons, API responses, chained
 * actions), so a caller must not assume the callback has run when execute returns. SEQUENCE relies
 * on processActions to run children strictly one after another.
 */
package com.lanmeza.boltbml.dom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.lanmeza.boltbml.api.BBApiRequest;
import com.lanmeza.boltbml.api.BBApiRequestFactory;
import com.lanmeza.boltbml.api.BBApiResponse;
import com.lanmeza.boltbml.dom.impl.BBAndroidEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

import roboguice.util.Ln;

public class BBActionInstance extends BBBaseConfigInstance {

    public BBActionInstance(Map<String, Object> map, BBAndroidEnvironment env) {
        super(map, env);
    }

    /**
     * Every path returns this, including the early return when an API request cannot be created;
     * the outcome is only visible through the callback, where a null exception means success.
     */
    public BBActionInstance execute(final BBCallback<Void> userCallback) {

        Activity ctx = env.getActivity();

        final String type = MapUtils.getString(map, "type");
        // A null userCallback is replaced by the no-op VOID, so every branch can call callback
        // without a null check.
        BBCallback<Void> callback;
        if (userCallback != null) {
            callback = userCallback;
        }
        else {
            callback = BBCallback.VOID;
        }


        // LOG writes the resolved "text" at info level; a missing text logs null, and the action
        // always succeeds.
        if ("LOG".equals(type)) {

            final BBTextInstance textI = this.<BBTextInstance, BBText>initFromKey("text", BBText.class);
            final String text = textI == null ? null : textI.getString();
            Ln.i(text);

            callback.call(null, null);

        }
        else if ("SEQUENCE".equals(type)) {

            // The "actions" entry is cast unchecked to a list of maps and passed as a read-only
            // view; a missing list reaches processActions' empty branch and completes at once with
            // success.
            final List<Map<String, Object>> actions = (List<Map<String, Object>>)map.get("actions");
            processActions(actions == null ? null : Collections.unmodifiableList(actions), callback);

        }
        else if ("TRY".equals(type)) {

            // TRY runs the "action" entry, which must resolve to an instance because execute is
            // called on it directly; its outcome picks onErrorAction or onSuccessAction.
            final BBActionInstance action = this.<BBActionInstance, BBAction>initFromKey("action", BBAction.class);
            final BBCallback<Void> callback1 = callback;
            action.execute(new BBCallback<Void>() {
                @Override
                public void call(Exception e, Void p) {
                    BBActionInstance chainedAction;
                    if (e != null) {
                        // Error
                        chainedAction = BBActionInstance.this.<BBActionInstance,BBAction>initFromKey("onErrorAction", BBAction.class);
                    }
                    else {
                        // Success
                        chainedAction = BBActionInstance.this.<BBActionInstance,BBAction>initFromKey("onSuccessAction", BBAction.class);
                    }
                    // The chained action gets the outer callback, so its own result becomes the
                    // TRY result: an error followed by a successful onErrorAction ends in success.
                    // With no chained action the original error, or null, is passed through.
                    if (chainedAction != null) {
                        chainedAction.execute(callback1);
                    }
                    else {
                        callback1.call(e, null);
                    }
                }
            });

        }
        else if ("CONFIRM".equals(type)) {

            // Each text is resolved independently from its own key; a missing key leaves that text
            // null, and only okText falls back to the localized bb_ok string.
            String title, text, okText, cancelText;
            BBTextInstance i = this.<BBTextInstance, BBText>initFromKey("title", BBText.class);
            title = i == null ? null : i.getString();
            i = this.<BBTextInstance, BBText>initFromKey("text", BBText.class);
            text = i == null ? null : i.getString();
            i = this.<BBTextInstance, BBText>initFromKey("okText", BBText.class);
            okText = i == null ? null : i.getString();
            i = this.<BBTextInstance, BBText>initFromKey("cancelText", BBText.class);
            cancelText = i == null ? null : i.getString();

            if (okText == null) {
                okText = ctx.getString(com.lanmeza.boltbml.R.string.bb_ok);
            }

            final BBCallback<Void> callback1 = callback;
            // The dialog cannot be dismissed by back or outside touch, so its only outcomes are
            // the two buttons: OK reports success, cancel reports a "Dialog canceled" error, each
            // after dismissing the dialog.
            final AlertDialog alert = new AlertDialog.Builder(ctx)
                    .setTitle(title)
                    .setMessage(text)
                    .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            callback1.call(null, null);
                        }
                    })
                    .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            callback1.call(new Exception("Dialog canceled"), null);
                        }
                    })
                    .setCancelable(false)
                    .create();

            // The dialog is shown only while the activity is not finishing; otherwise the callback
            // receives a "Dialog not shown" error at once and no button callback will follow.
            if (!ctx.isFinishing()) {
                alert.show();
            }
            else {
                callback1.call(new Exception("Dialog not shown"), null);
            }

        }
        else if ("LOCALSTORAGE".equals(type)) {

            // LOCALSTORAGE prefers "setText"; only when that yields no string is "setObjectList"
            // resolved and its objects serialized with toJson. If neither gives a value nothing is
            // written, yet the action still succeeds.
            BBTextInstance t = this.<BBTextInstance, BBText>initFromKey("setText", BBText.class);
            String text = t == null ? null : t.getString();
            if (text == null) {
                BBObjectListInstance objListIns = this.<BBObjectListInstance, BBObjectList>initFromKey("setObjectList", BBObjectList.class);
                List<Object> objects = objListIns == null ? null : objListIns.getObjects();
                if (objects == null) {
                    text = null;
                }
                else {
                    text = this.toJson(objects);
                }
            }

            if (text != null) {
                // The stored value goes under the "asKey" entry of this action's map.
                env.setStoredValue(MapUtils.getString(map, "asKey"), text);
            }

            callback.call(null, null);

        }
        else if ("VARIABLE".equals(type) || "GLOBALVARIABLE".equals(type)) {

            // VARIABLE and GLOBALVARIABLE are handled identically here: the value goes into the
            // top-level variables under "asVariable", then delegates are told to reload so views
            // pick it up.
            String varName = MapUtils.getString(map, "asVariable");
            if (StringUtils.isNotBlank(varName) ) {
                Object o = null;
                // "setText" wins over "setObjectList". A text is stored as its resolved string,
                // but an object list is stored as the BBObjectListInstance itself, not its
                // objects. With neither key the variable is set to null.
                if (map.containsKey("setText")) {
                    // getString is called directly, so a present "setText" key must resolve to an
                    // instance.
                    o = this.<BBTextInstance, BBText>initFromKey("setText", BBText.class).getString();
                }
                else if (map.containsKey("setObjectList")) {
                    o = this.<BBObjectListInstance, BBObjectList>initFromKey("setObjectList", BBObjectList.class);
                }
                //noinspection unchecked
                env.putTopVariable(varName, o);

                env.notifyDelegatesNeedsReload();
            }
            else {
                // A blank variable name is only logged; the callback below still reports success.
                Ln.w("Action: VARIABLE missing asVariable");
            }

            callback.call(null, null);

        }
        else if ("BMDSET".equals(type)) {

            // BMDSET writes a text into the first object of "objectList", which must be a Map;
            // that map is changed in place under the "key" entry.
            BBObjectListInstance objListInst = this.<BBObjectListInstance, BBObjectList>initFromKey("objectList", BBObjectList.class);
            List<Object> bmdArray = objListInst == null ? null : objListInst.getObjects();
            // An empty or missing list, or a first element that is not a Map, fails with an
            // IllegalArgumentException passed to the callback.
            if (CollectionUtils.isNotEmpty(bmdArray) && bmdArray.get(0) instanceof Map) {
                Map bmd = (Map) bmdArray.get(0);
                final BBTextInstance textInst = this.<BBTextInstance, BBText>initFromKey("setText", BBText.class);
                String text = textInst == null ? null : textInst.getString();
                String key = MapUtils.getString(map, "key");
                if (org.apache.commons.lang3.StringUtils.isNotBlank(key)) {
                    // A missing "setText" stores null under the key rather than skipping the
                    // write.
                    bmd.put(key, text);
                    callback.call(null, null);
                } else {
                    Exception e = new IllegalArgumentException("BMLSET does not have a valid key");
                    Ln.e(e);
                    callback.call(e, null);
                }
            } else {
                Exception e = new IllegalArgumentException("BMLSET does not reference a BMD");
                Ln.e(e);
                callback.call(e, null);
            }

        }
        else if ("CLEARAPICACHE".equals(type)) {

            // CLEARAPICACHE drops the environment's remote state, then asks delegates to reload so
            // data is fetched again.
            env.invalidateRemoteState();
            env.notifyDelegatesNeedsReload();
            callback.call(null, null);

        }
        else if ("APIREQUEST".equals(type)) {

            // APIREQUEST first turns "withVariables" into request parameters; each value there
            // must be a Map because it is cast without a check.
            Map<String, Object> params = new HashMap<>();

            final Map<String, Object> withVariablesMap = (Map<String, Object>)map.get("withVariables");
            if (MapUtils.isNotEmpty(withVariablesMap)) {
                for (String key : withVariablesMap.keySet()) {
                    // "did" is never forwarded. An OBJECT variable contributes only the first
                    // object of its list, any other variable is resolved as text, and a null
                    // result leaves the parameter out, e.g. {"q": text "abc", "did": ...} gives
                    // params {"q": "abc"}.
                    if (!"did".equals(key)) {
                        Map vMap = (Map) withVariablesMap.get(key);
                        if ("OBJECT".equals(vMap.get("dataType"))) {
                            BBObjectListInstance vObjListInst = this.<BBObjectListInstance, BBObjectList>initFromMap(vMap, BBObjectList.class);
                            List<Object> vParams = vObjListInst == null ? null : vObjListInst.getObjects();
                            if (!CollectionUtils.isEmpty(vParams)) {
                                Object vParam = vParams.get(0);
                                if (vParam != null) {
                                    params.put(key, vParam);
                                }
                            }
                        }
                        else {
                            BBTextInstance vText = this.<BBTextInstance, BBText>initFromMap(vMap, BBText.class);
                            String s = vText == null ? null : vText.getString();
                            if (s != null) {
                                params.put(key, s);
                            }
                        }
                    }
                }
            }

            // Follow-up actions are kept as BBAction config items, not instances, so they can be
            // instantiated later against an environment that holds the response.
            final BBAction actionOnSuccess;
            if (map.containsKey("onSuccessAction")) {
                actionOnSuccess = new BBAction((Map<String, Object>) map.get("onSuccessAction"));
            }
            else {
                actionOnSuccess = null;
            }

            final BBAction actionOnError;
            if (map.containsKey("onErrorAction")) {
                actionOnError = new BBAction((Map<String, Object>)map.get("onErrorAction"));
            }
            else {
                actionOnError = null;
            }

            final String asVariable = MapUtils.getString(map, "asVariable");
            String apiReqStr = MapUtils.getString(map, "request");


            // new api request
            final BBApiRequest<BBApiResponse, BBApiRequestFactory> apiReq;
            // If the factory cannot build the request, the failure is logged as an unsupported
            // type such as "APIREQUEST(orders)" and the callback receives success, not the
            // exception.
            try {
                apiReq = env.getApiRequestFactory().createRequest(apiReqStr, params);
            } catch (Exception e) {
                unsupportedType(String.format("%s(%s)", type, apiReqStr));
                callback.call(null, null);
                return this;
            }
            // The request is registered as a resolved variable under its own uid.
            env.putResolvedVariable(apiReq.getRequestUid(), apiReq);

            final BBAction action = actionOnSuccess;
            final BBAction action1 = actionOnError;
            final BBCallback<Void> callback1 = callback;
            // Every outcome below is posted with runOnUiThread, so the follow-up action or the
            // callback runs on the UI thread whichever thread delivers the response.
            apiReq.executeApiCall(env.getApiRequestFactory(), new BBCallback<BBApiResponse>() {
                @Override
                public void call(Exception e, BBApiResponse p) {
                    // A new environment built from this one carries the response under
                    // "asVariable"; follow-up actions are resolved against it, so they can refer
                    // to the response.
                    BBAndroidEnvironment newEnv = new BBAndroidEnvironment(BBActionInstance.this.env);
                    if (asVariable != null) {
                        // Expose the response under the requested variable name
                        newEnv.putVariable(asVariable, p);
                    }

                    if (e == null) {
                        if (action != null) {
                            final BBActionInstance actionOnSuccessInstance = action.getInstance(newEnv);
                            if (actionOnSuccessInstance != null) {
                                BBActionInstance.this.env.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The follow-up action receives the caller's original
                                        // userCallback, which may be null; its own execute then
                                        // substitutes VOID.
                                        actionOnSuccessInstance.execute(userCallback);
                                    }
                                });
                            }
                            else {
                                // An onSuccessAction that resolves to no instance, for example an
                                // IF with no matching branch, still completes the request with
                                // success.
                                BBActionInstance.this.env.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback1.call(null, null);
                                    }
                                });
                            }
                        }
                        else {
                            BBActionInstance.this.env.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback1.call(null, null);
                                }
                            });
                        }
                    }
                    else {
                        final Exception error = e;
                        if (action1 != null) {
                            // With an onErrorAction present, the error is handled by that action;
                            // if it resolves to no instance, the original error is passed to the
                            // callback.
                            final BBActionInstance actionOnErrorInstance = action1.getInstance(newEnv);
                            if (actionOnErrorInstance != null) {
                                BBActionInstance.this.env.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        actionOnErrorInstance.execute(userCallback);
                                    }
                                });
                            }
                            else {
                                BBActionInstance.this.env.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback1.call(error, null);
                                    }
                                });
                            }
                        }
                        else {
                            // Without any onErrorAction, the callback here receives no exception.
                            BBActionInstance.this.env.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback1.call(null, null);
                                }
                            });
                        }
                    }
                }
            });

        }
        else if ("PAGE".equals(type)) {

            // PAGE navigates to "page" within "resource", handing over the raw "withVariables"
            // map, which must be a HashMap because of the cast, plus the current environment data
            // id. The callback fires immediately, not when the page appears.
            HashMap<String, Object> withVars = (HashMap<String, Object>) map.get("withVariables");
            env.navigateTo(MapUtils.getString(map, "page"), MapUtils.getString(map, "resource"), withVars, env.getEnvironmentData().getId());
            callback.call(null, null);

        }
        else if ("MODAL".equals(type)) {

            // MODAL performs the same navigation call with the same arguments as PAGE.
            HashMap<String, Object> withVars = (HashMap<String, Object>) map.get("withVariables");
            env.navigateTo(MapUtils.getString(map, "page"), MapUtils.getString(map, "resource"), withVars, env.getEnvironmentData().getId());
            callback.call(null, null);

        }
        else if ("BACK".equals(type)) {

            // BACK navigates back to the target named by "context" and succeeds immediately.
            env.navigateBackTo(MapUtils.getString(map, "context"));
            callback.call(null, null);

        }
        else if ("TRIGGER".equals(type)) {

            // TRIGGER fires event "event" in "scope" with parameters built from "withVariables"; a
            // missing map is treated as empty, and the callback fires right after performEvent
            // returns.
            final String eventId = MapUtils.getString(map, "event");
            final String scope = MapUtils.getString(map, "scope");
            Map<String, Object> withVariables = MapUtils.emptyIfNull((Map<String, Object>) map.get("withVariables"));
            Map<String, Object> params = new HashMap<>();
            for (Map.Entry<String, Object> entry : withVariables.entrySet()) {
                String variable = entry.getKey();
                Object object = entry.getValue();
                // Entries with a null key or value are skipped, and "did" is dropped. OBJECT
                // entries pass their full object list, unlike APIREQUEST, which passes only the
                // first object.
                if (object == null || variable == null) {
                    continue;
                }

                if ("did".equals(entry.getKey())) {
                    // `did` is not passed on
                }
                else if (object instanceof Map && "OBJECT".equals(((Map)object).get("dataType"))) {
                    final BBObjectListInstance objListInst = this.<BBObjectListInstance,BBObjectList>initFromMap(object, BBObjectList.class);
                    List<Object> paramObject = objListInst == null ? null : objListInst.getObjects();
                    if (paramObject != null) {
                        params.put(variable, paramObject);
                    }
                }
                else if (object instanceof Map && "TEXT".equals(((Map)object).get("dataType"))) {
                    final BBTextInstance textInst = this.<BBTextInstance,BBText>initFromMap(object, BBText.class);
                    String text = textInst == null ? null : textInst.getString();
                    if (text != null) {
                        params.put(variable, text);
                    }
                }
                else {
                    // Wrap in an object
                    HashMap<String, Object> m = new HashMap<>();
                    // Any value that is not an OBJECT or TEXT definition is wrapped in a PROXY
                    // object list holding the raw value and this environment, e.g. {"count": 3}
                    // becomes {type: PROXY, dict: 3, environment: env}.
                    m.put("type", "PROXY");
                    m.put("dict", object);
                    m.put("environment", env);

                    final BBObjectListInstance objListInst = this.<BBObjectListInstance,BBObjectList>initFromMap(m, BBObjectList.class);
                    if (objListInst != null) {
                        params.put(variable, objListInst);
                    }
                }
            }
            env.performEvent(eventId, params, scope);
            callback.call(null, null);

        }
        else if ("OPENURL".equals(type)) {

            BBTextInstance reopenAppUrlTagInst;
            if (map.containsKey("reopenAppUrlTag")) {
                reopenAppUrlTagInst = this.<BBTextInstance, BBText>initFromKey("reopenAppUrlTag", BBText.class);
            }
            else {
                reopenAppUrlTagInst = null;
            }
            final BBTextInstance textInst = this.<BBTextInstance,BBText>initFromKey("url", BBText.class);
            String reopenAppUrlTag = reopenAppUrlTagInst == null ? null : reopenAppUrlTagInst.getString();
            String url = textInst != null ?
                    textInst.getString() :
                    null;

            // Any exception from here on, a missing scheme, an empty URL or a failing
            // startActivity, is passed to the callback as the error instead of propagating.
            try {
                if (StringUtils.isNotBlank(reopenAppUrlTag)) {
                    List<String> appUrlSchemes = env.getAppUrlSchemes();
                    String reopenUrlScheme = CollectionUtils.isNotEmpty(appUrlSchemes) ?
                            appUrlSchemes.get(0) :
                            null;
                    if (reopenUrlScheme == null) {
                        throw new IllegalArgumentException("AppUrlScheme is null. Make sure you have configured BBEnvironemnt with an AppUrlScheme.");
                    }
                    String reopenUrl = String.format("%s://", reopenUrlScheme);
                    url = StringUtils.replace(url, reopenAppUrlTag, reopenUrl);
                }

                if (StringUtils.isNotEmpty(url)) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    env.getActivity().startActivity(i);
                } else {
                    throw new IllegalArgumentException("URL is blank");
                }

                callback.call(null, null);
            }
            catch (Exception e) {
                callback.call(e, null);
            }

        }
        else {

            // An unknown or missing type is only logged as unsupported; the callback still reports
            // success.
            unsupportedType(type);
            callback.call(null, null);

        }


        return this;
    }

    /**
     * Runs the list head first and recurses on the remaining sublist only after the head's
     * callback reports success; the first error stops the chain and goes straight to callback. A
     * null or empty list completes at once with success. For [A, B, C]: A runs, then [B, C], then
     * [C], and after C the callback fires.
     */
    protected void processActions(final List<Map<String, Object>> actions, final BBCallback<Void> callback) {
        Ln.d("BBActionInstance#processActions(%s)", CollectionUtils.size(actions));
        if (CollectionUtils.isNotEmpty(actions)) {
            final Iterator<Map<String, Object>> iterator = actions.iterator();
            // This is always true, because the list was just checked to be non-empty.
            if (iterator.hasNext()) {
                final Map<String, Object> actionMap = iterator.next();
                final BBActionInstance action = this.<BBActionInstance,BBAction>initFromMap(actionMap, BBAction.class);
                if (action == null) {
                    Ln.w("Action is null, skipping 'execute' call. MyMap: %s", map);
                    // A head that resolves to no instance is skipped without a callback of its
                    // own; if it was the last element, the empty sublist ends the chain with
                    // success.
                    processActions(actions.subList(1, actions.size()), callback);
                }
                else {
                    action.execute(new BBCallback<Void>() {
                        @Override
                        public void call(Exception e, Void p) {
                            if (e != null) {
                                callback.call(e, p);
                            }
                            else {
                                // The iterator was advanced exactly once, so hasNext tells whether
                                // anything follows the head that just finished.
                                if (iterator.hasNext()) {
                                    processActions(actions.subList(1, actions.size()), callback);
                                }
                                else {
                                    callback.call(e, p);
                                }
                            }
                        }
                    });
                }
            }
        }
        else {
            callback.call(null, null);
        }
    }

}
