/*
 * Wraps a single android Toast behind the IToast interface. Configuration calls mutate that one
 * toast and return the wrapper for chaining. makeTextShow instead builds and shows a separate
 * one-off toast.
 */
package com.valtanex.toast;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * Hands out the IToast the toast helpers configure: a system Toast behind the interface.
 */
public class ToastFactory {

	public static IToast getInstance(Context context) {
		// The application context keeps the toast from holding on to the caller's activity.
		return new SystemToast(context.getApplicationContext());
	}

	private static class SystemToast implements IToast {
		private final Context context;
		private final Toast toast;

		SystemToast(Context context) {
			this.context = context;
			// A single toast is created for each wrapper up front, and show, setText and the other
			// setters all act on that same instance.
			this.toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		}

		@Override
		public void show() {
			toast.show();
		}

		@Override
		public void cancel() {
			toast.cancel();
		}

		@Override
		public IToast setView(View view) {
			toast.setView(view);
			return this;
		}

		@Override
		public IToast setText(String text) {
			toast.setText(text);
			return this;
		}

		@Override
		public void makeTextShow(String text, long duration) {
			// This bypasses the configured toast, so a view, gravity or margin set earlier does
			// not apply here.
			Toast.makeText(context, text, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
		}

		/** Durations above two seconds show long, others short. */
		@Override
		public IToast setDuration(long duration) {
			// This accepts either milliseconds or the LENGTH_LONG constant itself. For example,
			// 3000 and LENGTH_LONG both give long, and 1500 gives short.
			toast.setDuration(duration > 2000 || duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
			return this;
		}

		@Override
		public IToast setGravity(int gravity, int xOffset, int yOffset) {
			toast.setGravity(gravity, xOffset, yOffset);
			return this;
		}

		@Override
		public IToast setMargin(float horizontal, float vertical) {
			toast.setMargin(horizontal, vertical);
			return this;
		}
	}
}
