package com.mirivo.commons.bml.validationservice;

import com.mirivo.commons.bml.field.validation.BmlCardCvcValidationRule;
import com.mirivo.commons.bml.field.validation.BmlCardNumberValidationRule;
import com.mirivo.commons.bml.field.validation.BmlCurrencyValidationRule;
import com.mirivo.commons.bml.field.validation.BmlDDMMYYYYDateValidationRule;
import com.mirivo.commons.bml.field.validation.BmlEmailValidationRule;
import com.mirivo.commons.bml.field.validation.BmlMMYYYYDateValidationRule;
import com.mirivo.commons.bml.field.validation.BmlMandatoryValidationRule;
import com.mirivo.commons.bml.field.validation.BmlNumberValidationRule;
import com.mirivo.commons.bml.field.validation.BmlPhoneValidationRule;
import com.mirivo.commons.bml.field.validation.BmlReConfirmValidationRule;
import com.mirivo.commons.bml.field.validation.BmlValidationRule;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.validator.routines.EmailValidator;
import org.apache.commons.validator.routines.checkdigit.LuhnCheckDigit;

/**
 * Validation service for bml validations
 */
public class BmlValidationService {

	/**
	 * formatDate cuts this to its first 10 or 7 characters, so the leading date fields must stay
	 * fixed-width.
	 */
	public static final String SETTINGS_DATE_FORMAT_JSON = "yyyy-MM-dd'T'HH:mm:ss";
	public static final String SETTINGS_RECONFIRM_SEPARATOR = "\t";
	public static final Locale SETTINGS_DATE_LOCALE = Locale.US;


	private static final String VALID_CVC_REGEX = "^[0-9]{3,4}$"; // Amex CVCs are 4 digits, Mastercard and Visa have three digit CVCs
	private static final String VALID_CURRENCY_REGEX = "^[0-9]{0,9}([.][0-9]{2})?$";
	private static final String DDMMYYYY_VALID_DATE_REGEX = "^[0-9]{4}-[0-9]{2}-[0-9]{2}.*$";
	private static final int DDMMYYYY_DATE_WIDTH = 10;
	
	/*
	 * Digits, 'x', blank, dash, parentheses, plus, star, hash, comma and max 14 length in editing 
	 */
	private static final String VALID_PHONE_EDITING_REGEX = "^[x0-9 \\-()+*#,]{0,14}$";
	
	/*
	 * Digits, 'x', blank, dash, parentheses, plus, star, hash, comma, min 7 and max 14 length in validation
	 */
	private static final String VALID_PHONE_REGEX = "^[x0-9 \\-()+*#,]{7,14}$";

	private static final String MMYYYY_VALID_DATE_REGEX = "^[0-9]{4}-[0-9]{2}.*$";
	private static final int MMYYYY_DATE_WIDTH = 7;

	/**
	 * Checks whether a value satisfies the given
	 * {@link com.mirivo.commons.bml.field.validation.BmlValidationRule}; unknown rule types always pass
	 * @param rule validation rule
	 * @param val value to validate, may be null
	 * @return true if rule validates the value
	 */
	public boolean validate(BmlValidationRule rule, String val) {
		
		boolean res = true;
		// Order matters: BmlCardCvcValidationRule extends BmlNumberValidationRule, so its branch
		// must come before the number branch.
		if ( rule instanceof BmlCardNumberValidationRule) {
			res = StringUtils.isNumeric(val) && new LuhnCheckDigit().isValid(val);
		} else if ( rule instanceof BmlCurrencyValidationRule) {
			// The blank check is needed because the regex alone also accepts an empty string. For
			// example, "12.50" and ".50" pass and "1.5" fails.
			res = StringUtils.isNotBlank(val) && Pattern.matches(VALID_CURRENCY_REGEX, val);
		} else if ( rule instanceof BmlCardCvcValidationRule ) {
			// The blank check also keeps null away from Pattern.matches, which would throw.
			res = StringUtils.isNotBlank(val) && Pattern.matches(VALID_CVC_REGEX, val);
		} else if ( rule instanceof BmlDDMMYYYYDateValidationRule ) {
			// Bounds become "yyyy-MM-dd" strings, and a null bound leaves that side open.
			String minDateString = formatDate(((BmlDDMMYYYYDateValidationRule) rule).getEarliestDate(), DDMMYYYY_DATE_WIDTH);
			String maxDateString = formatDate(((BmlDDMMYYYYDateValidationRule) rule).getLatestDate(), DDMMYYYY_DATE_WIDTH);

			// Values are compared as strings, where zero-padded year-month-day sorts in date
			// order. Text after the date counts against the earliest bound, not the latest.
			res = StringUtils.isNotBlank(val)
					&& Pattern.matches(DDMMYYYY_VALID_DATE_REGEX, val)
					&& (minDateString == null || val.compareTo(minDateString) >= 0)
					&& (maxDateString == null || StringUtils.left(val, DDMMYYYY_DATE_WIDTH).compareTo(maxDateString) <= 0);
		} else if ( rule instanceof BmlEmailValidationRule ) {
			res = EmailValidator.getInstance().isValid(val);
		} else if ( rule instanceof BmlMandatoryValidationRule) {
			res = StringUtils.isNotBlank(val);
		} else if ( rule instanceof BmlMMYYYYDateValidationRule ) {
			// This uses the same scheme with 7-character "yyyy-MM" bounds.
			String minDateString = formatDate(((BmlMMYYYYDateValidationRule) rule).getEarliestDate(), MMYYYY_DATE_WIDTH);
			String maxDateString = formatDate(((BmlMMYYYYDateValidationRule) rule).getLatestDate(), MMYYYY_DATE_WIDTH);

			res = StringUtils.isNotBlank(val)
					&& Pattern.matches(MMYYYY_VALID_DATE_REGEX, val)
					&& (minDateString == null || val.compareTo(minDateString) >= 0)
					&& (maxDateString == null || StringUtils.left(val, MMYYYY_DATE_WIDTH).compareTo(maxDateString) <= 0);
		} else if ( rule instanceof BmlNumberValidationRule ){

			// isDigits rejects null, empty and signed input. Parsed as decimal, so "010" is 10; a
			// value past Long.MAX_VALUE counts as Long.MAX_VALUE, above any Integer bound.
			Long n = NumberUtils.isDigits(val) ? NumberUtils.toLong(val, Long.MAX_VALUE) : null;
			Integer minValue = ((BmlNumberValidationRule) rule).getMinValue();
			Integer maxValue = ((BmlNumberValidationRule) rule).getMaxValue();
			res = (n != null)
					&& (minValue == null || n >= minValue)
					&& (maxValue == null || n <= maxValue);
		} else if ( rule instanceof BmlReConfirmValidationRule ) {
			// StringUtils.split drops empty tokens, so "a\t\ta" passes, but "a\t" and a lone tab
			// fail. Null counts as empty.
			String[] arr = StringUtils.split(val == null ? "" : val, SETTINGS_RECONFIRM_SEPARATOR);
			res = arr.length == 2 && StringUtils.equals(arr[0], arr[1]);
		} else if ( rule instanceof BmlPhoneValidationRule ) {
			res = StringUtils.isNotBlank(val) && Pattern.matches(VALID_PHONE_REGEX, val);
		}
		return res;
	}


	private String formatDate(Date date, int dateWidth){
		// Width 10 gives "yyyy-MM-dd" and width 7 gives "yyyy-MM". Formatting uses the JVM default
		// time zone.
		String pattern = StringUtils.substring(SETTINGS_DATE_FORMAT_JSON, 0, dateWidth);
		return date == null ? null : new SimpleDateFormat(pattern, SETTINGS_DATE_LOCALE).format(date);
	}


}
