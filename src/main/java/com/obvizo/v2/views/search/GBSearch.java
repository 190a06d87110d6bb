package com.obvizo.v2.views.search;

import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * A field of the search filter panel.
 */
public interface GBSearch {

	/** The field's value, "" when nothing is entered or chosen. */
	String getFieldDataAsSimpleString();

	/** {"name": the field's name, "value": its value}. */
	ObjectNode getFieldDataAsJson();
}
