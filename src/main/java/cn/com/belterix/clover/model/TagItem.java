package cn.com.belterix.clover.model;

import cn.com.belterix.tweet.entity.Tag;

import java.util.List;

/**
 * A tag as a choice in a list: chosen or not, enabled or not; a grade of notice receivers
 * carries its classes and the number of people it reaches.
 */
public class TagItem extends Tag {

	private static final long serialVersionUID = 1L;

	private boolean selected;
	private boolean enabled = true;
	private String gradeName;
	private List<ClassNoticeReceiver> clazzs;

	public TagItem() {
	}

	public TagItem(String title) {
		setTitle(title);
	}

	public TagItem(String id, String title) {
		setId(id);
		setTitle(title);
	}

	public TagItem(Tag tag) {
		this(tag, false);
	}

	public TagItem(Tag tag, boolean selected) {
		setId(tag.getId());
		setTitle(tag.getTitle());
		setGroupPosition(tag.getGroupPosition());
		setChildPosition(tag.getChildPosition());
		setNum(tag.getNum());
		this.selected = selected;
	}

	/**
	 * The tag's text.
	 */
	public String getName() {
		return getTitle();
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getGradeName() {
		return gradeName;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}

	public List<ClassNoticeReceiver> getClazzs() {
		return clazzs;
	}
}
