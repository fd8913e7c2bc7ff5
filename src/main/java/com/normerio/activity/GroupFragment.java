/*
 * Builds a group home screen in a pull-to-refresh scroll view: a one-page top image pager, a list
 * of twenty template rows, and two bar views, where item3 is shown only once item2 has scrolled to
 * or above it on screen. Pulling in either direction ends the refresh at once with no loading.
 * onCreate initializes the shared image loader and display options before onCreateView builds the
 * views; onActivityResult later swaps in a new pager adapter.
 */
package com.normerio.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.normerio.library.RoundedDrawable;
import com.normerio.util.UtilBitmap;
import com.handmark.pulltorefresh.library.MyScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.handmark.pulltorefresh.library.ScrollViewListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class GroupFragment extends Fragment {
	private PullToRefreshScrollView pullToRefreshScrollView;
	private ViewPager viewPager;
	private RelativeLayout item2;
	private RelativeLayout item3;
	private RelativeLayout my_topic;
	private RelativeLayout my_topic_top;
	private GroupTopViewPagerAdapter adapter;
	private ListView listview;
	private NoScrollListViewAdapter listview_adapter;
	private MyScrollView myScrollView;
	private LinearLayout group_list;
	private LinearLayout back;
	/**
	 * Reused on every scroll callback; index 1 receives each view's on-screen y coordinate.
	 */
	private int[] locations = new int[2];
	private int[] locations2 = new int[2];

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.group, null);
		pullToRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview);
		viewPager = (ViewPager) view.findViewById(R.id.group_top_viewpager);
		item2 = (RelativeLayout) view.findViewById(R.id.item2);
		item3 = (RelativeLayout) view.findViewById(R.id.item3);
		group_list = (LinearLayout) view.findViewById(R.id.group_list);
		my_topic = (RelativeLayout) view.findViewById(R.id.my_topic);
		my_topic_top = (RelativeLayout) view.findViewById(R.id.my_topic_top);
		back = (LinearLayout) view.findViewById(R.id.back_icon);
		listview = (ListView) view.findViewById(R.id.list_view);
		adapter = new GroupTopViewPagerAdapter(getChildFragmentManager());
		listview_adapter = new NoScrollListViewAdapter();
		viewPager.setAdapter(adapter);
		listview.setAdapter(listview_adapter);
		// Both directions call onRefreshComplete right away, so the indicator closes without
		// fetching anything.
		pullToRefreshScrollView.setOnRefreshListener(new OnRefreshListener2<MyScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<MyScrollView> refreshView) {
				pullToRefreshScrollView.onRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<MyScrollView> refreshView) {
				pullToRefreshScrollView.onRefreshComplete();
			}
		});
		myScrollView = pullToRefreshScrollView.getRefreshableView();
		myScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// Drawable alpha runs 0 to 255, so 229 leaves both bar backgrounds about 90% opaque.
		item2.getBackground().setAlpha(229);
		item3.getBackground().setAlpha(229);
		// Starts hidden; the scroll listener below decides its visibility from then on.
		item3.setVisibility(View.GONE);
		back.setVisibility(View.GONE);
		my_topic_top.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View clicked) {
			}
		});
		my_topic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View clicked) {
			}
		});
		// Compares screen y positions on every scroll. Example: item2 at y 300 and item3 at y 120
		// keep item3 hidden; once scrolling brings item2 to 120 or above, item3 becomes visible,
		// and scrolling back hides it again.
		myScrollView.setScrollViewListener(new ScrollViewListener() {

			@Override
			public void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy) {
				item2.getLocationOnScreen(locations);
				item3.getLocationOnScreen(locations2);
				Log.i("TAG", "" + locations2[1]);
				if (locations[1] <= locations2[1]) {
					Log.i("TAG", "IN");
					item3.setVisibility(View.VISIBLE);
				} else {
					item3.setVisibility(View.GONE);
				}
			}
		});
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any load through the singleton; the options below use corner radius 20
		// and the same placeholder for loading, an empty URI and failure.
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		Bitmap bitmap = UtilBitmap.readBitmap(getActivity(), R.drawable.home_loading);
		RoundedDrawable drawable = new RoundedDrawable(bitmap, 20, 0);
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.found_loading)
				.showImageForEmptyUri(R.drawable.found_loading).showImageOnFail(R.drawable.found_loading).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(20)).build();
	}
	
	/**
	 * Ignores the request and result codes and installs a fresh adapter, whose getItem builds a
	 * new GroupTopImgFragment for page 0.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		adapter=null;
		adapter=new GroupTopViewPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(adapter);
	}

	/**
	 * One page only; each getItem call builds a new fragment with a null argument, and other
	 * positions give null.
	 */
	private class GroupTopViewPagerAdapter extends FragmentStatePagerAdapter {

		public GroupTopViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			GroupTopImgFragment fragment = null;
			switch (position) {
			case 0:
				fragment = new GroupTopImgFragment(null);
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 1;
		}
	}

	/**
	 * Reports twenty rows and inflates a new group_list_item view on every call without using
	 * convertView; every position has item 1 and id 0.
	 */
	private class NoScrollListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 20;
		}

		@Override
		public Object getItem(int position) {
			return 1;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.group_list_item, null);
			return view;
		}
	}

	/**
	 * The URI list is static, so each image fades in only on its first display across all
	 * instances for as long as the class stays loaded.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
