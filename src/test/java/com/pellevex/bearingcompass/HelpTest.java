/*
 * Opens HelpActivity and reads back the URL its WebView loaded, which is the help base followed by
 * a language folder and toc.html. History entries are pushed onto the shadow WebView so back
 * presses can be checked to step back before the screen closes.
 */
package com.pellevex.bearingcompass;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ManagedDialogShadow.class, qualifiers = "w640dp-h360dp-land")
public class HelpTest {
	private static final String HELP = "http://www.compass-maker.example/apps/bearingcompass/help/";

	/** English by default; back returns from a followed link, then closes. */
	@Test
	public void helpLoadsAndBackStepsThroughItsHistory() throws Exception {
		HelpActivity a = Robolectric.buildActivity(HelpActivity.class).setup().get();
		TestSupport.screenshot(a, "help");
		WebView web = a.findViewById(R.id.help_activity_webview);
		assertEquals(HELP + "en/toc.html", shadowOf(web).getLastLoadedUrl());
		// Two entries give back one earlier page to return to.
		shadowOf(web).pushEntryToHistory(HELP + "en/toc.html");
		shadowOf(web).pushEntryToHistory(HELP + "en/dial.html");
		a.onBackPressed();
		assertEquals(HELP + "en/toc.html", web.getUrl());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	@Config(qualifiers = "+fr")
	public void frenchUserGetsTheFrenchHelp() {
		HelpActivity a = Robolectric.buildActivity(HelpActivity.class).setup().get();
		assertEquals(HELP + "fr/toc.html", shadowOf((WebView) a.findViewById(R.id.help_activity_webview)).getLastLoadedUrl());
	}
}
