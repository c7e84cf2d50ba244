/*
 * Read-only theme entry: image and style ints plus a title, all fixed by the constructor.
 */
package cn.pelderel.app.bean;

/**
 * 主题: 预览图, 标题和样式
 */
public class ThemeLibrary {
	private int image;
	private String title;
	private int style;

	public ThemeLibrary(int image, String title, int style) {
		this.image = image;
		this.title = title;
		this.style = style;
	}

	public int getImage() {
		return image;
	}

	public String getTitle() {
		return title;
	}

	public int getStyle() {
		return style;
	}
}
