/*
 * JSP body tag that fetches the authenticated user's Twitter mentions through twitter4j. doEndTag
 * resolves the four OAuth credentials from tag attributes or page attributes, then calls
 * getMentions either plainly or with a Paging built from count and sinceId. Each status is copied
 * into a StatusBean with a nested UserBean; with id set the Vector of beans goes into a page
 * attribute, otherwise a flat "id:text " string is HTML-escaped and written to the page. dropData
 * resets the fields, including count back to 20, after each successful use and in release.
 */
package com.cj.twitter;

import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

import twitter4j.Paging;
import twitter4j.ResponseList;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.User;

public class MentionsTag extends BodyTagSupport {

	PageContext pageContext;
	private String accessToken = null;
	private String accessTokenSecret = null;
	private String consumerKey = null;
	private String consumerSecret = null;
	private String id = null;
	private String sinceId = null;
	/**
	 * 20 works as the "not set" value: only a different count is sent in a Paging.
	 */
	private int count = 20;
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

	public void setCount(int count) {
		this.count = count;
	}

	public int getCount() {
		return count;
	}

	public void setSinceId(String sinceId) {
		this.sinceId = sinceId;
	}

	/**
	 * Lets a numeric sinceId be given; it is stored as its decimal text, e.g. 42 becomes "42", and
	 * parsed back in doEndTag.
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
		// Missing tag attributes fall back to page attributes with the same names; a non-String
		// value makes the cast throw.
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
		// Run after every fallback so either source can supply a value; the first still-null
		// credential is named in the exception.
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

		ResponseList<Status> statuses = null;
		try {
			// Only when both values are at their defaults is the no-argument call used. For
			// example count 50 with no sinceId builds a Paging with just count 50, and sinceId
			// "900" with count 20 sets just the since id.
			if (sinceId == null && count == 20) {
				statuses = twitter.getMentions();
			} else {
				Paging paging = new Paging();
				if (count != 20)
					paging.setCount(count);
				// A non-numeric sinceId throws here and, like an API error, ends the tag with a
				// JspException.
				if (sinceId != null)
					paging.setSinceId(Long.parseLong(sinceId));
				statuses = twitter.getMentions(paging);
			}
		} catch (Exception ex) {
			throw new JspException("Twitter mentions tag: could not get mentions", ex);
		}
		Vector<StatusBean> stats = new Vector<StatusBean>();
		String message = "";
		if (statuses != null) {
			for (Status status : statuses) {
				// Builds the plain-text form, e.g. statuses 101 "hi" and 102 "yo" give "101:hi
				// 102:yo " with a trailing space.
				message += status.getId() + ":" + status.getText() + " ";
				StatusBean bean = new StatusBean();
				bean.setId(status.getId() + "");
				bean.setText(status.getText());
				bean.setCreatedAt(status.getCreatedAt());
				bean.setTruncated(status.isTruncated());
				bean.setFavorited(status.isFavorited());
				bean.setSource(status.getSource());
				// Concatenating with "" turns numbers into decimal text, and a null screen name,
				// URL or image URL becomes the literal string "null".
				bean.setInReplyToStatusId(status.getInReplyToStatusId() + "");
				bean.setInReplyToScreenName(status.getInReplyToScreenName() + "");
				bean.setInReplyToUserId(status.getInReplyToUserId() + "");
				UserBean uBean = new UserBean();
				User inUser = status.getUser();
				uBean.setId(inUser.getId() + "");
				uBean.setName(inUser.getName());
				uBean.setScreenName(inUser.getScreenName());
				uBean.setProfileImageUrl(inUser.getProfileImageURL() + "");
				uBean.setDescription(inUser.getDescription());
				uBean.setUrl(inUser.getURL() + "");
				bean.setUser(uBean);
				stats.add(bean);
			}
		}
		// The attribute always holds a Vector. It is empty when the fetch found nothing, and never
		// null.
		if (this.id != null) {
			this.pageContext.setAttribute(id, stats,
					PageContext.PAGE_SCOPE);
		} else {
			try {
				// The text is escaped before writing, since status text goes straight into the
				// page.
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
	 * Restoring count to 20 makes the next use choose the no-argument call again unless count is
	 * set anew.
	 */
	private void dropData() {
		this.id = null;
		accessToken = null;
		accessTokenSecret = null;
		consumerKey = null;
		consumerSecret = null;
		sinceId = null;
		count = 20;
	}

	/**
	 * Replaces the five HTML-special characters, e.g. a<b & "c" becomes a&lt;b &amp;
	 * &quot;c&quot;. s must not be null.
	 */
	private static String escapeHtml(String s) {
		// Capacity starts at the input length; the builder grows when entities make the output
		// longer.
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
