/*
 * Plain holder that pairs a rendered form structure with a map of its values; it has no logic, and
 * the no-argument constructor leaves both fields null until the setters fill them.
 */
package com.lanmeza.boltbml.dom.bml.view;

import java.util.Map;

public class BBBmlFormView {

    private BBBmlView settings;
    private Map<String,Object> values;

    public BBBmlFormView() {

    }

    public BBBmlFormView(BBBmlView settings, Map<String, Object> values) {
        this.settings = settings;
        this.values = values;
    }

    public BBBmlView getSettings() {
        return settings;
    }

    public void setSettings(BBBmlView settings) {
        this.settings = settings;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public void setValues(Map<String, Object> values) {
        this.values = values;
    }

}
