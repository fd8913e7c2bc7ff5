/*
 * Implemented by the screen that hosts GroupDetailInfoFragment pages; the fragment casts its
 * activity to this type on every touch and every load.
 */
package com.normerio.activity.publicinterface;

import com.normerio.entity.GroupListItemEntity;

/**
 * What a page of posts asks of its screen: move the pull-down header, show a load, put the header
 * back, show the group that arrived, and turn the post button on or off.
 */
public interface PullDownActivityListener {
	/** Moves the header by a pull of value px; true while a release should load. */
	boolean down(int value);

	/**
	 * Called as a load starts, before disablePost.
	 */
	void refresh();

	/**
	 * Called when a load finishes or a short pull is released.
	 */
	void reset();

	void notifyChanged(GroupListItemEntity groupListItemEntity);

	void enablePost();

	void disablePost();
}
