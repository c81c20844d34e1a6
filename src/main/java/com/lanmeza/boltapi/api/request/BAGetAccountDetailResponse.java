/*
 * Carries the account detail result: the account itself, paged lists of payment contracts,
 * transactions, methods and linked accounts, and plain lists of tax claims, claimable taxes and
 * link candidates. Each field has a plain getter and setter. toMap exposes a subset of them under
 * BAApiKeys names, in a fixed order.
 */
package com.lanmeza.boltapi.api.request;

import com.lanmeza.boltapi.api.BABaseResponse;
import com.lanmeza.boltapi.api.request.BAApiConstants.BAApiKeys;
import com.lanmeza.boltapi.dom.BAAccount;
import com.lanmeza.boltapi.dom.BAClaimableTax;
import com.lanmeza.boltapi.dom.BAPagedList;
import com.lanmeza.boltapi.dom.BAPaymentContract;
import com.lanmeza.boltapi.dom.BAPaymentMethod;
import com.lanmeza.boltapi.dom.BAPaymentTransaction;
import com.lanmeza.boltapi.dom.BATaxClaim;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Response from the getAccountDetail request.
 * <p>
 * The response wraps Bolt's account detail <code>BAAccount</code> along
 * with Account payment contracts, transactions and payment methods.
 */
public class BAGetAccountDetailResponse extends BABaseResponse {

	private static final long serialVersionUID = -3355923530073341282L;

	/**
	 * The only field toMap reads directly instead of through its getter, so overriding getAccount
	 * does not change the map.
	 */
	private BAAccount account;
	private BAPagedList<BAPaymentContract> paymentContracts;
	private BAPagedList<BAPaymentTransaction> paymentTransactions;
	private BAPagedList<BAPaymentMethod> paymentMethods;
	/**
	 * Paged like the payment lists. It is returned under the same key the request uses to ask for
	 * linked accounts.
	 */
	private BAPagedList<BAAccount> linkedAccounts;
	/**
	 * Neither this nor claimableTaxes is put into the toMap output. Both are reachable only
	 * through their getters.
	 */
	private List<BATaxClaim> taxClaims;
	private List<BAClaimableTax> claimableTaxes;
	private List<BALinkCandidate> linkCandidates;
		
	@Override
	public Map<String, Object> toMap() {
		// LinkedHashMap keeps insertion order, so the output order is: account, contracts,
		// transactions, methods, linked accounts, link candidates. LinkedHashMap accepts null
		// values, so every key is present even when its field was never set.
		Map<String, Object> m = new LinkedHashMap<String, Object>();

		m.put(BAApiKeys.ACCOUNT, this.account);
		m.put(BAApiKeys.PAYMENT_CONTRACTS, this.getPaymentContracts());
		m.put(BAApiKeys.PAYMENT_TRANSACTIONS, this.getPaymentTransactions());
		m.put(BAApiKeys.PAYMENT_METHODS, this.getPaymentMethods());
		m.put(BAApiKeys.LINKED_ACCOUNTS, this.getLinkedAccounts());
		// Link candidates are a plain list, not a paged one, unlike the entries above.
		m.put(BAApiKeys.LINK_CANDIDATES, this.getLinkCandidates());

		return m;
	}
	
	public BAAccount getAccount() {
		return account;
	}

	public void setAccount(BAAccount account) {
		this.account = account;
	}

	public BAPagedList<BAPaymentContract> getPaymentContracts() {
		return paymentContracts;
	}

	public void setPaymentContracts(BAPagedList<BAPaymentContract> paymentContracts) {
		this.paymentContracts = paymentContracts;
	}

	public BAPagedList<BAPaymentTransaction> getPaymentTransactions() {
		return paymentTransactions;
	}

	public void setPaymentTransactions(BAPagedList<BAPaymentTransaction> paymentTransactions) {
		this.paymentTransactions = paymentTransactions;
	}

	public BAPagedList<BAPaymentMethod> getPaymentMethods() {
		return paymentMethods;
	}

	public void setPaymentMethods(BAPagedList<BAPaymentMethod> paymentMethods) {
		this.paymentMethods = paymentMethods;
	}

	public List<BATaxClaim> getTaxClaims() {
		return taxClaims;
	}

	public void setTaxClaims(List<BATaxClaim> taxClaims) {
		this.taxClaims = taxClaims;
	}

	public List<BAClaimableTax> getClaimableTaxes() {
		return claimableTaxes;
	}

	public void setClaimableTaxes(List<BAClaimableTax> claimableTaxes) {
		this.claimableTaxes = claimableTaxes;
	}

	public BAPagedList<BAAccount> getLinkedAccounts() {
		return linkedAccounts;
	}

	public void setLinkedAccounts(BAPagedList<BAAccount> linkedAccounts) {
		this.linkedAccounts = linkedAccounts;
	}

	public List<BALinkCandidate> getLinkCandidates() {
		return linkCandidates;
	}

	public void setLinkCandidates(List<BALinkCandidate> linkCandidates) {
		this.linkCandidates = linkCandidates;
	}
	

}
