/*
 * Base URLs for extra-large and regular content images, each made by appending a fixed path to the
 * value Constants.host returns.
 */
package com.velnelor.android.api;

import com.velnelor.android.Constants;

public class Api {

	public static final String LARGE_IMAGE_URL = Constants.host("http://content.example") + "/skins/content/ExtraLargeImages/";
	public static final String SMALL_IMAGE_URL = Constants.host("http://content.example") + "/skins/content/";

}
