/*
 * Represents one row of a list that is either a header carrying only a letter or an entry backed
 * by a StudentListBanChatBean.ConnectorBean. When letter is non-empty, getName, getLetter and
 * getFirstString return that letter and getUserId returns "", so header rows never read
 * connectorBean. Otherwise those getters read connectorBean, which must then be set. The selected,
 * single-operate-mode and banned flags, and a separate previous banned value, are plain fields
 * that callers set and read.
 */
package com.iflytek.wrongquestion.model;

import java.io.Serializable;

public class BanSpeechBean implements Serializable {
    private StudentListBanChatBean.ConnectorBean connectorBean;
    private boolean isSelected;
    private boolean inSingleOperateMode;
    private boolean isBanned;
    private boolean isBanned_previousState;
    private String letter;

    public void setConnectorBean(StudentListBanChatBean.ConnectorBean connectorBean) {
        this.connectorBean = connectorBean;
    }

    public StudentListBanChatBean.ConnectorBean getConnectorBean() {
        return connectorBean;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getName(){
        return justLetter()? letter : connectorBean.getUserName();
    }

    public boolean isInSingleOperateMode() {
        return inSingleOperateMode;
    }

    public void setInSingleOperateMode(boolean inSingleOperateMode) {
        this.inSingleOperateMode = inSingleOperateMode;
    }

    public boolean isBanned_previousState() {
        return isBanned_previousState;
    }

    public void setBanned_previousState(boolean banned_previousState) {
        isBanned_previousState = banned_previousState;
    }

    public boolean isBanned() {
        return isBanned;
    }

    public void setBanned(boolean banned) {
        isBanned = banned;
    }

    public String getUserId() {
        return justLetter()? "" : connectorBean.getUserId();
    }

    /**
     * True only for a non-null, non-empty letter, so setting letter to "" or null turns a row back
     * into a connector-backed entry.
     */
    public boolean justLetter(){
        return letter != null && !letter.equals("");
    }

    public String getLetter() {
        // For connector rows this takes the first character of the sort letters, e.g. "ABC" gives
        // "A". That string must be non-empty, or charAt(0) throws.
        return justLetter()? letter : connectorBean.getSortLetters().charAt(0) + "";
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public String getFirstString(){
        // For connector rows this is the first character of the user name, e.g. "Lee" gives "L".
        // The name must be non-empty, or substring throws.
        return justLetter()? letter : connectorBean.getUserName().substring(0, 1);
    }
}
