/*
 * Contract for loading a configuration map by key; implementations are Serializable and can be
 * handed a Context.
 */
package com.lanmeza.boltbml.config;

import android.content.Context;

import java.io.Serializable;
import java.util.Map;

public interface BBConfigFactory extends Serializable {
    public void setContext(Context context);

    public Map<String, Object> getResourceForId(String appKey);
}
