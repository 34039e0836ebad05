package com.ixnezo.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 序列号输入: shows the typed sn in groups of four digits ("1234 5678 9012"), cursor at the end.
 */
public class SnTextWatcherUtils implements TextWatcher {
	private EditText editText;

	public SnTextWatcherUtils(EditText editText) {
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String sn = s.toString().replaceAll(" ", "");
		StringBuilder grouped = new StringBuilder();
		for (int i = 0; i < sn.length(); i++) {
			if (i > 0 && i % 4 == 0) {
				grouped.append(' ');
			}
			grouped.append(sn.charAt(i));
		}
		// The replace calls this again; the text then already equals its grouped form.
		if (!grouped.toString().equals(s.toString())) {
			s.replace(0, s.length(), grouped);
			editText.setSelection(s.length());
		}
	}
}
