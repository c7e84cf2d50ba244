package cn.pelderel.app.bean;

import java.io.Serializable;

/**
 * 面板可关联的场景 (OtherPanelActivity 的对话框数据类型)
 */
@SuppressWarnings("serial")
public class Scene implements Serializable {
}
