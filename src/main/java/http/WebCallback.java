/*
 * Lets OkRequest hand parsing and delivery to a caller-supplied subclass. SimpleCallback handles
 * the common JSON case and leaves both delivery methods empty for callers to override as needed.
 */
package http;

import com.google.gson.Gson;

import okhttp3.Response;

/**
 * 请求回调：parseNetworkResponse 在后台线程把应答转成结果，onSuccess / onFailure 在主线程执行
 */
public abstract class WebCallback<T> {

    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onSuccess(T result);

    public abstract void onFailure(Exception e);

    /**
     * 以 Gson 把应答的 JSON 解析成给定的类；没有给定类时需要覆写 parseNetworkResponse
     */
    public static class SimpleCallback<T> extends WebCallback<T> {

        private final Class<T> clazz;

        public SimpleCallback() {
            this(null);
        }

        public SimpleCallback(Class<T> clazz) {
            this.clazz = clazz;
        }

        @Override
        public T parseNetworkResponse(Response response) throws Exception {
            if (clazz == null) {
                // The no-argument constructor leaves clazz null, so a subclass made that way must
                // override this method.
                throw new IllegalStateException("no result class given to parse the response");
            }
            // The body is read in full as text, which also consumes it; it cannot be read again
            // after this.
            String json = response.body().string();
            // Asking for String returns the raw body unparsed.
            if (clazz == String.class) {
                return clazz.cast(json);
            }
            // Gson maps the JSON fields onto a new instance of clazz.
            return new Gson().fromJson(json, clazz);
        }

        @Override
        public void onSuccess(T result) {
        }

        @Override
        public void onFailure(Exception e) {
        }
    }
}
