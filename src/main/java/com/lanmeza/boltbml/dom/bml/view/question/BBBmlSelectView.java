package com.lanmeza.boltbml.dom.bml.view.question;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.mirivo.commons.bml.field.BmlOptionField;
import com.mirivo.commons.bml.field.BmlSelectField;
import com.mirivo.commons.bml.field.validation.BmlValidationRule;
import com.mirivo.commons.bml.field.validation.BmlValidationRule.BmlValidationRuleType;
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

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Spinner-backed select field. Each option id maps to its adapter entry, and an option can carry
 * sub-fields that are shown only while that option is selected.
 */
public class BBBmlSelectView extends BBBmlNodeView<BmlSelectField> {
    private final TextView mErrorView;
    private final TextView mLabel;
    private final Spinner mSpinner;
    private ArrayAdapter<BBAdapterOption> mSpinnerAdapter;

    private Map<String, BBAdapterOption> mSpinnerOptionsMap = new HashMap<String, BBAdapterOption>();
    private Map<String, BBBmlSubFieldsView> mIsSelectedSubviewsMap = new HashMap<String, BBBmlSubFieldsView>();
    private Map<String, BBBmlSubFieldsView> mIsNotSelectedSubviewsMap = new HashMap<String, BBBmlSubFieldsView>();
    private List<BBBmlSubFieldsView> mActiveSubFields = new ArrayList<BBBmlSubFieldsView>();

    public BBBmlSelectView(final BmlSelectField aNode, final BBDefaultBmlEnv aEnv) {
        super(aNode, aEnv);

        // A label exists only when the node has a name, so every later use of mLabel is guarded by
        // the same null check.
        mLabel = node.getName() != null ? viewFac.labelView() : null;

        mSpinner = viewFac.select();
        mErrorView = viewFac.errorView();

        // So the widgets get into a relative layout so we can have the error
        // indenter on the right hand side.
        final RelativeLayout spinnersContainer = new RelativeLayout(context);
        spinnersContainer.addView(mSpinner, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        spinnersContainer.addView(mErrorView, lp);

        if (mLabel != null) {
            addLeftRightRow(mLabel, spinnersContainer);
        } else {
            addRow(spinnersContainer);
        }

        if (node.getName() != null) {
            mLabel.setText(node.getName());
        }

        List<BmlOptionField> optionList = new ArrayList<BmlOptionField>(node.getOptions());
        // Only a non-mandatory select gets a blank-id entry at position 0, and only if the list
        // doesn't already start with one. For example, options [a, b] become [blank, a, b], so the
        // user can leave the field unset.
        if (CollectionUtils.isEmpty(getValidationRulesOfType(BmlValidationRuleType.MANDATORY))) {
            if (optionList.isEmpty() || StringUtils.isNotBlank(optionList.get(0).getId())) {
                // Add a placeholder option. We don't really need to worry about
                // setting it here as the default selection will just put it at position 0
                final BmlOptionField o = new BmlOptionField();
                o.setId(StringUtils.EMPTY);
                o.setName(StringUtils.EMPTY); // TODO should be a place holder string
                optionList.add(0, o);
            }
        }

        // Keep the adapter options in a list and map each one by its id so a
        // bmd value can be turned back into a spinner selection
        final List<BBAdapterOption> spinnerOptions = new ArrayList<BBAdapterOption>();
        for (final BmlOptionField op : optionList) {
            final String optionId = op.getId();
            final BBAdapterOption option = new BBAdapterOption(op.getName(), optionId);
            // Duplicate option ids overwrite each other here, so a bmd value always maps to the
            // last option with that id.
            mSpinnerOptionsMap.put(optionId, option);
            spinnerOptions.add(option);
            if (op.getIsSelectedSubFields() != null) {
                // Sub-fields get their own env built from this view and are keyed by the owning
                // option id, which updateSubfields compares against the selection.
                final BBBmlSubFieldsView subViews = new BBBmlSubFieldsView(op.getIsSelectedSubFields(), null, new BBDefaultBmlEnv(this), optionId);
                mIsSelectedSubviewsMap.put(optionId, addNodeView(subViews));
            }
        }

        // Adapter order matches optionList, so position 0 is the blank entry whenever one was
        // added.
        mSpinnerAdapter = new ArrayAdapter<BBAdapterOption>(context, R.layout.bb_view_spinner_layout, spinnerOptions.toArray(new BBAdapterOption[] {}));
        mSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(mSpinnerAdapter);

        // Revalidate and refresh the sub fields whenever the selection changes
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(final AdapterView<?> aParent, final View aView, final int aPosition, final long aId) {
                validateAndUpdateBmd();
                updateSubfields();
            }

            @Override
            public void onNothingSelected(final AdapterView<?> aParent) {
                validateAndUpdateBmd();
                updateSubfields();
            }
        });

        // Now that everything is prepped, set the value from the bmd
        setBmdValueOnView(getBmdValue());
        // Call this to set the initialily shown and not shown fields
        updateSubfields();
    }

    /**
     * Shows the sub-fields tied to the current selection and hides the rest. mActiveSubFields
     * holds exactly the visible ones, with no repeats, so validation only visits fields the user
     * can see.
     */
    private void updateSubfields() {
        final String sId = getSelectedId();
        final HashSet<String> isSelectedKeys = new HashSet(mIsSelectedSubviewsMap.keySet());
        for (final String isSelectedKey : isSelectedKeys) {
            final BBBmlSubFieldsView v = mIsSelectedSubviewsMap.get(isSelectedKey);
            if (v != null) {
                // equals() on the key tolerates a null selected id, which simply leaves every
                // is-selected view hidden.
                final boolean active = isSelectedKey.equals(sId);
                v.setVisibility((active) ? View.VISIBLE : View.GONE);
                if (active) {
                    if (!mActiveSubFields.contains(v)) {
                        mActiveSubFields.add(v);
                    }
                } else {
                    mActiveSubFields.remove(v);
                }
            }
        }

        final HashSet<String> isNotSelectedKeys = new HashSet(mIsNotSelectedSubviewsMap.keySet());
        for (final String key : isNotSelectedKeys) {
            final BBBmlSubFieldsView v = mIsNotSelectedSubviewsMap.get(key);
            if (v != null) {
                // The inverse map: these views are shown whenever their key is not the selected
                // id.
                final boolean active = !key.equals(sId);
                v.setVisibility((active) ? View.VISIBLE : View.GONE);
                if (active) {
                    if (!mActiveSubFields.contains(v)) {
                        mActiveSubFields.add(v);
                    }
                } else {
                    mActiveSubFields.remove(v);
                }
            }
        }
    }

    @Override
    public void setBmdValue(final String aBmlId, final String aBmdVal) {
        // In spinner land, the bml id has already been set. All we need to do now is
        // set the value in the view and let the validate method resync the bmd
        setBmdValueOnView(aBmdVal);
        validateAndUpdateBmd();
    }

    @Override
    public boolean validate() {
        return validateAndUpdateBmd();
    }

    /**
     * The bmd is written before any rule runs, so the current selection is stored whether it
     * passes or fails.
     */
    private boolean validateAndUpdateBmd() {
        // First update the bmd with the proper bml id based on current selection. Any pass or fail
        // we want the bmd populated
        final String value = getViewValue();
        setBmdValueOnBmd(value);

        // Now retrieve any validation rules that are set and validate them. The cycling through the
        // sub fields calls their validate methods in turn
        boolean valid = true;
        // Every rule runs, so when several fail, the error view keeps the message of the last
        // failing one.
        for (final BmlValidationRule v : validationRules) {
            // Run through all the validation tests and then if any are false, return that.
            if (!env.getBbValidation().validate(v, value)) {
                final String errorMsg = v.getErrorMessage();
                mErrorView.setError(errorMsg);
                valid = false;
            }
        }

        // If still valid, update the view to clear the error
        if (valid) {
            mErrorView.setError(null);
        }

        // We don't break as we need to validate all the active sub fields, not just
        // the first invalid one
        for (final BBBmlSubFieldsView sf : mActiveSubFields) {
            if (!sf.validate()) {
                valid = false;
            }
        }

        return valid;
    }

    private void setBmdValueOnBmd(final String aValue) {
        super.setBmdValue(getBmlId(), aValue);
    }

    private void setBmdValueOnView(final String aBmdVal) {
        // A null value or an id with no matching option falls back to position 0: the blank entry
        // when one exists, otherwise the first real option.
        final BBAdapterOption selectedItem = aBmdVal == null ? null : mSpinnerOptionsMap.get(aBmdVal);
        if (selectedItem != null) {
            mSpinner.setSelection(mSpinnerAdapter.getPosition(selectedItem));
        } else {
            // TODO OK so we should really set this to either the default ID (if
            // we add something like that) or a blank option (if we add
            // something like that).
            mSpinner.setSelection(0);
        }
    }

    @Override
    protected String getViewValue() {
        return getSelectedId();
    }

    // Based on what is selected
    private String getSelectedId() {
        final int pos = mSpinner.getSelectedItemPosition();
        return getPositionId(pos);
    }

    private String getPositionId(final int pos) {
        return mSpinnerAdapter.getItem(pos).id;
    }

    @Override
    public void setReadOnly(final boolean readOnly) {
        // Read-only is pushed to every sub-field view, hidden or visible, so changing the
        // selection later can't reveal an editable one.
        super.setReadOnly(readOnly);
        mSpinner.setEnabled(!readOnly);
        Collection<BBBmlSubFieldsView> subviewsList = new ArrayList<>(mIsSelectedSubviewsMap.values());
        for (BBBmlSubFieldsView bbBmlSubFieldsView : subviewsList) {
            bbBmlSubFieldsView.setReadOnly(readOnly);
        }
        Collection<BBBmlSubFieldsView> notSelectedSubviewsList = new ArrayList<>(mIsNotSelectedSubviewsMap.values());
        for (BBBmlSubFieldsView bbBmlSubFieldsView : notSelectedSubviewsList) {
            bbBmlSubFieldsView.setReadOnly(readOnly);
        }
    }
}
