/*
 * Groups transaction summaries for one tax type, country bolt-on and legal entity into three
 * lists: claimed, unclaimed and claimable. The class only stores what it is given. It doesn't
 * compute the lists, check that a summary appears in just one of them, or keep them in step with
 * each other.
 */
package com.lanmeza.boltapi.dom;

import java.util.List;

public class BAClaimableTax implements BASerializable {

    private static final long serialVersionUID = 5275768048177254888L;

    private BAIdentifier taxTypeIdentifier;
    private BAIdentifier countryBoltOnIdentifier;
    private BAIdentifier legalEntityIdentifier;

    /**
     * Each getter returns the stored list itself and each setter keeps the caller's list, so the
     * object and its caller share one list; any of the three is null until set.
     */
    private List<BATransactionSummary> claimed;
    private List<BATransactionSummary> unclaimed;
    private List<BATransactionSummary> claimable;


    public BAIdentifier getTaxTypeIdentifier() {
        return taxTypeIdentifier;
    }

    public void setTaxTypeIdentifier(BAIdentifier taxTypeIdentifier) {
        this.taxTypeIdentifier = taxTypeIdentifier;
    }

    public BAIdentifier getCountryBoltOnIdentifier() {
        return countryBoltOnIdentifier;
    }

    public void setCountryBoltOnIdentifier(BAIdentifier countryBoltOnIdentifier) {
        this.countryBoltOnIdentifier = countryBoltOnIdentifier;
    }

    public BAIdentifier getLegalEntityIdentifier() {
        return legalEntityIdentifier;
    }

    public void setLegalEntityIdentifier(BAIdentifier legalEntityIdentifier) {
        this.legalEntityIdentifier = legalEntityIdentifier;
    }

    public List<BATransactionSummary> getClaimed() {
        return claimed;
    }

    public void setClaimed(List<BATransactionSummary> claimed) {
        this.claimed = claimed;
    }

    public List<BATransactionSummary> getUnclaimed() {
        return unclaimed;
    }

    public void setUnclaimed(List<BATransactionSummary> unclaimed) {
        this.unclaimed = unclaimed;
    }

    public List<BATransactionSummary> getClaimable() {
        return claimable;
    }

    public void setClaimable(List<BATransactionSummary> claimable) {
        this.claimable = claimable;
    }


}
