/*
 * Renders an address question as an optional lookup row followed by its subfields. When the field
 * supports lookup, a RelativeLayout row holds a query box, a "Lookup" text button and a spinner
 * placed over the button. Clicking the button, or the keyboard's Next action, sends a
 * "GetAddressRequest" with the country and query text. The response callback shows either a
 * no-results dialog or a pick list, and the chosen entry fills the TEXT subfields in order.
 * Validation writes the box text to the BMD, stops at the first failing rule, then validates every
 * subfield; lastRequest is kept between clicks so a repeated lookup can reuse its response.
 */
package com.lanmeza.boltbml.dom.bml.view.question;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirivo.commons.bml.field.BmlAddressField;
import com.mirivo.commons.bml.field.BmlField;
import com.mirivo.commons.bml.field.validation.BmlValidationRule;
import com.lanmeza.boltbml.R;
import com.lanmeza.boltbml.api.BBApiRequest;
import com.lanmeza.boltbml.api.BBApiRequestFactory;
import com.lanmeza.boltbml.api.BBApiResponse;
import com.lanmeza.boltbml.dom.BBCallback;
import com.lanmeza.boltbml.dom.bml.BBDefaultBmlEnv;
import com.lanmeza.boltbml.dom.bml.view.BBBmlNodeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

import roboguice.util.Ln;

public class BBBmlAddressView extends BBBmlNodeView<BmlAddressField> {

    private TextView                    mErrorView;
    private EditText                    mEditText;
    private TextView                    mLookupButton;
    private TextView                    mLabel;
    private ProgressBar                 mLookupSpinner;
    /**
     * Most recent lookup request sent; the next click compares its uid against this one to decide
     * whether to reuse the response.
     */
    private BBApiRequest<BBApiResponse, BBApiRequestFactory> lastRequest;



    public BBBmlAddressView(BmlAddressField node, BBDefaultBmlEnv env) {
        super(node, env);
        init();
    }

    private void init() {
        // Without lookup support none of the lookup widgets are created, so mEditText, mErrorView
        // and mLookupButton stay null, and every later use of them checks for null first.
        if (node.getSupportsLookup()) {
            final RelativeLayout rowLayout = new RelativeLayout(context);
            rowLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            final TextView lookupButton;
            {
                RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tvParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                tvParams.addRule(RelativeLayout.CENTER_VERTICAL);

                lookupButton = new TextView(activity);

                int padding = activity.getResources().getDimensionPixelSize(R.dimen.bb_gap_s);
                lookupButton.setPadding(padding, padding, padding, padding);
                lookupButton.setText("Lookup");
                // The id lets the spinner's and box's layout rules below anchor to the button.
                lookupButton.setId(1);
                rowLayout.addView(lookupButton, tvParams);
            }

            final ProgressBar lookupSpinner;
            {
                // The spinner is aligned to all four edges of the button, so it takes the button's
                // place while a lookup is running.
                RelativeLayout.LayoutParams spParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, context.getResources().getDimensionPixelSize(R.dimen.bb_progress_size));
                spParams.addRule(RelativeLayout.CENTER_VERTICAL);
                spParams.addRule(RelativeLayout.ALIGN_LEFT, lookupButton.getId());
                spParams.addRule(RelativeLayout.ALIGN_RIGHT, lookupButton.getId());
                spParams.addRule(RelativeLayout.ALIGN_TOP, lookupButton.getId());
                spParams.addRule(RelativeLayout.ALIGN_BOTTOM, lookupButton.getId());


                lookupSpinner = viewFac.progressBar();
                lookupSpinner.setVisibility(View.GONE);
                rowLayout.addView(lookupSpinner, spParams);
            }


            final EditText lookupBox;
            {
                RelativeLayout.LayoutParams lbParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lbParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lbParams.addRule(RelativeLayout.CENTER_VERTICAL);
                // LEFT_OF makes the box fill the width to the left of the button.
                lbParams.addRule(RelativeLayout.LEFT_OF, lookupButton.getId());

                lookupBox = new EditText(context);

                lookupBox.setHint(node.getLookupName());
                lookupBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE);

                rowLayout.addView(lookupBox, lbParams);
            }

            // A label row is used only when there is a lookup name and the factory returns a label
            // view; otherwise the row is added on its own.
            if (node.getLookupName() != null) {
                mLabel = viewFac.labelView();
                if (mLabel != null) {
                    mLabel.setText(node.getLookupName());
                }
            }

            if (mLabel != null) {
                addLeftRightRow(mLabel, rowLayout);
            } else {
                addRow(rowLayout);
            }

            // Hook up textwatcher for and real time validation and BDM linkage
            mEditText = lookupBox;
            /**
             * Since EditText extends TextView, we can re-use errorview mechanism
             */
            mErrorView = lookupBox;
            mLookupButton = lookupButton;
            mLookupSpinner = lookupSpinner;

            setupLookupFunctionality(lookupBox, lookupButton, lookupSpinner);

            mEditText.addTextChangedListener(new BBBmlTextWatcher(this, mEditText));
        }

        // Subfields are added whether or not lookup is supported.
        addSubfieldsTo(node.getSubFields(), this);

        // An existing non-blank BMD value is pushed back through setBmdValue so it also appears in
        // the box.
        String bmdVal = getBmdValue();
        if (StringUtils.isNotBlank(bmdVal)) {
            setBmdValue(getBmlId(), bmdVal);
        }
    }

    private void setupLookupFunctionality(final EditText box, final TextView button, final ProgressBar spinner) {

        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank query does nothing: no spinner is shown and no request is sent.
                if (!StringUtils.isBlank(box.getText().toString())) {
                    // Show progress
                    showSpinner(true, spinner, button);

                    // Make Api Call
                    Map<String, Object> apiParams = new HashMap<String, Object>();
                    apiParams.put("country", node.getCountry());
                    apiParams.put("lookup", box.getText().toString());

                    BBApiRequest<BBApiResponse, BBApiRequestFactory> request = env.getApiRequestFactory().createRequest("GetAddressRequest", apiParams);
                    BBCallback<BBApiResponse> lookupCallback = createLookupCallback(spinner, button);
                    // Reuse the cached response when the same lookup was already answered
                    if (lastRequest != null && lastRequest.isResponseReady() && request.getRequestUid() != null && request.getRequestUid().equals(lastRequest.getRequestUid())) {
                        // The cached response goes through the same callback, with a null error,
                        // so the spinner is hidden and the dialog is shown exactly as for a fresh
                        // call.
                        lookupCallback.call(null, lastRequest.getResponse());
                    } else {
                        // lastRequest is replaced before the call runs, so a second identical
                        // click while it is still in flight fails the isResponseReady check and
                        // sends a new request.
                        lastRequest = request;
                        lastRequest.executeApiCall(env.getApiRequestFactory(), lookupCallback);
                    }
                }
            }
        };

        button.setOnClickListener(clickListener);

        /**
         *  Make keyboard work
         */
        box.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Next action starts a lookup; any other action returns false, leaving
                // the default handling in place.
                if (EditorInfo.IME_ACTION_NEXT == actionId) {
                    clickListener.onClick(button);
                    handled = true;
                }
                return handled;
            }
        });
    }


    @Override
    public void setBmdValue(String bmlId, String value) {
        // The base class stores the value first, then the box is updated to match it.
        super.setBmdValue(bmlId, value);
        if (mEditText != null) {
            mEditText.setText(value);
        }
    }

    @Override
    public boolean validate() {
        return validateAndUpdateBmd();
    }

    private boolean validateAndUpdateBmd() {
        // Get text from widget and set it on bmd
        String val = mEditText == null ? getBmdValue() : getViewValue();

        setBmdValueOnBmd(val);

        // Apply each rule, on the first fail show its error and stop, else clear
        // any set errors
        boolean pass = true;
        // Checking stops at the first failing rule, so only one message is shown. For example,
        // with rules [required, pattern] and empty text, required fails and pattern is never
        // checked.
        for (BmlValidationRule rule : validationRules) {
            if (!env.getBbValidation().validate(rule, val)) {
                String errorMsg = rule.getErrorMessage();
                if (mErrorView != null) {
                    mErrorView.setError(errorMsg);
                }
                pass = false;
                break;
            }
        }
        if (pass && mErrorView != null) {
            mErrorView.setError(null);
        }

        // Validate all subfields regardless of field level validation
        List<BBBmlNodeView> subFields = getNodeViews();
        if (subFields != null) {
            for (BBBmlNodeView bbBmlNodeView : subFields) {
                if (!bbBmlNodeView.validate()) {
                    pass = false;
                }
            }
        }

        return pass;
    }

    /**
     * This calls the superclass directly, skipping the override, so the box text is not set again
     * from the value that was just read out of it.
     */
    private void setBmdValueOnBmd(String val) {
        super.setBmdValue(getBmlId(), val);
    }

    @Override
    protected String getViewValue() {
        return mEditText == null ? null : mEditText.getText().toString();
    }

    private void showSpinner(boolean show, View spinner, View button) {
        // INVISIBLE rather than GONE keeps the button's bounds, which the spinner's alignment
        // rules depend on.
        button.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        spinner.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        super.setReadOnly(readOnly);
        if (mEditText != null) {
            mEditText.setFocusable(!readOnly);
            mEditText.setFocusableInTouchMode(!readOnly);
        }
        if (mLookupButton!=null){
            // A read-only view also disables the lookup button, so no request can be sent.
            mLookupButton.setEnabled(readOnly ? false : true);
        }
    }



    /**
     * The error argument is ignored. A null response, a missing "results" key or a value that is
     * not a List all lead to the no-results dialog.
     */
    private BBCallback<BBApiResponse> createLookupCallback(final View spinner, final View button){
    return    new BBCallback<BBApiResponse>() {
            @Override
            public void call(Exception err, final BBApiResponse res) {

                Map<String, Object> responseMap = res == null ? null : res.toMap();
                final List<Map<String, Object>> results;
                if (responseMap != null && responseMap.get("results") != null && responseMap.get("results") instanceof List) {
                    results = (List<Map<String, Object>>) responseMap.get("results");
                } else {
                    results = null;
                }

                if (CollectionUtils.isEmpty(results)) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.bb_sorry_exclamation);
                    builder.setMessage(R.string.bb_error_address_no_results);
                    builder.setPositiveButton(R.string.bb_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
                    // Both the spinner change and the dialog are posted to the UI thread, so the
                    // callback works even when it is invoked from another thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showSpinner(false, spinner, button);
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    });


                } else {
                    final List<CharSequence> items = new ArrayList<CharSequence>();
                    for (Map<String, Object> map : results) {
                        // The names list has the same order as results, so the index of the chosen
                        // row selects the matching map in the click handler.
                        items.add(MapUtils.getString(map, "name"));
                    }
                    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Make your selection");
                    builder.setItems(items.toArray(new CharSequence[]{}), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int selectedItemIndex) {
                            dialog.dismiss();
                            Ln.i("Selected item %s", selectedItemIndex);

                            Map<String, Object> item = results.get(selectedItemIndex);
                            int mapKeyBaseIndex = 1;
                            List<BBBmlNodeView> nodeViews = getNodeViews();
                            // focusDone starts true and is set to false once the first TEXT
                            // subfield has been focused, so only that subfield receives focus.
                            boolean focusDone = true;
                            for (BBBmlNodeView nodeView : nodeViews) {
                                BmlField.BmlFieldType type = nodeView.getNode().getType();
                                // Text subfields are filled in order from keys line1, line2, ...
                                if (BmlField.BmlFieldType.TEXT.equals(type)) {
                                    // Only TEXT subfields take up a key. For example, subfields
                                    // [TEXT, other, TEXT] receive line1 and line2. A missing key
                                    // gives a null value.
                                    String key = "line" + mapKeyBaseIndex++;
                                    String val = MapUtils.getString(item, key);
                                    nodeView.setBmdValue(nodeView.getBmlId(), val);
                                    // If we haven't focused yet, then focus onto first textfield
                                    if (focusDone ) {
                                        focusDone = false;
                                        // only support focus on BBBml TextView subviews.
                                        ((BBBmlTextView) nodeView).requestFocus();
                                        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                        // The soft keyboard is hidden through the lookup box's
                                        // window token after focus moves to the first filled
                                        // subfield.
                                        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                                    }
                                }
                            }

                        }
                    });

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showSpinner(false, spinner, button);
                            AlertDialog dialog = builder.create();
                            AlertDialog alert = dialog;
                            alert.show();
                        }
                    });
                }
            }

        };
    }

}
