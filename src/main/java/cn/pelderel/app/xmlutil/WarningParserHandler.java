/*
 * Collects an AlarmMessage for each fun element of a SAX-parsed document, filled from its tick,
 * id, roomid and floor attributes. Each message is added when its start tag is read. The func
 * attribute of a read element is kept in a field, and the list is built again at each document
 * start.
 */
package cn.pelderel.app.xmlutil;

import cn.pelderel.app.bean.AlarmMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class WarningParserHandler extends AbstractParserHandler<AlarmMessage> {
	/** List集合用来装解析完成的封装对象 */
    private List<AlarmMessage> warnings;
    private AlarmMessage warning;
    /**
     * Holds the func attribute of the most recent read element, taking the first such attribute
     * only.
     */
    private String tagAttrValue;

    /**
     * 读取文档的开始
     */
    @Override
    public void startDocument() throws SAXException
    {
        warnings = new ArrayList<AlarmMessage>();
    }

    /**
     * 开始读取文档的节点
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        if("read".equals(qName))
        {
            for(int i=0;i<attributes.getLength();i++)
            {
                if("func".equals(attributes.getQName(i)))
                {
                    tagAttrValue = attributes.getValue(i);
                    break;
                }
            }
        }
        if ("fun".equals(qName))
        {
            warning = new AlarmMessage();
            for (int i = 0; i < attributes.getLength(); i++)
            {
                if ("tick".equals(attributes.getQName(i))) {
                    // tick is taken as seconds since the epoch and turned into milliseconds for
                    // Date. For example, "60" becomes new Date(60000), one minute after the epoch.
                    Long times = Long.parseLong(attributes.getValue(i));
                    warning.setTick(new Date(times*1000));
                }
                if ("id".equals(attributes.getQName(i)))
                    warning.setId(Long.parseLong(attributes.getValue(i)));

                if ("roomid".equals(attributes.getQName(i)))
                    warning.setRoomid(Long.parseLong(attributes.getValue(i)));

                // The floor attribute is stored as floorid, parsed as a long like the other ids.
                if ("floor".equals(attributes.getQName(i)))
                    warning.setFloorid(Long.parseLong(attributes.getValue(i)));
            }
            // Added at the start tag, so no endElement step is needed, and a fun element without
            // attributes still yields a message.
            warnings.add(warning);
        }
    }

    /** 对外提供List集合数据 */
    @Override
    public List<AlarmMessage> getList()
    {
        return warnings;
    }
}
