/*
 * After inflation it walks its whole subtree once and hooks every RadioButton, however deeply
 * nested, so that each one reports checks to a single listener.
 */
package com.normerio.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A LinearLayout whose RadioButtons may sit inside its child layouts. It tells its listener when
 * one of them becomes checked; unchecking the others is left to the listener.
 */
public class MyRadioGroup extends LinearLayout {
	private OnCheckedChangeListener listener;

	public MyRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Hooking happens only here, so RadioButtons added after inflation are never reported.
		listen(this);
	}

	private void listen(ViewGroup parent) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			// Replaces each RadioButton's own change listener, so any listener set on it before
			// inflation finished is lost.
			if (child instanceof RadioButton) {
				((RadioButton) child).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton button, boolean isChecked) {
						// Unchecks are ignored, so a switch gives one report with the newly
						// checked id. The listener is read when the event fires, so one set later
						// still gets later checks.
						if (isChecked && listener != null)
							listener.onCheckedChanged(MyRadioGroup.this, button.getId());
					}
				});
			} else if (child instanceof ViewGroup) {
				// Recurses through nested layouts and stops at RadioButtons, whose children are
				// never searched.
				listen((ViewGroup) child);
			}
		}
	}

	public interface OnCheckedChangeListener {
		void onCheckedChanged(MyRadioGroup group, int checkedId);
	}
}
