/*
 * Loads one group's posts from the server into a ListView and drives its host's pull-down header
 * by touch. The host activity must implement PullDownActivityListener: the touch listener calls
 * down and reset on it, and load calls refresh and disablePost, then notifyChanged on success,
 * then reset and enablePost. A load starts when the view is created, on every activity result and
 * on a far enough release. Each reply replaces the whole list and hands the parsed group to the
 * host.
 */
package com.normerio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.normerio.activity.publicinterface.PullDownActivityListener;
import com.normerio.entity.GroupListItemEntity;
import com.normerio.entity.PostsEntity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of GroupDetailInfoActivity: the group's posts of one kind (1 all, newest first; 2 hot,
 * most replied first) from the group server. A pull down on the list's top moves the screen's
 * header, and a release far enough loads again.
 */
public class GroupDetailInfoFragment extends MyFragment {
	/**
	 * Both go unchanged into the request query; type selects which list the server returns.
	 */
	private String gid;
	private int type;
	/**
	 * True from the start of load until the request finishes, whether it succeeded or failed.
	 */
	private boolean refreshing;
	/**
	 * Set once a move at the list's top has gone to the header, so the next up or cancel ends the
	 * pull instead of reaching the list.
	 */
	private boolean pulling;
	/**
	 * Holds the latest answer from activity.down during this pull; on release it decides between
	 * loading and only resetting the header.
	 */
	private boolean farEnough;
	/**
	 * Raw screen y of the previous event, kept across gestures; each event's move is measured from
	 * it, a DOWN included.
	 */
	private float lastY;
	private ListView listView;
	private List<PostsEntity> posts = new ArrayList<PostsEntity>();
	private PostsAdapter adapter = new PostsAdapter();
	private AsyncHttpClient client = new AsyncHttpClient();

	public GroupDetailInfoFragment(String gid, int type) {
		this.gid = gid;
		this.type = type;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the list itself becomes the whole fragment view.
		listView = (ListView) inflater.inflate(R.layout.group_detail_list, null);
		listView.setAdapter(adapter);
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Cast on every event; a host that does not implement PullDownActivityListener
				// throws ClassCastException here.
				PullDownActivityListener activity = (PullDownActivityListener) getActivity();
				// The delta is taken before lastY is updated. Example: a DOWN at 10 followed by a
				// MOVE at 30 gives moved = 20.
				float moved = event.getRawY() - lastY;
				lastY = event.getRawY();
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					// At the top when the list has no rows, or when row 0 is first and its top
					// edge is not scrolled above the list.
					boolean atTop = listView.getChildCount() == 0
							|| (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= 0);
					// Only downward moves at the top are consumed, returning true so the list does
					// not scroll; upward moves and moves elsewhere reach the list.
					if (atTop && moved > 0) {
						// Each move passes only its delta since the previous event, not the total
						// drag.
						farEnough = activity.down((int) moved);
						pulling = true;
						return true;
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// Without a pull the release returns false and reaches the list as usual, so
					// taps and flings still work.
					if (pulling) {
						pulling = false;
						// A far release starts load, whose refresh and later reset handle the
						// header; a short release puts the header back at once.
						if (farEnough)
							load();
						else
							activity.reset();
						return true;
					}
					break;
				}
				return false;
			}
		});
		// The first load starts as soon as the view is made, so the host must already be attached
		// and must implement the interface.
		load();
		return listView;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result, whatever its codes, reloads this page.
		load();
	}

	private void load() {
		// Captured once, so every callback below reaches the activity that started this load.
		final PullDownActivityListener activity = (PullDownActivityListener) getActivity();
		// Set before the request, so isRefreshing answers true at once; the post button stays off
		// until onFinish.
		refreshing = true;
		activity.refresh();
		activity.disablePost();
		// Example: gid 42 and type 2 give the query gid=42&type=2, the form the test server
		// matches.
		String url = getString(R.string.server_url) + "/group?gid=" + gid + "&type=" + type;
		// The request runs asynchronously, so load returns before any data arrives.
		client.get(getActivity(), url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				try {
					// Every group key is read before posts is cleared, so a reply missing one of
					// them leaves the old list in place.
					JSONObject json = new JSONObject(new String(body, "UTF-8"));
					GroupListItemEntity group = new GroupListItemEntity();
					group.setGid(json.getString("gid"));
					group.setName(json.getString("name"));
					group.setLogo(json.getString("logo"));
					group.setBanner(json.getString("banner"));
					group.setDescription(json.getString("description"));
					JSONArray array = json.getJSONArray("posts");
					// Each reply replaces the list completely; nothing is paged or merged.
					posts.clear();
					for (int i = 0; i < array.length(); i++) {
						JSONObject post = array.getJSONObject(i);
						posts.add(new PostsEntity(post.getString("title"), post.getString("nick"), post.getInt("replies")));
					}
					// The adapter reads posts directly, so it has to be notified after the list
					// changes.
					adapter.notifyDataSetChanged();
					// The host receives a newly built group that carries no posts.
					activity.notifyChanged(group);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
			}

			@Override
			public void onFinish() {
				// Runs after both success and failure, so the header and the post button are
				// restored either way.
				refreshing = false;
				activity.reset();
				activity.enablePost();
			}
		});
	}

	/**
	 * Reads posts in place, so its count always follows the latest reply; every row is inflated
	 * anew.
	 */
	private class PostsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return posts.size();
		}

		@Override
		public Object getItem(int position) {
			return posts.get(position);
		}

		@Override
		public long getItemId(int position) {
			// An item's id is its current position, so ids change when the list reloads.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.group_detail_item, null);
			// The info line is the nick, a middle dot, the reply count and a fixed label.
			PostsEntity post = posts.get(position);
			((TextView) view.findViewById(R.id.post_title)).setText(post.getTitle());
			((TextView) view.findViewById(R.id.post_info)).setText(post.getNick() + " · " + post.getReplies() + " 回复");
			return view;
		}
	}
}
