/*
 * Tests BmlValidationService.validate against each field validation rule type, using good and bad
 * values, boundary values and malformed input. firstError mirrors how a form shows errors: it
 * tries the field's rules in order and returns the message of the first one that fails. The date
 * and range helpers build rule bounds, and each later test pins the inclusive edges and accepted
 * input forms of one or two rule kinds.
 */
package com.mirivo.commons.bml.validationservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mirivo.commons.bml.field.BmlTextField;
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

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class BmlValidationServiceTest {

	private final BmlValidationService service = new BmlValidationService();

	/** The message of the first rule of the field that the value fails, as the form views show it. */
	private String firstError(BmlTextField field, String value) {
		// Rules are tried in the order they were added; null means every rule passed, which
		// includes a field with no rules.
		for (BmlValidationRule rule : field.getValidationRules()) {
			if (!service.validate(rule, value)) {
				return rule.getErrorMessage();
			}
		}
		return null;
	}

	/**
	 * Calendar months count from zero, hence month - 1. Calling clear() first zeroes the time
	 * fields, so date(2020, 1, 1) is midnight local time on 1 January 2020 rather than carrying
	 * the current time of day.
	 */
	private static Date date(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day);
		return c.getTime();
	}

	/**
	 * A null bound leaves that side open, as the last assertion of the range test shows with a
	 * 20-digit value.
	 */
	private static BmlNumberValidationRule range(Integer min, Integer max) {
		BmlNumberValidationRule rule = new BmlNumberValidationRule("range");
		rule.setMinValue(min);
		rule.setMaxValue(max);
		return rule;
	}

	/** Each rule type passes a good value and gives its own message on a bad one. */
	@Test
	public void validatesEachRuleTypeAndGivesItsErrorMessage() {
		BmlMMYYYYDateValidationRule expiry = new BmlMMYYYYDateValidationRule("bad expiry");
		expiry.setEarliestDate(date(2020, 1, 1));
		BmlDDMMYYYYDateValidationRule birth = new BmlDDMMYYYYDateValidationRule("bad birth date");
		birth.setLatestDate(date(2005, 12, 31));
		BmlValidationRule[] rules = {
				new BmlCardNumberValidationRule("bad card"), new BmlCardCvcValidationRule("bad cvc"),
				new BmlCurrencyValidationRule("bad amount"), expiry, birth,
				new BmlEmailValidationRule("bad email"), new BmlPhoneValidationRule("bad phone"),
				range(1, 10), new BmlReConfirmValidationRule("no match"), new BmlMandatoryValidationRule("required") };
		// Row i pairs with rules[i]. The card numbers differ only in their last digit, the amounts
		// in a second decimal, and the reconfirm value carries both entries joined by a tab.
		String[][] goodBad = {
				{ "4111111111111111", "4111111111111112" }, { "123", "12a" }, { "12.50", "12.5" },
				{ "2020-01", "2019-12" }, { "2005-12-31", "2006-01-01" }, { "a@example.com", "a@" },
				{ "020 7946 0000", "12345" }, { "10", "11" }, { "pw\tpw", "pw\tpx" }, { "x", " " } };

		for (int i = 0; i < rules.length; i++) {
			BmlTextField field = new BmlTextField();
			field.addValidationRule(rules[i]);
			assertNull(rules[i].getType() + " good", firstError(field, goodBad[i][0]));
			// The expected message comes from the rule itself, and each rule sits alone on a fresh
			// field, so no other rule can fail first.
			assertEquals(rules[i].getType() + " bad", rules[i].getErrorMessage(), firstError(field, goodBad[i][1]));
		}
	}

	@Test
	public void numberRangeIsInclusiveDecimalAndNeverThrows() {
		BmlNumberValidationRule rule = range(5, 10);
		assertTrue(service.validate(rule, "5"));
		assertTrue(service.validate(rule, "10"));
		assertFalse(service.validate(rule, "4"));
		assertFalse(service.validate(rule, "11"));
		// leading zeros are decimal, not octal
		assertFalse(service.validate(rule, "012"));
		assertTrue(service.validate(rule, "08"));
		assertFalse(service.validate(rule, "-7"));
		assertFalse(service.validate(rule, null));
		// past the int and the long range: too big, not an exception
		assertFalse(service.validate(rule, "2147483648"));
		assertFalse(service.validate(rule, "99999999999999999999"));
		assertTrue(service.validate(range(null, null), "99999999999999999999"));
	}

	@Test
	public void datesAreInclusiveAndNeedTheirForm() {
		BmlMMYYYYDateValidationRule month = new BmlMMYYYYDateValidationRule("m");
		month.setEarliestDate(date(2020, 3, 15));
		month.setLatestDate(date(2021, 2, 1));
		// Both bounds fall mid-month, yet both bounding months pass, so month values compare by
		// month: 15 March 2020 admits "2020-03" and 1 February 2021 admits "2021-02".
		assertTrue(service.validate(month, "2020-03"));
		assertTrue(service.validate(month, "2021-02"));
		assertFalse(service.validate(month, "2020-02"));
		assertFalse(service.validate(month, "2021-03"));
		// Only the year-month form with a two-digit month is accepted.
		assertFalse(service.validate(month, "03-2020"));
		assertFalse(service.validate(month, "2020-3"));

		BmlDDMMYYYYDateValidationRule day = new BmlDDMMYYYYDateValidationRule("d");
		day.setEarliestDate(date(2020, 2, 29));
		assertTrue(service.validate(day, "2020-02-29"));
		assertFalse(service.validate(day, "2020-02-28"));
		assertFalse(service.validate(day, "2020-2-29"));
		// A rule with no bounds accepts any well-formed day.
		assertTrue(service.validate(new BmlDDMMYYYYDateValidationRule("open"), "1900-01-01"));
	}

	@Test
	public void theLatestDayAndMonthPassWithTextAfterThem() {
		BmlDDMMYYYYDateValidationRule day = new BmlDDMMYYYYDateValidationRule("d");
		day.setLatestDate(date(2005, 12, 31));
		// Text after the day does not stop the latest-date check from passing, but a later day
		// still fails.
		assertTrue(service.validate(day, "2005-12-31T10:30:00"));
		assertFalse(service.validate(day, "2006-01-01T00:00:00"));

		BmlMMYYYYDateValidationRule month = new BmlMMYYYYDateValidationRule("m");
		month.setLatestDate(date(2021, 2, 1));
		// A month rule accepts a full day value and compares it by its month.
		assertTrue(service.validate(month, "2021-02-15"));
		assertFalse(service.validate(month, "2021-03-01"));
	}

	@Test
	public void cardNumberAndCvcChecks() {
		BmlCardNumberValidationRule card = new BmlCardNumberValidationRule("c");
		assertTrue(service.validate(card, "5500005555555559"));
		assertFalse(service.validate(card, "5500005555555556"));
		// Digit groups separated by spaces are expected to fail.
		assertFalse(service.validate(card, "4111 1111 1111 1111"));
		assertFalse(service.validate(card, null));

		// a CVC rule is a number rule but gets the 3-4 digit check, not the range check
		BmlCardCvcValidationRule cvc = new BmlCardCvcValidationRule("v");
		assertTrue(service.validate(cvc, "1234"));
		assertFalse(service.validate(cvc, "12"));
		assertFalse(service.validate(cvc, "12345"));
		assertFalse(service.validate(cvc, null));
	}

	@Test
	public void currencyAndReconfirmEdges() {
		BmlCurrencyValidationRule money = new BmlCurrencyValidationRule("m");
		assertTrue(service.validate(money, "999999999.99"));
		// One unit above the largest accepted amount, 999999999.99, is rejected, as are empty
		// input and a comma used as the decimal separator.
		assertFalse(service.validate(money, "1000000000"));
		assertFalse(service.validate(money, ""));
		assertFalse(service.validate(money, "1,50"));

		BmlReConfirmValidationRule again = new BmlReConfirmValidationRule("r");
		// An empty second entry, a missing value and a third entry after another tab are each
		// expected to fail.
		assertFalse(service.validate(again, "a\t"));
		assertFalse(service.validate(again, null));
		assertFalse(service.validate(again, "a\ta\ta"));
	}
}
