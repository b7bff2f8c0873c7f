package jp.melvono.yhdev.photoframewidget;

/**
 * One row of the folder and file browsers: the entry name and whether it is a folder, an image
 * file or the ".." entry that leads to the parent folder.
 */
public class FileListItem {
	private String name;
	private boolean dir;
	private boolean image;
	private boolean parent;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isDir() {
		return dir;
	}

	public void setDir(boolean dir) {
		this.dir = dir;
	}

	public boolean isImage() {
		return image;
	}

	public void setImage(boolean image) {
		this.image = image;
	}

	public boolean isParent() {
		return parent;
	}

	public void setParent(boolean parent) {
		this.parent = parent;
	}
}
