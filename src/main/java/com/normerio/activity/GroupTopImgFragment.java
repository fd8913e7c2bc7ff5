/*
 * Makes a new center-cropped ImageView on every onCreateView and lets the shared ImageLoader fill
 * it, so each page view starts its own load of url.
 */
package com.normerio.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A page of the group home's top pager: the image at url, or the default background while it
 * loads, for a null or empty url and when it fails.
 */
public class GroupTopImgFragment extends Fragment {
	/**
	 * Not stored in the arguments, so only the instance built with it knows the url.
	 */
	private String url;

	/** For Android, which recreates the page with it: the page then shows the default background. */
	public GroupTopImgFragment() {
	}

	public GroupTopImgFragment(String url) {
		this.url = url;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageView image = new ImageView(getActivity());
		// Center crop fills the page, trimming the overflowing edges instead of leaving bars.
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.group_top_default_bg)
				.showImageForEmptyUri(R.drawable.group_top_default_bg).showImageOnFail(R.drawable.group_top_default_bg).build();
		// The shared ImageLoader has to be initialised before any page is shown.
		ImageLoader.getInstance().displayImage(url, image, options);
		return image;
	}
}
