/*
 * Checks the licence screen: once its page has loaded, the close control works, and pressing it
 * finishes the screen.
 */
package com.velnelor.android.activity;

import static org.junit.Assert.*;

import com.velnelor.android.AppTestCase;

import android.content.Intent;

import org.junit.Test;

public class EndUserLicenceActivityTest extends AppTestCase {

	@Test
	public void pageLoadEnablesCloseWhichFinishes() {
		SplashActivity splash = openAndAcceptLicence();
		nextStarted(splash);
		EndUserLicenceActivity licence = start(new Intent(splash, EndUserLicenceActivity.class));
		TermsAndConditionsActivityTest.loadPage(licence).performClick();
		assertTrue(licence.isFinishing());
	}
}
