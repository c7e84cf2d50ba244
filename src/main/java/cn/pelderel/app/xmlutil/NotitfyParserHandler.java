/*
 * Converts notify elements into CMDResult objects: id, macaddress and type are copied as named
 * attributes, and func is mapped to a command type through CMDType.get. Each result is created at
 * the start tag and appended at the end tag, so the list follows document order.
 */
package cn.pelderel.app.xmlutil;

import cn.pelderel.app.api.protocol.core.CMDType;
import cn.pelderel.app.api.protocol.core.resolve.CMDResult;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NotitfyParserHandler extends AbstractParserHandler<CMDResult> {
    private CMDResult cmdresult;
    /**
     * Created fresh at each document start, so getList returns only the latest parse's results.
     */
    private List<CMDResult> list;

    @Override
    public void startDocument() throws SAXException {
        list = new ArrayList<CMDResult>();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        if (qName.equals("notify")) {
            cmdresult = new CMDResult();
            for (int i = 0; i < attributes.getLength(); i++) {
                if ("id".equals(attributes.getQName(i))) {
                    cmdresult.setAttr("id", attributes.getValue(i));
                }
                if ("macaddress".equals(attributes.getQName(i))) {
                    cmdresult.setAttr("macaddress", attributes.getValue(i));
                }

                if ("type".equals(attributes.getQName(i))) {
                    cmdresult.setAttr("type", attributes.getValue(i));
                }
                if ("func".equals(attributes.getQName(i))) {
                    // Unlike the other attributes, func is not kept as text; only the looked-up
                    // CMDType is stored.
                    cmdresult.setCmdtype(CMDType.get((attributes.getValue(i))));
                }
            }
        }

    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if ("notify".equals(qName)) {
            list.add(cmdresult);
            cmdresult = null;
        }
    }

    @Override
    public List<CMDResult> getList() {
        return list;
    }

}
