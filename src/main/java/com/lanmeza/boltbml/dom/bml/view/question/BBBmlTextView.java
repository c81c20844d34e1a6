/*
 * Renders a text-entry field for a BML node and keeps that node's entry in the shared bmd map in
 * step with what is on screen. init builds the label, the edit text and, when a RECONFIRM rule
 * exists, a second edit text beside it, then picks the keyboard from the data type or, failing
 * that, from the validation rule types. Date fields are not typed into: a picker fills mBmlValue
 * in yyyy-MM-dd form while the field shows day, short month and year. Every change, whether from
 * setBmdValue, a picker or the attached BBBmlTextWatcher, ends in validateAndUpdateBmd, which
 * writes the view's value back to the bmd before checking the rules.
 */
package com.lanmeza.boltbml.dom.bml.view.question;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.mirivo.commons.bml.field.BmlTextField;
import com.mirivo.commons.bml.field.validation.BmlReConfirmValidationRule;
import com.mirivo.commons.bml.field.validation.BmlValidationRule;
import com.mirivo.commons.bml.field.validation.BmlValidationRule.BmlValidationRuleType;
import com.lanmeza.boltbml.R;
import com.lanmeza.boltbml.config.BBSettings;
import com.lanmeza.boltbml.dom.bml.BBDefaultBmlEnv;
import com.lanmeza.boltbml.dom.bml.view.BBBmlNodeView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.collections4.Transformer;
import org.apache.commons.lang3.StringUtils;

import roboguice.util.Ln;

@SuppressLint("ViewConstructor")
public class BBBmlTextView extends BBBmlNodeView<BmlTextField> {
    /**
     * Indexes at which setBmdValue inserts a space into a stored card number; for
     * "1234567890123456" the inserts at 4, 9 and 14 give "1234 5678 9012 3456", and no space goes
     * at 19 because the string is then exactly 19 long.
     */
    private static final int[] CARD_SPACES = new int[] {4, 9, 14, 19};

    private EditText mEditText;
    private EditText mReconfirmEditText;

    private TextView mErrorView;
    private TextView mDateErrorView;

    private TextView mLabel;

    /**
     * Types of the node's validation rules, collected once in the constructor; init,
     * getPlaceHolder, setBmdValue and getViewValue test membership in it to choose keyboards,
     * hints and card-number formatting.
     */
    private Collection<BmlValidationRule.BmlValidationRuleType> validationTypes;

    /**
     * Stored date for DATE fields in yyyy-MM-dd form; getViewValue returns this instead of the
     * shown text whenever mIsUsingBmlValue is set.
     */
    private String mBmlValue;
    /**
     * Last date picked in the main field, used to open the next picker on that day; while null the
     * picker opens on today.
     */
    private Calendar mEditTextCalendar;
    /**
     * Reconfirm counterpart of mBmlValue, set by the reconfirm field's picker.
     */
    private String mReconfirmBmlValue;
    private Calendar mReconfirmEditTextCalendar;
    /**
     * True only for DATE fields; it switches getViewValue to mBmlValue and keeps setReadOnly from
     * changing the main field's focusability.
     */
    private boolean mIsUsingBmlValue = false;
    /**
     * Set in init from the presence of a RECONFIRM rule; when true, mReconfirmEditText exists and
     * its text is also stored under the "_reconfirm" id.
     */
    private boolean mHasReconfirm;

    public BBBmlTextView(final BmlTextField aNode, final BBDefaultBmlEnv aEnv) {
        super(aNode, aEnv);

        // A null node or null rule list gives an empty collection; a null rule contributes a null
        // type, which matches none of the rule types tested later.
        validationTypes = CollectionUtils.collect(CollectionUtils.emptyIfNull(node == null ? null : node.getValidationRules()), new Transformer<BmlValidationRule, BmlValidationRuleType>() {
            @Override
            public BmlValidationRuleType transform(BmlValidationRule aRule) {
                return aRule != null ? aRule.getType() : null;
            }
        });

        // init runs only after validationTypes is filled, since both the keyboard choice and the
        // placeholder read it.
        init();
    }

    @SuppressLint("NewApi")
    protected void init() {
        final BmlTextField.BmlTextFieldDataType dt = node.getDataType();
        if (dt == null) {
            // Without a data type nothing is built and no listeners are attached, so the view has
            // no edit text.
            unsupportedType(String.valueOf(dt));
            return;
        }

        mHasReconfirm = CollectionUtils.isNotEmpty(getValidationRulesOfType(BmlValidationRuleType.RECONFIRM));
        mLabel = viewFac.labelView();
        mEditText = viewFac.editText();
        // For non-date fields errors are shown on the edit text itself; the DATE branch moves them
        // to mDateErrorView.
        mErrorView = mEditText;
        mReconfirmEditText = mHasReconfirm ? viewFac.editText() : null;
        // Created and placed at the right of the wrapper for every data type, but only DATE fields
        // point mErrorView at it.
        mDateErrorView = viewFac.errorView();

        // So the widgets get into a relative layout so we can have the error
        // indenter on the right hand side.
        final RelativeLayout editTextWrapper = new RelativeLayout(new ContextThemeWrapper(context, R.style.BB_View_Bml_Node));
        editTextWrapper.addView(mEditText, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        final RelativeLayout.LayoutParams etwLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        etwLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        etwLp.addRule(RelativeLayout.CENTER_VERTICAL);
        editTextWrapper.addView(mDateErrorView, etwLp);

        View widgetsContainer = editTextWrapper;

        if (mHasReconfirm) {
            // Main field and reconfirm field side by side, each taking half the row
            final TableLayout tl = new TableLayout(context);
            final TableRow tr = new TableRow(context);
            // With a weight sum of 2 and each child weighted 1 at zero width, the main and
            // reconfirm fields each take half the row.
            tr.setWeightSum(2);
            tr.addView(editTextWrapper, new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1));
            tr.addView(mReconfirmEditText, new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1));
            tl.addView(tr);
            widgetsContainer = tl;
        }

        if (mLabel != null) {
            addLeftRightRow(mLabel, widgetsContainer);
        } else {
            addRow(widgetsContainer);
        }

        // No matter the configuration of the edit text, we'll always have a
        // label. Set it right away
        if (mLabel != null) {
            mLabel.setText(node.getName());
        }
        mEditText.setHint(getPlaceHolder());
        if (mHasReconfirm) {
            mReconfirmEditText.setHint(R.string.bb_reconfirm);
        }

        // The data type wins over rule types: only when it is none of PASSWORD, NUMBER or DATE do
        // the validation rules choose the keyboard.
        if (dt == BmlTextField.BmlTextFieldDataType.PASSWORD) {
            mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            if (mHasReconfirm) {
                mReconfirmEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        } else if (dt == BmlTextField.BmlTextFieldDataType.NUMBER) {
            mEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            if (mHasReconfirm) {
                mReconfirmEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            }
        } else if (dt == BmlTextField.BmlTextFieldDataType.DATE) {
            // So we still have a dataType here but if it's a date, we have to
            // ditch the bmd value and display date values. There
            // should be a validation rule that do the validation of the date
            // properly.
            mIsUsingBmlValue = true;

            // The date edit text is not focusable, so errors go to the separate error view
            // instead.
            mErrorView = mDateErrorView;

            // Not focusable, so a tap reaches the click listener and opens the picker rather than
            // a keyboard.
            mEditText.setFocusable(false);
            mEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the picker on the last picked date if there is one, else on today in
                    // BBSettings.LOCALE.
                    final Calendar calendar = (BBBmlTextView.this.mEditTextCalendar != null) ? BBBmlTextView.this.mEditTextCalendar : Calendar.getInstance(BBSettings.LOCALE);
                    DatePickerDialog dialog = new DatePickerDialog(BBBmlTextView.this.context, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // DatePicker months are zero-based, hence the +1: March arrives as 2
                            // and is stored as "03".
                            BBBmlTextView.this.mBmlValue = String.format(BBSettings.LOCALE, "%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
                            Calendar c = Calendar.getInstance(BBSettings.LOCALE);
                            // Calendar.set takes the zero-based month as given, so no adjustment
                            // is needed here.
                            c.set(year, monthOfYear, dayOfMonth);
                            BBBmlTextView.this.mEditTextCalendar = c;
                            String month = c.getDisplayName(Calendar.MONTH, Calendar.SHORT, BBSettings.LOCALE);
                            // Shown as day, short month name and year, the same layout setBmdValue
                            // produces through the dd MMM yyyy pattern.
                            BBBmlTextView.this.mEditText.setText(String.format(BBSettings.LOCALE, "%02d %s %04d", dayOfMonth, month, year));
                            validate();
                        }
                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    dialog.show();
                }
            });

            if (mHasReconfirm) {
                mReconfirmEditText.setFocusable(false);
                mReconfirmEditText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Calendar calendar = (BBBmlTextView.this.mReconfirmEditTextCalendar != null) ? BBBmlTextView.this.mReconfirmEditTextCalendar : Calendar.getInstance(BBSettings.LOCALE);
                        DatePickerDialog dialog = new DatePickerDialog(BBBmlTextView.this.context, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // Unlike the main picker this listener does not call validate
                                // itself; the text watcher on the reconfirm field validates when
                                // the text below is set.
                                BBBmlTextView.this.mReconfirmBmlValue = String.format(BBSettings.LOCALE, "%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
                                Calendar c = Calendar.getInstance(BBSettings.LOCALE);
                                c.set(year, monthOfYear, dayOfMonth);
                                BBBmlTextView.this.mReconfirmEditTextCalendar = c;
                                String month = c.getDisplayName(Calendar.MONTH, Calendar.SHORT, BBSettings.LOCALE);
                                BBBmlTextView.this.mReconfirmEditText.setText(String.format(BBSettings.LOCALE, "%02d %s %04d", dayOfMonth, month, year));
                            }
                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                        dialog.show();
                    }
                });
            }

        } else {
            // Pick the keyboard from the validation rules
            final int inputType;
            // Checked in this order, so a field with both EMAIL and CARD_NUMBER rules gets the
            // email keyboard and no length filter.
            if (validationTypes.contains(BmlValidationRuleType.EMAIL)) {
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            } else if (validationTypes.contains(BmlValidationRuleType.CARD_NUMBER)) {
                inputType = InputType.TYPE_CLASS_NUMBER;
                // Caps the main field at 23 characters, counting the spaces the watcher and
                // setBmdValue insert; the reconfirm field gets no such filter.
                mEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(23)});
            } else if (validationTypes.contains(BmlValidationRuleType.CVC)) {
                inputType = InputType.TYPE_CLASS_NUMBER;
            } else if (validationTypes.contains(BmlValidationRuleType.PHONE)) {
                inputType = InputType.TYPE_CLASS_PHONE;
            } else if (validationTypes.contains(BmlValidationRuleType.CURRENCY) ||
                    validationTypes.contains(BmlValidationRuleType.NUMBER)) {
                inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
            } else {
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE;
            }

            mEditText.setInputType(inputType);
            if (mHasReconfirm) {
                mReconfirmEditText.setInputType(inputType);
            }
        }

        // The stored value is loaded before the watchers are attached, so filling the field here
        // does not fire them; setBmdValue validates once itself.
        String bmdVal = getBmdValue();
        if (StringUtils.isNotBlank(bmdVal)) {
            // Just respond to things the same and set the value
            setBmdValue(getBmlId(), bmdVal);
        }

        // Only CARD_NUMBER is handed to the watcher; otherwise feature stays null and the watcher
        // just validates on each change.
        BBBmlTextWatcher.Feature feature = null;
        if (validationTypes.contains(BmlValidationRuleType.CARD_NUMBER)) {
            feature = BBBmlTextWatcher.Feature.CARD_NUMBER;
        }
        mEditText.addTextChangedListener(new BBBmlTextWatcher(this, mEditText, feature));
        if (mHasReconfirm) {
            mReconfirmEditText.addTextChangedListener(new BBBmlTextWatcher(this, mReconfirmEditText, feature));
        }
    }

    /**
     * The node's own placeholder wins; otherwise the first matching rule type in the order below
     * picks the hint, so a field with CURRENCY and EMAIL rules shows "0.00" although init gives it
     * the email keyboard.
     */
    private CharSequence getPlaceHolder() {
        Collection<BmlValidationRuleType> types = this.validationTypes;

        if (node.getPlaceholder() != null) return node.getPlaceholder();

        if (types.contains(BmlValidationRule.BmlValidationRuleType.CURRENCY)) {
            return "0.00";
        } else if (types.contains(BmlValidationRule.BmlValidationRuleType.EMAIL)) {
            return "user@example.com";
        } else if (types.contains(BmlValidationRule.BmlValidationRuleType.PHONE)) {
            return "#### #### ####";
        } else if (types.contains(BmlValidationRule.BmlValidationRuleType.CARD_NUMBER)) {
            return "\uFF65\uFF65\uFF65\uFF65 \uFF65\uFF65\uFF65\uFF65 \uFF65\uFF65\uFF65\uFF65 \uFF65\uFF65\uFF65\uFF65";
        } else if (types.contains(BmlValidationRule.BmlValidationRuleType.CVC)) {
            return "\uFF65\uFF65\uFF65";
        } else {
            return node.getName();
        }
    }

    /**
     * Key under which the reconfirm field's text is stored in the bmd, next to the main value.
     */
    private String getBmlReconfirmId() {
        return getBmlId() + "_reconfirm";
    }

    private String getReconfirmBmdVal() {
        final String bmlReconfirmId = getBmlReconfirmId();
        // Returns "" when there is no env or bmd; if the bmd lacks the key, MapUtils.getString
        // returns null and the reconfirm field is cleared.
        return bmlReconfirmId == null || env == null || env.getBmd() == null ? "" : MapUtils.getString(env.getBmd(), bmlReconfirmId);
    }

    /**
     * aBmlId is not read; the value is always applied to this view's own field and stored under
     * getBmlId.
     */
    @Override
    public void setBmdValue(final String aBmlId, final String aInput) {
        // Blank input, such as "" or "  ", becomes null so every branch below treats it as no
        // value.
        String value = StringUtils.defaultIfBlank(aInput, null);
        if (mIsUsingBmlValue && BmlTextField.BmlTextFieldDataType.DATE.equals(node.getDataType())) {
            try {
                // Parses the stored yyyy-MM-dd form and redisplays it as dd MMM yyyy; a null value
                // clears both the text and mBmlValue.
                final Date bmdDate = value == null ? null : (new SimpleDateFormat("yyyy-MM-dd", BBSettings.LOCALE)).parse(value);
                mEditText.setText(bmdDate == null ? null : ((new SimpleDateFormat("dd MMM yyyy", BBSettings.LOCALE)).format(bmdDate)));
                this.mBmlValue = value;
            } catch (final ParseException e) {
                // On a parse failure the shown text and mBmlValue keep their earlier values and
                // only a log entry is written.
                Ln.e(e, "Failed to parse BMD date '%s' for id %s", value, getBmlId());
            }
        } else if (validationTypes.contains(BmlValidationRuleType.CARD_NUMBER)) {
            // Reinserts the display spaces that getViewValue strips, as traced at CARD_SPACES;
            // each insert shifts later digits, which is why the indexes step by five.
            StringBuilder sb = new StringBuilder(StringUtils.defaultString(value));
            for(int i : CARD_SPACES) {
                if (sb.length() > i) sb.insert(i, " ");
            }
            mEditText.setText(sb.toString());
        } else {
            // Only this branch refills the reconfirm field, from its own "_reconfirm" entry in the
            // bmd.
            if (mHasReconfirm) {
                mEditText.setText(value);
                mReconfirmEditText.setText(getReconfirmBmdVal());
            } else {
                mEditText.setText(value);
            }
        }

        // Writes the view's value back to the bmd, so a date that failed to parse is replaced
        // there by the last good mBmlValue.
        validateAndUpdateBmd();
    }

    @Override
    public boolean validate() {
        return validateAndUpdateBmd();
    }

    /**
     * Rules are checked in list order and the loop stops at the first failure, so only that rule's
     * message shows; true is returned only when every rule passes.
     */
    private boolean validateAndUpdateBmd() {
        // First update the bmd with the proper bml id and value based on the current view. Other widgets have to do things where
        // values may be set at different times. The edittext and date picker are pretty stable
        final String bmlValue = getViewValue();
        setBmdValueOnBmd(bmlValue);

        // Now retrieve any validation rules that are set and validate them
        boolean valid = true; // by default, empty fields are valid unless some mandatory field validation is set
        // Reconfirm rules get both fields' texts joined by a tab, such as "abc\tabd", while every
        // other rule gets the main value from getViewValue.
        for (final BmlValidationRule v : validationRules) {
            // Stop at the first failing validation and show its error
            if (!env.getBbValidation().validate(v, (v instanceof BmlReConfirmValidationRule) ? getReconfirmValidationValue() : bmlValue)) {
                String errorMsg = v.getErrorMessage();
                mErrorView.setError(errorMsg);
                valid = false;
                break;
            }
        }

        // If still valid, update the view to clear the error
        if (valid) {
            // Clears an earlier message once all rules pass.
            mErrorView.setError(null);
        }

        return valid;
    }

    /**
     * The main value is written first; with a reconfirm field its shown text is written too, and
     * since that text is never null an empty field is stored as "".
     */
    private void setBmdValueOnBmd(final String aValue) {
        super.setBmdValue(getBmlId(), aValue);
        if (mHasReconfirm) super.setBmdValue(getBmlReconfirmId(), StringUtils.defaultString(mReconfirmEditText.getText().toString(), null));
    }

    /**
     * For dates this joins the shown texts of both fields, not their yyyy-MM-dd values.
     */
    private String getReconfirmValidationValue() {
        return mEditText.getText().toString() + '\t' + mReconfirmEditText.getText().toString();
    }

    @Override
    protected String getViewValue() {
        String value;
        // DATE fields report the picked yyyy-MM-dd value, or null before any pick or load.
        if (mIsUsingBmlValue) {
            value = this.mBmlValue;
        } else if (validationTypes.contains(BmlValidationRuleType.CARD_NUMBER)) {
            // Strips all whitespace so the bmd and the rules see bare digits: "1234 5678" becomes
            // "12345678".
            value = mEditText.getText().toString().replaceAll("\\s+","");
        } else {
            value = mEditText.getText().toString();
        }
        return value;
    }

    public boolean requestFocus() {
        return mEditText.requestFocus();
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        super.setReadOnly(readOnly);
        // Only the main field's focusability follows read-only. The reconfirm field is left as it
        // is. A date field stays unfocusable, so a tap still opens its picker and no text is typed
        // past its stored value.
        if (!mIsUsingBmlValue) {
            mEditText.setFocusable(!readOnly);
            mEditText.setFocusableInTouchMode(!readOnly);
        }
    }
}
