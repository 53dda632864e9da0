package cn.com.belterix.clover.album.api.builder;

import com.google.gson.Gson;

/**
 * Turns a JSON reply into its model.
 */
public abstract class JsonBuilder<T> {

	protected Gson gson = new Gson();

	public abstract T build(String jsonString);
}
