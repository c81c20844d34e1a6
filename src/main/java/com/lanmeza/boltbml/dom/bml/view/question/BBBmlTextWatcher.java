/*
 * Reacts to each edit of one field: with CARD_NUMBER it appends a space when the text reaches 4,
 * 9, 14 or 19 characters, with MMYY a slash after two, and then it always revalidates the node
 * view.
 */
package com.lanmeza.boltbml.dom.bml.view.question;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.lanmeza.boltbml.dom.bml.view.BBBmlNodeView;

import org.apache.commons.lang3.ArrayUtils;

import roboguice.util.Ln;

public class BBBmlTextWatcher implements TextWatcher {
    /**
     * Text lengths at which a space is appended after typing.
     */
    private static final int[] CARD_SPACES = new int[] {4, 9, 14, 19};

    public enum Feature {
        CARD_NUMBER,
        MMYY
    }
    private final BBBmlNodeView mNodeView;
    private final EditText mEditText;
    private final Feature[] mFeatures;

    public BBBmlTextWatcher(BBBmlNodeView aNode, EditText aEditText, Feature ...aFeatures) {
        mNodeView = aNode;
        mEditText = aEditText;
        mFeatures = aFeatures;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Ln.d("BBBmlTextWatcher textChanged: length:'%s' start:'%s', before:'%s', count:'%s'", s.length(), start, before, count);

        // count > 0 limits this to insertions, so deleting back to length 4 adds no space; the
        // setText below re-enters this method at length 5, which adds nothing more.
        if (count > 0 && ArrayUtils.contains(mFeatures, Feature.CARD_NUMBER) && ArrayUtils.contains(CARD_SPACES, s.length())) {
            // user added and reached space
            String newS = s + " ";
            mEditText.setText(newS);
            mEditText.setSelection(newS.length());
        }

        if (count > 0 && ArrayUtils.contains(mFeatures, Feature.MMYY)) {
            if (2 == s.length()) {
                String newS = s + "/";
                mEditText.setText(newS);
                mEditText.setSelection(newS.length());
            }
        }


        // Runs on every change, deletions included, so the view's bmd entry follows each
        // keystroke.
        mNodeView.validate();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
