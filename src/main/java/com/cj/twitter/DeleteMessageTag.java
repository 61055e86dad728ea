/*
 * JSP body tag that deletes one Twitter direct message, given by msgId, through twitter4j.
 * doEndTag takes the four OAuth credentials from tag attributes or else from page attributes of
 * the same names, and throws JspException if any is still null. The tag writes no output and sets
 * no attribute; success just lets the page continue, while a failed parse or API call ends it with
 * a JspException. dropData resets the fields after a successful delete and in release.
 */
package com.cj.twitter;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;

public class DeleteMessageTag extends BodyTagSupport {

	/**
	 * Set only through setPageContext below; doEndTag reads credentials from it.
	 */
	PageContext pageContext;
	private String accessToken = null;
	private String accessTokenSecret = null;
	private String consumerKey = null;
	private String consumerSecret = null;
	private String msgId = null;
	private String sBody = null;

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessTokenSecret(String accessTokenSecret) {
		this.accessTokenSecret = accessTokenSecret;
	}

	public String getAccessTokenSecret() {
		return accessTokenSecret;
	}

	public void setConsumerKey(String consumerKey) {
		this.consumerKey = consumerKey;
	}

	public String getConsumerKey() {
		return consumerKey;
	}

	public void setConsumerSecret(String consumerSecret) {
		this.consumerSecret = consumerSecret;
	}

	public String getConsumerSecret() {
		return consumerSecret;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getMsgId() {
		return msgId;
	}

	/**
	 * Stores the context in this class's own field, which every page attribute lookup in doEndTag
	 * uses.
	 */
	public void setPageContext(PageContext pc) {
		this.pageContext = pc;
	}

	@Override
	public int doAfterBody() {
		BodyContent bodyCont = getBodyContent();
		if (bodyCont != null) {
			sBody = bodyCont.getString();
			bodyCont.clearBody();
		}
		if (sBody == null) {
			sBody = "";
		} else {
			sBody = sBody.trim();
		}
		return SKIP_BODY;
	}

	@Override
	public int doEndTag() throws JspException {
		twitter4j.conf.ConfigurationBuilder cb = new twitter4j.conf.ConfigurationBuilder();
		if (sBody == null) {
			sBody = "";
		}
		// Each credential not given on the tag is read from the page attribute named after it,
		// e.g. "AccessToken"; the cast fails if that attribute holds a non-String.
		if (accessToken == null) {
			accessToken = (String) pageContext.getAttribute("AccessToken");
		}
		if (accessTokenSecret == null) {
			accessTokenSecret = (String) pageContext
					.getAttribute("AccessTokenSecret");
		}
		if (consumerKey == null) {
			consumerKey = (String) pageContext.getAttribute("ConsumerKey");
		}
		if (consumerSecret == null) {
			consumerSecret = (String) pageContext
					.getAttribute("ConsumerSecret");
		}
		// These checks come after all lookups, so a credential may come from either place; the
		// first one still missing is reported.
		if (accessToken == null) {
			throw new JspException("Count not get AccessToken");
		}
		if (accessTokenSecret == null) {
			throw new JspException("Could not get AccessTokenSecret");
		}
		if (consumerKey == null) {
			throw new JspException("Could not get ConsumerKey");
		}
		if (consumerSecret == null) {
			throw new JspException("Could not get ConsumerSecret");
		}
		cb.setOAuthAccessToken(accessToken)
				.setOAuthAccessTokenSecret(accessTokenSecret)
				.setOAuthConsumerKey(consumerKey)
				.setOAuthConsumerSecret(consumerSecret);
		// A new client is built on each use from the credentials resolved above.
		Twitter twitter = new TwitterFactory(cb.build()).getInstance();

		// msgId must parse as a long. A null or non-numeric value, like an API error, ends the tag
		// with a JspException, so the page does not render as if the message was deleted.
		try {
			twitter.destroyDirectMessage(Long.parseLong(msgId));
		} catch (Exception e) {
			throw new JspException("Twitter tag: could not delete message " + msgId, e);
		}
		// Reached only when the delete succeeded; on an exception the fields stay set until
		// release runs.
		dropData();
		return EVAL_PAGE;
	}

	@Override
	public void release() {
		dropData();
	}

	/**
	 * Resets credentials, body and msgId; pageContext is left as the container set it.
	 */
	private void dropData() {
		accessToken = null;
		accessTokenSecret = null;
		consumerKey = null;
		consumerSecret = null;
		sBody = null;
		msgId = null;
	}
}
