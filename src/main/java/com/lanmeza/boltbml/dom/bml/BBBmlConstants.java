/*
 * Groups BML string constants: K holds the keys read from BML maps, such as the version and
 * fieldSet keys used by BBBml, T holds values for the type entry, and Request holds a request name
 * with its parameter keys.
 */
package com.lanmeza.boltbml.dom.bml;

/**
 * Constants for BML
 */
public interface BBBmlConstants {

	/**
	 * BML keys
	 *
	 */
	interface K {

		String DATA_TYPE = "dataType";
		String FIELD_SET = "fieldSet";
		String ID = "id";
		String NAME = "name";
		String OPTIONS = "options";
		String OPTIONS_SOURCE = "optionsSource";
		String PLACEHODER = "placeholder";
		String SUBFIELDS = "subFields";
		String SUBTITLE = "subtitle";
		String TYPE = "type";
		String VALIDATION_RULES = "validationRules";
		String VERSION = "version";
		String IS_SELECTED_SUBFIELDS = "isSelectedSubFields";
		String IS_NOT_SELECTED_SUBFIELDS = "isNotSelectedSubFields";
	}

	/**
	 * BML types
	 * 
	 *
	 */
	interface T {

		String ADDRESS = "ADDRESS";
		String FIELDSET = "FIELDSET";
		String LABEL = "LABEL";
		String LIST = "LIST";
		String OPTION = "OPTION";
		String STRING = "STRING";
		String TEXT = "TEXT";
		String BOOLEAN = "BOOLEAN";
		String DATE = "DATE";
		String MMYYYY = "MMYYYY";
		String NUMBER = "NUMBER";
		String PASSWORD = "PASSWORD";
		String SELECT = "SELECT";
		String RADIO = "RADIO";
	}

	/**
	 * BML Requests
	 *
	 */
	interface Request {

		/**
		 * The address request name and the two parameter keys sent with it, one for the country
		 * and one for the lookup text.
		 */
		String GET_ADDRESS_REQUEST = "GetAddressRequest";
		String GET_ADDRESS_PARAM_COUNTRY = "country";
		String GET_ADDRESS_PARAM_LOOKUP = "lookup";
	}
}
