/*
 * JSP body tag that follows a Twitter user named by the who attribute through twitter4j and
 * reports the new friend's numeric id. doEndTag fills in any of the four OAuth credentials not
 * given as tag attributes from page attributes and stops with a JspException if one is still
 * missing. It then calls createFriendship(who) and either stores the id string under the attribute
 * named by id or writes it to the page. dropData clears the per-use fields at the end of doEndTag
 * and in release, so a reused handler does not keep earlier credentials or targets.
 */
package com.cj.twitter;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.User;

public class AddFriendTag extends BodyTagSupport {

	/**
	 * Set by the container through setPageContext; the credential fallbacks and the output in
	 * doEndTag both read this field.
	 */
	PageContext pageContext;
	private String accessToken = null;
	private String accessTokenSecret = null;
	private String consumerKey = null;
	private String consumerSecret = null;
	private String id = null;
	private String who = null;
	private String password = null;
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

	public void setWho(String who) {
		this.who = who;
	}

	public String getWho() {
		return who;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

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
		// Tag attributes take precedence; a credential left null falls back to the page attribute
		// of the same name, and a non-String value there makes the cast throw ClassCastException.
		if (accessToken == null) {
			accessToken = (String) this.pageContext.getAttribute("AccessToken");
		}
		if (accessTokenSecret == null) {
			accessTokenSecret = (String) this.pageContext
					.getAttribute("AccessTokenSecret");
		}
		if (consumerKey == null) {
			consumerKey = (String) this.pageContext.getAttribute("ConsumerKey");
		}
		if (consumerSecret == null) {
			consumerSecret = (String) this.pageContext
					.getAttribute("ConsumerSecret");
		}
		// Checked after the fallback, so either source is enough; the first credential still null
		// decides the message.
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
		Twitter twitter = new TwitterFactory(cb.build()).getInstance();

		User user = null;
		// Any failure of the call is caught without rethrowing and leaves user null, which turns
		// into "-1" below.
		try {
			user = twitter.createFriendship(who);
		} catch (Exception ex) {
		}
		String userId = "";
		// A followed user with id 12345 gives "12345"; a failed call gives "-1", so the caller
		// cannot tell the causes apart.
		if (user == null) {
			userId = "-1";
		} else {
			userId = user.getId() + "";
		}
		// With id set the result goes only into a page-scope attribute and nothing is written;
		// otherwise the bare id string goes to the output.
		if (id != null) {
			this.pageContext.setAttribute(id, userId, PageContext.PAGE_SCOPE);
		} else {
			try {
				this.pageContext.getOut().write(userId);
			} catch (Exception ex) {
				throw new JspException("Twitter tag: could add friend");
			}
		}
		dropData();
		return EVAL_PAGE;
	}

	@Override
	public void release() {
		dropData();
	}

	/**
	 * Clears everything set per use except pageContext, so the next tag use must supply its own
	 * attributes again.
	 */
	private void dropData() {
		sBody = null;
		id = null;
		accessToken = null;
		accessTokenSecret = null;
		consumerKey = null;
		consumerSecret = null;
		who = null;
	}
}
