package cn.com.belterix.clover.album.model;

/**
 * Whether the picture at the same index of the album's list is chosen for deletion.
 */
public class DeletePicturesItem {

	public boolean isSelected;
}
