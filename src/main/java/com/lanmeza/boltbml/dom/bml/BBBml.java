/*
 * Builds a BML node from a parsed map by reading the version string and the fieldSet sub-map,
 * wrapping the latter in a field-set node and recording the given namespace. The no-argument
 * constructor leaves these unset.
 */
package com.lanmeza.boltbml.dom.bml;

import com.mirivo.commons.bml.BMLNode;
import com.lanmeza.boltbml.dom.bml.node.BBBmlFieldSetNode;

import java.util.Map;

import org.apache.commons.collections4.MapUtils;

@SuppressWarnings("all")
public class BBBml
        extends BMLNode {

    private static final long serialVersionUID = -1577453478452043810L;

    public BBBml() {
        super();
    }

    public BBBml(final Map<String, Object> map, final String namespace) {
        super();
        this.setVersion(MapUtils.getString(map, BBBmlConstants.K.VERSION));
        final BBBmlFieldSetNode fieldSet = new BBBmlFieldSetNode(
                (Map<String, Object>) map.get(BBBmlConstants.K.FIELD_SET));
        this.setFieldSet(fieldSet);
        this.setNamespace(namespace);
    }

}
