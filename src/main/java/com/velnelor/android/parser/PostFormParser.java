/*
 * Reads a payment form response. getURL finds the ACS_URL form variable. getSecure3D rewinds and
 * gathers MD, PaReq and TermUrl, together with the stored ACS URL, into a
 * ThreeDSecureDefinitionPaymentPOJO. getErrorMessage rewinds and looks for an Error variable.
 * getURL must run before getSecure3D, because the acsUrl field it sets is the only source of the
 * URL there. getAttributeCurrentSelection does not rewind, so it searches onward from wherever the
 * last call left the parser.
 */
package com.velnelor.android.parser;

import android.util.Log;

import com.velnelor.android.pojo.ThreeDSecureDefinitionPaymentPOJO;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PostFormParser extends XMLParser {

    private XmlPullParser parser;
    /**
     * Set only when getURL finds an ACS_URL item, even if that value is empty; otherwise it stays
     * null.
     */
    private String acsUrl;

    public PostFormParser(String xml) throws XmlPullParserException, IOException {
        super(xml);

        parser = super.getParser();
    }

    @Override
    protected void parseXML() {

    }

    /**
     * Fetches the ACS URL from the form variables
     *
     * @return ACS URL
     * @throws IOException
     * @throws XmlPullParserException
     */
    public String getURL() throws IOException, XmlPullParserException {

        // Returns null when ACS_URL is missing or empty, but the raw value is kept in the acsUrl
        // field for getSecure3D. The search stops on the first ACS_URL item, wherever it is listed,
        // and leaves the parser there.
        String url = null;

        if (getTag("FormVariableItem")) {

            do {

                String name = parser.getAttributeValue(null, "Name");

                if ("ACS_URL".equals(name)) { // name is null on an item's end tag
                    acsUrl = parser.getAttributeValue(null, "Value");

                    if (acsUrl != null && !acsUrl.isEmpty()) {
                        url = acsUrl;
                    }

                    break;
                }

                parser.nextTag();
            } while (parser.getName().equals("FormVariableItem"));
        }

        return url;
    }

    /**
     * Reads acsUrl from an earlier getURL call before rewinding, so getSecure3D should run after
     * getURL.
     */
    public ThreeDSecureDefinitionPaymentPOJO getSecure3D() throws IOException, XmlPullParserException {
        ThreeDSecureDefinitionPaymentPOJO secure3D = new ThreeDSecureDefinitionPaymentPOJO();
        secure3D.setACS_URL(acsUrl);

        // Rewinding makes the search start from the first tag again. Without it, getTag would
        // continue from where getURL stopped and miss form variables listed before ACS_URL.
        resetParser();

        if (getTag("FormVariableItem")) {

            do {

                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String name = parser.getAttributeValue(null, "Name");
                    String value = parser.getAttributeValue(null, "Value");

                    // Names other than MD, PaReq and TermUrl are ignored. A later item with the
                    // same name overwrites an earlier one.
                    switch (name)
                    {
                        case "MD":
                            secure3D.setMD(value);
                            break;
                        case "PaReq":
                            secure3D.setPaReq(value);
                            break;
                        case "TermUrl":
                            secure3D.setTermsUrl(value);
                            break;
                    }

                    // Only the variable name is logged, not its value.
                    Log.d("PAYMENTS TEST","Secure3D value received: "+name);
                }

                parser.nextTag();
            } while (parser.getName().equals("FormVariableItem"));
        }

        return  secure3D;
    }

    /**
     * Does not rewind, so a CurrentSelection before the parser's current position is not found and
     * the result is null.
     */
    public String getAttributeCurrentSelection(String attributeName) throws IOException, XmlPullParserException {

        String value = null;

        if (getTag("CurrentSelection")) {
            value = parser.getAttributeValue(null, attributeName);
        }

        return value;
    }

    public String getErrorMessage() throws XmlPullParserException, IOException {

        String errorMessage = null;
        // Rewinds so the whole form is searched, whatever earlier calls have done.
        resetParser();

        if (getTag("FormVariableItem")) {

            do {

                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String name = parser.getAttributeValue(null, "Name");

                    // Stops at the first Error item. The result stays null when there is none.
                    if (name.equals("Error")) {
                        errorMessage = parser.getAttributeValue(null, "Value");
                        break;
                    }
                }

                parser.nextTag();
            } while (parser.getName().equals("FormVariableItem"));
        }

        return errorMessage;
    }
}
