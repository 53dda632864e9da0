/*
 * Maps a profile card reply onto ProfileModle with the inherited Gson, matching JSON keys to field
 * names. Fields missing from the reply keep their Java defaults.
 */
package cn.com.belterix.clover.album.api.builder;

import cn.com.belterix.clover.album.model.ProfileModle;

/**
 * Reads a profile card reply.
 */
public class ProfileBuilder extends JsonBuilder<ProfileModle> {

	@Override
	public ProfileModle build(String jsonString) {
		return gson.fromJson(jsonString, ProfileModle.class);
	}
}
