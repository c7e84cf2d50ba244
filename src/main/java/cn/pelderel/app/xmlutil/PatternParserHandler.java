/*
 * Turns every scene, event or schedule element of an XML document into a Pattern and collects them
 * in a list while a SAX parser walks the document. startDocument creates the list. startElement
 * starts a new Pattern and fills it from the element's attributes. endElement adds the Pattern to
 * the list and clears it. Only attributes are read, never element text, and getList returns the
 * list after the parse.
 */
package cn.pelderel.app.xmlutil;

import cn.pelderel.app.bean.Pattern;
import cn.pelderel.app.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PatternParserHandler extends AbstractParserHandler<Pattern>
{
    /** List集合用来装解析完成的封装对象 */
    private List<Pattern> patterns;
    /**
     * The Pattern being filled between the start tag and the end tag of the current scene, event
     * or schedule element, and null outside one.
     */
    private Pattern pattern;

    /**
     * 读取文档的开始
     */
    @Override
    public void startDocument() throws SAXException
    {
        // The list is created again at each document start, so a handler that parses a second
        // document starts with an empty list instead of adding to the old one.
        patterns = new ArrayList<Pattern>();
    }

    /**
     * 开始读取文档的节点
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        if ("scene".equals(qName) || "event".equals(qName) || "schedule".equals(qName))
        {
            // The three tag names map to esType codes: scene gives 0, event gives 1 and schedule
            // gives 2.
            pattern = new Pattern();
            if("scene".equals(qName)){
            	pattern.setEsType(0);
            }else if("event".equals(qName)){
            	pattern.setEsType(1);
            }else if("schedule".equals(qName)){
            	pattern.setEsType(2);
            }
            // Attributes are matched by qualified name, and names not checked below are ignored.
            // The numeric ones go through Long.parseLong or Integer.parseInt, so an empty or
            // non-numeric value throws NumberFormatException and stops the whole parse.
            for (int i = 0; i < attributes.getLength(); i++)
            {
                if ("id".equals(attributes.getQName(i)))
                {
                	pattern.setId(Long.parseLong(attributes.getValue(i)));
                }
                if ("name".equals(attributes.getQName(i)))
                {
                	// 名称以十六进制字符串传输
	                pattern.setName(StringUtils.hexStr2Str(attributes.getValue(i)));
                }
                if ("mode".equals(attributes.getQName(i)))
                {
                	pattern.setMode(Integer.parseInt(attributes.getValue(i)));
                }
                if ("interval".equals(attributes.getQName(i)))
                {
                	pattern.setInterval(Integer.parseInt(attributes.getValue(i)));
                }
                if ("year".equals(attributes.getQName(i)))
                {
                	pattern.setYear(Integer.parseInt(attributes.getValue(i)));
                }
                if ("day".equals(attributes.getQName(i)))
                {
                	pattern.setDay(Integer.parseInt(attributes.getValue(i)));
                }
                if ("week".equals(attributes.getQName(i)))
                {
                	pattern.setWeek(Integer.parseInt(attributes.getValue(i)));
                }
                if ("date".equals(attributes.getQName(i)))
                {
                	// date and time are stored as the raw attribute strings, without parsing.
                	pattern.setDate(attributes.getValue(i));
                }
                if ("time".equals(attributes.getQName(i)))
                {
                	pattern.setTime(attributes.getValue(i));
                }
                if ("roomid".equals(attributes.getQName(i)))
                {
                	pattern.setRoomid(Integer.parseInt(attributes.getValue(i)));
                }
                if ("enable".equals(attributes.getQName(i)))
                {
                	// Boolean.parseBoolean gives true only for "true" in any letter case, and any
                	// other text gives false.
                	pattern.setEnable(Boolean.parseBoolean(attributes.getValue(i)));
                }
                if ("image".equals(attributes.getQName(i)))
                {
                	pattern.setImage(attributes.getValue(i));
                }
                
            }
        }
    }

    /**
     * Empty on purpose, because every value comes from attributes and element text is not used.
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
    }

    /**
     * 节点读取完成
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
    	
        if ("scene".equals(qName) || "event".equals(qName) || "schedule".equals(qName))
        {
            // The Pattern reaches the list only when its closing tag is read. The field is then
            // reset, so a stray end tag without a new start tag would add null.
            patterns.add(pattern);
            pattern = null;
        }
    }

    /** 对外提供List集合数据 */
    @Override
    public List<Pattern> getList()
    {
        // Returns the same list object the handler filled, and it is null if no document has been
        // parsed yet.
        return patterns;
    }
}
