/*
 * Default widget factory that builds each control from the context given at construction, either
 * directly in code or by inflating a library layout resource. Inflated views get no parent, so
 * they are not attached to anything and the caller must add them to a container. Some controls get
 * extra setup. The edit text is tagged and kept to one line, the month-year picker hides its
 * calendar, and the error view is padded, coloured and focusable.
 */
package com.lanmeza.boltbml.view.factory;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanmeza.boltbml.R;
import com.lanmeza.boltapi.android.BATextViewPlus;

public class BBDefaultBmlViewFactory implements BBBmlViewFactory {

	private Context context;
	private LayoutInflater inflater;

	public BBDefaultBmlViewFactory(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public TextView textView() {
		// A BATextViewPlus is returned as a plain TextView, and errorView builds on it.
		TextView v = new BATextViewPlus(context);
		return v;
	}

	@Override
	public EditText editText() {
		EditText v = new EditText(context);
		v.setTag("AUTOFOCUS");
		v.setFocusableInTouchMode(true);
		// Limited to one line, with overflowing text cut by an ellipsis at the end.
		v.setMaxLines(1);
		v.setEllipsize(TextUtils.TruncateAt.END);
		return v;
	}

	@Override
	@SuppressLint("NewApi")
	public DatePicker monthYear() {
		DatePicker p = new DatePicker(context);
		// setCalendarViewShown needs Honeycomb; on older versions the picker is left unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			p.setCalendarViewShown(false);
		}
		return p;
	}

	@Override
	public Spinner select() {
		// Inflated with no parent and not attached, so the caller must add the view to a layout.
		Spinner v = (Spinner) this.inflater.inflate(R.layout.bb_view_bml_node_spinner, null, false);
		return v;
	}

	@Override
	public RadioGroup radioGroup() {
		RadioGroup v = new RadioGroup(context);
		return v;
	}

	@Override
	public RadioButton radioButton() {
		RadioButton v = (RadioButton) this.inflater.inflate(R.layout.bb_view_bml_node_radio_button, null, false);
		return v;
	}

	@Override
	public DatePicker datePicker() {
		DatePicker p = new DatePicker(context);
		return p;
	}

	@Override
	public TextView errorView() {
		// Built from textView(), so the error view is also a BATextViewPlus.
		TextView v = textView();
		// Horizontal padding of bb_gap_m on both sides, with no vertical padding.
		int pad = context.getResources().getDimensionPixelSize(R.dimen.bb_gap_m);
		v.setPadding(pad,0, pad, 0);
		v.setTextColor(context.getResources().getColor(R.color.bb_error_text));
		// Focusable in touch mode so that a tap, through the listener below, moves focus to the
		// error text.
		v.setFocusable(true);
		v.setFocusableInTouchMode(true);
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.requestFocus();

			}
		});
		return v;
	}
	
	@Override
	public CheckBox checkBox() {
		CheckBox v = (CheckBox) this.inflater.inflate(R.layout.bb_view_bml_node_checkbox, null, false);
		return v;
	}

	@Override
	public LinearLayout bmlNode() {
		LinearLayout v = (LinearLayout) this.inflater.inflate(R.layout.bb_view_bml_node, null, false);
		return v;
	}

	@Override
	public TextView labelView() {
		TextView v = (TextView) this.inflater.inflate(R.layout.bb_view_bml_node_text_label, null, false);
		return v;
	}

	@Override
	public LinearLayout bmlFieldContainer() {
		LinearLayout v = (LinearLayout) this.inflater.inflate(R.layout.bb_view_bml_node_field_container, null, false);
		return v;
	}

	@Override
	public ProgressBar progressBar() {
		return new ProgressBar(context);
	}
}
