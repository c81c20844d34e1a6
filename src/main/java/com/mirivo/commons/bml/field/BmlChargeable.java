/*
 * A serializable cost attached to a field, made of a currency, a price, a tax-inclusive flag, a
 * description and whether it is a product charge or an option charge. Every value is stored as
 * given, with no parsing or checks.
 */
package com.mirivo.commons.bml.field;

import java.io.Serializable;

/**
 * A cost that can be associated with a field
 */
public class BmlChargeable implements Serializable {

    public static enum BmlChargeableType {
        PRODUCT,
        OPTION
    }

    private static final long serialVersionUID = 6031128415071349523L;

    protected String currency;
    /**
     * Kept as text, so no numeric format or scale is enforced here.
     */
    protected String price;
    /**
     * A Boolean object, so null means the tax treatment was not stated.
     */
    protected Boolean isTaxInclusive;
    protected String description;
    protected BmlChargeableType chargeableType;

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * Sets chargeableType; the matching getter is getChargeableType, not getType.
     */
    public void setType(BmlChargeableType type) {
        chargeableType = type;
    }

    public Boolean getIsTaxInclusive() {
        return isTaxInclusive;
    }

    public void setIsTaxInclusive(Boolean isTaxInclusive) {
        this.isTaxInclusive = isTaxInclusive;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public BmlChargeableType getChargeableType() {
        return chargeableType;
    }

}
