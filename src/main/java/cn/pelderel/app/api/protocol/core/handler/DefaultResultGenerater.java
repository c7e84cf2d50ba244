/*
 * Parses the flag-stripped command text with SAX, letting the given handler collect items, and
 * stores the collected list on the result when it is non-empty. Any setup or parse failure is
 * printed, and the result comes back unchanged.
 */
package cn.pelderel.app.api.protocol.core.handler;

import cn.pelderel.app.api.protocol.core.resolve.CMDResult;
import cn.pelderel.app.xmlutil.AbstractParserHandler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DefaultResultGenerater implements IResultGenerater{

	@Override
	public CMDResult generater(CMDResult result,DefaultHandler handler) {
		// The handler must be an AbstractParserHandler, because its collected list is read after
		// parsing.
		AbstractParserHandler defaultHandler = (AbstractParserHandler)handler;
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// received data is untrusted, keep external entities from being resolved
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// parser does not support these features
		}
		SAXParser parser;
		try {
			parser = factory.newSAXParser();
			InputStream stream = wrapXml(result.getRemoveFlagCMD());
			parser.parse(stream, defaultHandler);

			List list = defaultHandler.getList();
			if(list != null && list.size() >0){
				result.setItemlist(list);
			}
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}

	private InputStream wrapXml(String data){
		// The wrapper gives the text a single root, so sibling tags such as <a/><b/> parse as
		// <temp><a/><b/></temp>. The bytes use the platform default charset.
		return new ByteArrayInputStream(("<temp>"+data+"</temp>").getBytes());
	}
}
