/*
 * Default factory for list-style screens: section headers and footers, info and field cells,
 * separators, a BML set layout, and text or spinner buttons. Create methods inflate a layout
 * against the given root without attaching it, then pass the view to the matching update or setup
 * method. Those methods can also refill a view that already exists. Text is set only when both the
 * target view and the string are non-null. Accessories are switched among progress, chevron and
 * info views according to their type.
 */
package com.lanmeza.boltbml.view.factory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmeza.boltbml.R;
import com.lanmeza.boltbml.dom.BBAccessoryType;
import com.lanmeza.boltbml.dom.bml.view.BBBmlNodeLayout;

public class BBDefaultViewFactory implements BBViewFactory {

	private Context context;
	private LayoutInflater inflater;

	public BBDefaultViewFactory(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View sectionHeaderWithTitle(ViewGroup root, String title) {
		// Passing root without attaching applies root's layout params but leaves adding the view
		// to the caller.
		View view = this.inflater.inflate(R.layout.bb_view_section_header, root, false);
		return updateSectionHeaderWithTitle(view, title);
	}

	@Override
	public View updateSectionHeaderWithTitle(View view, String title) {
		text((TextView) view.findViewById(R.id.sectionHeaderText1), title);
		return view;
	}

	@Override
	public View sectionFooterWithTitleAndClickListener(ViewGroup root, String title, View.OnClickListener clickListener) {
		ViewGroup view;
		// With a listener, the action footer layout is used and the listener is set on its root
		// view; without one, the plain footer gets no listener.
		if(clickListener == null) {
			view = (ViewGroup) this.inflater.inflate(R.layout.bb_view_section_footer, root, false);
		}
		else {
			view = (ViewGroup) this.inflater.inflate(R.layout.bb_view_section_footer_action, root, false);
		}
		if(clickListener != null) {
			view.setOnClickListener(clickListener);
		}
		return updateSectionFooterWithTitle(view, title);
	}

	@Override
	public View updateSectionFooterWithTitle(View view, String title) {
		// A missing text id or a null title leaves the footer exactly as laid out.
		text((TextView) view.findViewById(R.id.sectionFooterText1), title);
		return view;
	}

	@Override
	public View infoCellWithTitle(ViewGroup root, String title, String subtitle, String badgeTitle, BBAccessoryType accessoryType, boolean enabled) {
		View view = this.inflater.inflate(R.layout.bb_view_info_cell, root, false);
		return setupInfoCellWithTitle(view, title, subtitle, badgeTitle, accessoryType, enabled);
	}

	@Override
	public View fieldCellWithTitle(ViewGroup root, String title, String value, String badgeTitle, BBAccessoryType accessoryType, boolean enabled) {
		return setupFieldCellWithTitle(
				this.inflater.inflate(R.layout.bb_view_field_cell, root, false), title, value, badgeTitle, accessoryType, enabled
		);
	}

	@Override
	public View setupInfoCellWithTitle(View view, String title, String subtitle, String badgeTitle, BBAccessoryType accessoryType, boolean enabled) {
		// text1 gets the title, text2 the badge and text3 the subtitle; a null argument leaves
		// that view's layout visibility as it was.
		text((TextView) view.findViewById(R.id.infoCellText1), title);
		text((TextView) view.findViewById(R.id.infoCellText2), badgeTitle);
		text((TextView) view.findViewById(R.id.infoCellText3), subtitle);

		setupAccessory(view, accessoryType, R.id.infoCellProgressBar1, R.id.infoCellChevron1, R.id.infoCellInfo1);

		return view;
	}

	@Override
	public View setupFieldCellWithTitle(View view, String title, String value, String badgeTitle, BBAccessoryType accessoryType, boolean enabled) {
		text((TextView) view.findViewById(R.id.fieldCellText1), title);
		text((TextView) view.findViewById(R.id.fieldCellText3), value);

		setupAccessory(view, accessoryType, R.id.fieldCellProgressBar1, R.id.fieldCellChevron1, R.id.fieldCellInfo1);

		return view;
	}

	@Override
	public View rowSeparator(ViewGroup root) {
		return this.inflater.inflate(R.layout.bb_view_row_separator, root, false);
	}

	@Override
	public View sectionSeparator(ViewGroup root) {
		return this.inflater.inflate(R.layout.bb_view_section_separator, root, false);
	}

	/**
	 * All three accessory ids must exist in the view. Each call first hides all three, so a reused
	 * cell drops any previous accessory, and a null or unlisted type leaves all three hidden.
	 * Example: DETAILDISCLOSURE shows the chevron and the info view, while SPINNER shows only the
	 * progress bar.
	 */
	private void setupAccessory(View view, BBAccessoryType accessoryType, int idProgress, int idChevron, int idInfo) {
		view.findViewById(idProgress).setVisibility(View.GONE);
		view.findViewById(idChevron).setVisibility(View.GONE);
		view.findViewById(idInfo).setVisibility(View.GONE);

		if(BBAccessoryType.NONE == accessoryType) {
			// noop
		} else if(BBAccessoryType.SPINNER == accessoryType) {
			view.findViewById(idProgress).setVisibility(View.VISIBLE);
		} else if(BBAccessoryType.DISCLOSURE == accessoryType) {
			view.findViewById(idChevron).setVisibility(View.VISIBLE);
		} else if(BBAccessoryType.DETAILDISCLOSURE == accessoryType) {
			view.findViewById(idChevron).setVisibility(View.VISIBLE);
			view.findViewById(idInfo).setVisibility(View.VISIBLE);
		}
	}

	private void text(TextView view, String text) {
		// This only ever makes a view visible and never hides one, so a reused cell keeps its old
		// text when given null.
		if(view != null && text != null) {
			view.setText(text);
			view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public BBBmlNodeLayout bmlSet(ViewGroup root) {
		// The root of the bml_set layout must be a BBBmlNodeLayout, or this cast fails.
		return (BBBmlNodeLayout) this.inflater.inflate(R.layout.bb_view_bml_set, root, false);
	}

	@Override
	public View buttonWithTitle(String title) {
		TextView v = null;
		// A null title returns null without inflating anything; the three title buttons all follow
		// this rule.
		if((title != null)) {
			v = (TextView) inflater.inflate(R.layout.bb_view_text_button, null);
			v.setText(title);
		}
		return v;
	}

	@Override
	public View buttonWithActionTitle(String title) {
		TextView v = null;
		if((title != null)) {
			v = (TextView) inflater.inflate(R.layout.bb_view_text_action_button, null);
			v.setText(title);
		}
		return v;
	}

	@Override
	public View buttonWithDestroyTitle(String title) {
		TextView v = null;
		if((title != null)) {
			v = (TextView) inflater.inflate(R.layout.bb_view_text_destroy_button, null);
			v.setText(title);
		}
		return v;
	}

	@Override
	public View buttonWithSpinner() {
		// Gives the progress view a square size from bb_progress_size, because inflating without a
		// parent leaves it with no layout params.
		int size = context.getResources().getDimensionPixelSize(R.dimen.bb_progress_size);
		View v = inflater.inflate(R.layout.bb_view_progress_bar, null, false);
		v.setLayoutParams(new ViewGroup.LayoutParams(size, size));
		return v;
	}
}
