/*
 * Holds one payment transaction as a serializable bean: the identifiers of the transaction, its
 * account, payment contract, payment method, legal entity, channel, initiative, designation and
 * payment gateway, its status code and name, type, currency and amounts, running totals, a
 * processing flag, dates, receipt id, version, and an authorisation code and gateway response.
 * Each accessor reads or writes one field with no check, so every field can be null and nothing
 * keeps amounts or totals consistent. The initiative and channel divisions are BANestedIdentifier
 * and so may carry a parent chain.
 */
package com.lanmeza.boltapi.dom;

import java.math.BigDecimal;
import java.util.Date;

public class BAPaymentTransaction implements BASerializable {

    /**
     * Fixed so serialized transactions stay readable; a new value makes older streams fail with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 573715792704315094L;

    private BAIdentifier identifier;
    private BAIdentifier accountIdentifier;
    /**
     * Points at a contract by identifier only, while BAPaymentContract holds its last transaction
     * as a whole object, so the two aren't linked both ways here.
     */
    private BAIdentifier paymentContractIdentifier;
    private BAIdentifier paymentMethodIdentifier;
    private BAIdentifier legalEntityIdentifier;
    private BAIdentifier channelIdentifier;
    private BANestedIdentifier initiativeDivision;
    private BAIdentifier initiativeIdentifier;
    private BAIdentifier designationIdentifier;
    /**
     * Status and statusName are set separately; nothing here derives the name from the code.
     */
    private String status;
    private String statusName;

    private String transactionType;
    private BACurrency currency;
    /**
     * Amount, fee and total are stored independently, so totalAmount is not computed from the
     * other two: with amount 10.00 and fee 0.50, totalAmount is whatever the caller sets, not
     * 10.50 unless they set it.
     */
    private BigDecimal amount;
    private BigDecimal feeAmount;
    private BigDecimal totalAmount;
    /**
     * BigDecimal keeps exact decimals, but its equals compares scale, so compare amounts with
     * compareTo when 5.0 and 5.00 should match.
     */
    private BigDecimal totalPaid;
    private BigDecimal totalRefunded;
    private BigDecimal totalComplete;

    /**
     * Boolean wrapper, so null, true and false are all possible and unboxing null throws
     * NullPointerException; the getter name gives the bean property name isProcessedOnAuthority.
     */
    private Boolean isProcessedOnAuthority;

    /**
     * Mutable Dates kept by reference; changing a Date passed in or returned also changes this
     * transaction.
     */
    private Date whenCreated;
    private Date whenProcessed;

    private String receiptId;

    /**
     * Integer rather than int, so it can be null when unset; unboxing that null throws
     * NullPointerException.
     */
    private Integer objectVersion;
    /**
     * Held apart from channelIdentifier and typed as BANestedIdentifier, so it can carry a parent
     * chain; the two aren't checked against each other.
     */
    private BANestedIdentifier channelDivision;

    private BAIdentifier paymentGatewayIdentifier;
    /**
     * Both strings are stored as given, with no parsing or length check.
     */
    private String authorisationCode;
    private String gatewayResponse;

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

    public BAIdentifier getPaymentContractIdentifier() {
        return paymentContractIdentifier;
    }

    public void setPaymentContractIdentifier(BAIdentifier paymentContractIdentifier) {
        this.paymentContractIdentifier = paymentContractIdentifier;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public BACurrency getCurrency() {
        return currency;
    }

    public void setCurrency(BACurrency currency) {
        this.currency = currency;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getFeeAmount() {
        return feeAmount;
    }

    public void setFeeAmount(BigDecimal feeAmount) {
        this.feeAmount = feeAmount;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public BAIdentifier getPaymentMethodIdentifier() {
        return paymentMethodIdentifier;
    }

    public void setPaymentMethodIdentifier(BAIdentifier paymentMethodIdentifier) {
        this.paymentMethodIdentifier = paymentMethodIdentifier;
    }

    public Boolean getIsProcessedOnAuthority() {
        return isProcessedOnAuthority;
    }

    public void setIsProcessedOnAuthority(Boolean isProcessedOnAuthority) {
        this.isProcessedOnAuthority = isProcessedOnAuthority;
    }

    public BigDecimal getTotalComplete() {
        return totalComplete;
    }

    public void setTotalComplete(BigDecimal totalComplete) {
        this.totalComplete = totalComplete;
    }

    public BigDecimal getTotalPaid() {
        return totalPaid;
    }

    public void setTotalPaid(BigDecimal totalPaid) {
        this.totalPaid = totalPaid;
    }

    public BigDecimal getTotalRefunded() {
        return totalRefunded;
    }

    public void setTotalRefunded(BigDecimal totalRefunded) {
        this.totalRefunded = totalRefunded;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public void setReceiptId(String receiptId) {
        this.receiptId = receiptId;
    }

    public BANestedIdentifier getChannelDivision() {
        return channelDivision;
    }

    public void setChannelDivision(BANestedIdentifier channelDivision) {
        this.channelDivision = channelDivision;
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

    public BAIdentifier getPaymentGatewayIdentifier() {
        return paymentGatewayIdentifier;
    }

    public void setPaymentGatewayIdentifier(BAIdentifier paymentGatewayIdentifier) {
        this.paymentGatewayIdentifier = paymentGatewayIdentifier;
    }

    public Date getWhenCreated() {
        return whenCreated;
    }

    public void setWhenCreated(Date whenCreated) {
        this.whenCreated = whenCreated;
    }

    public Date getWhenProcessed() {
        return whenProcessed;
    }

    public void setWhenProcessed(Date whenProcessed) {
        this.whenProcessed = whenProcessed;
    }

    public Integer getObjectVersion() {
        return objectVersion;
    }

    public void setObjectVersion(Integer objectVersion) {
        this.objectVersion = objectVersion;
    }

    /**
     * Static, so bean introspection skips it; it only returns the serialization constant.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public String getAuthorisationCode() {
        return authorisationCode;
    }

    public void setAuthorisationCode(String authorisationCode) {
        this.authorisationCode = authorisationCode;
    }

    public String getGatewayResponse() {
        return gatewayResponse;
    }

    public void setGatewayResponse(String gatewayResponse) {
        this.gatewayResponse = gatewayResponse;
    }
}
