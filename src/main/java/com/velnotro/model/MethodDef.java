/*
 * Static helpers for screen scaling, alert dialogs, text clean-up, and network and package checks.
 * Scaling happens in two steps. getDisplayScale turns the display size into width and height
 * ratios against a 480 by 800 reference. The setDisplayScale family then multiplies reference
 * sizes by those ratios and writes the results into each view's existing layout params.
 * changeViewSize and adjustFontSize instead derive one text size from a width and height and apply
 * it down a view tree.
 */
package com.velnotro.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velnotro.sdk.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MethodDef {

	/**
	 * Ratios of actual to reference pixels; the starting value of 1 leaves sizes unchanged.
	 */
	public static class DisplayScale {
		public float scaleWidth;
		public float scaleHeight;

		public DisplayScale() {
			super();
			this.scaleWidth = 1f;
			this.scaleHeight = 1f;
		}
	}

	/**
	 * Returns false for a null or empty name without querying. Otherwise it returns true when the
	 * package manager finds the package, and a NameNotFoundException gives false.
	 */
	public static boolean checkApkExist(Context context, String packageName) {
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Returns true only for an active, connected network that is not flagged as failover. In every
	 * other case it shows a non-cancelable alert whose single button has no listener, and returns
	 * false.
	 */
	public static boolean checkNetwork(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		boolean network = false;
		if (info != null && info.isConnected() && !info.isFailover()) {
			network = info.isConnected();
		} else {
			MethodDef.displayAlert(context, "網路異常", "連線異常  請檢查網路狀況", "返回", null);
		}
		return network;
	}

	public static int getDensityDpi(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.densityDpi;
	}

	public static DisplayScale getDisplayScale(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		DisplayScale scale = new DisplayScale();
		// in landscape the reference resolution is swapped
		if (dm.widthPixels > dm.heightPixels) {
			scale.scaleWidth = (float) dm.widthPixels / resolutionY;
			scale.scaleHeight = (float) dm.heightPixels / resolutionX;
		} else {
			scale.scaleWidth = (float) dm.widthPixels / resolutionX;
			scale.scaleHeight = (float) dm.heightPixels / resolutionY;
		}
		return scale;
	}

	public static SpannableStringBuilder getHyperlinksStyle(Activity activity) {
		// clause
		String clause = activity.getString(R.string.register_phone_view_agree);
		// 超連結
		SpannableStringBuilder style = new SpannableStringBuilder(clause);
		// The span covers characters 4 to 17 (the end index is exclusive), so the string resource
		// must be at least 18 characters long or setSpan throws.
		style.setSpan(new HyperlinkSpan(activity, 1), 4, 18, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		return style;
	}

	/**
	 * Measures with UNSPECIFIED on both axes, so the measured size is what the view wants with no
	 * limit from a parent.
	 */
	public static View getViewMeasureSpec(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
				0, View.MeasureSpec.UNSPECIFIED));
		return view;
	}

	public static void hideKeyboard(Activity activity, EditText editText) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public static void displayAlert(Context context, String title, String content) {
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setTitle(title);
		ad.setMessage(content);
		ad.setIcon(android.R.drawable.ic_dialog_info);
		ad.show();
	}

	public static void displayAlert(Context context, String title, String positiveButton, DialogInterface.OnClickListener plistener, String negativeButton,
			DialogInterface.OnClickListener nlistener) {
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setTitle(title);
		ad.setIcon(android.R.drawable.ic_dialog_info);
		ad.setCancelable(false);
		ad.setPositiveButton(positiveButton, plistener);
		ad.setNegativeButton(negativeButton, nlistener);
		ad.create().show();
	}

	public static void displayAlert(Context context, String title, String content, String positiveButton, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setTitle(title);
		ad.setMessage(content);
		ad.setIcon(android.R.drawable.ic_dialog_info);
		ad.setCancelable(false);
		ad.setPositiveButton(positiveButton, listener);
		ad.create().show();
	}

	public static void displayAlert(Context context, String title, String content, String positiveButton, DialogInterface.OnClickListener plistener,
			String negativeButton, DialogInterface.OnClickListener nlistener) {
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setTitle(title);
		ad.setMessage(content);
		ad.setIcon(android.R.drawable.ic_dialog_info);
		ad.setCancelable(false);
		ad.setPositiveButton(positiveButton, plistener);
		ad.setNegativeButton(negativeButton, nlistener);
		ad.create().show();
	}

	public static boolean isNullOrEmpty(String text) {
		if (text == null || text.equals("")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Text is scaled by the smaller ratio, and the view size by both ratios. The second argument
	 * is used as the reference height. A view that is not a TextView fails the cast; the exception
	 * is printed, and only the layout size changes.
	 */
	public static void setDisplayScale(float width, float width_hdpi, float textSize, View view, DisplayScale scale) {
		try {
			TextView tempTextView = (TextView) view;
			if (tempTextView != null) {
				setTextSize(tempTextView, textSize, scale);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Writes into the view's current LayoutParams, so the view must already have params.
		view.getLayoutParams().height = (int) (scale.scaleHeight * width_hdpi);
		view.getLayoutParams().width = (int) (scale.scaleWidth * width);
	}

	public static void setDisplayScale(float width, float width_hdpi, View view, DisplayScale scale) {
		view.getLayoutParams().height = (int) (scale.scaleHeight * width_hdpi);
		view.getLayoutParams().width = (int) (scale.scaleWidth * width);
	}

	public static void setDisplayScale(float width, View view, DisplayScale scale) {
		view.getLayoutParams().width = (int) (scale.scaleWidth * width);
	}

	/**
	 * Measures the view first, then scales its natural height; for example, 50 measured pixels at
	 * ratio 2.4 become 120.
	 */
	public static void setDisplayScaleHeight(View view, DisplayScale scale) {
		float height = getViewMeasureSpec(view).getMeasuredHeight();
		view.getLayoutParams().height = (int) (height * scale.scaleHeight);
	}

	public static void setDisplayScaleWidth(View view, DisplayScale scale) {
		float width = getViewMeasureSpec(view).getMeasuredWidth();
		view.getLayoutParams().width = (int) (width * scale.scaleWidth);
	}

	/**
	 * Uses the smaller ratio so the text fits both directions; for example, a text size of 20 at
	 * ratios 2.25 and 2.4 becomes 45 sp.
	 */
	public static void setTextSize(TextView view, float textSize, DisplayScale scale) {
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, scale.scaleWidth < scale.scaleHeight ? textSize * scale.scaleWidth : textSize
				* scale.scaleHeight);
	}

	/**
	 * 
	 * @param context
	 *            An Activity object.
	 * @param title
	 *            Title of dialog.
	 * @param msg
	 *            Message of dialog.
	 * @param neutralName
	 *            OK button's text.
	 */
	public static void showMsgDialog(Context context, String title, String msg, String neutralName) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setTitle(title);
		dialogBuilder.setMessage(msg);
		dialogBuilder.setNeutralButton(neutralName, new AlertDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
			}
		});
		dialogBuilder.show();
	}

	/**
	 * Replaces the lenticular brackets and the full-width exclamation mark and colon with ASCII
	 * forms, removes both corner brackets, then trims the result.
	 */
	public static String stringFilter(String str) {
		str = str.replaceAll("【", "[").replaceAll("】", "]").replaceAll("！", "!").replaceAll("：", ":");
		String regEx = "[『』]"; // 清除掉特殊字元
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("").trim();
	}

	/**
	 * Character 12288 becomes 32, a space. Characters 65281 to 65374 move down by 65248 into the
	 * ASCII range; for example, 65281 becomes 33, which is '!'. All other characters pass through
	 * unchanged.
	 */
	public static String toDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	/**
	 * The reference size that getDisplayScale divides by; these fields are public and non-final,
	 * so changing them alters every scale computed afterwards.
	 */
	public static int resolutionX = 480;
	public static int resolutionY = 800;

	/**
	 * Recurses into nested groups and sets sizes in sp: textSize + 2 for buttons, textSize + 4 for
	 * the title view, and textSize for other text views. Button is tested before TextView because
	 * Button extends TextView.
	 */
	public static void changeViewSize(ViewGroup Vg, int width, int height) {
		int textSize = adjustFontSize(width, height);
		for (int i = 0; i < Vg.getChildCount(); i++) {
			View ChildVg = Vg.getChildAt(i);
			if (ChildVg instanceof ViewGroup) {
				changeViewSize((ViewGroup) ChildVg, width, height);
			} else if (ChildVg instanceof Button) {
				((Button) ChildVg).setTextSize(textSize + 2);
			} else if (ChildVg instanceof TextView) {
				if(ChildVg.getId() == R.id.tvAccountSettingsTitle){
					((TextView) ChildVg).setTextSize(textSize + 4);
				}else{
					((TextView) ChildVg).setTextSize(textSize);
				}
			}
		}
	}
	
	/**
	 * Takes the longer side and allows 5 points per 320 pixels, truncated, with a floor of 15. For
	 * example, 720 by 1280 gives 20, while 480 by 800 gives 12, which is raised to 15.
	 */
	public static int adjustFontSize(int width, int height) {
		int temp_width = width > height ? width : height;
		
		int textSize = (int)((5*(float) temp_width) / 320.0f);
		if(textSize < 15){
			textSize = 15;
		}

		return textSize;
	}
}
