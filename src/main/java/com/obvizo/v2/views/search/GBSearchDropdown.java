/*
 * A labeled dropdown built from one search-field JSON object. Its choices are an empty entry
 * followed by the field's values array, and its value is the selected text.
 */
package com.obvizo.v2.views.search;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A dropdown of the filter panel, after its label: an empty choice, then the field's values.
 */
public class GBSearchDropdown extends LinearLayout implements GBSearch {

	private final String mName;
	private final Spinner mSpinner;

	public GBSearchDropdown(Context context, JSONObject field) {
		super(context);
		mName = field.optString("name");
		TextView label = new TextView(context);
		label.setText(field.optString("label"));
		addView(label);
		List<String> values = new ArrayList<String>();
		// The leading "" is the default selection and stands for no choice.
		values.add("");
		// A dropdown field must carry a values array; it is read without a null check.
		JSONArray fieldValues = field.optJSONArray("values");
		for (int i = 0; i < fieldValues.length(); i++) {
			values.add(fieldValues.optString(i));
		}
		mSpinner = new Spinner(context);
		// The adapter holds only Strings, which makes the cast in getFieldDataAsSimpleString hold.
		mSpinner.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, values));
		addView(mSpinner, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	@Override
	public String getFieldDataAsSimpleString() {
		// With the empty first entry selected, this returns "".
		return (String) mSpinner.getSelectedItem();
	}

	@Override
	public ObjectNode getFieldDataAsJson() {
		return JsonNodeFactory.instance.objectNode().put("name", mName).put("value", getFieldDataAsSimpleString());
	}
}
