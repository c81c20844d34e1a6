/*
 * Holds the decoded contract reply: the payment contract, its agreement, a paged list of payment
 * transactions and a list of claimable taxes, each filled through its setter.
 */
package com.lanmeza.boltapi.api.request;

import com.lanmeza.boltapi.api.BABaseResponse;
import com.lanmeza.boltapi.dom.BAAgreement;
import com.lanmeza.boltapi.dom.BAClaimableTax;
import com.lanmeza.boltapi.dom.BAPagedList;
import com.lanmeza.boltapi.dom.BAPaymentContract;
import com.lanmeza.boltapi.dom.BAPaymentTransaction;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BAGetContractResponse extends BABaseResponse
{
    private static final long serialVersionUID = 1810546713614704572L;


    private BAPaymentContract contract;
    private BAAgreement agreement;

    private BAPagedList<BAPaymentTransaction> paymentTransactions;

    private List<BAClaimableTax> claimableTaxes;

    @Override
    public Map<String, Object> toMap()
    {
        // LinkedHashMap keeps insertion order, so iteration yields contract, then agreement, then
        // paymentTransactions. The values are the field objects themselves, so later changes to
        // those objects show through the map.
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("contract", this.contract);
        map.put("agreement", this.agreement);
        map.put("paymentTransactions", this.paymentTransactions);
        return map;
    }


    public BAPaymentContract getContract()
    {
        return contract;
    }

    public void setContract(BAPaymentContract contract)
    {
        this.contract = contract;
    }


    public BAAgreement getAgreement()
    {
        return agreement;
    }

    public void setAgreement(BAAgreement agreement)
    {
        this.agreement = agreement;
    }


    public BAPagedList<BAPaymentTransaction> getPaymentTransactions()
    {
        return paymentTransactions;
    }


    public void setPaymentTransactions(BAPagedList<BAPaymentTransaction> paymentTransactions)
    {
        this.paymentTransactions = paymentTransactions;
    }

    public List<BAClaimableTax> getClaimableTaxes()
    {
        return claimableTaxes;
    }

    public void setClaimableTaxes(List<BAClaimableTax> claimableTaxes)
    {
        this.claimableTaxes = claimableTaxes;
    }
}
