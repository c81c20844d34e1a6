package com.lanmeza.boltbml.dom.bml;

import java.io.Serializable;

/**
 * Data that may be contained in form fields
 */
public interface BBBmlData extends Serializable {

	// marker interface only

}
