/*
 * A TodayActivity that adds nothing of its own.
 */
package com.normerio.activity;

public class MyNewsActivity extends TodayActivity {
}
