/*
 * Checks that sharing from an event's detail screen posts a feed entry built from the event's
 * description, link and image, and confirms it with a toast.
 */
package com.velnelor.android.facebook;

import static com.velnelor.android.activity.EventDetailActivityTest.openEvent;
import static com.velnelor.android.activity.EventDetailActivityTest.waitShown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.velnelor.android.AppTestCase;
import com.velnelor.android.R;
import com.velnelor.android.activity.EventDetailActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FBshareTest extends AppTestCase {

	@Test
	public void shareFromAnEventPostsItsDescriptionImageAndLink() {
		// lastPosted is static, so it is cleared first; otherwise the wait below could end on an
		// earlier test's post.
		Facebook.lastPosted = null;
		EventDetailActivity a = openEvent("1001", null);
		waitShown(a);
		a.findViewById(R.id.event_detail_share).performClick();
		waitUntil(() -> Facebook.lastPosted != null); // the image is fetched off the UI thread

		assertEquals("feed", Facebook.lastAction);
		Bundle post = Facebook.lastPosted;
		assertEquals("An evening of big-band and vocal jazz on the theatre's garden stage, with picnic seating in the stalls.",
				post.getString("description"));
		assertEquals("http://www.eventhub.example/event/1001", post.getString("link"));
		assertEquals("Visiting This Event", post.getString("caption"));
		// Only a non-empty token is required; its value is not checked.
		assertTrue(post.getString("access_token").length() > 0);
		// Only the first four bytes of the picture are compared.
		assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(post.getByteArray("picture"), 4));
		assertEquals("event Posted", ShadowToast.getTextOfLatestToast());
	}
}
