package com.normerio.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.normerio.activity.publicinterface.TodayActivityListener;
import com.umeng.analytics.MobclickAgent;

/**
 * Hosts a custom action bar whose back button, titles and touch mask are exposed to subclasses and
 * to listeners through TodayActivityListener.
 */
public class TodayActivity extends SherlockFragmentActivity implements TodayActivityListener {
	private ActionBar actionBar;
	protected LinearLayout back_icon;
	protected TextView discover_title_tv;
	private RelativeLayout layerMask;
	protected RelativeLayout menu;
	protected RelativeLayout post;
	protected TextView post_tv;
	protected TextView title_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.actionBar = getSupportActionBar();
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View headLayoutView = getLayoutInflater().inflate(R.layout.action_bar, null);
		actionBar.setCustomView(headLayoutView, lp);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		// setDisplayOptions replaces every display flag, leaving only the custom view shown.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		// These views come from the custom bar, not the content view, so the setters below work
		// only after onCreate has run.
		back_icon = (LinearLayout) actionBar.getCustomView().findViewById(R.id.back_icon);
		title_tv = (TextView) actionBar.getCustomView().findViewById(R.id.title_txt);
		discover_title_tv = (TextView) actionBar.getCustomView().findViewById(R.id.discover_tv);
		layerMask = (RelativeLayout) actionBar.getCustomView().findViewById(R.id.layermask_top);
		menu = (RelativeLayout) actionBar.getCustomView().findViewById(R.id.menu);
		post = (RelativeLayout) actionBar.getCustomView().findViewById(R.id.post);
		post_tv = (TextView) actionBar.getCustomView().findViewById(R.id.post_tv);

		back_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// swallow touches while the mask is shown
		layerMask.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) { return true; }
		});
		actionBar.show();
	}

	public void setBack_icon_Visiable(boolean visible) {
		if(visible)
			back_icon.setVisibility(View.VISIBLE);
		else back_icon.setVisibility(View.GONE);
	}

	public void setBack_icon_OnClickListener(View.OnClickListener l) {
		back_icon.setOnClickListener(l);
	}

	public void setTitle_tv_Visiable(boolean visible) {
		if(visible)
			title_tv.setVisibility(View.VISIBLE);
		else title_tv.setVisibility(View.GONE);
	}

	public void setDiscover_title_tv_Visiable(boolean visible) {
		if(visible)
			discover_title_tv.setVisibility(View.VISIBLE);
		else discover_title_tv.setVisibility(View.GONE);
	}

	public void setDiscover_title_tv_Text(int resId) {
		discover_title_tv.setText(getResources().getString(resId));
	}

	@Override
	protected void onDestroy() {
		// Swaps in an empty layout before teardown so the previous view tree is detached from the
		// window.
		setContentView(R.layout.null_view);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Must stay paired with MobclickAgent.onPause so each analytics session is closed.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void showActionBarLayerMask()
	{
		layerMask.setVisibility(View.VISIBLE);
	}

	@Override
	public void hiddenActionBarLayerMask()
	{
		layerMask.setVisibility(View.GONE);
	}
}
