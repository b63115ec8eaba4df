/*
 * Pulls one value out of an XML reply by stepping through its parse events in order and stopping
 * at the first match.
 */
package com.drabero.mifisetting.util;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

public class SoapXML {

    /**
     * Returns the text of the first element named tagName (namespace prefix ignored), or null
     * when the document has no such element.
     */
    public static String readXMLByPull(InputStream in, String tagName) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        // With namespace processing on, getName returns the local name, so "ns:Result" matches
        // tagName "Result".
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, "UTF-8");
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG && tagName.equals(parser.getName())) {
                // nextText throws when the element holds child elements. The stream is left open
                // for the caller to close.
                return parser.nextText();
            }
            eventType = parser.next();
        }
        return null;
    }
}
