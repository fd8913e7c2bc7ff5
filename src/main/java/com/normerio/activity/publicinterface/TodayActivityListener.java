/*
 * A host implements this so its fragments can toggle the mask without knowing the activity's
 * class.
 */
package com.normerio.activity.publicinterface;

/**
 * Lets a screen's fragments cover the action bar with its touch mask and take it away again.
 */
public interface TodayActivityListener {
	void showActionBarLayerMask();

	void hiddenActionBarLayerMask();
}
