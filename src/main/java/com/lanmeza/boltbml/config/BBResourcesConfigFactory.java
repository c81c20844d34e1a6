/*
 * Loads JSON configuration from Android raw resources. It maps a camelCase key to a resource field
 * name and reads that field's id from a given R-style class by reflection. It then parses the
 * resource into a nested map and tags every nested map with a "did" path string. Parsed maps are
 * kept in a static cache keyed by the plain key, so every instance shares entries.
 */
package com.lanmeza.boltbml.config;

import android.content.Context;
import android.content.res.Resources;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

import roboguice.util.Ln;

public class BBResourcesConfigFactory implements BBConfigFactory {
    private static final long serialVersionUID = 9114288323506532120L;

    /**
     * Keyed by appKey alone, so two instances with different resource classes share one entry per
     * key. Weak keys mean entries can be dropped at any garbage collection.
     */
    private static final Map<String, Map<String, Object>> CACHE = new WeakHashMap<String, Map<String, Object>>();

    /**
     * Transient, so it is null after deserialization until setContext supplies it again.
     */
    private transient Resources resources;
    private final Class resourceClass;

    public BBResourcesConfigFactory(Resources resources, Class resourceClass) {
        this.resources = resources;
        this.resourceClass = resourceClass;
    }

    @Override
    public void setContext(Context context) {
        // Must be called after deserialization and before getResourceForId. Otherwise opening the
        // resource fails and surfaces as IllegalArgumentException.
        this.resources = context.getResources();
    }

    @Override
    public Map<String, Object> getResourceForId(String appKey) {
        final long startGetTimestamp = System.currentTimeMillis();

        Map<String, Object> jsonAppConfig;
        int appLen = 0;

        jsonAppConfig = CACHE.get(appKey);
        if (jsonAppConfig == null) {
            // camelCase id -> snake_case raw resource field name
            String appKey_ = StringUtils.lowerCase(appKey.replaceAll("(.)([A-Z])", "$1_$2"), Locale.US);

            TypeReference<Map<String, Object>> appTypeRef = new TypeReference<Map<String, Object>>() {};
            InputStream inputStream = null;
            try {
                // The key "mainMenu" becomes "main_Menu" and then "main_menu". The static int
                // field of that name is read with a null receiver.
                int id = resourceClass.getField(appKey_).getInt(null);
                inputStream = resources.openRawResource(id);
                appLen = inputStream.available();
                ObjectMapper mapper = new ObjectMapper();
                jsonAppConfig = mapper.readValue(inputStream, appTypeRef);
            } catch (Exception e) {
                throw new IllegalArgumentException("Failed to parse JSON input", e);
            } finally {
                IOUtils.closeQuietly(inputStream);
            }

            // Tagging happens before caching, so later cache hits return already tagged maps, with
            // appLen left at 0 in the log.
            jsonAppConfig = applyDebuggingIdsWithType(jsonAppConfig, String.format("resource[%s]", appKey));

            CACHE.put(appKey, jsonAppConfig);
        }

        final long setupTime = System.currentTimeMillis() - startGetTimestamp;
        Ln.i("getResourceForId(%s) Loaded configuration file (%s bytes) in %s ms with keys: %s",
                appKey, appLen, setupTime, jsonAppConfig.keySet());

        return jsonAppConfig;
    }

    /**
     * Apply a generated ID to each entry in the deeply searchable map
     *
     * @param d
     *            the map containing the 'target' config settings
     * @param type
     *            the unique ID representing items to search for
     * @return the map, with the generated debug ID applied to each entry
     */
    private Map<String, Object> applyDebuggingIdsWithType(Map<String, Object> d, String type) {
        // Counts only the map-valued entries. For type "resource[mainMenu]", the first map under
        // "items" gets did "resource[mainMenu]>items[0]".
        if (d != null) {
            int index = 0;
            for (Map.Entry<String,Object> entry : d.entrySet()) {
                final String entryKey = entry.getKey();

                if ((entry.getValue() != null) && (entry.getValue() instanceof Map<?,?>)) {
                    final Map<String, Object> entryValObjs = (Map<String, Object>) entry.getValue();
                    final String myDid = String.format("%s>%s[%s]", type, entry.getKey(), index++);

                    // The child is tagged only after its own recursive walk finishes, so it is not
                    // changed mid-iteration. An existing "did" is overwritten.
                    applyDebuggingIdsWithType(entryValObjs, String.format("%s>%s", myDid, entryKey))
                    .put("did", myDid);
                } else if ((entry.getValue() != null) && (entry.getValue() instanceof List<?>)) {
                    for (int i = 0; i < ((List) entry.getValue()).size(); i++) {
                        final Object listEntry = ((List<Object>) entry.getValue()).get(i);

                        if ((listEntry != null) && (listEntry instanceof Map<?, ?>)) {
                            final Map<String, Object> entryValObjs2 = (Map<String, Object>) listEntry;
                            final String myDid = String.format("%s>%s[%s]", type, entry.getKey(), i);

                            applyDebuggingIdsWithType(entryValObjs2, String.format("%s>%s", myDid, entryKey))
                            .put("did", myDid);
                        }
                    }
                }
            }
        }

        return d;
    }
}
