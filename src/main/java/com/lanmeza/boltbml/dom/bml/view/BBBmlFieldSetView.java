/*
 * Renders a field set node as a container view whose children come from the node's own sub-fields.
 * Both constructors hand those sub-fields to the parent class, which builds one child view per
 * supported field.
 */
package com.lanmeza.boltbml.dom.bml.view;

import android.annotation.SuppressLint;

import com.mirivo.commons.bml.field.BmlFieldSet;
import com.lanmeza.boltbml.dom.bml.BBDefaultBmlEnv;

import java.io.Serializable;

@SuppressLint("ViewConstructor")
public class BBBmlFieldSetView extends BBBmlSubFieldsView<BmlFieldSet> implements Serializable {

    private static final long serialVersionUID = -5206591001730264587L;

    public BBBmlFieldSetView(BmlFieldSet node, BBDefaultBmlEnv env) {
        super(node.getSubFields(), node, env, null);
    }
    /**
     * A non-null id replaces the node's own id as this view's segment in the dotted key.
     */
    public BBBmlFieldSetView(BmlFieldSet node, BBDefaultBmlEnv env, String id) {
        super(node.getSubFields(), node, env, id);
    }
}
