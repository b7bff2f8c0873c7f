/*
 * Mutable value holder pairing a frame's layout resource id, its display title and the drawable id
 * used for its grid thumbnail. FrameSelectActivity builds these and FrameSelectAdapter reads them.
 */
package jp.melvono.yhdev.photoframewidget;

public class FrameSelectItem {
	private int frameLayoutId;
	private String title;
	private int frameImageResId;
	
	/**
	 * Ids are stored exactly as given, including a 0 from a failed resource lookup.
	 */
	public FrameSelectItem(int frameLayoutId, String title,
			int frameImageResId) {
		super();
		this.frameLayoutId = frameLayoutId;
		this.title = title;
		this.frameImageResId = frameImageResId;
	}

	public int getFrameLayoutId() {
		return frameLayoutId;
	}

	public void setFrameLayoutId(int frameLayoutId) {
		this.frameLayoutId = frameLayoutId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getFrameImageResId() {
		return frameImageResId;
	}

	public void setFrameImageResId(int frameImageResId) {
		this.frameImageResId = frameImageResId;
	}
	
}
