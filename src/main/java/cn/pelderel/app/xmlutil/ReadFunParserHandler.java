/*
 * Collects a Device for each fun element of a SAX-parsed document, with id, value and state read
 * from the element's attributes. Each Device is added to the list when its start tag is read, so
 * no end-tag handling is needed. The func attribute of a read element is kept in a field, and the
 * list is built again at each document start.
 */
package cn.pelderel.app.xmlutil;

import cn.pelderel.app.bean.Device;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ReadFunParserHandler extends AbstractParserHandler<Device>
{
    /** List集合用来装解析完成的封装对象 */
    private List<Device> devices;
    private Device device;
    /**
     * Holds the func attribute of the most recent read element. It keeps its old value if a later
     * read element has none.
     */
    private String tagAttrValue;

    /**
     * 读取文档的开始
     */
    @Override
    public void startDocument() throws SAXException
    {
        devices = new ArrayList<Device>();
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
    				// Stops at the first attribute named func.
    				break;
    			}
    		}
    	}
        if ("fun".equals(qName))
        {
        	device = new Device();
            for (int i = 0; i < attributes.getLength(); i++)
            {
                if ("id".equals(attributes.getQName(i)))
                    device.setId(Long.parseLong(attributes.getValue(i)));
                
                if ("value".equals(attributes.getQName(i)))
                    device.setValue(Integer.parseInt(attributes.getValue(i)));
                
                if ("state".equals(attributes.getQName(i)))
                    device.setState(Integer.parseInt(attributes.getValue(i)));
            }
            
            // Added right away, so a fun element without attributes still yields a Device with the
            // class's default values.
            devices.add(device);
        }
    }

    /** 对外提供List集合数据 */
    @Override
    public List<Device> getList()
    {
        return devices;
    }
}
