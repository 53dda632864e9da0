/*
 * Static name-to-object registry sharing one class lock for both calls; registering a name again
 * replaces the earlier object, and an unknown name returns null.
 */
package cn.com.belterix.clover.common;

import java.util.HashMap;
import java.util.Map;

/**
 * 按名字保存的单例（httpUtils、contactService、tweetService），由 AppContext 启动时注册
 */
public class BeanFactoryProxy {

    private static final Map<String, Object> beans = new HashMap<String, Object>();

    public static synchronized void registerBean(String name, Object bean) {
        beans.put(name, bean);
    }

    public static synchronized Object getBean(String name) {
        return beans.get(name);
    }
}
