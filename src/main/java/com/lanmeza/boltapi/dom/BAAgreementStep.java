/*
 * Holds one agreement step as plain fields: identifiers as strings, the BML form definition as a
 * BBBml object and the entered values as a map, all set and returned by reference without checks.
 */
package com.lanmeza.boltapi.dom;

import com.lanmeza.boltbml.dom.bml.BBBml;

import java.util.Map;

/**
 * One step of an agreement: its id and type, the BML form it asks for and the values given.
 */
public class BAAgreementStep implements BASerializable {

    private static final long serialVersionUID = 5709311260417530848L;

    private String stepId;
    private String stepType;
    private BBBml stepSettings;
    /**
     * The step keeps the caller's map, and getStepValues returns that same map, so edits through
     * it change the step.
     */
    private Map<String, Object> stepValues;

    public String getStepId() {
        return stepId;
    }

    public void setStepId(String stepId) {
        this.stepId = stepId;
    }

    public String getStepType() {
        return stepType;
    }

    public void setStepType(String stepType) {
        this.stepType = stepType;
    }

    public BBBml getStepSettings() {
        return stepSettings;
    }

    public void setStepSettings(BBBml stepSettings) {
        this.stepSettings = stepSettings;
    }

    public Map<String, Object> getStepValues() {
        return stepValues;
    }

    public void setStepValues(Map<String, Object> stepValues) {
        this.stepValues = stepValues;
    }

}
