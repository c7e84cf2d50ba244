/*
 * Abstract serializable parent that shares a root node name and the UTF-8 charset name.
 */
package cn.pelderel.app.bean;

import java.io.Serializable;

public abstract class Base implements Serializable {
	public static final String NODE_ROOT = "pelderel";
	public static final String UTF8 = "UTF-8";
}
