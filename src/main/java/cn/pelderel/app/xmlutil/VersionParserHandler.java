/*
 * Reads the version element of a SAX-parsed document into a Version, parsing its value attribute
 * as an int. If there are several version elements the last one is kept, and the result is null if
 * there is none.
 */
package cn.pelderel.app.xmlutil;

import cn.pelderel.app.bean.Version;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class VersionParserHandler extends DefaultHandler
{
    /** 用来封装解析完成的对象 */
    private Version version;

    /**
     * 开始读取文档的节点
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        if ("version".equals(qName))
        {
            //解析到<version>标签时,将这个标签封装为Version对象
            version = new Version();
            
            //这个节点中有一个参数--封装了value
            //取出这个参数,依次遍历判断
            for (int i = 0; i < attributes.getLength(); i++)
            {
                // A value that is not an integer throws NumberFormatException and stops the parse.
                if ("value".equals(attributes.getQName(i)))
                    version.setValue(Integer.parseInt(attributes.getValue(i)));
            }
        }
    }

    public Version getVersion()
    {
        return version;
    }
}
