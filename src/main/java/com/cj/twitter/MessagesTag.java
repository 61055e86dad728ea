/*
 * JSP body tag that fetches the authenticated user's Twitter direct messages through twitter4j.
 * doEndTag resolves four OAuth credentials from tag attributes or, failing that, page attributes,
 * then calls getDirectMessages with or without a since-id Paging. Each message becomes a
 * MessageBean; with id set the Vector of beans is stored as a page-scope attribute, otherwise an
 * HTML-escaped "id:text " string is written out. dropData clears the fields after each successful
 * use and in release.
 */
package com.cj.twitter;

import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

import twitter4j.DirectMessage;
import twitter4j.Paging;
import twitter4j.ResponseList;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;

public class MessagesTag extends BodyTagSupport {

	PageContext pageContext;
	private String accessToken = null;
	private String accessTokenSecret = null;
	private String consumerKey = null;
	private String consumerSecret = null;
	private String id = null;
	/**
	 * Kept as text and parsed with Long.parseLong only when the fetch is made.
	 */
	private String sinceId = null;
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

	public void setSinceId(String sinceId) {
		this.sinceId = sinceId;
	}

	/**
	 * Numeric form of the setter; 7 is stored as "7" and parsed back in doEndTag.
	 */
	public void setSinceId(long sinceId) {
		this.sinceId = sinceId + "";
	}

	public String getSinceId() {
		return sinceId;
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
		// Credentials not set on the tag are taken from page attributes of the same name; a
		// non-String there makes the cast throw.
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
		// Checked only after all fallbacks; the first credential still null ends the tag with its
		// own message.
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

		ResponseList<DirectMessage> messages = null;
		try {
			// Without sinceId the default call is used. With it, Paging(long) sets only the since
			// id. A non-numeric value, like an API error, ends the tag with a JspException.
			if (sinceId == null) {
				messages = twitter.getDirectMessages();
			} else {
				messages = twitter.getDirectMessages(new Paging(Long
						.parseLong(sinceId)));
			}
		} catch (Exception ex) {
			throw new JspException("Twitter message tag: could not get messages", ex);
		}
		Vector<MessageBean> msgs = new Vector<MessageBean>();
		String message = "";
		if (messages != null) {
			for (DirectMessage msg : messages) {
				// Plain-text form: messages 5 "hey" and 6 "ok" give "5:hey 6:ok ", trailing space
				// included.
				message += msg.getId() + ":" + msg.getText() + " ";
				MessageBean bean = new MessageBean();
				bean.setId(msg.getId() + "");
				bean.setText(msg.getText());
				bean.setCreatedAt(msg.getCreatedAt());
				// Numeric ids are turned into decimal text by concatenating with "".
				bean.setRecipientId(msg.getRecipientId() + "");
				bean.setRecipientScreenName(msg.getRecipientScreenName());
				bean.setSenderLocation(msg.getSender().getLocation());
				bean.setRecipientLocation(msg.getRecipient().getLocation());
				// Concatenation turns a null image URL into the string "null" rather than leaving
				// it null.
				bean.setSenderImage(msg.getSender().getProfileImageURL() + "");
				bean.setRecipientImage(msg.getRecipient().getProfileImageURL()
						+ "");
				bean.setSenderId(msg.getSenderId() + "");
				bean.setSenderScreenName(msg.getSenderScreenName());
				msgs.add(bean);
			}
		}
		// The attribute always holds a Vector. It is empty when there are no messages, never null.
		if (this.id != null) {
			this.pageContext.setAttribute(id, msgs,
					PageContext.PAGE_SCOPE);
		} else {
			try {
				// Message text is escaped before it reaches the page, because it comes from other
				// users.
				this.pageContext.getOut().write(escapeHtml(message));
			} catch (Exception ex) {
				throw new JspException(
						"Twitter message tag: could not write data");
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
	 * Resets credentials, id, sinceId and body; pageContext is left as set by the container.
	 */
	private void dropData() {
		sBody = null;
		accessToken = null;
		accessTokenSecret = null;
		consumerKey = null;
		consumerSecret = null;
		id = null;
		sinceId = null;
	}

	/**
	 * Replaces <, >, &, " and ' with entities, e.g. it's becomes it&#39;s. s must not be null.
	 */
	private static String escapeHtml(String s) {
		// Starts at the input's length; each replaced character adds up to five more, e.g. "&"
		// becomes "&amp;".
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
