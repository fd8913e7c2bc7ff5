/*
 * Started for a new post with Gid and Gname extras; adds nothing.
 */
package com.normerio.activity;

public class PostActivity extends TodayActivity {
}
