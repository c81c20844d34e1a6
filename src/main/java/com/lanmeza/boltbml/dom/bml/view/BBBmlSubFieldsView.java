/*
 * Container view that creates one child view per sub-field and appends it, right after the base
 * constructor has computed its key. It has no input of its own, so visibility, validation and
 * read-only state are all passed down to the children, which recurse when they are containers
 * themselves.
 */
package com.lanmeza.boltbml.dom.bml.view;

import com.mirivo.commons.bml.field.BmlField;
import com.lanmeza.boltbml.dom.bml.BBDefaultBmlEnv;

import java.util.ArrayList;
import java.util.List;

public class BBBmlSubFieldsView<N extends BmlField> extends BBBmlNodeView<N>{

    private List<BmlField> subFields;

    public BBBmlSubFieldsView(List<BmlField> subfields, N node, BBDefaultBmlEnv env, String id) {
        super(node, env, id);
        this.subFields=subfields;
        init();
    }

    private void init() {
        addSubfieldsTo(subFields,this);
    }

    /**
     * Iterates a copy of the child list and does not stop at the first failure, so every child
     * runs its own validation.
     */
    @Override
    public boolean validate() {
        boolean valid=true;
        List<BBBmlNodeView> nvList = new ArrayList(getNodeViews());
        for(BBBmlNodeView nv:nvList){
            if(!nv.validate()){
                valid=false;
            }
        }
        return valid;
    }

    /**
     * Null because a container has no input; its children hold the values.
     */
    @Override
    protected String getViewValue() {
        return null;
    }

    /**
     * Stores no flag and writes no key of its own; each child writes or removes its entry, so
     * hiding a field set clears every descendant value.
     */
    @Override
    protected void setBmdVisibility(boolean visible) {
        List<BBBmlNodeView> nvList = new ArrayList(getNodeViews());
        for(BBBmlNodeView nv:nvList){
            nv.setBmdVisibility(visible);
        }
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        super.setReadOnly(readOnly);
        for(BBBmlNodeView<?> nodeView : new ArrayList<>(getNodeViews())) {
            nodeView.setReadOnly(readOnly);
        }
    }
}
