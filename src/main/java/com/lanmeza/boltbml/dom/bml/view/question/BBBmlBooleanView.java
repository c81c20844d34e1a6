/*
 * Shows a boolean question as a checkbox with an error view beside it, plus up to two subfield
 * groups: one visible when checked and one when unchecked. Every checkbox change validates, which
 * writes "TRUE" or null to the BMD, and then switches which group is visible. The value is "TRUE"
 * only when the box is checked and this view is visible; otherwise it is null, never "FALSE".
 * VALUE_FALSE only tags the unchecked group. Validation applies all rules, then validates only the
 * group that matches the checkbox state.
 */
package com.lanmeza.boltbml.dom.bml.view.question;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirivo.commons.bml.field.BmlBooleanField;
import com.mirivo.commons.bml.field.validation.BmlValidationRule;
import com.lanmeza.boltbml.dom.bml.BBDefaultBmlEnv;
import com.lanmeza.boltbml.dom.bml.view.BBBmlNodeView;
import com.lanmeza.boltbml.dom.bml.view.BBBmlSubFieldsView;

import org.apache.commons.lang3.StringUtils;

public class BBBmlBooleanView extends BBBmlNodeView<BmlBooleanField> {


    public static final String VALUE_TRUE = "TRUE";
    public static final String VALUE_FALSE = "FALSE";

    private CheckBox mCheckBox;
    private TextView mErrorView;
    private BBBmlSubFieldsView mIsSelectedSubviews;
    private BBBmlSubFieldsView mIsNotSelectedSubviews;


    public BBBmlBooleanView(BmlBooleanField node, BBDefaultBmlEnv env) {
        super(node, env);
        init();
    }

    protected void init() {
        // init views
        mCheckBox = viewFac.checkBox();

        mErrorView = viewFac.errorView();

        LinearLayout.LayoutParams cbLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // A 7dp negative left margin pulls the checkbox left.
        final int pullLeft = -(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, context.getResources().getDisplayMetrics());
        cbLp.setMargins(pullLeft, 0, 0, 0);

        mCheckBox.setLayoutParams(cbLp);

        // setup view
        setOrientation(LinearLayout.VERTICAL);

        LinearLayout cbContainer = new LinearLayout(context);
        cbContainer.setOrientation(LinearLayout.HORIZONTAL);
        cbContainer.addView(mCheckBox);
        cbContainer.addView(mErrorView);
        addRow(cbContainer);

        mCheckBox.setText(getCheckBoxText(node));
        // Create subviews for each condition type and add it
        // to this parent CheckBox view.  We use invisibility
        // rather than removal to ensure the same views stay in scope
        if (node.getIsSelectedSubFields() != null) {
            // Each group gets its own env built from this view, plus the tag value it belongs to.
            mIsSelectedSubviews = addNodeView(new BBBmlSubFieldsView<>((node).getIsSelectedSubFields(), null, new BBDefaultBmlEnv(this), BBBmlBooleanView.VALUE_TRUE));
        }
        if (node.getIsNotSelectedSubFields() != null) {
            mIsNotSelectedSubviews = addNodeView(new BBBmlSubFieldsView<>(node.getIsNotSelectedSubFields(), null, new BBDefaultBmlEnv(this), BBBmlBooleanView.VALUE_FALSE));
        }

        // Init the BMD with a default value
        setBmdValue(getBmdValue());

        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                validateAndUpdateBmd();

                updateSubviewVisibility();
            }
        });
        // Initial visibility is set here because the listener was not attached when the initial
        // state was applied.
        updateSubviewVisibility();
    }

    /**
     * For name "Agree" and subtitle "terms" this gives "Agree: terms"; the bold span covers 0 to
     * name length plus 1, which is "Agree:" including the colon. It returns null when both are
     * blank.
     */
    private SpannableString getCheckBoxText(BmlBooleanField node) {
        boolean nameIsSet = StringUtils.isNotBlank(node.getName());
        boolean subtitleIsSet = StringUtils.isNotBlank(node.getSubtitle());
        SpannableString ss = null;
        if (nameIsSet && subtitleIsSet) {
            // If both are set, then show bold name at front
            ss = new SpannableString(String.format("%s: %s", node.getName(), node.getSubtitle()));
            ss.setSpan(new StyleSpan(Typeface.BOLD), 0, node.getName().length() + 1, 0);
        } else if (nameIsSet) {
            ss = new SpannableString(node.getName());
        } else if (subtitleIsSet) {
            ss = new SpannableString(node.getSubtitle());
        }
        return ss;
    }

    public void setBmdValue(String value) {
        // Set state of checkbox
        boolean checked = VALUE_TRUE.equals(value);
        if (mCheckBox != null) {
            mCheckBox.setChecked(checked);
        }
        validateAndUpdateBmd();
    }


    @Override
    public boolean validate() {
        return validateAndUpdateBmd();
    }

    private boolean validateAndUpdateBmd() {
        String val = getViewValue();
        if (VALUE_TRUE.equals(val)) {


        }
        super.setBmdValue(getBmlId(), val);

        // Apply each rule, showing the error of any that fails; clear
        // errors if all pass
        boolean pass = true;
        // Every rule is applied without stopping, so when several fail, the last failing rule's
        // message is the one left showing.
        for (BmlValidationRule rule : validationRules) {
            if (!env.getBbValidation().validate(rule, val)) {
                String errorMsg = rule.getErrorMessage();
                mErrorView.setError(errorMsg);
                pass = false;
            }
        }
        if (pass) {
            mErrorView.setError(null);
        }

        // Validate the subviews matching the checkbox state, if any
        BBBmlSubFieldsView activeSubviews = mCheckBox.isChecked() ? mIsSelectedSubviews : mIsNotSelectedSubviews;
        if (activeSubviews != null) {
            if (!activeSubviews.validate()){
                pass = false;
            }
        }

        return pass;
    }

    private void updateSubviewVisibility() {
        if (mIsSelectedSubviews != null) {
            mIsSelectedSubviews.setVisibility(mCheckBox.isChecked() ? View.VISIBLE : View.GONE);
        }
        if (mIsNotSelectedSubviews != null) {
            mIsNotSelectedSubviews.setVisibility(mCheckBox.isChecked() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected String getViewValue() {
        // A hidden view reports null even when its box is checked.
        String val = mCheckBox != null && mCheckBox.isChecked() && getVisibility() == View.VISIBLE ? VALUE_TRUE : null;
        return val;
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        super.setReadOnly(readOnly);
        mCheckBox.setEnabled(!readOnly);
        if (mIsSelectedSubviews != null) {
            mIsSelectedSubviews.setReadOnly(readOnly);
        }

        if (mIsNotSelectedSubviews != null) {
            mIsNotSelectedSubviews.setReadOnly(readOnly);
        }
    }

}
