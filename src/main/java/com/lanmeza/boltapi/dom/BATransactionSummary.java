/*
 * Serializable bean totalling a group of transactions as a count, an amount and its currency, each
 * stored and returned as given and null until set.
 */
package com.lanmeza.boltapi.dom;

import java.math.BigDecimal;

public class BATransactionSummary implements BASerializable 
{
    private static final long serialVersionUID = 3441799897705107720L;
    /**
     * Boxed, so it can be null when no count was supplied.
     */
    private Integer numberOfTransactions;
    private BigDecimal amount;
    private BACurrency currency;

    public Integer getNumberOfTransactions()
    {
        return numberOfTransactions;
    }

    public void setNumberOfTransactions(final Integer numberOfTransactions)
    {
        this.numberOfTransactions = numberOfTransactions;
    }

    public BigDecimal getAmount()
    {
        return amount;
    }

    public void setAmount(final BigDecimal amount)
    {
        this.amount = amount;
    }

    public BACurrency getCurrency()
    {
        return currency;
    }

    public void setCurrency(final BACurrency currency)
    {
        this.currency = currency;
    }

    /**
     * Static accessor that only exposes the serialization constant above.
     */
    public static long getSerialversionuid()
    {
        return serialVersionUID;
    }
}
