/*
 * Checks CodeNameCache's city lookup against the backend. A miss returns "" and fetches in the
 * background; a found code is reported to the load callback and written to InJavascript420.cityId.
 * Once the code is cached, it is returned at once, even with the server stopped. setUp clears the
 * cache and both static cityId fields, so no earlier test's values remain.
 */
package com.dallerio.util;

import static org.junit.Assert.assertEquals;

import com.dallerio.BackendTest;
import com.dallerio.TestSupport;
import com.dallerio.basic.js.InJavascript412;
import com.dallerio.basic.js.InJavascript420;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** City code lookup: dict.do queryCity on a miss, the cache afterwards, handed to the JS bridge's cityId. */
@RunWith(RobolectricTestRunner.class)
public class CodeNameCacheTest extends BackendTest {
	@Before
	public void setUp() {
		CodeNameCache.getInstance().clearMapNameCache();
		InJavascript412.cityId = InJavascript420.cityId = null;
	}

	@Test
	public void fetchesTheCodeThenServesItFromTheCache() {
		final CodeNameCache cache = CodeNameCache.getInstance();
		final List<String> heard = new ArrayList<String>();
		cache.addLoadCompleteCallBack((name, code) -> heard.add(name + "=" + code));
		// Both cities miss at first and return ""; only 焦作市 is expected to resolve.
		assertEquals("", cache.getItemCode("开封市"));
		assertEquals("", cache.getItemCode("焦作市"));
		TestSupport.waitFor(() -> "410800".equals(InJavascript420.cityId));
		// The callback hears only the city that got a code.
		assertEquals("[焦作市=410800]", heard.toString());

		// With the server stopped, the next lookup can only succeed from the cache.
		server.stop();
		InJavascript412.cityId = InJavascript420.cityId = null;
		assertEquals("410800", cache.getItemCode("焦作市"));
		assertEquals("410800", InJavascript420.cityId);
		// A cache hit sets InJavascript420.cityId but leaves InJavascript412.cityId null.
		assertEquals(null, InJavascript412.cityId);
		// The unknown city (flag "1") was not cached, so it is asked for again.
		assertEquals("", cache.getItemCode("开封市"));
	}
}
