/*
 * Checks that SendLog's usage and crash reports arrive as HTTP requests at a local ReportServer.
 * Before each test, startServer opens the server on a free port and points the JVM's plain-HTTP
 * proxy at it. After each test, stopServer undoes both. The server prints each request it receives
 * into printed, and received reads that text at any moment.
 */
package com.jalnono.androidinst;

import static org.junit.Assert.assertTrue;

import android.os.Process;

import com.jalnono.androidinst.libs.SendLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowProcess;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import standin.ReportServer;

/**
 * The reports reach the report server stand-in, which the JVM's HTTP proxy setting points at.
 */
public class SendLogTest extends AppTestBase {
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private ReportServer server;

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free port. Autoflush pushes each printed line straight
		// into the buffer.
		server = new ReportServer(0, new PrintStream(printed, true));
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", Integer.toString(server.getPort()));
	}

	@After
	public void stopServer() {
		// Clearing the proxy keeps later tests from routing HTTP here.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop();
	}

	private String received() {
		// ByteArrayOutputStream's own write and toString methods lock this same object.
		synchronized (printed) {
			return printed.toString();
		}
	}

	@Test
	public void usageReportsReachTheServerWithTheRoomIndex() throws Exception {
		MainActivity camera = startCamera();
		shoot(camera);
		next(camera, SaveImageActivity.class).findViewById(R.id.buttonSave).performClick();
		camera.findViewById(R.id.btnBack).performClick();
		MemoListActivity list = next(camera, MemoListActivity.class);
		list.findViewById(R.id.btnSearch).performClick();
		list.findViewById(R.id.btnCancelSearch).performClick();
		tile(list, 0).performClick();
		next(list, ViewMemoActivity.class).findViewById(R.id.textContentHint).performClick();
		// nothing in the app shares yet
		SendLog.shareFacebook();
		SendLog.shareEmail();
		// The reports may arrive after the calls return, so the test polls until at least five
		// lines are in.
		waitFor(() -> received().split("\n").length >= 5);
		for (String report : new String[] { "upWrite", "upModi", "upSearch", "upFacebook", "upEmail" }) {
			// Each usage report must appear as its own line, a path under /hgeo/ with idx=-1.
			assertTrue(received(), received().contains("/hgeo/" + report + " idx=-1\n"));
		}
	}

	@Test
	public void anUncaughtExceptionSendsTheCrashReportBeforeTheProcessEnds() throws Exception {
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		try {
			// Setting up the list screen is expected to install the default uncaught-exception
			// handler that sends the crash report.
			Robolectric.buildActivity(MemoListActivity.class).setup();
			Thread crashing = new Thread(new Runnable() {
				public void run() {
					throw new IllegalStateException("boom");
				}
			}, "crashing");
			crashing.start();
			crashing.join();

			// Nothing waits after the join, so the handler must have delivered the report before
			// the crashing thread ended.
			String report = received();
			assertTrue(report, report.contains("/hm/sendLog username macaddress errorlog=paramThread: Thread[crashing,"));
			assertTrue(report, report.contains(
					"paramThrowable: java.lang.IllegalStateException: boom\n" + SendLogTest.class.getName() + "$1.run("));
			// After reporting, the handler kills the process.
			assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		} finally {
			// Restores the earlier handler so later tests are not routed through the crash report.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
