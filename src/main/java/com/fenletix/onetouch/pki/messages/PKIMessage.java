/*
 * Empty common base type for the messages that PKIMessageParser returns.
 */
package com.fenletix.onetouch.pki.messages;

public class PKIMessage {


}
