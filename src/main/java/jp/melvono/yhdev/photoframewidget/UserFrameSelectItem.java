package jp.melvono.yhdev.photoframewidget;

/**
 * One registered frame in the grid: image file path, relation flag, title and the "(WxH)" size
 * text stored with it.
 */
public class UserFrameSelectItem {
	private String path;
	private boolean relation;
	private String title;
	private String size;

	public UserFrameSelectItem(String path, boolean relation, String title,
			String size) {
		super();
		this.path = path;
		this.relation = relation;
		this.title = title;
		this.size = size;
	}

	public String getPath() {
		return path;
	}

	public boolean isRelation() {
		return relation;
	}

	public String getTitle() {
		return title;
	}

	public String getSize() {
		return size;
	}
}
