/*
 * Parses event and schedule XML into a flat list of Condition objects in the start-tag callback
 * alone. An event or schedule id becomes the parent of each if element, and each if receives a
 * fresh relation id that later set elements point to, giving a two-level tree in one list. Each
 * Condition is appended as soon as its start tag is read.
 */
package cn.pelderel.app.xmlutil;

import cn.pelderel.app.bean.Condition;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ConditionParserHandler extends AbstractParserHandler<Condition> {
	private List<Condition> conditions;
	private Condition condition;
	/*** 第一层的ID ***/
	private Long parent_id = 0L;
	/*** 默认第二层的parent_id 默认为0 ***/
	private Long relation_id = 0L;

	@Override
	public void startDocument() throws SAXException {
		conditions = new ArrayList<Condition>();

	}

	/**
	 * ele:if op:and/or
	 * 
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("event".equals(qName) || "schedule".equals(qName)) {
			for (int i = 0; i < attributes.getLength(); i++) {
				if ("id".equals(attributes.getQName(i))) {
					parent_id = Long.parseLong(attributes.getValue(i));
					break;
				}
			}
		}
		if (parent_id != 0L) {
			if ("if".equals(qName) || "set".equals(qName)) {
				condition = new Condition();
				if ("if".equals(qName)) {
					// 第二种层时间来区分第二层的parent_id
					long relationTime = System.currentTimeMillis();
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					condition.setParent_id(parent_id);
					condition.setCType(0);
					condition.setRelation_id(relationTime);
					relation_id = relationTime;
				}
				// A set seen before any if keeps relation_id 0 and is added without a parent or
				// type.
				if ("set".equals(qName) && relation_id != 0) {
					condition.setParent_id(relation_id);
					condition.setCType(1);
				}

				for (int i = 0; i < attributes.getLength(); i++) {
					if ("deviceid".equals(attributes.getQName(i))) {
						condition.setDeviceId(Long.parseLong(attributes
								.getValue(i)));
					}
					if ("funid".equals(attributes.getQName(i))) {
						condition.setFunid(Integer.parseInt(attributes.getValue(i)));
					}

					if ("op".equals(attributes.getQName(i))) {
						condition.setOp(attributes.getValue(i));
					}
					if ("value".equals(attributes.getQName(i))) {
						condition.setValue(Integer.parseInt(attributes.getValue(i)));
					}
				}

				if ("if".equals(qName) || "set".equals(qName)) {
					if (parent_id!=0) {
						conditions.add(condition);
						condition = null;
					}
				}
			}
		}

	}

	@Override
	public List<Condition> getList() {
		return conditions;
	}
}
