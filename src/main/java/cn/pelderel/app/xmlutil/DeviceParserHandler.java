/*
 * Collects device elements from XML into a list of Device objects. startElement remembers the id
 * of the latest room element and stamps it on each device it builds from the attributes, and
 * endElement adds that device to the list. The room id is never cleared, so a device after a
 * room's closing tag still gets that room's id.
 */
package cn.pelderel.app.xmlutil;

import cn.pelderel.app.bean.Device;
import cn.pelderel.app.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DeviceParserHandler extends AbstractParserHandler<Device> {
	private List<Device> devices;
	private Device device;
	/**
	 * Id of the most recent room; devices read before any room keep 0.
	 */
	long parent_id = 0;

	@Override
	public void startDocument() throws SAXException {
		devices = new ArrayList<Device>();

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {


		if ("room".equals(qName)) {
			for (int i = 0; i < attributes.getLength(); i++) {
				if ("id".equals(attributes.getQName(i))) {
					parent_id = Integer.parseInt(attributes.getValue(i));
					break;
				}


			}

		}

		if ("device".equals(qName)) {

			device = new Device();
			device.setParent_id(parent_id);
			for (int i = 0; i < attributes.getLength(); i++) {
				if ("id".equals(attributes.getQName(i))) {
					device.setId(Long.parseLong(attributes.getValue(i)));
				}
				if ("facid".equals(attributes.getQName(i))) {
					device.setFacid(Integer.parseInt(attributes.getValue(i)));
				}


				if ("name".equals(attributes.getQName(i))) {
					// Names go through StringUtils.hexStr2Str rather than being stored as the raw
					// attribute text.
					device.setName(StringUtils.hexStr2Str(attributes.getValue(i)));
				}
				if ("macaddress".equals(attributes.getQName(i))) {
					device.setMacaddress(attributes.getValue(i));
				}
				if ("type".equals(attributes.getQName(i))) {
					device.setType(Integer.parseInt(attributes.getValue(i)));
				}
				if ("endpoint".equals(attributes.getQName(i))) {
					device.setEndpoint(Integer.parseInt(attributes.getValue(i)));
				}
				if ("state".equals(attributes.getQName(i))) {
					device.setState(Integer.parseInt(attributes.getValue(i)));
				}
				if ("value".equals(attributes.getQName(i))) {
					device.setValue(Integer.parseInt(attributes.getValue(i)));
				}
			}
		}

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// The device built at the matching start tag is added here and the field cleared for the
		// next one.
		if ("device".equals(qName)) {
			devices.add(device);
			device = null;
		}
	}

	@Override
	public List<Device> getList() {
		return devices;
	}

}
