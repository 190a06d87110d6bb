/*
 * A labeled single-line text field, built from one search-field JSON object: its name becomes the
 * key of the output and its label is shown. The value is the typed text, as it is.
 */
package com.obvizo.v2.views.search;

import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.json.JSONObject;

/**
 * A text field of the filter panel, after its label.
 */
public class GBSearchBasic extends LinearLayout implements GBSearch {

	private final String mName;
	private final EditText mEdit;

	public GBSearchBasic(Context context, JSONObject field) {
		super(context);
		// optString without a fallback gives "" for a missing name or label.
		mName = field.optString("name");
		TextView label = new TextView(context);
		label.setText(field.optString("label"));
		addView(label);
		mEdit = new EditText(context);
		mEdit.setSingleLine();
		// A width of 0 with weight 1 gives the edit all the width the label leaves.
		addView(mEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	@Override
	public String getFieldDataAsSimpleString() {
		return mEdit.getText().toString();
	}

	@Override
	public ObjectNode getFieldDataAsJson() {
		// ObjectNode.put returns the node, so the two puts chain into one object.
		return JsonNodeFactory.instance.objectNode().put("name", mName).put("value", getFieldDataAsSimpleString());
	}
}
