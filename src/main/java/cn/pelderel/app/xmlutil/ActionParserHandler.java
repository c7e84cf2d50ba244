/*
 * Turns scene XML into a flat list of Action objects using SAX callbacks. startElement records the
 * enclosing scene id, then builds an Action for each set, wait or import element inside it,
 * tagging it with that id and a type. endElement appends the current Action to the list. The scene
 * id is shared state between the two callbacks and is cleared only when a closing scenes element
 * arrives, so it carries over from one scene to the elements that follow.
 */
package cn.pelderel.app.xmlutil;

import cn.pelderel.app.bean.Action;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ActionParserHandler extends AbstractParserHandler<Action> {
	private List<Action> actions;
	private Action action;
	/**
	 * Id of the scene being read; 0 means no scene has been seen yet, so action elements are
	 * ignored.
	 */
	long parent_id = 0;

	@Override
	public void startDocument() throws SAXException {
		actions = new ArrayList<Action>();

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		//此处parent_id获取的是scene 级别的ID
		if ("scene".equals(qName)) {
			for (int i = 0; i < attributes.getLength(); i++) {
				if ("id".equals(attributes.getQName(i))) {
					parent_id = Integer.parseInt(attributes.getValue(i));
					break;
				}
			}

		}
		// Children are skipped until a scene with a non-zero id has been read, and a scene without
		// an id attribute keeps the previous scene's id.
		if (parent_id != 0) {

			if ("set".equals(qName)) {
				action = new Action();
				//type 0 场景，1延时，2事件

				action.setParent_id(parent_id);
				action.setType(0);
				for (int i = 0; i < attributes.getLength(); i++) {
					if ("deviceid".equals(attributes.getQName(i))) {
						action.setDeviceId(Long.parseLong(attributes
								.getValue(i)));
					}
					if ("funid".equals(attributes.getQName(i))) {
						action.setFunid(Integer.parseInt(attributes.getValue(i)));
					}
					if ("value".equals(attributes.getQName(i))) {
						action.setValue(Integer.parseInt(attributes.getValue(i)));
					}
				}
			}

			if ("wait".equals(qName)) {
				action = new Action();
				action.setParent_id(parent_id);
				action.setType(1);
				for (int i = 0; i < attributes.getLength(); i++) {
					if ("time".equals(attributes.getQName(i))) {
						action.setValue(Integer.parseInt(attributes.getValue(i)));
					}
				}

			}

			if ("import".equals(qName)) {
				action = new Action();
				action.setParent_id(parent_id);
				action.setType(2);
				for (int i = 0; i < attributes.getLength(); i++) {
					if ("event".equals(attributes.getQName(i))) {
						action.setValue((Integer.parseInt(attributes
								.getValue(i))));
					}
				}
			}
		}

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// The same non-zero check as at the start tag keeps a null action from being added for
		// elements outside any scene.
		if (("set".equals(qName) || "import".equals(qName) || "wait"
				.equals(qName)) && parent_id != 0) {
			actions.add(action);
			action=null;
		}
		if ("scenes".equals(qName)) {
			parent_id = 0;
		}

	}

	@Override
	public List<Action> getList() {
		return actions;
	}

}
