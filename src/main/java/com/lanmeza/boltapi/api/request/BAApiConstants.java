/*
 * Holds the string names shared by the request and response classes. Request build methods use
 * BAApiKeys both to read caller variables and to name HTTP parameters. Response toMap methods use
 * the same keys to label their output, so one constant names a value on both sides of a call.
 */
package com.lanmeza.boltapi.api.request;

/**
 * Constants used in interactions with the Bolt API. 
 *
 */
public interface BAApiConstants {
	
	/**
	 * Bolt API Constants used for HTTP parameter names and values.
	 *
	 */
	interface BAApiValues {
		
		/**
		 * Interface fields are implicitly public, static and final, so the modifiers here and
		 * below add nothing.
		 */
		public static final String JSON = "json";	
		
	}
	
	/**
	 * Bolt API Constants used for HTTP parameter keys.
	 *
	 */
	interface BAApiKeys {
		
		//
		// Bolt request keys
		//
		public static final String ACCOUNT = "account";
		/**
		 * Keys from here down are the exact literals sent to or read from the API. Renaming a
		 * value changes the wire name everywhere it is used.
		 */
		public static final String ACCOUNT_IDS = "accountIds";
		/**
		 * Request classes read this from the caller's variables but put it into the URL path, not
		 * into the parameters.
		 */
		public static final String ACCOUNT_KEY = "accountKey";
		/**
		 * Used by every request shown here as a variables lookup and, when present, as a request
		 * parameter.
		 */
		public static final String ACCOUNT_SESSION_KEY = "accountSessionKey";
		/**
		 * Used as the toMap label for the editable account form in the account edit response.
		 */
		public static final String ACCOUNT_SETTINGS = "accountSettings";
		public static final String ACCOUNT_VALUES = "accountValues";
		public static final String AGREEMENT = "agreement";
		public static final String AGREEMENT_KEY = "agreementKey";
		public static final String AGREEMENT_VALUES = "agreementValues";
		public static final String AMOUNT_VALUES = "amountValues";
		public static final String ANONYMOUS_SETTINGS = "anonymousSettings";
		public static final String ANONYMOUS_VALUES = "anonymousValues";
		public static final String AUTH_CANCEL_URL = "authCancelUrl";
		public static final String AUTH_COMPLETE_URL = "authCompleteUrl";
		public static final String AUTH_URL = "authUrl";
		/**
		 * Read by the authenticate request and turned into a path segment after a secret-key step.
		 */
		public static final String CHANNEL_KEY = "channelKey";
		public static final String CHARGE_KEY = "chargeKey";
		public static final String CLAIM_SETTINGS = "claimSettings";
		public static final String CLAIM_VALUES = "claimValues";
		public static final String CONTRACT = "contract";
		public static final String CONTRACT_ALT_KEY = "contractAltKey";
		public static final String CONTRACT_KEY = "contractKey";
		public static final String CONTRACT_STATUS = "contractStatus";
		/**
		 * The address request reads this and then always sends it as a parameter.
		 */
		public static final String COUNTRY = "country";
		public static final String CRM_KEY = "crmKey";
		public static final String CRM_VALUES = "crmValues";
		public static final String EMAIL = "email";
		public static final String EXCLUDE_TAX_TYPE = "excludeTaxType";
		public static final String FORMAT = "format";
		/**
		 * Optional account detail parameter. It is sent only when the caller supplied it.
		 */
		public static final String HISTORY = "history";
		public static final String INCLUDE_CONTENT = "includeContent";
		public static final String INCLUDE_TAX_TYPE = "includeTaxType";
		public static final String LANGUAGE = "language";
		public static final String LEGAL_ENTITY_KEY = "legalEntityKey";
		/**
		 * Serves twice: as a parameter that the account detail request always sends as "TRUE", and
		 * as a response map key.
		 */
		public static final String LINKED_ACCOUNTS = "linkedAccounts";
		public static final String LINK_CANDIDATES = "linkCandidates";
		/**
		 * The login, registration and anonymous keys label the paired settings and values entries
		 * in the authenticate response map.
		 */
		public static final String LOGIN_SETTINGS = "loginSettings";
		public static final String LOGIN_VALUES = "loginValues";
		/**
		 * Sent with COUNTRY as the search input of the address request.
		 */
		public static final String LOOKUP = "lookup";
		public static final String PAYMENT_CONTRACTS = "paymentContracts";
		public static final String PAYMENT_METHODS = "paymentMethods";
		public static final String PAYMENT_METHOD_KEY = "paymentMethodKey";
		public static final String PAYMENT_TRANSACTIONS = "paymentTransactions";
		public static final String RECEIPT_KEY = "receiptKey";
		public static final String REDIRECT_URL = "redirectUrl";
		public static final String REGISTRATION_SETTINGS = "registrationSettings";
		public static final String REGISTRATION_VALUES = "registrationValues";
		public static final String SESSION_KEY = "sessionKey";
		public static final String SINCE_CHANGE = "sinceChange";
		public static final String STEP_ID = "stepId";
		public static final String STEP_TYPE = "stepType";
		public static final String TAX_CLAIM_KEY = "taxClaimKey";
		public static final String TAX_TYPE_KEY = "taxTypeKey";
		public static final String TRANSACTION_KEY = "transactionKey";
		public static final String TRANSACTION_STATUS = "transactionStatus";
		/**
		 * Holds the same literal that the BML mapper passes to its subtype deserializers as the
		 * discriminator property.
		 */
		public static final String TYPE = "type";
		public static final String VALUE = "value";

	}
}
