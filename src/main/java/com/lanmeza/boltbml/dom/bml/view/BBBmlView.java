/*
 * Top-level holder for a rendered document: the constructor builds the view tree from the
 * document's field set through the node-view factory and keeps the env used to build it.
 */
package com.lanmeza.boltbml.dom.bml.view;

import com.lanmeza.boltbml.dom.bml.BBBml;
import com.lanmeza.boltbml.dom.bml.BBDefaultBmlEnv;

public class BBBmlView {
    private BBBmlFieldSetView fieldSet;
    private BBDefaultBmlEnv env;

    public BBBmlView(){

    }

    public BBBmlView(BBBml bml, BBDefaultBmlEnv bbDefaultBmlEnv) {
        // A null field set leaves the field null, while a top-level node of another type makes the
        // cast throw ClassCastException.
        this.setFieldSet((BBBmlFieldSetView) BBBmlNodeView.nodeViewForInstance(bml.getFieldSet(), bbDefaultBmlEnv, null));
        this.setEnv(bbDefaultBmlEnv);
    }

    public BBBmlFieldSetView getFieldSet() {
        return fieldSet;
    }

    public void setFieldSet(BBBmlFieldSetView fieldSet) {
        this.fieldSet = fieldSet;
    }

    public BBDefaultBmlEnv getEnv() {
        return env;
    }

    public void setEnv(BBDefaultBmlEnv env) {
        this.env = env;
    }
}
