/*
 * Builds the account settings dialog from a layout, scales its views to the screen, and wires its
 * three buttons to listener classes. Each listener holds this object as its owner. The listeners
 * read the package-private activity, appID and appSecret fields and dismiss the dialog through
 * getDialog. The constructor only builds the dialog, and the caller must call show on it.
 */
package com.velnotro.model;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnotro.sdk.R;

public class AccountSettingsDialog {

	/**
	 * The click listeners in this package read these fields directly, not through getters.
	 */
	Activity activity;
	Dialog dialog;
	String appID;
	String appSecret;

	private Button closeButton;
	private Button bindingAccountButton;
	private Button changeAccountButton;
	private TextView descriptionText;
	private ImageView dialogTopImage;
	private RelativeLayout dialogBottomLayout;

	private void setClickListeners() {
		closeButton.setOnClickListener(new CloseDialogListener(this));
		bindingAccountButton.setOnClickListener(new BindingClickListener(this));
		changeAccountButton.setOnClickListener(new ChangeAccountClickListener(
				this));
	}

	public Dialog getDialog() {
		return this.dialog;
	}

	public AccountSettingsDialog(Activity activity, String appID,
			String appSecret) {
		this.activity = activity;
		this.appID = appID;
		this.appSecret = appSecret;
		dialog = new Dialog(activity, R.style.dialog);
		dialog.setContentView(R.layout.account_settings_dialog);

		dialogBottomLayout = (RelativeLayout) dialog.findViewById(R.id.rltDialogboxDn);
		dialogTopImage = (ImageView) dialog.findViewById(R.id.ivDialogboxUp);
		closeButton = (Button) dialog.findViewById(R.id.btnClose);
		descriptionText = (TextView) dialog.findViewById(R.id.tvDescription);
		bindingAccountButton = (Button) dialog
				.findViewById(R.id.btnBindingAccount);
		changeAccountButton = (Button) dialog
				.findViewById(R.id.btnChangeAccount);

		// toDBC converts full-width characters first, and stringFilter then replaces bracket and
		// punctuation forms and trims.
		descriptionText.setText(MethodDef.stringFilter(MethodDef.toDBC(descriptionText.getText().toString())));

		// The scale is computed once and reused for each view below. For example, at width ratio
		// 2.25 the 333-wide buttons become 749 pixels wide and the 30-wide close button becomes
		// 67.
		MethodDef.DisplayScale displayScale = MethodDef.getDisplayScale(activity);
		MethodDef.setDisplayScale(30f, 30f, closeButton, displayScale);
		MethodDef.setDisplayScale(333f, 65f, bindingAccountButton, displayScale);
		MethodDef.setDisplayScale(333f, 65f, changeAccountButton, displayScale);
		MethodDef.setDisplayScale(430f, dialogBottomLayout, displayScale);
		MethodDef.setDisplayScale(400f, 60f, dialogTopImage, displayScale);

		setClickListeners();
		
		// For any stored login type other than quick login or not logged in, the binding button is
		// hidden and the description is replaced.
		ClassDef.LoginResult result = LoginSession.loadLoginResult(activity, appID);
		if (result.loginType != ClassDef.LoginResult.QUICK_LOGIN
				&& result.loginType != ClassDef.LoginResult.NOT_LOGIN) {
			bindingAccountButton.setVisibility(View.GONE);
			descriptionText.setText("快速切換不同帳號，方便您以其他帳號進入遊戲。");
		}
	}
}
