/*
 * Carries one payment contract as a serializable bean: its identifier, status and type, the
 * identifiers of the account, payment method, legal entity, channel, initiative and designation it
 * relates to, the currency with fixed and per-frequency amounts, running totals, the last
 * transaction and key dates. Every accessor reads or writes one field with no check or conversion,
 * so any field can be null and no total is recomputed from the others or from the last
 * transaction. The initiative division is a BANestedIdentifier, so it can carry a parent chain
 * where the other references can't.
 */
package com.lanmeza.boltapi.dom;

import java.math.BigDecimal;
import java.util.Date;

public class BAPaymentContract implements BASerializable {

    /**
     * Fixed so serialized contracts remain readable after field changes; a different value makes
     * older streams fail to load.
     */
    private static final long serialVersionUID = -1600019608936742579L;

    private BAIdentifier identifier;
    /**
     * Status and type are free strings; nothing here limits them to a set of values.
     */
    private String status;
    private String type;

    private BAIdentifier accountIdentifier;
    private BAIdentifier paymentMethodIdentifier;
    private BAIdentifier legalEntityIdentifier;
    private BAIdentifier channelIdentifier;
    /**
     * Typed as BANestedIdentifier, unlike the other references, so callers can follow getParent()
     * upward from the division.
     */
    private BANestedIdentifier initiativeDivision;
    private BAIdentifier initiativeIdentifier;
    private BAIdentifier designationIdentifier;

    private String contactAltKey;

    private BACurrency currency;
    /**
     * Money is BigDecimal so amounts keep their exact decimal value; BigDecimal.equals also
     * compares scale, so 10.0 and 10.00 are not equal though compareTo returns 0.
     */
    private BigDecimal fixedAmount;
    private Date fixedDueDate;
    private BigDecimal paymentFrequencyAmount;
    /**
     * The frequency is a raw string; nothing here parses it or links it to paymentFrequencyAmount.
     */
    private String paymentFrequency;
    private BAContractDescription goodsDescription;

    /**
     * Four running totals, each set on its own; no total is derived from another here, so updating
     * one leaves the rest unchanged.
     */
    private BigDecimal totalAmountAccrued;
    private BigDecimal totalComplete;
    private BigDecimal totalRefunded;
    private BigDecimal totalPaid;

    /**
     * Held as a whole object by reference, so this contract and whoever else holds the transaction
     * share its state once set.
     */
    private BAPaymentTransaction lastTransaction;

    /**
     * java.util.Date is mutable and the accessors pass it by reference, so changing a returned or
     * supplied Date later changes this contract's value too.
     */
    private Date whenCreated;
    private Date whenCompleted;
    private Date whenNextCharge;

    /**
     * Integer rather than int, so it can be null when unset; unboxing that null into an int throws
     * NullPointerException.
     */
    private Integer objectVersion;

    public BAIdentifier getIdentifier() {
        return identifier;
    }

    public void setIdentifier(BAIdentifier identifier) {
        this.identifier = identifier;
    }

    public BAIdentifier getAccountIdentifier() {
        return accountIdentifier;
    }

    public void setAccountIdentifier(BAIdentifier accountIdentifier) {
        this.accountIdentifier = accountIdentifier;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public BACurrency getCurrency() {
        return currency;
    }

    public void setCurrency(BACurrency currency) {
        this.currency = currency;
    }

    public BigDecimal getFixedAmount() {
        return fixedAmount;
    }

    public void setFixedAmount(BigDecimal fixedAmount) {
        this.fixedAmount = fixedAmount;
    }

    public Date getFixedDueDate() {
        return fixedDueDate;
    }

    public void setFixedDueDate(Date fixedDueDate) {
        this.fixedDueDate = fixedDueDate;
    }

    public BigDecimal getPaymentFrequencyAmount() {
        return paymentFrequencyAmount;
    }

    public void setPaymentFrequencyAmount(BigDecimal paymentFrequencyAmount) {
        this.paymentFrequencyAmount = paymentFrequencyAmount;
    }

    public String getPaymentFrequency() {
        return paymentFrequency;
    }

    public void setPaymentFrequency(String paymentFrequency) {
        this.paymentFrequency = paymentFrequency;
    }

    public BAContractDescription getGoodsDescription() {
        return goodsDescription;
    }

    public void setGoodsDescription(BAContractDescription goodsDescription) {
        this.goodsDescription = goodsDescription;
    }

    public BigDecimal getTotalAmountAccrued() {
        return totalAmountAccrued;
    }

    public void setTotalAmountAccrued(BigDecimal totalAmountAccrued) {
        this.totalAmountAccrued = totalAmountAccrued;
    }

    public BigDecimal getTotalComplete() {
        return totalComplete;
    }

    public void setTotalComplete(BigDecimal totalComplete) {
        this.totalComplete = totalComplete;
    }

    public BigDecimal getTotalRefunded() {
        return totalRefunded;
    }

    public void setTotalRefunded(BigDecimal totalRefunded) {
        this.totalRefunded = totalRefunded;
    }

    public BigDecimal getTotalPaid() {
        return totalPaid;
    }

    public void setTotalPaid(BigDecimal totalPaid) {
        this.totalPaid = totalPaid;
    }

    public BAIdentifier getPaymentMethodIdentifier() {
        return paymentMethodIdentifier;
    }

    public void setPaymentMethodIdentifier(BAIdentifier paymentMethodIdentifier) {
        this.paymentMethodIdentifier = paymentMethodIdentifier;
    }

    public BAIdentifier getChannelIdentifier() {
        return channelIdentifier;
    }

    public void setChannelIdentifier(BAIdentifier channelIdentifier) {
        this.channelIdentifier = channelIdentifier;
    }

    public BANestedIdentifier getInitiativeDivision() {
        return initiativeDivision;
    }

    public void setInitiativeDivision(BANestedIdentifier initiativeDivision) {
        this.initiativeDivision = initiativeDivision;
    }

    public BAIdentifier getInitiativeIdentifier() {
        return initiativeIdentifier;
    }

    public void setInitiativeIdentifier(BAIdentifier initiativeIdentifier) {
        this.initiativeIdentifier = initiativeIdentifier;
    }

    public BAIdentifier getDesignationIdentifier() {
        return designationIdentifier;
    }

    public void setDesignationIdentifier(BAIdentifier designationIdentifier) {
        this.designationIdentifier = designationIdentifier;
    }

    public BAIdentifier getLegalEntityIdentifier() {
        return legalEntityIdentifier;
    }

    public void setLegalEntityIdentifier(BAIdentifier legalEntityIdentifier) {
        this.legalEntityIdentifier = legalEntityIdentifier;
    }

    public BAPaymentTransaction getLastTransaction() {
        return lastTransaction;
    }

    public void setLastTransaction(BAPaymentTransaction lastTransaction) {
        this.lastTransaction = lastTransaction;
    }

    public Date getWhenCreated() {
        return whenCreated;
    }

    public void setWhenCreated(Date whenCreated) {
        this.whenCreated = whenCreated;
    }

    public Date getWhenCompleted() {
        return whenCompleted;
    }

    public void setWhenCompleted(Date whenCompleted) {
        this.whenCompleted = whenCompleted;
    }

    public Date getWhenNextCharge() {
        return whenNextCharge;
    }

    public void setWhenNextCharge(Date whenNextCharge) {
        this.whenNextCharge = whenNextCharge;
    }

    public Integer getObjectVersion() {
        return objectVersion;
    }

    public void setObjectVersion(Integer objectVersion) {
        this.objectVersion = objectVersion;
    }

    /**
     * Static, so bean introspection doesn't treat it as a property; it only returns the
     * serialization constant.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public String getContactAltKey() {
        return contactAltKey;
    }

    /**
     * A bare string rather than an identifier object like the other references.
     */
    public void setContactAltKey(String contactAltKey) {
        this.contactAltKey = contactAltKey;
    }
}
