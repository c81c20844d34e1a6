/*
 * Adds a parent link to an identifier, forming a chain upward; a walk up it stops only at a null
 * parent.
 */
package com.lanmeza.boltapi.dom;

public class BANestedIdentifier extends BAIdentifier implements BASerializable {

    private static final long serialVersionUID = 3693116563400373276L;
    private BANestedIdentifier parent;

    public BANestedIdentifier getParent() {
        return parent;
    }

    public void setParent(BANestedIdentifier parent) {
        this.parent = parent;
    }
}
