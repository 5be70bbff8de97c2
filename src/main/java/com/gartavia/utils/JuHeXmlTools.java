/*
 * Looks up one setting by tag name in an XML asset, parsing the whole file anew on every call.
 */
package com.gartavia.utils;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;

public class JuHeXmlTools {

	/** The text of the element named key in the XML file fileName under the app's assets; "" when it has none. */
	public static String readXmlMsg(Context context, String fileName, String key) {
		try (InputStream in = context.getAssets().open(fileName)) {
			NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
					.getElementsByTagName(key);
			// Only the first element with that tag anywhere in the document counts, and its text
			// is trimmed.
			return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : "";
		} catch (Exception e) {
			Log.e("juhe", "readXmlMsg " + fileName + " " + key, e);
			// Any failure, such as a missing asset or unparsable XML, is logged and gives "" just
			// as a missing key does.
			return "";
		}
	}
}
