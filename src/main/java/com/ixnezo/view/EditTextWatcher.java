package com.ixnezo.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.ixnezo.clib.CLib;

/**
 * Rejects edits whose length from CLib.ClGetStringUTFCharsLength exceeds maxlen by restoring the
 * text saved before the insertion.
 */
public class EditTextWatcher implements TextWatcher {
	public EditTextWatcher(int maxlen) {
		this.maxlen = maxlen;
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// The snapshot is taken for pure insertions (nothing removed) or when none exists yet;
		// otherwise deletions and replacements keep the older snapshot.
		if (0 == count || null == before) {
			before = s.toString();
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		int len;
		final String ts;
		try {
			ts = s.toString();
			// s.replace calls afterTextChanged again, and this equality check stops the same text
			// from being handled twice.
			if (false == lastStr.equals(ts)) {
				lastStr = new String(ts);
				len = CLib.ClGetStringUTFCharsLength(ts);
				if (len > maxlen) {
					s.replace(0, s.length(), before);
				}
			}

		} catch (Exception e) {
			 
		}
	}

	private String lastStr = new String();
	private String before = null;
	private int maxlen;
	
	public static boolean EditInputSpace(final EditText edit) {
		if( null != edit ) {
			edit.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {

					// Enter clears focus and is consumed for both down and up.
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						edit.clearFocus();
						return true;
					}

					return false;
				}
			});
		}
		return false;
	}
}
