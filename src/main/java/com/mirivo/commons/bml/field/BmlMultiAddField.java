/*
 * A select field whose type is replaced with multi-add after the select constructor has run.
 */
package com.mirivo.commons.bml.field;

public class BmlMultiAddField extends BmlSelectField implements ValidatableBmlField {
    private static final long serialVersionUID = 803256556644439921L;

    public BmlMultiAddField() {
        setType(BmlField.BmlFieldType.MULTIADD);
    }
}
