/*
 * Flattens a building, floor and room hierarchy from XML into one list of District objects, each
 * with its level and parent id. A building's id becomes the parent of the floors that follow, and
 * a floor's id the parent of the rooms that follow. Every district is added as soon as its start
 * tag is read. For example building 1, floor 5 and room 9 yield parents 0, 1 and 5.
 */
package cn.pelderel.app.xmlutil;

import cn.pelderel.app.bean.District;
import cn.pelderel.app.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DistrictParserHandler extends AbstractParserHandler<District> {
	private List<District> districts;
	private District district;
	/**
	 * Parent ids for the next floor and the next room; both keep their last value until another
	 * building or floor replaces them.
	 */
	long floor_parent_id = 0;
	long room_parent_id = 0;

	@Override
	public void startDocument() throws SAXException {
		districts = new ArrayList<District>();

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		if ("building".equals(qName)) {
			for (int i = 0; i < attributes.getLength(); i++) {
				if ("id".equals(attributes.getQName(i))) {
					floor_parent_id = Integer.parseInt(attributes.getValue(i));
					break;
				}

			}
		}

		// These ids are captured before the District is built, but only children use them, so a
		// floor's own parent stays the building id.
		if ("floor".equals(qName)) {
			for (int i = 0; i < attributes.getLength(); i++) {
				if ("id".equals(attributes.getQName(i))) {
					room_parent_id = Integer.parseInt(attributes.getValue(i));
					break;
				}

			}
		}

		if ("building".equals(qName) || "room".equals(qName)
				|| "floor".equals(qName)) {
			district = new District();
			// roomType: 1 building, 2 floor, 3 room
			if ("building".equals(qName)) {
				district.setRoomType(1);
				district.setParent_id(0L);
			}
			if ("floor".equals(qName)) {
				district.setRoomType(2);
				district.setParent_id(floor_parent_id);
			}

			if ("room".equals(qName)) {
				district.setRoomType(3);
				district.setParent_id(room_parent_id);
			}
			for (int i = 0; i < attributes.getLength(); i++) {
				if ("id".equals(attributes.getQName(i))) {
					district.setId(Long.parseLong(attributes.getValue(i)));
				}
				if ("name".equals(attributes.getQName(i))) {
					district.setName(StringUtils.hexStr2Str(attributes.getValue(i)));
				}
				if ("image".equals(attributes.getQName(i))) {
					district.setImage(attributes.getValue(i));
				}
			}

			if ("building".equals(qName) || "room".equals(qName)
					|| "floor".equals(qName)) {
				districts.add(district);
				district = null;
			}
		} else
			return;

	}

	@Override
	public List<District> getList() {
		return districts;
	}

}
