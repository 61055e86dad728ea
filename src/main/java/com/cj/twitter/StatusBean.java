/*
 * Plain mutable holder for one status and its author: every field is private and reached only
 * through its own setter and getter, which store and return values unchanged, with no checks or
 * conversion.
 */
package com.cj.twitter;

import java.util.Date;

/**
 * Holder for one mention as copied by MentionsTag. Ids arrive as decimal text; a missing
 * in-reply-to id reads "-1" and a missing screen name "null".
 */
public class StatusBean {

	private String id;
	private String text;
	/**
	 * The setter keeps the very Date object it is given, not a copy, so changing that Date
	 * afterwards changes what getCreatedAt returns.
	 */
	private Date createdAt;
	/**
	 * Both flags stay false until their setters are called.
	 */
	private boolean truncated;
	private boolean favorited;
	private String source;
	private String inReplyToStatusId;
	private String inReplyToScreenName;
	private String inReplyToUserId;
	/**
	 * Null until setUser is called, so a chained read such as getUser().getId() throws a
	 * NullPointerException on a bean whose author was never set.
	 */
	private UserBean user;

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return this.id;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return this.text;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public Date getCreatedAt() {
		return this.createdAt;
	}

	public void setTruncated(boolean truncated) {
		this.truncated = truncated;
	}

	public boolean isTruncated() {
		return this.truncated;
	}

	public void setFavorited(boolean favorited) {
		this.favorited = favorited;
	}

	public boolean isFavorited() {
		return this.favorited;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSource() {
		return this.source;
	}

	public void setInReplyToStatusId(String inReplyToStatusId) {
		this.inReplyToStatusId = inReplyToStatusId;
	}

	public String getInReplyToStatusId() {
		return this.inReplyToStatusId;
	}

	public void setInReplyToScreenName(String inReplyToScreenName) {
		this.inReplyToScreenName = inReplyToScreenName;
	}

	public String getInReplyToScreenName() {
		return this.inReplyToScreenName;
	}

	public void setInReplyToUserId(String inReplyToUserId) {
		this.inReplyToUserId = inReplyToUserId;
	}

	public String getInReplyToUserId() {
		return this.inReplyToUserId;
	}

	public void setUser(UserBean user) {
		this.user = user;
	}

	public UserBean getUser() {
		return this.user;
	}
}
