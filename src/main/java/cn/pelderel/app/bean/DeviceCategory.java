/*
 * Numbers the device families with ids 1, 2, 3 and 50, so use getCategoryId rather than ordinal.
 */
package cn.pelderel.app.bean;

public enum DeviceCategory {
	CATEGORY_LIGHT(1), CATEGORY_ENVIRONMENT(2), CATEGORY_SECURITY(3), CATEGORY_SOCKET(
			50);

	private int categoryId;

	private DeviceCategory(int categoryId) {
		this.categoryId = categoryId;
	}

	public int getCategoryId() {
		return categoryId;
	}

}
