/*
 * Describes a stored payment method: its identifier, card type code and name, ending, status,
 * expiry, creation and last-use dates, a version number, the gateway identifier and a list of
 * transaction summaries. Each accessor reads or writes its field directly with no validation, so
 * any of them may be null.
 */
package com.lanmeza.boltapi.dom;

import java.util.Date;
import java.util.List;

public class BAPaymentMethod implements BASerializable {

    /**
     * Fixed so serialized payment methods stay readable; changing it stops older streams from
     * loading.
     */
    private static final long serialVersionUID = -6736111216001189470L;

    private BAIdentifier identifier;
    private String cardType;
    private String cardTypeName;
    private String ending;
    private String status;

    /**
     * Dates are mutable and kept by reference, so a caller that changes a Date it passed in or got
     * back also changes this object.
     */
    private Date whenExpires;
    private Date whenCreated;
    private Date whenLastUsed;

    /**
     * Nullable Integer; unboxing a null value to int throws NullPointerException.
     */
    private Integer objectVersion;

    private BAIdentifier gatewayIdentifier;

    /**
     * Stored and returned as the same list object, so additions through the getter show up here.
     */
    private List<BATransactionSummary> transactions;

    public BAIdentifier getIdentifier() {
        return identifier;
    }

    public void setIdentifier(BAIdentifier identifier) {
        this.identifier = identifier;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardTypeName() {
        return cardTypeName;
    }

    public void setCardTypeName(String cardTypeName) {
        this.cardTypeName = cardTypeName;
    }

    public String getEnding() {
        return ending;
    }

    public void setEnding(String ending) {
        this.ending = ending;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Date getWhenExpires() {
        return whenExpires;
    }

    public void setWhenExpires(Date whenExpires) {
        this.whenExpires = whenExpires;
    }

    public Date getWhenCreated() {
        return whenCreated;
    }

    public void setWhenCreated(Date whenCreated) {
        this.whenCreated = whenCreated;
    }

    public Date getWhenLastUsed() {
        return whenLastUsed;
    }

    public void setWhenLastUsed(Date whenLastUsed) {
        this.whenLastUsed = whenLastUsed;
    }

    public Integer getObjectVersion() {
        return objectVersion;
    }

    public void setObjectVersion(Integer objectVersion) {
        this.objectVersion = objectVersion;
    }

    public BAIdentifier getGatewayIdentifier() {
        return gatewayIdentifier;
    }

    public void setGatewayIdentifier(BAIdentifier gatewayIdentifier) {
        this.gatewayIdentifier = gatewayIdentifier;
    }

    public List<BATransactionSummary> getTransactions() {
        return transactions;
    }

    public void setTransactions(List<BATransactionSummary> transactions) {
        this.transactions = transactions;
    }

    /**
     * Static, so it isn't a bean property; it returns the serialization constant.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }
}
