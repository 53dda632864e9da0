/*
 * Lets only non-error message packets through to a listener, and tests message bodies for the
 * group-message marker.
 */
package cn.com.belterix.clover.service.xmpp.filter;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * 只接收消息包
 */
public class MessageFilter implements PacketFilter {

    /** 群消息的结尾：[$#群id[#$#]群名#$]true */
    private static final String GROUP_MARK = "#$]true";

    @Override
    public boolean accept(Packet packet) {
        // Presence and IQ packets fail the instanceof test, and error-type messages are dropped as
        // well.
        return packet instanceof Message && ((Message) packet).getType() != Message.Type.error;
    }

    public static boolean isGroupMessage(String body) {
        // Matches the marker anywhere in the body, not only at its end. A null body is never a
        // group message.
        return body != null && body.contains(GROUP_MARK);
    }
}
