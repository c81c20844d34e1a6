/*
 * Loads JSON configuration files by name from a folder and parses each into a nested map. Every
 * nested map is tagged with a "did" path string. Results go into a static cache shared by all
 * instances. Each instance prefixes its cache keys with a random string so that instances reading
 * different folders never share entries. A lookup checks the cache, then reads and parses the
 * file, tags the result, and stores it. The same map object is returned for as long as it stays
 * cached.
 */
package com.lanmeza.boltbml.config;

import android.content.Context;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.RandomStringUtils;

import roboguice.util.Ln;

public class BBFileConfigFactory implements BBConfigFactory {
    private static final long serialVersionUID = 9114288323506532120L;

    /**
     * WeakHashMap holds its keys weakly. The concatenated key strings are not referenced
     * elsewhere, so entries may be dropped at any garbage collection, and the file is then read
     * and tagged again.
     */
    private static final Map<String, Map<String, Object>> CACHE = new WeakHashMap<String, Map<String, Object>>();

    private final File assetsFolder;

    // random prefix so cache entries of different instances do not collide
    private String cacheInstance;

    public BBFileConfigFactory(File assetsFolder) {
        this.assetsFolder = assetsFolder;
        // Six random alphanumeric characters, for example "a8Zq3k", so the cache key for
        // "app.json" becomes "a8Zq3kapp.json".
        cacheInstance = RandomStringUtils.randomAlphanumeric(6);
    }

    @Override
    public void setContext(Context context) {}

    @Override
    public Map<String, Object> getResourceForId(String appKey) {
        final long startGetTimestamp = System.currentTimeMillis();

        Map<String, Object> jsonAppConfig;
        int appLen = 0;

        // On a cache hit appLen stays 0, so the log line reports 0 bytes.
        jsonAppConfig = CACHE.get(cacheInstance + appKey);
        if (jsonAppConfig == null) {
            final File appFile = new File(assetsFolder, appKey);
            // A missing file or a directory fails fast with IllegalArgumentException instead of
            // reaching the parser.
            if (!appFile.exists() || appFile.isDirectory()) {
                throw new IllegalArgumentException("Invalid resource file " + (appFile == null ? "null" : appFile.getAbsolutePath()));
            }

            TypeReference<Map<String, Object>> appTypeRef = new TypeReference<Map<String, Object>>() {};
            InputStream inputStream = null;
            try {
                inputStream = new BufferedInputStream(new FileInputStream(appFile));
                // available() is read before parsing consumes the stream, so for a local file it
                // approximates the file size used in the log.
                appLen = inputStream.available();
                ObjectMapper mapper = new ObjectMapper();
                jsonAppConfig = mapper.readValue(inputStream, appTypeRef);
            } catch (Exception e) {
                throw new IllegalArgumentException("Failed to parse JSON input", e);
            } finally {
                IOUtils.closeQuietly(inputStream);
            }

            // Tags are applied once, before caching, so a cache hit returns maps that are already
            // tagged.
            jsonAppConfig = applyDebuggingIdsWithType(jsonAppConfig, String.format("resource[%s]", appKey));

            CACHE.put(cacheInstance + appKey, jsonAppConfig);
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
        // Modifies the maps in place. A null map is returned unchanged.
        if (d != null) {
            // index counts only the map-valued entries in this map, so non-map entries do not use
            // up a number.
            int index = 0;
            for (Map.Entry<String,Object> entry : d.entrySet()) {
                final String entryKey = entry.getKey();

                if ((entry.getValue() != null) && (entry.getValue() instanceof Map<?,?>)) {
                    final Map<String, Object> entryValObjs = (Map<String, Object>) entry.getValue();
                    // With type "resource[app]", the first map under key "menu" gets did
                    // "resource[app]>menu[0]", and its own children use the type
                    // "resource[app]>menu[0]>menu".
                    final String myDid = String.format("%s>%s[%s]", type, entry.getKey(), index++);

                    // "did" is put into the child only after the recursive walk of that child
                    // returns, so the child is not changed while its entries are iterated. Any
                    // existing "did" key is overwritten.
                    applyDebuggingIdsWithType(entryValObjs, String.format("%s>%s", myDid, entryKey))
                    .put("did", myDid);
                } else if ((entry.getValue() != null) && (entry.getValue() instanceof List<?>)) {
                    for (int i = 0; i < ((List) entry.getValue()).size(); i++) {
                        final Object listEntry = ((List<Object>) entry.getValue()).get(i);

                        if ((listEntry != null) && (listEntry instanceof Map<?, ?>)) {
                            final Map<String, Object> entryValObjs2 = (Map<String, Object>) listEntry;
                            // List elements use their list position i, counting non-map elements
                            // too. Nested lists are not descended.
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
