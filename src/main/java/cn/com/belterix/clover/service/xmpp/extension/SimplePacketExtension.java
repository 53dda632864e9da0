/*
 * Adds an empty custom element to a Smack packet whose only payload is its xmlns attribute. The
 * namespace is set after construction and can change between sends.
 */
package cn.com.belterix.clover.service.xmpp.extension;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 只带一个值的扩展元素，值放在 xmlns 中，如 &lt;cb xmlns="uuid"/&gt;
 */
public class SimplePacketExtension implements PacketExtension {

    private final String elementName;
    private String namespace;

    public SimplePacketExtension(String elementName) {
        this.elementName = elementName;
    }

    @Override
    public String getElementName() {
        return elementName;
    }

    @Override
    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    @Override
    public String toXML() {
        // A namespace that was never set gives xmlns="". Escaping keeps quotes or angle brackets
        // in the value from breaking the element.
        return "<" + elementName + " xmlns=\"" + StringUtils.escapeForXML(namespace == null ? "" : namespace) + "\"/>";
    }
}
