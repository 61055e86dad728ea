/*
 * Drives AddFriendTag, DeleteMessageTag, MentionsTag and MessagesTag over real HTTP, with a mocked
 * PageContext whose writer output collects in written and whose attributes live in one map. start
 * builds a fresh stub server and points twitter4j at it before any tag runs, and stop shuts it
 * after each test, so a message deleted in one test is back for the next. Without an id the list
 * tags write each item as id, colon, escaped text and a space; with an id they store their result
 * in page scope under that name.
 */
package com.cj.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.nio.file.Paths;
import java.time.Instant;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.TwitterStub;

/**
 * Runs each tag through doEndTag against the stand-in in stubs/ with its sample data, signed in as
 * alice (user 1) through page-scope attributes.
 */
public class TagsTest {

	/**
	 * Rebuilt in start for every test, since it reloads sample.txt and keeps deletions in memory.
	 */
	private TwitterStub stub;
	private final Map<String, Object> attributes = new HashMap<String, Object>();
	/**
	 * Only write(String) calls are captured; any other JspWriter method on the mock does nothing.
	 */
	private final StringBuilder written = new StringBuilder();
	private final PageContext page = mock(PageContext.class);

	@Before
	public void start() throws Exception {
		// Port 0 lets the system pick a free port, read back through getPort.
		stub = new TwitterStub(0, Paths.get("stubs/sample.txt"));
		// Must be set before a tag runs, since twitter4j takes its REST base URL from this
		// property; the trailing /1/ is the prefix the stub serves.
		System.setProperty("twitter4j.restBaseURL", "http://localhost:" + stub.getPort() + "/1/");
		JspWriter out = mock(JspWriter.class);
		when(page.getOut()).thenReturn(out);
		doAnswer(i -> written.append((String) i.getArgument(0))).when(out).write(anyString());
		when(page.getAttribute(anyString())).thenAnswer(i -> attributes.get(i.getArgument(0)));
		// The scope argument is ignored, so every scope writes into the same map that getAttribute
		// reads.
		doAnswer(i -> attributes.put(i.getArgument(0), i.getArgument(1))).when(page)
				.setAttribute(anyString(), any(), anyInt());
		// The stub reads only the digits before '-' as the signed-in user, yet a tag still fails
		// when ConsumerSecret is absent.
		attributes.put("AccessToken", "1-alice");
		attributes.put("AccessTokenSecret", "secret");
		attributes.put("ConsumerKey", "key");
		attributes.put("ConsumerSecret", "consumer");
	}

	@After
	public void stop() {
		stub.stop();
	}

	@Test
	public void addFriendGivesTheFollowedUsersIdOrMinusOne() throws Exception {
		AddFriendTag tag = new AddFriendTag();
		tag.setPageContext(page);
		tag.setWho("carol");
		// Without an id, the followed user's id is written: carol is user 3.
		tag.doEndTag();
		tag.setWho("nobody");
		tag.setId("followed");
		// The stub answers 404 for an unknown screen name, and with an id set the tag stores "-1"
		// under it instead of writing.
		tag.doEndTag();
		assertEquals("3", written.toString());
		assertEquals("-1", attributes.get("followed"));
	}

	@Test
	public void deleteMessageRemovesItFromTheMessages() throws Exception {
		DeleteMessageTag delete = new DeleteMessageTag();
		delete.setPageContext(page);
		delete.setMsgId("6");
		// Message 6 was sent to alice, so she may delete it; the listing then goes straight from 8
		// to 5.
		delete.doEndTag();
		MessagesTag messages = new MessagesTag();
		messages.setPageContext(page);
		messages.doEndTag();
		assertEquals("8:ok 5:hello &lt;alice&gt; &amp; co ", written.toString());
	}

	@Test
	public void mentionsAsEscapedTextOrStatusBeans() throws Exception {
		MentionsTag tag = new MentionsTag();
		tag.setPageContext(page);
		tag.doEndTag();
		// Newest first; 12 matches because the stub matches the screen name case-insensitively,
		// and the output escapes the apostrophe as &#39; as well as <, > and &.
		assertEquals("15:see you @alice 12:hi @Alice, it&#39;s carol "
				+ "11:@alice lunch at &lt;noon&gt; &amp; &quot;tea&quot;? ", written.toString());

		tag = new MentionsTag();
		tag.setPageContext(page);
		tag.setId("mentions");
		tag.doEndTag();
		// With an id set, the tag stores a Vector of StatusBean in page scope; the cast is
		// unchecked.
		Vector<StatusBean> beans = (Vector<StatusBean>) attributes.get("mentions");
		assertEquals(3, beans.size());
		StatusBean first = beans.get(0);
		assertEquals("15", first.getId());
		assertEquals("see you @alice", first.getText());
		assertEquals(Date.from(Instant.parse("2026-12-01T13:00:00Z")), first.getCreatedAt());
		assertEquals("-1", first.getInReplyToStatusId());
		assertEquals("2", first.getUser().getId());
		assertEquals("bob", first.getUser().getScreenName());
		assertEquals("http://localhost/bob.png", first.getUser().getProfileImageUrl());
		assertEquals("null", first.getUser().getUrl());
		assertEquals("http://localhost/carol", beans.get(1).getUser().getUrl());
	}

	@Test
	public void messagesAsEscapedTextOrMessageBeans() throws Exception {
		MessagesTag tag = new MessagesTag();
		tag.setPageContext(page);
		tag.doEndTag();
		assertEquals("8:ok 6:it&#39;s carol 5:hello &lt;alice&gt; &amp; co ", written.toString());

		tag = new MessagesTag();
		tag.setPageContext(page);
		tag.setId("messages");
		tag.doEndTag();
		Vector<MessageBean> beans = (Vector<MessageBean>) attributes.get("messages");
		assertEquals(3, beans.size());
		MessageBean carols = beans.get(1);
		assertEquals("6", carols.getId());
		assertEquals("it's carol", carols.getText());
		assertEquals("3", carols.getSenderId());
		assertEquals("carol", carols.getSenderScreenName());
		assertEquals("alice", carols.getRecipientScreenName());
		assertEquals("null", carols.getSenderImage());
		assertEquals("http://localhost/alice.png", carols.getRecipientImage());
		assertEquals("York", carols.getSenderLocation());
	}

	@Test
	public void credentialsOnTheTagComeBeforePageScope() throws Exception {
		MessagesTag tag = new MessagesTag();
		tag.setPageContext(page);
		// A token set on the tag overrides the page-scope one, so only bob's message 7 comes back.
		tag.setAccessToken("2-bob");
		tag.doEndTag();
		assertEquals("7:hi bob ", written.toString());
	}

	@Test
	public void missingCredentialThrowsJspException() throws Exception {
		attributes.remove("ConsumerSecret");
		AddFriendTag tag = new AddFriendTag();
		tag.setPageContext(page);
		tag.setWho("carol");
		try {
			tag.doEndTag();
			fail();
		} catch (JspException e) {
			assertEquals("Could not get ConsumerSecret", e.getMessage());
		}
	}

	@Test
	public void countAndSinceIdReachTheCall() throws Exception {
		MentionsTag mentions = new MentionsTag();
		mentions.setPageContext(page);
		mentions.setCount(1);
		mentions.doEndTag();
		// The count of 1 no longer applies after the first doEndTag, so since_id 11 yields 15 and
		// 12; messages above 6 leave only 8.
		mentions.setSinceId("11");
		mentions.doEndTag();
		MessagesTag messages = new MessagesTag();
		messages.setPageContext(page);
		messages.setSinceId("6");
		messages.doEndTag();
		assertEquals("15:see you @alice 15:see you @alice 12:hi @Alice, it&#39;s carol 8:ok ",
				written.toString());
	}

	@Test
	public void reusedTagStartsFromDefaults() throws Exception {
		MentionsTag tag = new MentionsTag();
		tag.setPageContext(page);
		tag.setAccessToken("2-bob");
		tag.setCount(1);
		tag.setId("first");
		tag.doEndTag();
		assertEquals(1, ((Vector<?>) attributes.get("first")).size());
		assertEquals("", written.toString());
		// This call runs as alice with no count and no id, showing that doEndTag clears the token,
		// count and id it was given.
		tag.doEndTag();
		assertTrue(written.toString().startsWith("15:see you @alice 12:"));
		assertTrue(written.toString().contains(" 11:@alice"));
	}
}
