/*
 * Adds nothing to TodayActivity; the group screen's header opens it.
 */
package com.normerio.activity;

public class GroupIntroductionActivity extends TodayActivity {
}
