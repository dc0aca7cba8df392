/*
 * Binds the start document with Jackson. Each JSON property reaches its field through the setter
 * whose name, after "set" with the first letter lowercased, matches it, so setUpdate_required
 * takes update_required and setClickID takes clickID. Renaming a setter therefore renames the
 * property it reads. The nested static classes mirror the nested JSON objects, and only
 * FeaturedEvent and its Styles implement Serializable.
 */
package com.velnelor.android.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The featured events JSON read at start (Constants.START_URL). Property names are those of the
 * JSON: featured, update_required and version.android. Unknown properties are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FeaturedEventsPOJO {

	/**
	 * Starts empty, so a document without featured yields an empty list rather than null.
	 */
	private ArrayList<Featured> featured = new ArrayList<Featured>();
	private boolean update_required;
	/**
	 * Stays null when the document has no version object, so callers must check it before calling
	 * getAndroid.
	 */
	private Version version;

	public ArrayList<Featured> getFeatured() {
		return featured;
	}

	public void setFeatured(ArrayList<Featured> featured) {
		this.featured = featured;
	}

	/**
	 * True when this app version may no longer be used and the user must update.
	 */
	public boolean isUpdate_required() {
		return update_required;
	}

	public void setUpdate_required(boolean update_required) {
		this.update_required = update_required;
	}

	public Version getVersion() {
		return version;
	}

	public void setVersion(Version version) {
		this.version = version;
	}

	/**
	 * One carousel item. A dummy item is not an event on the ticketing API but a queue page
	 * (featured_event) shown in HighLoadEventActivity; any other item opens the event clickID.
	 * Dates read yyyy-MM-dd'T'HH:mm:ss.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Featured {
		private String image_url;
		private String title;
		private String type;
		/**
		 * Dates are kept as the JSON's text; nothing here parses or checks them.
		 */
		private String start_date;
		private String end_date;
		private String clickID;
		/**
		 * A missing dummy reads false, so such an item is taken as an event.
		 */
		private boolean dummy;
		/**
		 * Null when the item's JSON has no featured_event object.
		 */
		private FeaturedEvent featured_event;

		public String getImage_url() {
			return image_url;
		}

		public void setImage_url(String image_url) {
			this.image_url = image_url;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getStart_date() {
			return start_date;
		}

		public void setStart_date(String start_date) {
			this.start_date = start_date;
		}

		public String getEnd_date() {
			return end_date;
		}

		public void setEnd_date(String end_date) {
			this.end_date = end_date;
		}

		public String getClickID() {
			return clickID;
		}

		public void setClickID(String clickID) {
			this.clickID = clickID;
		}

		public boolean isDummy() {
			return dummy;
		}

		public void setDummy(boolean dummy) {
			this.dummy = dummy;
		}

		public FeaturedEvent getFeatured_event() {
			return featured_event;
		}

		public void setFeatured_event(FeaturedEvent featured_event) {
			this.featured_event = featured_event;
		}

		/**
		 * The page of a dummy item and the stylesheet laid over it. Serializable, as it travels
		 * to HighLoadEventActivity as an Intent extra.
		 */
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class FeaturedEvent implements Serializable {

			/**
			 * Fixed, so a serialized extra stays readable while the fields still match; without
			 * it, Java computes an id from the shape of the class.
			 */
			private static final long serialVersionUID = 3871402265198133127L;
			private String url;
			private Styles styles;

			public String getUrl() {
				return url;
			}

			public void setUrl(String url) {
				this.url = url;
			}

			public Styles getStyles() {
				return styles;
			}

			public void setStyles(Styles styles) {
				this.styles = styles;
			}

			/**
			 * Stylesheet URLs per platform.
			 */
			@JsonIgnoreProperties(ignoreUnknown = true)
			public static class Styles implements Serializable {

				/**
				 * Styles is serialized inside FeaturedEvent, so it must be Serializable too and
				 * keeps its own fixed id.
				 */
				private static final long serialVersionUID = -2459361207824437915L;
				private String android;

				public String getAndroid() {
					return android;
				}

				public void setAndroid(String android) {
					this.android = android;
				}
			}
		}
	}

	/**
	 * The latest app versions per platform.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Version {
		/**
		 * Holds one entry per minimum API level; it starts empty, so a version object without
		 * android gives an empty list.
		 */
		private ArrayList<VersionDetail> android = new ArrayList<VersionDetail>();

		public ArrayList<VersionDetail> getAndroid() {
			return android;
		}

		public void setAndroid(ArrayList<VersionDetail> android) {
			this.android = android;
		}
	}

	/**
	 * The newest app version (e.g. "2.1.0") for devices at os_version (an API level, e.g. "14")
	 * and above.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class VersionDetail {
		/**
		 * Both are kept as text; as text "10" sorts before "9", so they need parsing before any
		 * numeric comparison.
		 */
		private String os_version;
		private String app_version;

		public String getOs_version() {
			return os_version;
		}

		public void setOs_version(String os_version) {
			this.os_version = os_version;
		}

		public String getApp_version() {
			return app_version;
		}

		public void setApp_version(String app_version) {
			this.app_version = app_version;
		}
	}
}
