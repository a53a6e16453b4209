/*
 * Clickable text span that starts MemberAgreementActivity from the activity it was given when it
 * is tapped.
 */
package com.velnotro.model;

import android.app.Activity;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.velnotro.login.MemberAgreementActivity;

/**
 * The terms link in the registration text: a click opens the member agreement screen.
 */
public class HyperlinkSpan extends ClickableSpan {

	private final Activity activity;

	public HyperlinkSpan(Activity activity, int type) {
		this.activity = activity;
	}

	@Override
	public void onClick(View widget) {
		// A plain startActivity is used, so the agreement screen sends no result back.
		activity.startActivity(new Intent(activity, MemberAgreementActivity.class));
	}
}
