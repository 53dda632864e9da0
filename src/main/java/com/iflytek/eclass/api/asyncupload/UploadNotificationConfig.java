/*
 * Carries the icon, texts and options of an upload notification so they can travel as a
 * Parcelable. Every field except the click intent is fixed at construction. The click intent is
 * set afterwards and may stay null.
 */
package com.iflytek.eclass.api.asyncupload;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Notification settings of an upload, handed to AsyncUploadService inside the Intent. Parcel
 * read and write order must match field for field.
 */
public class UploadNotificationConfig implements Parcelable {

	private final int iconResourceID;
	private final String title;
	private final String message;
	private final String completed;
	private final String error;
	private final boolean autoClearOnSuccess;
	private Intent clickIntent;

	public static final Parcelable.Creator<UploadNotificationConfig> CREATOR = new Parcelable.Creator<UploadNotificationConfig>() {
		public UploadNotificationConfig createFromParcel(Parcel in) {
			return new UploadNotificationConfig(in);
		}

		public UploadNotificationConfig[] newArray(int size) {
			return new UploadNotificationConfig[size];
		}
	};

	public UploadNotificationConfig(int iconResourceID, String title, String message, String completed,
			String error, boolean autoClearOnSuccess) {
		this.iconResourceID = iconResourceID;
		this.title = title;
		this.message = message;
		this.completed = completed;
		this.error = error;
		this.autoClearOnSuccess = autoClearOnSuccess;
	}

	private UploadNotificationConfig(Parcel in) {
		iconResourceID = in.readInt();
		title = in.readString();
		message = in.readString();
		completed = in.readString();
		error = in.readString();
		// The boolean travels as an int, with 1 for true and 0 for false, to match the writeInt
		// below.
		autoClearOnSuccess = in.readInt() == 1;
		// Intent's class loader is passed so that the Intent can be rebuilt while reading.
		clickIntent = in.readParcelable(Intent.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(iconResourceID);
		out.writeString(title);
		out.writeString(message);
		out.writeString(completed);
		out.writeString(error);
		out.writeInt(autoClearOnSuccess ? 1 : 0);
		// writeParcelable accepts null, so a config with no click intent comes back with
		// clickIntent null.
		out.writeParcelable(clickIntent, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getIconResourceID() {
		return iconResourceID;
	}

	public void setClickIntent(Intent clickIntent) {
		this.clickIntent = clickIntent;
	}
}
