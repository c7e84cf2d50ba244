/*
 * Pairs each device state with a numeric code from 0 to 8 and a Chinese display label; mapping a
 * code back to a state means scanning values().
 */
package cn.pelderel.app.bean;

public enum DeviceState {
	DS_STATE_DISARM(0, "撤防"), DS_STATE_DEFENCE(1, "布防"), DS_STATE_NORMAL(2,
			"正常"), DS_STATE_ALARM(3, "报警中...."), DS_STATE_LOCK(4, "上锁"), DS_STATE_UNLOCK(
			5, "开锁"), DS_STATE_OFFLINE(6, "离线"), DA_STATE_POWER_ON(7, "通电"), DA_STATE_POWER_OFF(
			8, "断电");

	private int state;
	private String stateValue;

	private DeviceState(int state, String stateValue) {
		this.state = state;
		this.stateValue = stateValue;
	}

	public int getState() {
		return state;
	}

	public String getStateValue() {
		return stateValue;
	}
}
