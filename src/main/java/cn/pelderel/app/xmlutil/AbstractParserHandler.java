/*
 * Base SAX handler whose subclasses collect parsed elements into a typed list.
 */
package cn.pelderel.app.xmlutil;

import java.util.List;

import org.xml.sax.helpers.DefaultHandler;

public abstract class AbstractParserHandler<T> extends DefaultHandler {

	public abstract List<T> getList();
}
