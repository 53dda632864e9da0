package cn.com.belterix.clover.view;

/** Shares a video with the host's class (see ClassFileFiles). */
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
