/*
 * Serializable wrapper of one list of Message items. The getter returns the stored list itself,
 * which is null until set.
 */
package com.qh.tesla.pad.qh_tesla_pad.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A list of messages.
 */
public class MessagePublish implements Serializable {

    private List<Message> messageList;

    public List<Message> getMessageList() {
        return messageList;
    }

    public void setMessageList(List<Message> messageList) {
        this.messageList = messageList;
    }
}
