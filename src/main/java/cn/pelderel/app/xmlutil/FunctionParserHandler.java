/*
 * Builds Function objects from fun elements in XML, each tagged with the id of the most recent
 * device element. startElement fills the function from its attributes, and endElement adds it to
 * the list only when it received a name. The device id carries over between devices until another
 * device element replaces it.
 */
package cn.pelderel.app.xmlutil;

import cn.pelderel.app.bean.Function;
import cn.pelderel.app.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class FunctionParserHandler extends AbstractParserHandler<Function> {
	private List<Function> functions;
	private Function function;
	/**
	 * Id of the latest device; functions read before any device keep 0.
	 */
	long parent_id = 0;
	private String currentTag;

	@Override
	public void startDocument() throws SAXException {
		functions = new ArrayList<Function>();

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		if ("device".equals(qName)) {
			for (int i = 0; i < attributes.getLength(); i++) {
				if ("id".equals(attributes.getQName(i))) {
					parent_id = Integer.parseInt(attributes.getValue(i));
					break;
				}

			}

		}

		if ("fun".equals(qName)) {

			function = new Function();
			function.setParent_id(parent_id);
			for (int i = 0; i < attributes.getLength(); i++) {
				if ("id".equals(attributes.getQName(i))) {
					function.setFunId(Long.parseLong(attributes.getValue(i)));
				}
				if ("endpoint".equals(attributes.getQName(i))) {
					function.setEndpoint(Integer.parseInt(attributes.getValue(i)));
				}
				if ("type".equals(attributes.getQName(i))) {
					function.setType(Integer.parseInt(attributes.getValue(i)));
				}
				if ("name".equals(attributes.getQName(i))) {
					function.setName(StringUtils.hexStr2Str(attributes.getValue(i)));
				}
				if ("value".equals(attributes.getQName(i))) {
					function.setValue(attributes.getValue(i));
				}
			}

		}
		// currentTag holds the last start tag name until character data arrives, when characters
		// clears it.
		currentTag = qName;

	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		currentTag = null;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// A fun without a name attribute is dropped here, and its object is replaced when the next
		// fun starts.
		if ("fun".equals(qName) && function.getName() != null) {
			functions.add(function);
			function = null;
		}
	}

	@Override
	public List<Function> getList() {
		return functions;
	}

}
