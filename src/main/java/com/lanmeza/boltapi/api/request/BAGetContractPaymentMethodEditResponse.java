/*
 * Holds the reply to a contract payment method edit request: a payment contract plus a paged list
 * of payment methods. Both are set through the setters and read through the getters, or together
 * as a map from toMap, which leaves out the inherited status and error fields.
 */
package com.lanmeza.boltapi.api.request;

import com.lanmeza.boltapi.api.BABaseResponse;
import com.lanmeza.boltapi.dom.BAPagedList;
import com.lanmeza.boltapi.dom.BAPaymentContract;
import com.lanmeza.boltapi.dom.BAPaymentMethod;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Response from the contract payment method edit request: the contract and the payment methods it
 * may be moved to.
 */
public class BAGetContractPaymentMethodEditResponse extends BABaseResponse {

	private static final long serialVersionUID = 8043271093685734455L;

	private BAPaymentContract contract;
	private BAPagedList<BAPaymentMethod> paymentMethods;

	public BAGetContractPaymentMethodEditResponse() {
	}

	@Override
	public Map<String, Object> toMap() {
		// LinkedHashMap keeps the keys in insertion order, contract then paymentMethods; a field
		// never set is still put, with a null value.
		Map<String, Object> m = new LinkedHashMap<String, Object>();

		m.put("contract", this.contract);
		m.put("paymentMethods", this.paymentMethods);

		return m;
	}

	public BAPaymentContract getContract() {
		return contract;
	}

	public void setContract(BAPaymentContract contract) {
		this.contract = contract;
	}

	public BAPagedList<BAPaymentMethod> getPaymentMethods() {
		return paymentMethods;
	}

	public void setPaymentMethods(BAPagedList<BAPaymentMethod> paymentMethods) {
		this.paymentMethods = paymentMethods;
	}

}
