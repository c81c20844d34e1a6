/*
 * Edits a month-and-year answer as free text in MM/yy form beside a label, while the stored data
 * uses yyyy-MM. setBmdValue converts a stored value into display text, and getViewValue converts
 * typed text back. validateAndUpdateBmd writes that converted value and runs the validation rules,
 * showing any error on the text field itself.
 */
package com.lanmeza.boltbml.dom.bml.view.question;

import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.mirivo.commons.bml.field.BmlMMYYYYDateField;
import com.mirivo.commons.bml.field.validation.BmlValidationRule;
import com.lanmeza.boltbml.dom.bml.BBDefaultBmlEnv;
import com.lanmeza.boltbml.dom.bml.view.BBBmlNodeView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class BBBmlMMYYYYTextView extends BBBmlNodeView<BmlMMYYYYDateField> {

    private static final String DATE_PATTERN_BMD = "yyyy-MM";
    /**
     * The year shows as two digits. When parsed back, SimpleDateFormat places it in the century
     * from 80 years before to 20 years after the moment the format is created.
     */
    private static final String DATE_PATTERN_VIEW = "MM/yy";

    private TextView mLabel;
    private EditText mEditText;
    private EditText mErrorView;


    public BBBmlMMYYYYTextView(BmlMMYYYYDateField node, BBDefaultBmlEnv env) {
        super(node, env);
        init();
    }

    private void init() {
        mLabel = viewFac.labelView();
        mEditText = viewFac.editText();
        // Errors appear on the input field itself rather than on a separate view.
        mErrorView = mEditText;

        mLabel.setText(node.getName());
        mEditText.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        mEditText.setHint("MM/YY");
        // Five characters is exactly the length of MM/yy.
        mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
        addLeftRightRow(mLabel, mEditText);

        String bmdVal = getBmdValue();
        // When no value is stored, nothing is restored or validated up front.
        if (StringUtils.isNotBlank(bmdVal)) {
            setBmdValue(getBmlId(), bmdVal);
        }

        // The watcher is added after any restore, so the restoring setText happens before it is
        // listening.
        mEditText.addTextChangedListener(new BBBmlTextWatcher(this, mEditText, BBBmlTextWatcher.Feature.MMYY));
    }

    /**
     * Null or unparsable input clears the field. A stored value with month 07 shows as 07/
     * followed by the last two digits of the year; validation then writes the re-expanded yyyy-MM
     * value back.
     */
    @Override
    public void setBmdValue(String bmlId, String input) {
        SimpleDateFormat bmdSdf = new SimpleDateFormat(DATE_PATTERN_BMD, Locale.US);
        SimpleDateFormat viewSdf = new SimpleDateFormat(DATE_PATTERN_VIEW, Locale.US);
        Date bmdDate = null;
        try {
            bmdDate = input == null ? null : bmdSdf.parse(input);
        } catch (ParseException e) { /* do nothing */ }

        String text = (bmdDate == null ? null : viewSdf.format(bmdDate));
        mEditText.setText(text);
        validateAndUpdateBmd();
    }

    @Override
    public boolean validate() {
        return validateAndUpdateBmd();
    }

    /**
     * Same flow as the spinner view: store first, stop at the first failing rule, and clear the
     * error when all rules pass.
     */
    private boolean validateAndUpdateBmd() {
        boolean valid = true;

        String bmlValue = getViewValue();
        setBmdValueOnBmd(bmlValue);

        for (BmlValidationRule rule : validationRules) {
            if (!env.getBbValidation().validate(rule, bmlValue)) {
                String errorMsg = rule.getErrorMessage();
                mErrorView.setError(errorMsg);
                valid = false;
                break;
            }
        }
        if (valid) {
            mErrorView.setError(null);
        }
        return valid;
    }

    private void setBmdValueOnBmd(String value) {
        super.setBmdValue(getBmlId(), value);
    }

    @Override
    protected String getViewValue() {
        String value;
        String text = mEditText.getText().toString();
        value = null;
        try {
            // Uses the default locale and SimpleDateFormat's default lenient parsing, so a month
            // of 13 rolls into January of the next year. Empty or malformed text throws, and the
            // exception is caught, leaving the value null.
            SimpleDateFormat sdfInput = new SimpleDateFormat(DATE_PATTERN_VIEW);
            Date date = sdfInput.parse(text);
            SimpleDateFormat sdfBmd = new SimpleDateFormat(DATE_PATTERN_BMD);
            value = sdfBmd.format(date);

        } catch (Exception e) { }
        return value;
    }

    public boolean requestFocus() {
        return mEditText.requestFocus();
    }

    /**
     * Read-only removes focusability instead of disabling the field, so neither keyboard nor touch
     * can start editing it.
     */
    @Override
    public void setReadOnly(boolean readOnly) {
        super.setReadOnly(readOnly);
        mEditText.setFocusable(!readOnly);
        mEditText.setFocusableInTouchMode(!readOnly);
    }
}
