/*
 * Shows one group's detail screen: a header with banner, logo, name and description over a
 * two-page pager of post lists, plus a post button. The group comes in as the serializable "Group"
 * intent extra and must be non-null before the pager adapter is built, because the adapter's field
 * initializers read its gid. Tapping a tab row checks its radio button, and the radio listener
 * then moves the pager and recolors the labels, so all three stay in step. The
 * PullDownActivityListener callbacks move the header and refresh its contents, and results from
 * launched screens are routed to the pager's fragments by result code.
 */
package com.normerio.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.normerio.activity.publicinterface.PullDownActivityListener;
import com.normerio.customview.MyRadioGroup;
import com.normerio.customview.MyViewPager;
import com.normerio.entity.GroupListItemEntity;
import com.normerio.entity.PostsEntity;
import com.normerio.util.NetUtil;
import com.normerio.util.Util;
import com.normerio.util.UtilBitmap;
import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class GroupDetailInfoActivity extends SherlockFragmentActivity implements OnClickListener, PullDownActivityListener {
	private ActionBar actionBar;
	private LinearLayout back;
	private TextView title;
	private ProgressBar progressBar;
	private MyRadioGroup radioGroup;
	private RadioButton all;
	private RadioButton hot;
	private TextView all_tv;
	private TextView hot_tv;
	private MyViewPager viewPager;
	private LinearLayout item1;
	private LinearLayout item2;
	private LinearLayout top;
	private TextView post;
	private ImageView group_face;
	private TextView description;

	/**
	 * Process-wide loader singleton; it is initialized in onCreate before any banner or logo load.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private SharedPreferences sp;
	/**
	 * Pending requests on this client are cancelled, with interruption allowed, in onDestroy.
	 */
	private AsyncHttpClient client = new AsyncHttpClient();
	private List<PostsEntity> allList = null;
	private List<PostsEntity> hotList = null;

	/**
	 * Recycles the default header bitmap read in onCreate only if it exists and is not already
	 * recycled, then clears the field, cancels HTTP work and replaces the content view.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bitmap != null && !bitmap.isRecycled())
			bitmap.recycle();
		bitmap = null;
		client.cancelAllRequests(true);
		setContentView(R.layout.null_view);
	}

	/**
	 * Set from the intent in onCreate and replaced by notifyChanged; the post button and header
	 * tap read its gid and name at click time, so they use the latest group.
	 */
	private GroupListItemEntity groupListItemEntity;
	/**
	 * Holds the two page fragments; onPageSelected and onActivityResult call into them through
	 * getItem.
	 */
	private GroupDetailViewPagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_detail_info);
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// Used only for the group logo: the same placeholder shows while loading, for an empty URI
		// and on failure, results are cached in memory and on disk, and corners are rounded with
		// radius 100.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.found_loading)
				.showImageForEmptyUri(R.drawable.found_loading).showImageOnFail(R.drawable.found_loading).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(100)).build();
		sp = getSharedPreferences("normerio_user_info", MODE_PRIVATE);
		// Must be non-null here, since the adapter created below reads getGid() while its fields
		// initialize.
		groupListItemEntity = (GroupListItemEntity) (getIntent().getSerializableExtra("Group"));
		actionBar = getSupportActionBar();
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		View actionBarView = getLayoutInflater().inflate(R.layout.action_bar_progress, null);
		actionBar.setCustomView(actionBarView, lp);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		back = (LinearLayout) actionBarView.findViewById(R.id.back_icon);
		title = (TextView) actionBarView.findViewById(R.id.discover_tv);
		progressBar = (ProgressBar) actionBarView.findViewById(R.id.progress);
		radioGroup = (MyRadioGroup) findViewById(R.id.group);
		all = (RadioButton) findViewById(R.id.all_radio);
		hot = (RadioButton) findViewById(R.id.hot_radio);
		all_tv = (TextView) findViewById(R.id.all_tv);
		hot_tv = (TextView) findViewById(R.id.hot_tv);
		viewPager = (MyViewPager) findViewById(R.id.view_pager);
		item1 = (LinearLayout) findViewById(R.id.item1);
		item2 = (LinearLayout) findViewById(R.id.item2);
		top = (LinearLayout) findViewById(R.id.top);
		post = (TextView) findViewById(R.id.post);
		group_face = (ImageView) findViewById(R.id.group_face);
		description = (TextView) findViewById(R.id.decription);
		adapter = new GroupDetailViewPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		
		try {
			// Kept in the bitmap field so onDestroy can recycle it and notifyChanged can fall back
			// to it when the banner fails; any exception is only logged and the header keeps its
			// layout background.
			bitmap = UtilBitmap.readBitmap(GroupDetailInfoActivity.this, R.drawable.group_top_default_bg, 3);
			top.setBackgroundDrawable(new BitmapDrawable(bitmap));
		} catch (Exception e) {
			e.printStackTrace();
		}

		title.setText("小组");
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// Opens the introduction only when the network is up and the gid is non-null, non-empty
		// and not "0"; otherwise the tap shows the no-network toast or does nothing.
		top.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!NetUtil.hasNet(GroupDetailInfoActivity.this)) {
					Toast.makeText(GroupDetailInfoActivity.this, R.string.no_net_error, Toast.LENGTH_SHORT).show();
				} else {
					if (groupListItemEntity != null && groupListItemEntity.getGid() != null
							&& !groupListItemEntity.getGid().equals("") && !groupListItemEntity.getGid().equals("0")) {
						Intent intent = new Intent();
						intent.putExtra("Gid", groupListItemEntity.getGid());
						intent.setClass(GroupDetailInfoActivity.this, GroupIntroductionActivity.class);
						startActivity(intent);
					}
				}
			}
		});

		// Each branch also unchecks the other button and swaps the pink and normal label colors;
		// the pager jumps without animation.
		radioGroup.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(MyRadioGroup group, int checkedId) {
				if (checkedId == all.getId()) {
					viewPager.setCurrentItem(0, false);
					all_tv.setTextColor(getResources().getColor(R.color.pink));
					hot.setChecked(false);
					hot_tv.setTextColor(getResources().getColor(R.color.tab_tv_color));
				}
				if (checkedId == hot.getId()) {
					viewPager.setCurrentItem(1, false);
					all_tv.setTextColor(getResources().getColor(R.color.tab_tv_color));
					all.setChecked(false);
					hot_tv.setTextColor(getResources().getColor(R.color.pink));
				}
			}
		});

		item1.setOnClickListener(this);
		item2.setOnClickListener(this);

		// 发帖
		post.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!NetUtil.hasNet(GroupDetailInfoActivity.this)) {
					Toast.makeText(GroupDetailInfoActivity.this, R.string.no_net_error, Toast.LENGTH_LONG).show();
				} else {
					if (sp.getInt("local_uid", 0) == 0) {
						Intent intent = new Intent();
						intent.setClass(GroupDetailInfoActivity.this, LoginActivity.class);
						startActivityForResult(intent, 0);
					} else {
						if (System.currentTimeMillis() - sp.getLong("last_post", 0) <= 1 * 60 * 1000) {
							Toast.makeText(GroupDetailInfoActivity.this, "两次发帖间隔不能小于60秒", 2000).show();
						} else {
							if (groupListItemEntity != null && groupListItemEntity.getGid() != null
									&& (groupListItemEntity.getName() != null)
									&& (!("").equals(groupListItemEntity.getGid()))
									&& (!("").equals(groupListItemEntity.getName()))) {
								Intent intent = new Intent();
								intent.putExtra("Gname", groupListItemEntity.getName());
								intent.putExtra("Gid", groupListItemEntity.getGid());
								intent.setClass(GroupDetailInfoActivity.this, PostActivity.class);
								startActivityForResult(intent, 0);
							}
						}
					}
				}
			}
		});

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// The progress bar follows the selected page's own refreshing state, so switching
				// tabs shows or hides it to match that page.
				if (adapter.getItem(position).isRefreshing()) {
					progressBar.setVisibility(View.VISIBLE);
				} else {
					progressBar.setVisibility(View.GONE);
				}
			}
		});
		// Checking here fires the radio listener after the adapter is set, which selects page 0
		// and colors the labels.
		all.setChecked(true);
		actionBar.show();
	}

	/**
	 * item1 and item2 carry tags parsed as integers; 1 checks "all" and 2 checks "hot", and the
	 * radio listener then changes the page. Other tags are ignored.
	 */
	@Override
	public void onClick(View v) {
		int tag = Integer.parseInt(v.getTag().toString());
		switch (tag) {
		case 1:
			all.setChecked(true);
			break;
		case 2:
			hot.setChecked(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Moves the header's top margin by half the given distance and returns true while the
	 * unrounded margin is still above -123dp. Example: margin -20 and value -7 give -23.5, stored
	 * as -23 because the int cast truncates toward zero, while the comparison uses -23.5.
	 */
	@Override
	public boolean down(int value) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) top.getLayoutParams();
		float topMargin = lp.topMargin + value * 0.5f;
		lp.topMargin = (int) topMargin;
		top.setLayoutParams(lp);
		return topMargin > -Util.dp2px(this, 123);
	}

	/**
	 * The margin set to 0 here is overwritten at once by reset(), which also hides the progress
	 * bar; the net effect is the header at its collapsed margin with the progress bar shown.
	 */
	@Override
	public void refresh() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) top.getLayoutParams();
		lp.topMargin = 0;
		top.setLayoutParams(lp);
		reset();
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void reset() {
		progressBar.setVisibility(View.GONE);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) top.getLayoutParams();
		// Collapsed position: 202 - 28 = 174dp converted to pixels and negated.
		lp.topMargin = -Util.dp2px(this, 202 - 28);
		top.setLayoutParams(lp);
	}

	/**
	 * Default header background; shared by onCreate, the banner failure fallback in notifyChanged
	 * and onDestroy.
	 */
	private Bitmap bitmap;

	/**
	 * A null group is ignored. Otherwise the group replaces the stored one, the banner becomes the
	 * header background (falling back to the default bitmap on failure), the logo is shown with a
	 * 500 ms fade on its first display, and the title and description are replaced.
	 */
	@Override
	public void notifyChanged(GroupListItemEntity groupListItemEntity) {
		if (groupListItemEntity != null) {
			this.groupListItemEntity = groupListItemEntity;
			imageLoader.loadImage(groupListItemEntity.getBanner(), new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					try {
						top.setBackgroundDrawable(new BitmapDrawable(bitmap));
					} catch (Exception e) {
					}
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					try {
						top.setBackgroundDrawable(new BitmapDrawable(loadedImage));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
			imageLoader.displayImage(groupListItemEntity.getLogo(), group_face, options, new SimpleImageLoadingListener() {
				// A new list is made for each notifyChanged call, so the fade-in check covers only
				// loads started by that call.
				final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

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
			});
			title.setText(groupListItemEntity.getName());
			description.setText(groupListItemEntity.getDescription());
		}
	}

	/**
	 * @return void
	 * @Description: 使发帖按钮可用
	 */
	@Override
	public void enablePost() {
		post.setEnabled(true);
	}

	/**
	 * @return void
	 * @Description: 使发帖按钮不可用
	 */
	@Override
	public void disablePost() {
		post.setEnabled(false);
	}

	/**
	 * Dispatches on resultCode, not requestCode, since both launches use request code 0: 100 is
	 * passed on to this screen's caller, 112 goes only to the first page, 114 to both pages, and
	 * any other code is dropped.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case 100:
			setResult(100);
			break;
		case 112:
			adapter.getItem(0).onActivityResult(requestCode, resultCode, data);
			break;
		case 114:
			adapter.getItem(0).onActivityResult(requestCode, resultCode, data);
			adapter.getItem(1).onActivityResult(requestCode, resultCode, data);
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press finishes the screen; repeated key events fall through to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Both fragments are created once when the adapter is built, with the group's gid and page
	 * type 1 or 2. getItem returns these same instances on every call, which lets the activity
	 * call them directly; positions other than 0 and 1 give null.
	 */
	private class GroupDetailViewPagerAdapter extends FragmentStatePagerAdapter {
		private GroupDetailInfoFragment fragment1 = new GroupDetailInfoFragment(groupListItemEntity.getGid(), 1);
		private GroupDetailInfoFragment fragment2 = new GroupDetailInfoFragment(groupListItemEntity.getGid(), 2);

		public GroupDetailViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public GroupDetailInfoFragment getItem(int position) {
			GroupDetailInfoFragment fragment = null;
			switch (position) {
			case 0:
				fragment = fragment1;
				break;
			case 1:
				fragment = fragment2;
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with MobclickAgent.onResume in onResume so the analytics session follows the
		// activity's visible time.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
