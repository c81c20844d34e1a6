/*
 * Shows a single-choice answer as a horizontal group of radio buttons, one per option, with an
 * optional label and an error view beside it. Each button is tagged with its option id and listed
 * in a two-way map between button view id and option id. The checked button thus gives the stored
 * value, and a stored value finds its button. Options with selected sub-fields get a sub-fields
 * view shown only while that option is checked. Views currently shown are kept in mActiveSubFields
 * and validated along with the group's own rules, and a check change stores and validates the
 * value before refreshing sub-field visibility.
 */
package com.lanmeza.boltbml.dom.bml.view.question;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mirivo.commons.bml.field.BmlOptionField;
import com.mirivo.commons.bml.field.BmlRadioField;
import com.mirivo.commons.bml.field.validation.BmlValidationRule;
import com.lanmeza.boltbml.R;
import com.lanmeza.boltbml.dom.bml.BBDefaultBmlEnv;
import com.lanmeza.boltbml.dom.bml.view.BBBmlNodeView;
import com.lanmeza.boltbml.dom.bml.view.BBBmlSubFieldsView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.bidimap.TreeBidiMap;

public class BBBmlRadioView extends BBBmlNodeView<BmlRadioField> {

    private TextView mLabel;
    private RadioGroup mRadioGroup;
    private TextView mErrorView;

    /**
     * Sub-field views keyed by option id: the first map's views show while their option is
     * checked, the second's while it is not.
     */
    private Map<String, BBBmlSubFieldsView> mIsSelectedSubviewsMap;
    private Map<String, BBBmlSubFieldsView> mIsNotSelectedSubviewsMap;

    private TreeBidiMap<Integer, String> mRadioIdToValueMap;

    // keep the list of currently activated sub fields for the purpose of validation
    private List<BBBmlSubFieldsView> mActiveSubFields;

    public BBBmlRadioView(BmlRadioField node, BBDefaultBmlEnv env) {
        super(node, env);

        mIsSelectedSubviewsMap = new HashMap<>();
        mIsNotSelectedSubviewsMap = new HashMap<>();
        mActiveSubFields = new ArrayList<>();
        mRadioIdToValueMap = new TreeBidiMap<>();

        init();
    }

    private void init() {
        if (node.getName() != null) {
            mLabel = viewFac.labelView();
            if (mLabel != null) {
                mLabel.setText(node.getName());
            }
        }

        mRadioGroup = viewFac.radioGroup();
        mRadioGroup.setOrientation(RadioGroup.HORIZONTAL);

        mErrorView = viewFac.errorView();

        LinearLayout hContainer = new LinearLayout(env.getContext());
        hContainer.setGravity(Gravity.CENTER_VERTICAL);
        hContainer.setOrientation(LinearLayout.HORIZONTAL);
        hContainer.addView(mRadioGroup);
        hContainer.addView(mErrorView);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // shift the radio button container 6dp to the left
        float negativeMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -6F, context.getResources().getDisplayMetrics());
        lp.setMargins((int)negativeMargin, 0, 0, 0);
        hContainer.setLayoutParams(lp);

        if (mLabel != null) {
            addLeftRightRow(mLabel, hContainer);
        } else {
            addRow(hContainer);
        }

        String bmdValue = getBmdValue();
        List<BmlOptionField> optionList = node.getOptions();
        for (BmlOptionField option : optionList) {
            String optionId = option.getId();
            RadioButton radioButton = viewFac.radioButton();
            radioButton.setText(option.getName());
            radioButton.setTag(option);
            // The option id sits under its own tag key, apart from the option object, and
            // getCheckedOptionId reads it from there.
            radioButton.setTag(R.id.bb_bml_id, optionId);
            mRadioGroup.addView(radioButton);
            mRadioIdToValueMap.put(radioButton.getId(), optionId);

            // Pre-checking happens before the change listener is set, so it does not trigger
            // validation here.
            if (bmdValue != null && bmdValue.equals(optionId)) {
                mRadioGroup.check(radioButton.getId());
            }

            if (null != option.getIsSelectedSubFields()) {
                // Each sub-fields view gets its own environment built from this view.
                // updateSubfields at the end of init hides all but the checked option's.
                mIsSelectedSubviewsMap.put(optionId, addNodeView(new BBBmlSubFieldsView<>(option.getIsSelectedSubFields(), null, new BBDefaultBmlEnv(this), optionId)));
            }
        }

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Validation runs before updateSubfields, so it covers the sub-fields that were
                // active for the previous selection.
                validateAndSetBmdValue();
                updateSubfields();
            }
        });

        mRadioGroup.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus arriving on the group is handed on to the error view.
                if (hasFocus) {
                    mErrorView.requestFocus();
                }
            }
        });

        updateSubfields();
    }

    @Override
    public boolean validate() {
        return validateAndSetBmdValue();
    }

    @Override
    public void setBmdValue(String bmlId, String value) {

        // Reverse lookup from option id to button id; a null or unknown value clears the selection
        // instead.
        Integer id = value != null ? mRadioIdToValueMap.getKey(value) : null;
        if (id != null) {
            mRadioGroup.check(id);
        } else {
            mRadioGroup.clearCheck();
        }
        validateAndSetBmdValue();
    }

    /**
     * Unlike the date views, every rule is checked, so the message left showing belongs to the
     * last failing rule. Each active sub-fields view is validated even after the group has failed,
     * so each shows its own errors, and any failure makes the result false.
     */
    private boolean validateAndSetBmdValue() {
        boolean valid = true;

        String value = getViewValue();

        super.setBmdValue(getBmlId(), value);

        // validate BML view
        for (BmlValidationRule rule : validationRules) {
            if (!env.getBbValidation().validate(rule, value)) {
                String errorMsg = rule.getErrorMessage();
                mErrorView.setError(errorMsg);
                valid = false;
            }
        }
        if (valid) {
            mErrorView.setError(null);
        }
        // validate current sub fields
        for (BBBmlSubFieldsView sf : mActiveSubFields) {
            if (!sf.validate())
                valid = false;
        }

        return valid;
    }

    private void updateSubfields() {
        String checkedId = getCheckedOptionId();

        Set<String> copyOfKeys = new HashSet<>(mIsSelectedSubviewsMap.keySet());
        for (String isSelectedKey: copyOfKeys) {
            BBBmlSubFieldsView subfields = mIsSelectedSubviewsMap.get(isSelectedKey);
            if (null != subfields) {
                // Example: with option a checked, a's view becomes VISIBLE and joins
                // mActiveSubFields, while every other view is set GONE and removed. With nothing
                // checked, checkedId is null and all of them are hidden.
                boolean active = isSelectedKey.equals(checkedId);
                subfields.setVisibility(active ? View.VISIBLE : View.GONE);

                if (active) {
                    mActiveSubFields.add(subfields);
                } else {
                    mActiveSubFields.remove(subfields);
                }
            }
        }

        copyOfKeys = new HashSet<>(mIsNotSelectedSubviewsMap.keySet());
        for (String key: copyOfKeys) {
            BBBmlSubFieldsView sf = mIsNotSelectedSubviewsMap.get(key);
            if (null != sf) {
                // The opposite rule: these views show for every choice except their own key,
                // including when nothing is checked.
                boolean active = !key.equals(checkedId);
                sf.setVisibility(active ? View.VISIBLE : View.GONE);

                if (active) {
                    mActiveSubFields.add(sf);
                } else {
                    mActiveSubFields.remove(sf);
                }
            }
        }
    }

    @Override
    protected String getViewValue() {
        return getCheckedOptionId();
    }

    private String getCheckedOptionId() {
        String id = null;
        int checkedId = mRadioGroup.getCheckedRadioButtonId();
        // getCheckedRadioButtonId returns -1 when nothing is checked, which leaves the id null.
        if (checkedId >= 0) {
            View checkedRadioButton = findViewById(checkedId);
            id = (String) checkedRadioButton.getTag(R.id.bb_bml_id);
        }
        return id;
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        super.setReadOnly(readOnly);
        mRadioGroup.setEnabled(!readOnly);
        // Each button is disabled one by one, because disabling a ViewGroup does not disable its
        // children.
        for (int i=0; i<mRadioGroup.getChildCount(); i++) {
            mRadioGroup.getChildAt(i).setEnabled(!readOnly);
        }
        // Sub-field views take the same read-only state whether they are currently shown or
        // hidden.
        Collection<BBBmlSubFieldsView> subviewsList = new ArrayList<>(mIsSelectedSubviewsMap.values());
        for (BBBmlSubFieldsView bbBmlSubFieldsView : subviewsList) {
            bbBmlSubFieldsView.setReadOnly(readOnly);
        }

        subviewsList = new ArrayList<>(mIsNotSelectedSubviewsMap.values());
        for (BBBmlSubFieldsView bbBmlSubFieldsView : subviewsList) {
            bbBmlSubFieldsView.setReadOnly(readOnly);
        }
    }
}
