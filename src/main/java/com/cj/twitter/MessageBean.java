/*
 * Plain holder for one Twitter direct message, filled by MessagesTag and read by JSP pages through
 * its getter properties. Ids and image URLs are kept as decimal or URL text rather than numbers or
 * URL objects, so any null value converted by the tag arrives as the string "null". Each setter
 * stores its argument as given and each getter returns it unchanged.
 */
package com.cj.twitter;

import java.util.Date;

public class MessageBean {

	private String id;
	private String text;
	/**
	 * The setter stores the Date reference and the getter returns that same object, so a caller
	 * that changes it changes the bean's value.
	 */
	private Date createdAt;
	/**
	 * Decimal text of the numeric user ids, e.g. 12345 is held as "12345".
	 */
	private String senderId;
	private String recipientId;
	private String senderScreenName;
	private String recipientScreenName;
	/**
	 * Profile image URLs as text, taken from the sender and recipient user objects.
	 */
	private String senderImage;
	private String recipientImage;
	/**
	 * Locations come from the embedded user objects and may be null when the user has none set.
	 */
	private String senderLocation;
	private String recipientLocation;

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public Date getCreatedAt() {
		return this.createdAt;
	}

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

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getSenderId() {
		return this.senderId;
	}

	public void setRecipientId(String recipientId) {
		this.recipientId = recipientId;
	}

	public String getRecipientId() {
		return this.recipientId;
	}

	public void setSenderScreenName(String senderScreenName) {
		this.senderScreenName = senderScreenName;
	}

	public String getSenderScreenName() {
		return this.senderScreenName;
	}

	public void setRecipientScreenName(String recipientScreenName) {
		this.recipientScreenName = recipientScreenName;
	}

	public String getRecipientScreenName() {
		return this.recipientScreenName;
	}

	public void setSenderImage(String senderImage) {
		this.senderImage = senderImage;
	}

	public String getSenderImage() {
		return this.senderImage;
	}

	public void setRecipientImage(String recipientImage) {
		this.recipientImage = recipientImage;
	}

	public String getRecipientImage() {
		return this.recipientImage;
	}

	public void setSenderLocation(String senderLocation) {
		this.senderLocation = senderLocation;
	}

	public String getSenderLocation() {
		return this.senderLocation;
	}

	public void setRecipientLocation(String recipientLocation) {
		this.recipientLocation = recipientLocation;
	}

	public String getRecipientLocation() {
		return this.recipientLocation;
	}
}
