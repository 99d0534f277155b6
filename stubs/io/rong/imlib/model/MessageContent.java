// Stand-in for the Rong IM SDK's MessageContent, used because the real SDK is not available from
// any registry; the base of the message kinds in io.rong.message, carrying the sender's UserInfo.
package io.rong.imlib.model;

public abstract class MessageContent {

    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
