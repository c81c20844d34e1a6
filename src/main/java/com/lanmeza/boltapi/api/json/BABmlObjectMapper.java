/*
 * Configures a JSON mapper that reads BML form fields and validation rules from their abstract
 * base types. It builds on BADefaultObjectMapper, so unknown properties are ignored and null
 * fields are left out of output. It also registers two JacksonSubTypeDeserializer instances. Each
 * one reads the "type" property of an incoming object and picks the concrete class whose enum
 * constant name matches it. For example, {"type":"TEXT"} read as a BmlField becomes a
 * BmlTextField, and {"type":"EMAIL"} read as a BmlValidationRule becomes a BmlEmailValidationRule.
 */
package com.lanmeza.boltapi.api.json;

import com.mirivo.commons.bml.field.BmlAddressField;
import com.mirivo.commons.bml.field.BmlBooleanField;
import com.mirivo.commons.bml.field.BmlField;
import com.mirivo.commons.bml.field.BmlFieldSet;
import com.mirivo.commons.bml.field.BmlMMYYYYDateField;
import com.mirivo.commons.bml.field.BmlOptionField;
import com.mirivo.commons.bml.field.BmlRadioField;
import com.mirivo.commons.bml.field.BmlSelectField;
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
import com.fasterxml.jackson.databind.module.SimpleModule;

/**
 * Default JSON object mapper that configures to bolt-api default
 * settings.
 *
 */
public class BABmlObjectMapper extends BADefaultObjectMapper {

  private static final long serialVersionUID = 2304291537934436570L;

  /**
   * The registration lives in the constructor, so every instance carries the same two polymorphic
   * mappings with no further setup. Keys come from name() on the enum constants, so a JSON type
   * string must match a constant exactly, including case, such as "MMYYYY_DATE".
   */
  public BABmlObjectMapper() {
    // The parent constructor runs first, so its default settings are in place before the module is
    // registered. A type value with no registered class deserializes to null instead of throwing.
    super();

    /**
     * Register supported types:
     */
    super.registerModule(new SimpleModule()
      .addDeserializer(BmlField.class, new JacksonSubTypeDeserializer<BmlField>("type")
        .register(BmlField.BmlFieldType.FIELDSET.name(), BmlFieldSet.class)
        .register(BmlField.BmlFieldType.BOOLEAN.name(), BmlBooleanField.class)
        .register(BmlField.BmlFieldType.MMYYYY.name(), BmlMMYYYYDateField.class)
        .register(BmlField.BmlFieldType.OPTION.name(), BmlOptionField.class)
        .register(BmlField.BmlFieldType.RADIO.name(), BmlRadioField.class)
        .register(BmlField.BmlFieldType.SELECT.name(), BmlSelectField.class)
        .register(BmlField.BmlFieldType.TEXT.name(), BmlTextField.class)
        .register(BmlField.BmlFieldType.ADDRESS.name(), BmlAddressField.class)
      )
      .addDeserializer(BmlValidationRule.class, new JacksonSubTypeDeserializer<BmlValidationRule>("type")
        .register(BmlValidationRule.BmlValidationRuleType.CARD_NUMBER.name(), BmlCardNumberValidationRule.class)
        .register(BmlValidationRule.BmlValidationRuleType.CURRENCY.name(), BmlCurrencyValidationRule.class)
        .register(BmlValidationRule.BmlValidationRuleType.CVC.name(), BmlCardCvcValidationRule.class)
        .register(BmlValidationRule.BmlValidationRuleType.DDMMYYYY_DATE.name(), BmlDDMMYYYYDateValidationRule.class)
        .register(BmlValidationRule.BmlValidationRuleType.EMAIL.name(), BmlEmailValidationRule.class)
        .register(BmlValidationRule.BmlValidationRuleType.MANDATORY.name(), BmlMandatoryValidationRule.class)
        .register(BmlValidationRule.BmlValidationRuleType.MMYYYY_DATE.name(), BmlMMYYYYDateValidationRule.class)
        .register(BmlValidationRule.BmlValidationRuleType.NUMBER.name(), BmlNumberValidationRule.class)
        .register(BmlValidationRule.BmlValidationRuleType.RECONFIRM.name(), BmlReConfirmValidationRule.class)
        .register(BmlValidationRule.BmlValidationRuleType.PHONE.name(), BmlPhoneValidationRule.class)
      )
    );

  }
}
