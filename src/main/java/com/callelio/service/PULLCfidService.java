/*
 * Reads and writes XML with the XmlPull API. getCfid streams a category list, collecting one
 * cfidObject for each closing item element. save writes one detailObject as a "new" element with
 * fid, cfid, title, addtime and content children in UTF-8. save closes the stream it is given, so
 * that stream cannot be reused after the call.
 */
package com.callelio.service;

import android.util.Xml;

import com.callelio.domain.cfidObject;
import com.callelio.domain.detailObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class PULLCfidService {
 
    /**
      * 将详情写成xml数据
     * @param detail
     * @param outStream
     * @throws Throwable
     */
    public static void save(detailObject detail,OutputStream outStream) throws Throwable {
        XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(outStream, "UTF-8");
        // The true argument marks the XML declaration as standalone.
        serializer.startDocument("UTF-8", true);
        serializer.startTag(null, "new");
        // fid
        serializer.startTag(null, "fid");
        serializer.text(detail.getFid());
        serializer.endTag(null, "fid");
        // cfid
        serializer.startTag(null, "cfid");
        serializer.text(detail.getCfid());
        serializer.endTag(null, "cfid");
        //title
        serializer.startTag(null, "title");
        serializer.text(detail.getTitle());
        serializer.endTag(null, "title");  
        //addtime
        serializer.startTag(null, "addtime");
        serializer.text(detail.getAddtime());
        serializer.endTag(null, "addtime");  
        //content
        serializer.startTag(null, "content");
        serializer.text(detail.getContent());
        serializer.endTag(null, "content");
        serializer.endTag(null, "new");
        serializer.endDocument();
        outStream.flush();
        outStream.close();
    }
    
    /**
         * 解析xml数据，返回栏目列表
     * @param is
     * @throws Throwable
     */
    public static ArrayList<cfidObject> getCfid(InputStream is) throws Throwable {
        ArrayList<cfidObject> listCfid = new ArrayList<cfidObject>();
        cfidObject item = null;
        
        XmlPullParser pp = Xml.newPullParser(); 
        pp.setInput(is, "UTF-8");
        int eventType = pp.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
            case XmlPullParser.START_DOCUMENT:
                // START_DOCUMENT is the first event after setInput, so item is never null when a
                // start tag is read.
                item = new cfidObject();
                break;
            case XmlPullParser.START_TAG:
                String name = pp.getName();
                // Tags are matched by name at any depth. nextText reads the element's text and
                // leaves the parser on its end tag, so the END_TAG case below never sees cfid,
                // name or showimage.
                if("cfid".equals(name))
                    item.setCfid(pp.nextText());
                if ("name".equals(name)) 
                    item.setName(pp.nextText());
                if ("showimage".equals(name)) 
                    item.setShowimage(Integer.parseInt(pp.nextText()));
                break;
            case XmlPullParser.END_TAG:
                String endName = pp.getName();
                // For example, <item><cfid>3</cfid><name>A</name><showimage>1</showimage></item>
                // adds one object with those three values; an object still being filled when the
                // document ends is dropped.
                if ("item".equals(endName)) {
                    listCfid.add(item);
                    item = new cfidObject();
                }
                break;
            }
            eventType = pp.next();
        }
        return listCfid;
    }
}
