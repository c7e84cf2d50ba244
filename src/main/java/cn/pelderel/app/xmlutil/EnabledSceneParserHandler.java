/*
 * Collects each read element's sceneid attribute into its own CMDResult and returns them as a
 * list. startElement creates the result and copies the attribute, and endElement appends it, so
 * results keep document order.
 */
package cn.pelderel.app.xmlutil;

import cn.pelderel.app.api.protocol.core.resolve.CMDResult;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class EnabledSceneParserHandler extends AbstractParserHandler<CMDResult> {
    private CMDResult cmdresult;
    private List<CMDResult> list;

    @Override
    public void startDocument() throws SAXException {
        list = new ArrayList<CMDResult>();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        if (qName.equals("read")) {
            cmdresult = new CMDResult();
            for (int i = 0; i < attributes.getLength(); i++) {
                // A read element without sceneid still yields a CMDResult, just with no attribute
                // set.
                if ("sceneid".equals(attributes.getQName(i))) {
                    cmdresult.setAttr("sceneid", attributes.getValue(i));
                }
            }
        }

    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // The result is cleared after being added so each read element gets a new object.
        if ("read".equals(qName)) {
            list.add(cmdresult);
            cmdresult = null;
        }
    }

    @Override
    public List<CMDResult> getList() {
        return list;
    }

}
