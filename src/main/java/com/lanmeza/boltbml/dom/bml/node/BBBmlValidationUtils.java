/*
 * Converts lists of rule maps into validation rule objects, one for each recognized type. Each
 * map's type is compared with the rule type enum names, and its errorMessage is passed to the
 * rule. Number rules also read integer bounds. The two date rules read earliest and latest dates,
 * cut them down to a month or a day, and parse them with a prefix of one shared timestamp pattern.
 */
package com.lanmeza.boltbml.dom.bml.node;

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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

public class BBBmlValidationUtils {
	public static final Locale SETTINGS_DATE_LOCALE = Locale.US;
	/**
	 * The widths below are prefix lengths of this pattern: 7 gives yyyy-MM and 10 gives
	 * yyyy-MM-dd. Changing the pattern changes what both date rules parse.
	 */
	public static final String SETTINGS_DATE_FORMAT_JSON = "yyyy-MM-dd'T'HH:mm:ss";

	public static final String TYPE = "type";
	public static final String MIN_VALUE = "minValue";
	public static final String MAX_VALUE = "maxValue";
	public static final String EARLIEST_DATE = "earliestDate";
	public static final String LATEST_DATE = "latestDate";
	public static final String ERROR_MESSAGE = "errorMessage";
	
	private static final int MMYYYY_DATE_WIDTH = 7;
	/**
	 * The regexes check only the leading digits. Anything after them, such as a time part, is
	 * allowed and later cut off.
	 */
	private static final String MMYYYY_VALID_DATE_REGEX = "^[0-9]{4}-[0-9]{2}.*$";

	private static final int DDMMYYYY_DATE_WIDTH = 10;
	private static final String DDMMYYYY_VALID_DATE_REGEX = "^[0-9]{4}-[0-9]{2}-[0-9]{2}.*$";
	
	/**
	 * Null input gives null. Entries of unknown type are skipped, and if none are left the result
	 * is null rather than empty.
	 */
	public static List<BmlValidationRule> validationRulesFromArray(List<Map<String, Object>> list) {
		List<BmlValidationRule> result = null;
		
		if (list != null) {
			List<BmlValidationRule> vrList = new ArrayList<>();
			
			for (Map<String, Object> map:list) {
				CollectionUtils.addIgnoreNull(vrList, initFromMap(map));
			}
			
			if (CollectionUtils.isEmpty(vrList)) {
				vrList = null;
			}
			
			result = vrList;
		}
		
		return result;
	}
	
	public static BmlValidationRule initFromMap(Map<String, Object> map) {
		BmlValidationRule rule = null;
		
		String type = MapUtils.getString(map, TYPE);
		String errorMessage = MapUtils.getString(map, ERROR_MESSAGE);
		// Type names are compared exactly, so a lowercase or unlisted type yields null.
		if (BmlValidationRule.BmlValidationRuleType.MANDATORY.name().equals(type)) {
			rule = new BmlMandatoryValidationRule(errorMessage);
		} else if (BmlValidationRule.BmlValidationRuleType.EMAIL.name().equals(type)) {
			rule = new BmlEmailValidationRule(errorMessage);
		} else if (BmlValidationRule.BmlValidationRuleType.RECONFIRM.name().equals(type)) {
			rule = new BmlReConfirmValidationRule(errorMessage);
		} else if (BmlValidationRule.BmlValidationRuleType.CURRENCY.name().equals(type)) {
			rule = new BmlCurrencyValidationRule(errorMessage);
		} else if (BmlValidationRule.BmlValidationRuleType.NUMBER.name().equals(type)) {
			BmlNumberValidationRule r = new BmlNumberValidationRule(errorMessage);
			// A missing or unparsable bound stays null, and a decimal such as 3.9 is truncated to
			// 3.
			r.setMinValue(MapUtils.getInteger(map, MIN_VALUE));
			r.setMaxValue(MapUtils.getInteger(map, MAX_VALUE));
			rule = r; 
		} else if (BmlValidationRule.BmlValidationRuleType.CARD_NUMBER.name().equals(type)) {
			rule = new BmlCardNumberValidationRule(errorMessage);
		} else if (BmlValidationRule.BmlValidationRuleType.CVC.name().equals(type)) {
			rule = new BmlCardCvcValidationRule(errorMessage);
		} else if (BmlValidationRule.BmlValidationRuleType.MMYYYY_DATE.name().equals(type)) {
			BmlMMYYYYDateValidationRule r = new BmlMMYYYYDateValidationRule(errorMessage);
			r.setEarliestDate(parseDate(MapUtils.getString(map, EARLIEST_DATE), MMYYYY_VALID_DATE_REGEX, MMYYYY_DATE_WIDTH));
			r.setLatestDate(parseDate(MapUtils.getString(map, LATEST_DATE), MMYYYY_VALID_DATE_REGEX, MMYYYY_DATE_WIDTH));
			rule = r;
		} else if (BmlValidationRule.BmlValidationRuleType.DDMMYYYY_DATE.name().equals(type)) {
			BmlDDMMYYYYDateValidationRule r = new BmlDDMMYYYYDateValidationRule(errorMessage);
			r.setEarliestDate(parseDate(MapUtils.getString(map, EARLIEST_DATE), DDMMYYYY_VALID_DATE_REGEX, DDMMYYYY_DATE_WIDTH));
			r.setLatestDate(parseDate(MapUtils.getString(map, LATEST_DATE), DDMMYYYY_VALID_DATE_REGEX, DDMMYYYY_DATE_WIDTH));
			rule = r;
		} else if (BmlValidationRule.BmlValidationRuleType.PHONE.name().equals(type)) {
			rule = new BmlPhoneValidationRule(errorMessage);
		}
		
		return rule;
	}
	
	/**
	 * Returns null for null input, for input that fails the regex, or for text that cannot be
	 * parsed. Otherwise only the first dateWidth characters are parsed. For the month rule, a
	 * yyyy-MM-ddTHH:mm:ss value is cut to yyyy-MM and read as the first day of that month, at
	 * midnight in the JVM default time zone.
	 */
	private static Date parseDate(String date, String validDateRegex, int dateWidth) {
		Date parsed = null;

		String pattern = StringUtils.substring(SETTINGS_DATE_FORMAT_JSON, 0, dateWidth);
		// The regex runs before cutting, so any text that reaches the parser is always full width.
		String formattedDate = StringUtils.substring(((date != null) && Pattern.matches(validDateRegex, date))?date:null, 0, dateWidth);
		
		if (formattedDate != null) {
			try {
				// SimpleDateFormat is lenient by default, so a month of 13 rolls over into the
				// next year instead of failing. Each call builds its own formatter, so no
				// formatter state is shared.
				parsed = (new SimpleDateFormat(pattern, SETTINGS_DATE_LOCALE)).parse(formattedDate);
			} catch (ParseException e) {
				// an unparsable date is treated as absent
			}
		}
		
		return parsed;
	}
}
