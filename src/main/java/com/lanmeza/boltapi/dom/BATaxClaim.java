/*
 * Mutable serializable bean describing one tax claim: five identifiers tying it to its account,
 * country bolt-on, legal entity and tax type, a list of claimed transaction summaries, three dates
 * and a status string. Each getter returns the stored reference and each setter stores its
 * argument as given, with no validation, copying or defaults, so every field starts out null.
 */
package com.lanmeza.boltapi.dom;

import java.util.Date;
import java.util.List;

public class BATaxClaim implements BASerializable
{
    /**
     * Fixed so serialized forms stay compatible; changing it makes Java serialization reject
     * instances written with the old value.
     */
    private static final long serialVersionUID = 345912353382426766L;
    private BAIdentifier identifier;
    private BAIdentifier accountIdentifier;
    private BAIdentifier countryBoltOnIdentifier;
    private BAIdentifier legalEntityIdentifier;
    private BAIdentifier taxTypeIdentifier;
    /**
     * Shared by reference: getClaimed returns this same list, so changes made through it are seen
     * by the claim, and nothing here rules out a null or empty list.
     */
    private List<BATransactionSummary> claimed;
    private Date whenClaimed;
    /**
     * Together with whenClaimedUntil this bounds the claimed period; nothing in this class checks
     * that it comes first or that either date is set.
     */
    private Date whenClaimedFrom;
    private Date whenClaimedUntil;
    /**
     * Free text; this class accepts any value, including null.
     */
    private String status;

    public BAIdentifier getIdentifier()
    {
        return identifier;
    }

    public void setIdentifier(final BAIdentifier identifier)
    {
        this.identifier = identifier;
    }

    public BAIdentifier getAccountIdentifier()
    {
        return accountIdentifier;
    }

    public void setAccountIdentifier(final BAIdentifier accountIdentifier)
    {
        this.accountIdentifier = accountIdentifier;
    }

    public BAIdentifier getCountryBoltOnIdentifier()
    {
        return countryBoltOnIdentifier;
    }

    public void setCountryBoltOnIdentifier(final BAIdentifier countryBoltOnIdentifier)
    {
        this.countryBoltOnIdentifier = countryBoltOnIdentifier;
    }

    public BAIdentifier getLegalEntityIdentifier()
    {
        return legalEntityIdentifier;
    }

    public void setLegalEntityIdentifier(final BAIdentifier legalEntityIdentifier)
    {
        this.legalEntityIdentifier = legalEntityIdentifier;
    }

    public BAIdentifier getTaxTypeIdentifier()
    {
        return taxTypeIdentifier;
    }

    public void setTaxTypeIdentifier(final BAIdentifier taxTypeIdentifier)
    {
        this.taxTypeIdentifier = taxTypeIdentifier;
    }

    public List<BATransactionSummary> getClaimed()
    {
        return claimed;
    }

    public void setClaimed(final List<BATransactionSummary> claimed)
    {
        this.claimed = claimed;
    }

    public Date getWhenClaimed()
    {
        return whenClaimed;
    }

    public void setWhenClaimed(final Date whenClaimed)
    {
        this.whenClaimed = whenClaimed;
    }

    public Date getWhenClaimedFrom()
    {
        return whenClaimedFrom;
    }

    public void setWhenClaimedFrom(final Date whenClaimedFrom)
    {
        this.whenClaimedFrom = whenClaimedFrom;
    }

    public Date getWhenClaimedUntil()
    {
        return whenClaimedUntil;
    }

    public void setWhenClaimedUntil(final Date whenClaimedUntil)
    {
        this.whenClaimedUntil = whenClaimedUntil;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(final String status)
    {
        this.status = status;
    }
}
