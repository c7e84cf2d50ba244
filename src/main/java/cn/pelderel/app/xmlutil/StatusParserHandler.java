/*
 * SAX handler that builds one Status per status element, reading its attributes on the start tag
 * and appending it to the list on the end tag. startDocument creates a new list, so each parse
 * yields a fresh result.
 */
package cn.pelderel.app.xmlutil;

import cn.pelderel.app.bean.Status;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 设备功能状态: 每个 status 元素 (deviceid, funid, value) 生成一个 Status
 */
public class StatusParserHandler extends AbstractParserHandler<Status> {
	/**
	 * Null until a document has been started.
	 */
	private List<Status> statusList;
	private Status status;

	@Override
	public void startDocument() throws SAXException {
		statusList = new ArrayList<Status>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("status".equals(qName)) {
			status = new Status();
			// Attribute names are matched by qName; a missing attribute leaves that field unset,
			// and a non-numeric value throws NumberFormatException out of the parse.
			for (int i = 0; i < attributes.getLength(); i++) {
				if ("deviceid".equals(attributes.getQName(i))) {
					status.setDeviceId(Long.parseLong(attributes.getValue(i)));
				}
				if ("funid".equals(attributes.getQName(i))) {
					status.setFunid(Integer.parseInt(attributes.getValue(i)));
				}
				if ("value".equals(attributes.getQName(i))) {
					status.setValue(Integer.parseInt(attributes.getValue(i)));
				}
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("status".equals(qName)) {
			statusList.add(status);
			// Clearing after adding means a later status element always gets its own object.
			status = null;
		}
	}

	@Override
	public List<Status> getList() {
		return statusList;
	}

}
