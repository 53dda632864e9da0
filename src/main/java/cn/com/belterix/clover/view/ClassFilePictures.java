package cn.com.belterix.clover.view;

/** Shares a picture with the class shown (see ClassFileFiles). */
public class ClassFilePictures extends ClassFileFiles {

	@Override
	protected String mimeType() {
		return "image/*";
	}

	@Override
	protected int fileType() {
		return 2;
	}
}
