package cn.com.belterix.clover.view;

/** Shares a video with the class shown (see ClassFileFiles). */
public class ClassFileVideo extends ClassFileFiles {

	@Override
	protected String mimeType() {
		return "video/*";
	}

	@Override
	protected int fileType() {
		return 3;
	}
}
