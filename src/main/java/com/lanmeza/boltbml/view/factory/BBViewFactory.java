/*
 * Contract for building list-screen views. Headers, footers and both kinds of cell come in pairs:
 * one method creates the view under a root, and an update or setup method fills an existing view
 * with titles and accessory state. This lets a view be built once and refreshed later. Separators
 * and the BML set take only a root, the title buttons take only a title, and the spinner button
 * takes nothing.
 */
package com.lanmeza.boltbml.view.factory;

import android.view.View;
import android.view.ViewGroup;

import com.lanmeza.boltbml.dom.BBAccessoryType;
import com.lanmeza.boltbml.dom.bml.view.BBBmlNodeLayout;

public interface BBViewFactory {

	View sectionHeaderWithTitle(ViewGroup root, String title);
	View updateSectionHeaderWithTitle(View view, String title);

	View sectionFooterWithTitleAndClickListener(ViewGroup root, String title, View.OnClickListener clickListener);
	View updateSectionFooterWithTitle(View view, String title);

	View infoCellWithTitle(ViewGroup root, String title, String subtitle, String badgeTitle, BBAccessoryType accessoryType, boolean enabled);
	View setupInfoCellWithTitle(View view, String title, String subtitle, String badgeTitle, BBAccessoryType accessoryType, boolean enabled);

	View fieldCellWithTitle(ViewGroup root, String title, String value, String badgeTitle, BBAccessoryType accessoryType, boolean enabled);
	View setupFieldCellWithTitle(View view, String title, String value, String badgeTitle, BBAccessoryType accessoryType, boolean enabled);

	View rowSeparator(ViewGroup root);
	View sectionSeparator(ViewGroup root);

	BBBmlNodeLayout bmlSet(ViewGroup root);

	View buttonWithTitle(String title);
	View buttonWithActionTitle(String title);
	View buttonWithDestroyTitle(String title);
	View buttonWithSpinner();
}
