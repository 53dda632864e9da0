package com.iflytek.eclass.common;

/**
 * Outcome of a controller call: a code (see MessageConfig) and the text shown for it.
 */
public class MessageModel {

	private final int code;

	private final String message;

	private MessageModel(Builder builder) {
		this.code = builder.code;
		this.message = builder.message;
	}

	public String getMessage() {
		return message;
	}

	public static class Builder {

		private final int code;

		private String message = "";

		public Builder(int code) {
			this.code = code;
		}

		public Builder message(String message) {
			this.message = message;
			return this;
		}

		public MessageModel build() {
			return new MessageModel(this);
		}
	}
}
