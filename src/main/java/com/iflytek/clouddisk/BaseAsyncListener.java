/*
 * Callback contract for long-running work such as network loads, with separate outcomes for
 * success, empty data, no network and failed loading. EmptyImpl and BaseImpl give empty bodies, so
 * callers pass or extend them and override only the outcomes they care about.
 */
package com.iflytek.clouddisk;

/**
 * 异步处理的监听器（用于耗时操作）
 */
public interface BaseAsyncListener {


    /**
     * Shared message texts for network and data failures; as interface fields they are implicitly
     * public, static and final.
     */
    String NET_ERROR = "网络错误";
    String DATA_ERROR = "数据错误";

    /**
     * 成功
     *
     * @param entities 成功返回的实体
     */
    void onSuccess(Object entities);

    /**
     * 获取数据成功，但数据为空
     *
     * @param msg 提示消息
     */
    void onDataEmpty(Object msg);

    /**
     * 无网络
     */
    void onNoNet();

    /**
     * 网络连接后获取数据失败
     *
     * @param msg 错误消息
     */
    void onLoadDataFail(String msg);


    /**
     * Every callback is a no-op. As a class nested in an interface it is implicitly public and
     * static, so it can be created without any outer instance.
     */
    public class EmptyImpl implements BaseAsyncListener {
        @Override
        public void onSuccess(Object entities) {

        }

        @Override
        public void onDataEmpty(Object msg) {

        }

        @Override
        public void onNoNet() {

        }

        @Override
        public void onLoadDataFail(String e) {

        }
    }

    /**
     * Abstract but declares no abstract method, so a subclass, often anonymous, overrides only the
     * callbacks it needs.
     */
    public static abstract class BaseImpl implements BaseAsyncListener {


        @Override
        public void onSuccess(Object entity) {

        }

        @Override
        public void onDataEmpty(Object entity) {

        }

        @Override
        public void onNoNet() {

        }

        @Override
        public void onLoadDataFail(String e) {

        }

    }
}
