/*
 * Checks MethodDef's static helpers and WayiSDKHelper's LINE share, using a plain Activity as the
 * context. The helpers cover full-width to half-width text, title filtering, font and view sizes
 * derived from screen dimensions, the orientation-aware display scale, and package and network
 * checks. The expected numbers follow from the screen sizes set with Robolectric qualifiers. The
 * PackageManager and ConnectivityManager shadows are primed per test to pick the branch under
 * test.
 */
package com.velnotro.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnotro.Host;
import com.velnotro.sdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** MethodDef rules and the LINE share. */
@RunWith(RobolectricTestRunner.class)
public class MethodDefTest {

	private Activity activity;

	@Before
	public void start() throws Exception {
		Host.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void textRules() {
		// Full-width letters, digits, punctuation and the ideographic space map to ASCII. 【 has no
		// half-width form, so toDBC leaves it as it is.
		assertEquals("A 1!z", MethodDef.toDBC("Ａ　１！ｚ"));
		assertEquals("【", MethodDef.toDBC("【"));
		// Outer spaces are trimmed, 【】 become [], 『』 are dropped, and the full-width ！ and ： turn
		// into ASCII.
		assertEquals("[活動]限時!:", MethodDef.stringFilter(" 【活動】『限時』！： "));
	}

	@Test
	public void fontAndViewSizes() {
		// One portrait-sized and one landscape-sized pair of arguments; the returned sizes are 15
		// and 30.
		assertEquals(15, MethodDef.adjustFontSize(800, 480));
		assertEquals(30, MethodDef.adjustFontSize(1080, 1920));
		LinearLayout root = new LinearLayout(activity);
		LinearLayout nested = new LinearLayout(activity);
		Button button = new Button(activity);
		TextView title = new TextView(activity);
		title.setId(R.id.tvAccountSettingsTitle);
		TextView text = new TextView(activity);
		View other = new View(activity);
		nested.addView(text);
		root.addView(button);
		root.addView(title);
		root.addView(nested);
		root.addView(other);
		// changeViewSize walks nested groups too. The button gets 32 sp, the view with id
		// tvAccountSettingsTitle gets 34 sp, and the nested TextView gets 30 sp, while a plain
		// View is left alone. Dividing getTextSize() by scaledDensity turns pixels back into sp.
		MethodDef.changeViewSize(root, 1920, 1080);
		assertEquals(32f, button.getTextSize() / activity.getResources().getDisplayMetrics().scaledDensity, 0.01);
		assertEquals(34f, title.getTextSize() / activity.getResources().getDisplayMetrics().scaledDensity, 0.01);
		assertEquals(30f, text.getTextSize() / activity.getResources().getDisplayMetrics().scaledDensity, 0.01);
	}

	@Test
	public void displayScaleFollowsOrientation() {
		// xxhdpi is 3 px per dp, so this screen is 1080 by 1920 px. The expected 2.25 and 2.4
		// equal 1080/480 and 1920/800.
		RuntimeEnvironment.setQualifiers("w360dp-h640dp-port-xxhdpi");
		Activity portrait = Robolectric.buildActivity(Activity.class).setup().get();
		MethodDef.DisplayScale scale = MethodDef.getDisplayScale(portrait);
		assertEquals(2.25f, scale.scaleWidth, 0.001);
		assertEquals(2.4f, scale.scaleHeight, 0.001);
		TextView view = new TextView(portrait);
		view.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
		// Width 30 × 2.25 = 67.5 is stored as 67, height 30 × 2.4 = 72, and text 14 × 2.25 = 31.5
		// sp.
		MethodDef.setDisplayScale(30f, 30f, 14f, view, scale);
		assertEquals(67, view.getLayoutParams().width);
		assertEquals(72, view.getLayoutParams().height);
		assertEquals(31.5f, view.getTextSize() / portrait.getResources().getDisplayMetrics().scaledDensity, 0.01);

		// In landscape the two scales swap, so the long side is always the one scaled by 2.4.
		RuntimeEnvironment.setQualifiers("w640dp-h360dp-land-xxhdpi");
		MethodDef.DisplayScale landscape = MethodDef.getDisplayScale(Robolectric.buildActivity(Activity.class).setup().get());
		assertEquals(2.4f, landscape.scaleWidth, 0.001);
		assertEquals(2.25f, landscape.scaleHeight, 0.001);
	}

	@Test
	public void apkAndNetworkChecks() {
		// A null package name gives false rather than an exception.
		assertFalse(MethodDef.checkApkExist(activity, null));
		assertFalse(MethodDef.checkApkExist(activity, "com.example.absent"));
		install("com.example.present");
		assertTrue(MethodDef.checkApkExist(activity, "com.example.present"));

		assertTrue(MethodDef.checkNetwork(activity));
		// With no active network the check returns false and also shows the connection alert.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(MethodDef.checkNetwork(activity));
		assertEquals("連線異常  請檢查網路狀況", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	/**
	 * Registers a handler for the intent. With checkActivities(true), Robolectric throws when
	 * startActivity gets an intent that nothing resolves.
	 */
	private void resolves(Intent intent) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.example.handler";
		info.activityInfo.name = "com.example.handler.Main";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
	}

	@Test
	public void lineShareOrTheStore() {
		WayiSDKHelper helper = new WayiSDKHelper(activity, Host.APP_ID, Host.APP_SECRET, null);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// LINE is not installed and only the web store link resolves, so the helper opens that
		// link.
		resolves(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=jp.naver.line.android")));
		helper.sendLineRequestDialog("Come play");
		assertEquals("http://play.google.com/store/apps/details?id=jp.naver.line.android", shadowOf(activity).getNextStartedActivity().getDataString());

		resolves(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=jp.naver.line.android")));
		helper.sendLineRequestDialog("Come play");
		assertEquals("market://details?id=jp.naver.line.android", shadowOf(activity).getNextStartedActivity().getDataString());

		// With LINE installed and its chat picker resolvable, the text is sent to that activity as
		// EXTRA_TEXT.
		install("jp.naver.line.android");
		resolves(new Intent(Intent.ACTION_SEND).setClassName("jp.naver.line.android", "jp.naver.line.android.activity.selectchat.SelectChatActivity").setType("text/plain"));
		helper.sendLineRequestDialog("Come play");
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals("jp.naver.line.android.activity.selectchat.SelectChatActivity", share.getComponent().getClassName());
		assertEquals("Come play", share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
