/*
 * Adds nothing to TodayActivity; posting without a stored user opens it.
 */
package com.normerio.activity;

public class LoginActivity extends TodayActivity {
}
