/*
 * Static registry from BBEnvironmentData id to instance. Each data object registers itself on
 * construction, and BBEnvironment's root constructor resolves its previous-stack and proxy ids
 * through this registry; an unknown id returns null.
 */
package com.lanmeza.boltbml.dom;

import java.util.HashMap;

public class BBEnvironmentManager {

    private final static HashMap<String, BBEnvironmentData> environmentDataMap = new HashMap<>();

    public static BBEnvironmentData getEnvironmentData(final String id) {

        return environmentDataMap.get(id);

    }

    protected static void registerEnvironment(final BBEnvironmentData environmentData) {

        environmentDataMap.put(environmentData.getId(), environmentData);

    }

}
