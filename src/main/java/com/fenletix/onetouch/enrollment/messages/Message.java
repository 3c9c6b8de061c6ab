package com.fenletix.onetouch.enrollment.messages;

/**
 * Enrollment message.
 */
public class Message {

}
