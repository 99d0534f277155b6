/*
 * A data bag: every field has a setter, most have a matching getter, and nothing checks the
 * values. Unset String and Integer fields are null, int and long fields 0 and showTime false,
 * while itemType and showType start with the values the class comment gives. The setters from
 * setAmount to setWillBeFriend have no getter in this class, so it offers no way to read those
 * values back. Every field is a String, a primitive or an Integer, all of which serialize, so no
 * field stops the item from being written as an extra.
 */
package com.miroro.findingmetv.model;

import java.io.Serializable;

/**
 * One chat-room message as the screen shows it. It travels as an Intent extra, so it is
 * Serializable. itemType -2 means "not set yet"; showType "2" binds it as another user's item.
 */
public class MsgItem implements Serializable {

	/**
	 * Fixed so that a serialized item keeps matching this class after compatible changes; if the
	 * number changes, reading an item serialized under the old value throws InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String answer;
	private String awardType;
	private String bpType;
	private String content;
	/**
	 * Like grabStatus, messageId and number, this int reads 0 until set, so 0 cannot be told apart
	 * from a value that was never given.
	 */
	private int duration;
	private String extra;
	private int grabStatus;
	private String isBigFace;
	/**
	 * The start value differs from int's default of 0, so code can tell an item whose type was set
	 * to 0 from one that was never touched.
	 */
	private int itemType = -2;
	private String msgTag;
	private String msgType;
	private String picRatio;
	private String picUrl;
	/**
	 * Long, like sendTime; both read 0 until set.
	 */
	private long receivedTime;
	private String remoteUri;
	private String seconds;
	private long sendTime;
	private String showKey;
	private String targetAvatar;
	private String targetId;
	private String targetName;
	private String targetShowKey;
	private String targetUserId;
	private String userAvatar;
	private String userId;
	private String userName;
	private String winnerId;
	/**
	 * setShowType can replace this default with any string, including null.
	 */
	private String showType = "2";
	private String amount;
	private String awardid;
	private String birthday;
	private String cityName;
	private String freshManId;
	private String keyBonuses;
	private String latitude;
	private String localUri;
	private String longitude;
	private int messageId;
	private int number;
	private String oppositesex;
	private String price;
	private String senderUserId;
	/**
	 * False until setShowTime is called.
	 */
	private boolean showTime;
	private String successAmount;
	private String survivaltime;
	private String targetAge;
	private String targetSex;
	private String targetconstellation;
	/**
	 * A boxed Integer, unlike the int fields, so it can hold null and does so until setType is
	 * called.
	 */
	private Integer type;
	private String voiceUri;
	private String willBeFriend;

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getAwardType() {
		return awardType;
	}

	public void setAwardType(String awardType) {
		this.awardType = awardType;
	}

	public String getBpType() {
		return bpType;
	}

	public void setBpType(String bpType) {
		this.bpType = bpType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public int getGrabStatus() {
		return grabStatus;
	}

	public void setGrabStatus(int grabStatus) {
		this.grabStatus = grabStatus;
	}

	public String getIsBigFace() {
		return isBigFace;
	}

	public void setIsBigFace(String isBigFace) {
		this.isBigFace = isBigFace;
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public String getMsgTag() {
		return msgTag;
	}

	public void setMsgTag(String msgTag) {
		this.msgTag = msgTag;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getPicRatio() {
		return picRatio;
	}

	public void setPicRatio(String picRatio) {
		this.picRatio = picRatio;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public long getReceivedTime() {
		return receivedTime;
	}

	public void setReceivedTime(long receivedTime) {
		this.receivedTime = receivedTime;
	}

	public String getRemoteUri() {
		return remoteUri;
	}

	public void setRemoteUri(String remoteUri) {
		this.remoteUri = remoteUri;
	}

	public String getSeconds() {
		return seconds;
	}

	public void setSeconds(String seconds) {
		this.seconds = seconds;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public String getShowKey() {
		return showKey;
	}

	public void setShowKey(String showKey) {
		this.showKey = showKey;
	}

	public String getTargetAvatar() {
		return targetAvatar;
	}

	public void setTargetAvatar(String targetAvatar) {
		this.targetAvatar = targetAvatar;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public String getTargetName() {
		return targetName;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}

	public String getTargetShowKey() {
		return targetShowKey;
	}

	public void setTargetShowKey(String targetShowKey) {
		this.targetShowKey = targetShowKey;
	}

	public String getTargetUserId() {
		return targetUserId;
	}

	public void setTargetUserId(String targetUserId) {
		this.targetUserId = targetUserId;
	}

	public String getUserAvatar() {
		return userAvatar;
	}

	public void setUserAvatar(String userAvatar) {
		this.userAvatar = userAvatar;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getWinnerId() {
		return winnerId;
	}

	public void setWinnerId(String winnerId) {
		this.winnerId = winnerId;
	}

	/**
	 * The getter is named showType(), not getShowType(), so tools that look for get-prefixed bean
	 * getters will not find it.
	 */
	public String showType() {
		return showType;
	}

	public void setShowType(String showType) {
		this.showType = showType;
	}

	/**
	 * From here on each field has only a setter in this class.
	 */
	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setAwardid(String awardid) {
		this.awardid = awardid;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setFreshManId(String freshManId) {
		this.freshManId = freshManId;
	}

	public void setKeyBonuses(String keyBonuses) {
		this.keyBonuses = keyBonuses;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLocalUri(String localUri) {
		this.localUri = localUri;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public void setOppositesex(String oppositesex) {
		this.oppositesex = oppositesex;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setSenderUserId(String senderUserId) {
		this.senderUserId = senderUserId;
	}

	public void setShowTime(boolean showTime) {
		this.showTime = showTime;
	}

	public void setSuccessAmount(String successAmount) {
		this.successAmount = successAmount;
	}

	public void setSurvivaltime(String survivaltime) {
		this.survivaltime = survivaltime;
	}

	public void setTargetAge(String targetAge) {
		this.targetAge = targetAge;
	}

	public void setTargetSex(String targetSex) {
		this.targetSex = targetSex;
	}

	public void setTargetconstellation(String targetconstellation) {
		this.targetconstellation = targetconstellation;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public void setVoiceUri(String voiceUri) {
		this.voiceUri = voiceUri;
	}

	public void setWillBeFriend(String willBeFriend) {
		this.willBeFriend = willBeFriend;
	}
}
