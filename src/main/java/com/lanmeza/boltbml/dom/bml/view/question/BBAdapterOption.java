package com.lanmeza.boltbml.dom.bml.view.question;

/**
 * One spinner entry: the adapter shows the label through toString, and the id is what goes into
 * the bmd.
 */
public class BBAdapterOption {

    public final String label;
    public final String id;

    public BBAdapterOption(String label, String id) {
        this.label = label;
        this.id = id;
    }

    @Override
    public String toString() {
        return label;
    }
}
