/*
 * Ties a text field to a clear button looked up by id: tapping the button empties the field, and
 * each edit shows the button only while the field has text.
 */
package com.renrara.parentsmanager.listener;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * Shows the clear button while the field holds text; tapping the button empties the field.
 */
public class ClearTextWatcher implements TextWatcher {

	private EditText editText;
	private View clearView;

	/**
	 * The constructor does not attach itself to the field; the caller must pass it to
	 * addTextChangedListener, otherwise visibility only reflects the text at construction.
	 */
	public ClearTextWatcher(Activity activity, int editTextId, int clearViewId) {
		editText = (EditText) activity.findViewById(editTextId);
		clearView = activity.findViewById(clearViewId);
		clearView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires afterTextChanged on an attached watcher, which then
				// hides the button.
				editText.setText("");
			}
		});
		updateClearView();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		updateClearView();
	}

	private void updateClearView() {
		clearView.setVisibility(editText.length() > 0 ? View.VISIBLE : View.GONE);
	}
}
