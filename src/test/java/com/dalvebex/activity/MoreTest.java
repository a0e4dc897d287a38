/*
 * Covers the More tab and the update check. A version newer than the installed one, offered by the
 * stub server, is confirmed in a MyDialog, downloaded into the app's files directory and passed to
 * the installer; a version that is not newer only gives a toast. The orders tab runs the same
 * check by itself when the isUpdate pref is true, and declining sets it to false. The about, call,
 * share and login entries are checked by the intents they start.
 */
package com.dalvebex.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.dalvebex.util.MyDialog;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MoreTest extends AppRunner {

	private static Dialog updateDialog() throws Exception {
		// The check runs off the main thread, so the test waits until a MyDialog is the latest
		// dialog before reading its message from the stub data.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MyDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("检测到最新的版本，是否需要更新？\n4.1.0：订单分页加载，修复若干问题",
				((TextView) dialog.findViewById(R.id.message)).getText().toString());
		return dialog;
	}

	@Test
	public void newerVersionIsDownloadedWholeAndInstalled() throws Exception {
		Activity more = start(TrafficAidMoreActivity.class, null);
		assertEquals("V4.0.0", text(more, R.id.version_number));
		click(more, R.id.update);
		updateDialog().findViewById(R.id.positiveButton).performClick();
		Intent install = waitForNext(more);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The file is written to the app's files directory under a fixed name.
		assertEquals(new File(more.getFilesDir(), "traffic-update.apk"), apk);
		// A byte-for-byte match with the stub file shows the whole download was saved.
		assertArrayEquals(Files.readAllBytes(new File("stubs/traffic-update.apk").toPath()), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void currentVersionNeedsNoUpdate() throws Exception {
		// Changing the server's version entry from 5 to 4 makes it no newer than the installed
		// V4.0.0.
		restartServer("version|5|", "version|4|");
		Activity more = start(TrafficAidMoreActivity.class, null);
		click(more, R.id.update);
		waitForToast("已经是最新版本，不需要升级！");
	}

	@Test
	public void ordersTabChecksByItselfAndDecliningStopsIt() throws Exception {
		// Set before the screen starts, since the check happens while the screen is created.
		pref("isUpdate", "true");
		start(TrafficAidIndentActivity.class, null);
		updateDialog().findViewById(R.id.negativeButton).performClick();
		assertEquals("false", pref("isUpdate"));
	}

	@Test
	public void moreOpensAboutCallShareAndLogin() {
		Activity more = start(TrafficAidMoreActivity.class, null);
		click(more, R.id.about);
		Activity about = start(TrafficAidAboutActivity.class, shadowOf(more).getNextStartedActivity());
		click(about, R.id.go_back);
		assertTrue(about.isFinishing());

		click(more, R.id.telphone);
		Intent call = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:400-555-0100"), call.getData());

		click(more, R.id.share);
		Intent chooser = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share intent is wrapped inside the chooser's EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("广东交通在线"));

		click(more, R.id.backlogin);
		assertEquals(TrafficAidLoginActivity.class.getName(),
				shadowOf(more).getNextStartedActivity().getComponent().getClassName());
	}
}
