package com.jaltalor.soda.common;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * An object that reads itself from an XML element and writes itself as one. parse is called with
 * the parser on the object's START_TAG and returns with it on the matching END_TAG.
 */
public interface XmlSerializable {

	void parse(XmlPullParser parser) throws XmlPullParserException, IOException;

	void serialize(XmlSerializer serializer) throws IOException;
}
