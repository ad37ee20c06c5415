package com.callelio.czszf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.callelio.domain.cfidObject;
import com.callelio.domain.detailObject;
import com.callelio.domain.linkNode;
import com.callelio.domain.newObject;
import com.callelio.domain.node;
import com.callelio.service.DataPlugin;
import com.callelio.service.FileService;
import com.callelio.service.PULLCfidService;
import com.callelio.service.PULLNewService;
import com.callelio.service.SqliteUtil;
import com.callelio.service.httpRequest;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RulesTest extends PortalTestBase {

	@Test
	public void historyDropsForwardEntriesOnNewVisit() {
		linkNode history = new linkNode();
		history.insertNode(new node("a", 0));
		assertNull(history.getLast());
		history.insertNode(new node("b", 1));
		history.insertNode(new node("c", 2));
		assertEquals(1, history.getLast().getPosition());
		history.insertNode(new node("d", 3));
		assertNull(history.getNext());
		assertEquals(1, history.getLast().getPosition());
		assertEquals(3, history.getNext().getPosition());
	}

	@Test
	public void addtimeRangeAndMemoryOrder() {
		for (String time : new String[] { "200", "300", "100" }) {
			DataPlugin.setMinAddtime("c", time);
			DataPlugin.setMaxAddtime("c", time);
			DataPlugin.setCfidNews("c", new newObject(time + "0", "t" + time, "s" + time, "c", time, ""));
		}
		assertEquals("300", MainActivity.minAddtime.get("c"));
		assertEquals("100", MainActivity.maxAddtime.get("c"));
		WebView web = new WebView(RuntimeEnvironment.getApplication());
		new DataPlugin(RuntimeEnvironment.getApplication(), web).initdata("c");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:appendData('1000','t100','s100')", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void xmlParsing() throws Throwable {
		ArrayList<cfidObject> cfids = MainTools.getCfids(RuntimeEnvironment.getApplication());
		assertEquals(3, cfids.size());
		assertEquals("101", cfids.get(0).getCfid());
		assertTrue(cfids.get(0).getShowimage());
		assertFalse(cfids.get(1).getShowimage());
		assertThrows(NumberFormatException.class, () -> PULLCfidService.getCfid(new ByteArrayInputStream(
				"<items><item><cfid>1</cfid><showimage>yes</showimage></item></items>".getBytes(StandardCharsets.UTF_8))));

		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		PULLNewService.save(new detailObject("9", "<T & \"q\">", "<p>a</p>", "2025-12-06", "7"), out);
		detailObject detail = PULLNewService.getNew(new ByteArrayInputStream(out.toByteArray()));
		assertEquals("<T & \"q\">", detail.getTitle());
		assertEquals("<p>a</p>", detail.getContent());
		assertEquals("7", detail.getCfid());
	}

	@Test
	public void fileServiceWritesPrivateAppFiles() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		FileService files = new FileService(app);
		files.saveReadable("r.txt", "r");
		files.saveWriteable("w.txt", "w");
		files.saveRW("rw.txt", "rw");
		for (String name : new String[] { "r", "w", "rw" }) {
			assertEquals(name, files.readFile(app.getFileStreamPath(name + ".txt").getPath()));
		}
	}

	private static final String PATH = "http://www.citygov.example/gova/android/datapi.php?cfid=101&more=5";

	@Test
	public void fileCacheThenNetworkThenSqlite() throws Exception {
		httpRequest request = new httpRequest(RuntimeEnvironment.getApplication());
		assertEquals(String.valueOf(NEWEST), request.getJSONNews(PATH).get(0).getFid());
		publish(items("101", 1, NEWEST + 60, 0));
		assertEquals(String.valueOf(NEWEST), request.getJSONNews(PATH).get(0).getFid());
		ageCacheFiles(301);
		assertEquals(String.valueOf(NEWEST + 60), request.getJSONNews(PATH).get(0).getFid());
		assertEquals(String.valueOf(NEWEST + 60), request.getNews(PATH + "&x=1", "101").get(0).getFid());

		portal.stop(0);
		List<newObject> older = request.getJSONNews("http://www.citygov.example/gova/android/datapi.php?cfid=101&maxtime=" + (NEWEST - 60) + "&more=3");
		assertEquals(3, older.size());
		assertEquals(String.valueOf(NEWEST - 120), older.get(0).getFid());
		assertEquals(String.valueOf(NEWEST - 240), older.get(2).getFid());
		assertEquals(0, request.getJSONNews("http://www.citygov.example/gova/android/datapi.php?cfid=102&more=3").size());
	}

	@Test
	public void sqliteKeepsNewest100OfAColumnAndReplacesSameFid() throws Exception {
		publish(items("104", 105, NEWEST - 10, 0));
		httpRequest request = new httpRequest(RuntimeEnvironment.getApplication());
		request.getJSONNews("http://www.citygov.example/gova/android/datapi.php?cfid=104&more=105");
		request.getJSONNews("http://www.citygov.example/gova/android/datapi.php?cfid=101&more=3");
		SqliteUtil sqlite = new SqliteUtil(RuntimeEnvironment.getApplication(), "czszf");
		List<newObject> kept = sqlite.getNews("104", 0, 1000);
		assertEquals(100, kept.size());
		assertEquals(String.valueOf(NEWEST - 10 - 99 * 60), kept.get(99).getFid());
		assertEquals(3, sqlite.getNews("101", 0, 1000).size());
		sqlite.insertNew(new newObject(String.valueOf(NEWEST), "new title", "s", "101", String.valueOf(NEWEST), ""));
		assertEquals(3, sqlite.getNews("101", 0, 1000).size());
		assertEquals("new title", sqlite.getNews("101", 0, 1).get(0).getTitle());
	}

	@Test
	public void detailContentReachesPageIntactThroughJavascriptCall() throws Throwable {
		String content = "<p class=\"a\">C:\\dir 50% it's</p>\n\t<p>two</p>";
		String title = "O'Neil & \"Co\" C:\\path";
		DataPlugin.currCfid = "101";
		DataPlugin.currfid = "1234567";
		String path = new FileService(RuntimeEnvironment.getApplication()).getFilePath("101/1234567.xml");
		PULLNewService.save(new detailObject("1234567", title, content, "2025-12-06", "101"), new FileOutputStream(path));
		String url = MainActivityTest.showDetail(new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class));
		String json = jsStringLiteral(url.substring("javascript:show('".length(), url.length() - 2));
		assertFalse(json.matches("(?s).*[\\x00-\\x1f].*"));
		JSONObject shown = new JSONArray(json).getJSONObject(0);
		assertEquals(content, shown.getString("content"));
		assertEquals(title, shown.getString("title"));
	}

	/** The string that a single-quoted JavaScript literal's body stands for. */
	private static String jsStringLiteral(String body) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < body.length(); i++) {
			char c = body.charAt(i);
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			c = body.charAt(++i);
			if (c == 'u') {
				sb.append((char) Integer.parseInt(body.substring(i + 1, i + 5), 16));
				i += 4;
			} else {
				sb.append(c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c);
			}
		}
		return sb.toString();
	}
}
