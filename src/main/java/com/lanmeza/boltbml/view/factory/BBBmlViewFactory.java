/*
 * Contract for the Android widgets that make up a BML form: text and input controls, choice and
 * date pickers, error and progress views, and the linear layouts that hold nodes and fields.
 */
package com.lanmeza.boltbml.view.factory;

import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

public interface BBBmlViewFactory {

	TextView textView();
	EditText editText();
	Spinner select();
	RadioGroup radioGroup();
	RadioButton radioButton();
	DatePicker datePicker();
	DatePicker monthYear();
	TextView errorView();
	ProgressBar progressBar();

	// Layout
	LinearLayout bmlNode();
	TextView labelView();

	CheckBox checkBox();

	LinearLayout bmlFieldContainer();
}
