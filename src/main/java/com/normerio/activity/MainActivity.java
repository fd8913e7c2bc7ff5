/*
 * Shows the main layout with the back icon hidden and makes each tab click swap the content
 * fragment and the bar title.
 */
package com.normerio.activity;

import android.os.Bundle;
import android.view.View;

/**
 * The start: the group home and the profile as two tabs under the custom bar.
 */
public class MainActivity extends TodayActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		setBack_icon_Visiable(false);
		findViewById(R.id.tab_group).setOnClickListener(this);
		findViewById(R.id.tab_me).setOnClickListener(this);
		// Calling onClick directly opens the group tab at start without a user tap.
		onClick(findViewById(R.id.tab_group));
	}

	@Override
	public void onClick(View tab) {
		boolean group = tab.getId() == R.id.tab_group;
		// replace builds a new fragment on every click, so going back to a tab rebuilds its page
		// from scratch.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content, group ? new GroupFragment() : new UserInfoFragment()).commit();
		setDiscover_title_tv_Text(group ? R.string.group : R.string.me);
	}
}
