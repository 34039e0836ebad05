package com.galmevo.scratch;

import android.text.InputType;
import android.widget.EditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScratchAccountTest {
	@Test
	public void t() {
		EditText e = new EditText(RuntimeEnvironment.getApplication());
		e.setInputType(InputType.TYPE_CLASS_PHONE);
		System.out.println("filters " + java.util.Arrays.toString(e.getText().getFilters()) + " kl " + e.getKeyListener());
		System.out.println("max " + ((android.text.InputFilter.LengthFilter) e.getText().getFilters()[0]).getMax());
		e.addTextChangedListener(new com.ixnezo.utils.SnTextWatcherUtils(e) {
			int n;
			@Override
			public void afterTextChanged(android.text.Editable s) {
				if (n++ < 6) { System.out.println("after [" + s + "]"); super.afterTextChanged(s); }
			}
		});
		e.setText("200000000005");
		System.out.println("text [" + e.getText() + "]");
	}
}
