/*
 * Displays static text: the name and the text each get a row only when not blank. There is no
 * input, and getViewValue always returns null.
 */
package com.lanmeza.boltbml.dom.bml.view.question;

import android.widget.TextView;

import com.mirivo.commons.bml.field.BmlLabelField;
import com.lanmeza.boltbml.dom.bml.BBDefaultBmlEnv;
import com.lanmeza.boltbml.dom.bml.view.BBBmlNodeView;

import org.apache.commons.lang3.StringUtils;

public class BBBmlLabelView extends BBBmlNodeView<BmlLabelField> {

    private TextView nameView;
    private TextView textView;

    public BBBmlLabelView(BmlLabelField node, BBDefaultBmlEnv env) {
        super(node, env);
        init();
    }

    private void init() {
        if (StringUtils.isNotBlank(node.getName())) {
            nameView = env.getViewFactory().textView();
            nameView.setText(node.getName());
            addRow(nameView);
        }

        if (StringUtils.isNotBlank(node.getText())) {
            textView = env.getViewFactory().textView();
            textView.setText(node.getText());
            addRow(textView);
        }
    }


    @Override
    protected String getViewValue() {
        // A label holds no answer, so there is never a value to store or validate.
        return null;
    }

}
