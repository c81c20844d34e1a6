/*
 * Callbacks that BBEnvironment sends to the listeners on its shared static stack; navigateBackTo
 * returns true to stop the top-down walk.
 */
package com.lanmeza.boltbml.dom;

import java.util.HashMap;
import java.util.Map;

public interface BBEnvironmentListener {

    void invalidate();

    void performEvent(String eventId, Map<String, Object> variables);

    void navigateTo(final String pageId, final String resource, final HashMap<String, Object> variables, final String proxyEnvId);

    boolean navigateBackTo(final String pageId);

}
