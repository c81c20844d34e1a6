package com.lanmeza.boltbml.dom.bml;

import com.lanmeza.boltbml.api.BBApiRequestFactory;
import com.lanmeza.boltbml.view.factory.BBBmlViewFactory;

import java.util.Map;

/**
 * Interface that defines common resources used to create view hierarchy
 *
 */
public interface BBBmlEnv<RF extends BBApiRequestFactory> {

	/**
	 * Get view factory used to produce views
	 *
	 */
	public BBBmlViewFactory getViewFactory();

	/**
	 * Get map of mapping of form fields to variables
	 *
	 */
	public Map<String, Object> getBmd();

	/**
	 * The concrete factory type is fixed by the RF type parameter.
	 */
	public RF getApiRequestFactory();
}
