/*
 * Shows a month-and-year answer as two side-by-side spinners, months 01 to 12 and a span of years,
 * with an optional label and an error view. The year span is a hundred years either side of the
 * current year by default, and the first MMYYYY date validation rule can narrow it. The selected
 * pair becomes a yyyy-MM string. That string is written to the stored data and checked against the
 * validation rules whenever a spinner changes, a value is set or validate is called. setBmdValue
 * parses the same format back into spinner positions.
 */
package com.lanmeza.boltbml.dom.bml.view.question;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.mirivo.commons.bml.field.BmlMMYYYYDateField;
import com.mirivo.commons.bml.field.validation.BmlMMYYYYDateValidationRule;
import com.mirivo.commons.bml.field.validation.BmlValidationRule;
import com.lanmeza.boltbml.config.BBSettings;
import com.lanmeza.boltbml.dom.bml.BBDefaultBmlEnv;
import com.lanmeza.boltbml.dom.bml.view.BBBmlNodeView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import roboguice.util.Ln;

public class BBBmlMMYYYYSpinnerView extends BBBmlNodeView<BmlMMYYYYDateField> {

    private TextView mLabel;
    private TextView mErrorView;
    private Spinner mSpinnerMonth;
    private Spinner mSpinnerYear;
    private ArrayAdapter<BBAdapterOption> mMonthAdapter;
    private ArrayAdapter<BBAdapterOption> mYearAdapter;
    /**
     * Lookups keyed by month number 1 to 12 and by full year. They hold the same option objects
     * the adapters hold, so getPosition can find each one's index.
     */
    private Map<Integer, BBAdapterOption> mMonthMap;
    private Map<Integer, BBAdapterOption> mYearMap;
    /**
     * Bounds from the first date rule; null when there is no such rule or the rule sets no bound.
     */
    private Date mMaxDate;
    private Date mMinDate;

    public BBBmlMMYYYYSpinnerView(BmlMMYYYYDateField node, BBDefaultBmlEnv env) {
        super(node, env);
        init();
    }

    protected void init() {
        mLabel = (node.getName() != null ? viewFac.labelView() : null);
        mSpinnerMonth = viewFac.select();
        mMonthMap = new HashMap<>();
        mSpinnerYear = viewFac.select();
        mYearMap = new HashMap<>();
        mErrorView = viewFac.errorView();

        BBAdapterOption[] months = new BBAdapterOption[12];
        for (int i=0; i<months.length; i++) {
            // Zero-padding keeps the month id two digits wide, matching the MM part that
            // setBmdValue parses and getViewValue produces.
            int monthInt = i+1;
            String monthLabel = String.format(BBSettings.LOCALE, "%02d", monthInt);
            months[i] = new BBAdapterOption(monthLabel, monthLabel);
            mMonthMap.put(monthInt, months[i]);
        }

        int curYear = Calendar.getInstance(BBSettings.LOCALE).get(Calendar.YEAR);
        int minYear = curYear - 100;
        int maxYear = curYear + 100;
        // In the default list of 201 years, index 100 is the current year.
        int initialYearsSelectedPosition = 100;

        Collection<BmlValidationRule> dateRules = getValidationRulesOfType(BmlValidationRule.BmlValidationRuleType.MMYYYY_DATE);
        if (CollectionUtils.isNotEmpty(dateRules)) {
            // Only the first rule of this type shapes the year list; validateAndUpdateBmd still
            // checks every rule.
            BmlMMYYYYDateValidationRule dateValidation = (BmlMMYYYYDateValidationRule) dateRules.iterator().next();
            mMinDate = dateValidation.getEarliestDate();
            if (mMinDate != null) {
                // Note: if minDate is present, we don't care if maxDate is too far in the future.
                Calendar calendar = Calendar.getInstance(BBSettings.LOCALE);
                calendar.setTime(mMinDate);
                minYear = calendar.get(Calendar.YEAR);
                // An earliest year in the past selects the current year: an earliest year five
                // before now gives index 5. An earliest year after now clamps to index 0, the
                // first year.
                initialYearsSelectedPosition = Math.max(0, curYear - minYear);
            }
            mMaxDate = dateValidation.getLatestDate();
            if (mMaxDate != null) {
                Calendar calendar = Calendar.getInstance(BBSettings.LOCALE);
                calendar.setTime(mMaxDate);
                maxYear = calendar.get(Calendar.YEAR);
                // A latest date overrides the position chosen above and starts the selection at
                // the first year, whether or not an earliest date was also set.
                initialYearsSelectedPosition = 0;
            }
        }
        // Both ends are included, so equal minYear and maxYear give a single entry.
        BBAdapterOption[] years = new BBAdapterOption[maxYear - minYear + 1];
        for (int i=0, loopYear=minYear; i<years.length; i++, loopYear++) {
            years[i] = new BBAdapterOption(String.valueOf(loopYear), String.valueOf(loopYear));
            mYearMap.put(loopYear, years[i]);
        }
        mMonthAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, months);
        mYearAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, years);
        mMonthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mYearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerMonth.setAdapter(mMonthAdapter);
        mSpinnerYear.setAdapter(mYearAdapter);
        mSpinnerYear.setSelection(initialYearsSelectedPosition);

        if (node.getName() != null && mLabel != null) {
            mLabel.setText(node.getName());
        }

        LinearLayout spinnersContainer = new LinearLayout(env.getContext());
        spinnersContainer.setOrientation(LinearLayout.HORIZONTAL);
        spinnersContainer.addView(mSpinnerMonth);
        spinnersContainer.addView(mSpinnerYear);
        spinnersContainer.addView(mErrorView);

        if (mLabel != null) {
            addLeftRightRow(mLabel, spinnersContainer);
        } else {
            addRow(spinnersContainer);
        }

        // Restores any stored value into the spinners and then validates. Validation writes the
        // current spinner pair back even when nothing was stored.
        setBmdValue(getBmlId(), getBmdValue());
        // Listeners are attached last, after both adapters, the initial year and the restore are
        // in place.
        mSpinnerMonth.setOnItemSelectedListener(new MyItemSelectedListener());
        mSpinnerYear.setOnItemSelectedListener(new MyItemSelectedListener());
    }

    @Override
    public boolean validate() {
        return validateAndUpdateBmd();
    }

    /**
     * The id argument is not used; the view's own BML id is. A blank value leaves the spinners as
     * they are, and an unparsable one is only logged. In both cases whatever the spinners show is
     * still stored and validated.
     */
    @Override
    public void setBmdValue(String id, String bmdVal) {
        if (StringUtils.isNotBlank(bmdVal)) {
            try {
                Calendar calendar = Calendar.getInstance(BBSettings.LOCALE);
                calendar.setTime(new SimpleDateFormat("yyyy-MM", BBSettings.LOCALE).parse(bmdVal));
                // A year outside the built list has no map entry, so this lookup yields null.
                mSpinnerYear.setSelection(mYearAdapter.getPosition(mYearMap.get(calendar.get(Calendar.YEAR))));
                // Calendar months are zero-based, so adding one reaches the map keys 1 to 12.
                mSpinnerMonth.setSelection(mMonthAdapter.getPosition(mMonthMap.get(calendar.get(Calendar.MONTH) + 1)));
            } catch (ParseException e) {
                Ln.w(e, "Failed to read BMD value '%s' for key '%s'", bmdVal, getBmlId());
            }
        }
        validateAndUpdateBmd();
    }

    /**
     * Stores the view value before checking it, so the data holds the current selection even when
     * it fails. Stops at the first failing rule and shows only that rule's message. With no rules,
     * or all passing, the error is cleared and true is returned.
     */
    private boolean validateAndUpdateBmd() {
        boolean valid = true;
        String value = getViewValue();
        super.setBmdValue(getBmlId(), value);
        for (BmlValidationRule rule : validationRules) {
            if (!env.getBbValidation().validate(rule, value)) {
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

    @Override
    protected String getViewValue() {
        String value = null;
        // Both spinners need a selection, otherwise the value is null. The year id comes first, so
        // month option 03 gives the selected year followed by -03.
        if (-1 != mSpinnerMonth.getSelectedItemPosition() && -1 != mSpinnerYear.getSelectedItemPosition()) {
            value = String.format("%s-%s", ((BBAdapterOption) mSpinnerYear.getSelectedItem()).id, ((BBAdapterOption) mSpinnerMonth.getSelectedItem()).id);
        }
        return value;
    }

    /**
     * Besides the base handling, disables both spinners so neither can change the value.
     */
    @Override
    public void setReadOnly(boolean readOnly) {
        super.setReadOnly(readOnly);
        mSpinnerMonth.setEnabled(!readOnly);
        mSpinnerYear.setEnabled(!readOnly);
    }


    /**
     * One class serves both spinners: a new selection, or losing the selection, stores and
     * validates the pair again.
     */
    private class MyItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            validateAndUpdateBmd();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            validateAndUpdateBmd();
        }
    }
}
