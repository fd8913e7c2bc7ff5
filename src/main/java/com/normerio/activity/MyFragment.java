/*
 * Shared base for the app's fragments that adds an attachment check.
 */
package com.normerio.activity;

import android.support.v4.app.Fragment;

public class MyFragment extends Fragment {
	/** True while the fragment has its activity, so getActivity() may be used. */
	public boolean chargeGetActivity() {
		return getActivity() != null;
	}
}
