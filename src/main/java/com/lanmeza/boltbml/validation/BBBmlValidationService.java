/*
 * Validation service that hands each check to the base service and logs the rule's class name, the
 * value and the result at debug level, returning the result unchanged.
 */
package com.lanmeza.boltbml.validation;

import com.mirivo.commons.bml.field.validation.BmlValidationRule;
import com.mirivo.commons.bml.validationservice.BmlValidationService;

import roboguice.util.Ln;

public class BBBmlValidationService extends BmlValidationService {

	@Override
	public boolean validate(BmlValidationRule rule, String val) {
		boolean res = super.validate(rule, val);
		Ln.d("validate('%s','%s'): %s", rule.getClass().getSimpleName(), val, res);
		return res;
	}
}
