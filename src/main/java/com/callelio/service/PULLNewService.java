/*
 * Converts one detail record to and from XML with the XmlPull API. save writes a detailObject as a
 * "new" element in UTF-8. getNew fills a single detailObject from whatever fid, cfid, title,
 * addtime and content elements the stream holds.
 */
package com.callelio.service;

import android.util.Xml;

import com.callelio.domain.detailObject;

import java.io.InputStream;
import java.io.OutputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class PULLNewService {
 
    /**
      * 将详情写成xml数据
     * @param detail
     * @param outStream
     * @throws Throwable
     */
    public static void save(detailObject detail,OutputStream outStream) throws Throwable {
        XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(outStream, "UTF-8");
        serializer.startDocument("UTF-8", true);
        // Child elements are written in a fixed order: fid, cfid, title, addtime, content.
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
        // Flushes and closes the caller's stream, so the caller cannot write to it afterwards.
        outStream.flush();
        outStream.close();
    }
    
    /**
         * 解析xml数据，返回详情
     * @param is
     * @throws Throwable
     */
    public static detailObject getNew(InputStream is) throws Throwable {
        detailObject detailItem = null;
        
        XmlPullParser pp = Xml.newPullParser(); 
        pp.setInput(is, "UTF-8");
        int eventType = pp.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
            case XmlPullParser.START_DOCUMENT:
            	// START_DOCUMENT is the first event after setInput, so the object exists before
            	// any tag is read. The method therefore returns a non-null object even when none
            	// of the five tags appear.
            	detailItem = new detailObject();
                break;
            case XmlPullParser.START_TAG:
                String name = pp.getName();
                // Names are matched at any depth, and if a tag repeats the last one's text wins;
                // for example, two title elements "A" then "B" leave the title as "B".
                if("fid".equals(name))
                	detailItem.setFid(pp.nextText());
                if ("cfid".equals(name)) 
                	detailItem.setCfid(pp.nextText());
                if ("title".equals(name)) 
                	detailItem.setTitle(pp.nextText());
                if ("addtime".equals(name)) 
                	detailItem.setAddtime(pp.nextText());
                if ("content".equals(name)) 
                	detailItem.setContent(pp.nextText());
                break;
            // End tags need no handling, since one object collects the whole document.
            case XmlPullParser.END_TAG:
                break;
            }
            eventType = pp.next();
        }
        return detailItem;
    }
}
