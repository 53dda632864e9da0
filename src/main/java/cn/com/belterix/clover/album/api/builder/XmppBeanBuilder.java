package cn.com.belterix.clover.album.api.builder;

import cn.com.belterix.clover.entity.XmppBean;

/**
 * Reads the body of a chat message. A body that is not JSON throws JsonSyntaxException.
 */
public class XmppBeanBuilder extends JsonBuilder<XmppBean> {

	@Override
	public XmppBean build(String jsonString) {
		return gson.fromJson(jsonString, XmppBean.class);
	}
}
