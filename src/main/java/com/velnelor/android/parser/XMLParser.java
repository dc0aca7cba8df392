package com.velnelor.android.parser;

import android.util.Xml;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Enables other parsers to only concentrate on one thing, namely parsing.
 * Get tag function is used to assist the other parsers in locating the needed fields
 */
public abstract class XMLParser {

	private XmlPullParser parser;
	private String xml;

	public XMLParser(String xml) throws XmlPullParserException, IOException {
		this.xml = xml;

		parser = Xml.newPullParser();
		// With namespaces off, getName returns the tag name as written, and attributes are looked
		// up with a null namespace.
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		Reader reader = new StringReader(this.xml);
		parser.setInput(reader);
		// Moves to the root element so getName has a name for the first getTag call.
		parser.nextTag();
	}

	protected abstract void parseXML();

	/**
	 * A tag search method which attempts to locate a certain tag within the xml. Will return true
	 * if the tag is found, and false if it is not found.
	 *
	 * @param tag
	 *            The value of the tag to be found.
	 * @return Returns true if the tag was found, false otherwise.
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	protected boolean getTag(String tag) throws XmlPullParserException, IOException {
		// Matches start or end tags by name, and returns at once when already on the tag. The
		// search only moves forward.
		while (!parser.getName().equals(tag)) {
			parser.next();

			while (parser.getEventType() == XmlPullParser.TEXT) {
				parser.next();
			}

			if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {

				return false;
			}
		}

		return true;
	}

	protected void resetParser() throws XmlPullParserException, IOException {
		Reader reader = new StringReader(xml);
		// Reuses the same parser object, so references that subclasses took from getParser stay
		// valid.
		parser.setInput(reader);
		parser.nextTag();
	}

	protected XmlPullParser getParser() {
		return this.parser;
	}
}
