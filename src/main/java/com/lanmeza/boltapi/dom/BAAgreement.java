/*
 * Holds one agreement as a serializable bean: its own identifier, the account, branding and
 * payment method it refers to, the step in progress and the steps already submitted, plus a
 * ready-to-submit flag. Every accessor reads or writes its field directly, except the
 * ready-to-submit setter, which upper-cases its input.
 */
package com.lanmeza.boltapi.dom;

import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class BAAgreement implements BASerializable {

    /**
     * Fixed so serialized agreements stay readable after the class changes; a different value
     * makes older streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = -1217915871177647077L;

    private BAIdentifier identifier;
    private BAIdentifier accountIdentifier;
    private BAIdentifier brandingIdentifier;
    private BAIdentifier paymentMethodIdentifier;

    private BAAgreementStep currentStep;
    /**
     * The getter and setter pass this list by reference, so changes made through either show up
     * here.
     */
    private List<BAAgreementStep> submittedSteps;

    private String readyToSubmit;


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

    public BAIdentifier getBrandingIdentifier() {
        return brandingIdentifier;
    }

    public void setBrandingIdentifier(BAIdentifier brandingIdentifier) {
        this.brandingIdentifier = brandingIdentifier;
    }

    public BAAgreementStep getCurrentStep() {
        return currentStep;
    }

    public void setCurrentStep(BAAgreementStep currentStep) {
        this.currentStep = currentStep;
    }

    public List<BAAgreementStep> getSubmittedSteps() {
        return submittedSteps;
    }

    public void setSubmittedSteps(List<BAAgreementStep> submittedSteps) {
        this.submittedSteps = submittedSteps;
    }



    public String getReadyToSubmit() {
        return readyToSubmit;
    }

    public void setReadyToSubmit(String readyToSubmit) {
        // Upper-cases with Locale.US so the result doesn't depend on the default locale, e.g.
        // "yes" becomes "YES" even under a Turkish default; null stays null.
        this.readyToSubmit = StringUtils.upperCase(readyToSubmit, Locale.US);
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }


    public BAIdentifier getPaymentMethodIdentifier() {
        return paymentMethodIdentifier;
    }

    public void setPaymentMethodIdentifier(BAIdentifier paymentMethodIdentifier) {
        this.paymentMethodIdentifier = paymentMethodIdentifier;
    }
}
