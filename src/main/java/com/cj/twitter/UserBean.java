package com.cj.twitter;

/**
 * Holder for the author of a mention, as copied by MentionsTag. URLs arrive as text, where a
 * missing URL reads "null".
 */
public class UserBean {

	private String id;
	private String name;
	private String screenName;
	private String profileImageUrl;
	private String description;
	private String url;

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return this.id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public String getScreenName() {
		return this.screenName;
	}

	public void setProfileImageUrl(String profileImageUrl) {
		this.profileImageUrl = profileImageUrl;
	}

	public String getProfileImageUrl() {
		return this.profileImageUrl;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return this.description;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return this.url;
	}
}
