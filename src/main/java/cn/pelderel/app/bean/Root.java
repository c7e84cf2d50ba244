/*
 * Mutable holder that bundles one object each of the version, status, device, gateway, function,
 * condition, action and pattern types under a Long id; every reference stays null until its setter
 * is called.
 */
package cn.pelderel.app.bean;

public class Root {
	private Long id;
	private Version mVersion;
	private Status mStatus;
	private Device mDevice;
	private Gateway mGateway;
	private Function mFunction;
	private Condition mCondition;
	private Action mAction;
	private Pattern mPattern;

	public Root() {
	}

	/**
	 * Sets only the id; every bean reference stays null.
	 */
	public Root(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Accessors keep the field's m prefix, as in getmAction, so bean introspection reports the
	 * property as mAction rather than action.
	 */
	public Action getmAction() {
		return mAction;
	}

	public void setmAction(Action mAction) {
		this.mAction = mAction;
	}

	public Condition getmCondition() {
		return mCondition;
	}

	public void setmCondition(Condition mCondition) {
		this.mCondition = mCondition;
	}

	public Device getmDevice() {
		return mDevice;
	}

	public void setmDevice(Device mDevice) {
		this.mDevice = mDevice;
	}

	public Pattern getmPattern() {
		return mPattern;
	}

	public void setmPattern(Pattern mPattern) {
		this.mPattern = mPattern;
	}

	public Function getmFunction() {
		return mFunction;
	}

	public void setmFunction(Function mFunction) {
		this.mFunction = mFunction;
	}

	public Gateway getmGateway() {
		return mGateway;
	}

	public void setmGateway(Gateway mGateway) {
		this.mGateway = mGateway;
	}

	public Status getmStatus() {
		return mStatus;
	}

	public void setmStatus(Status mStatus) {
		this.mStatus = mStatus;
	}

	public Version getmVersion() {
		return mVersion;
	}

	public void setmVersion(Version mVersion) {
		this.mVersion = mVersion;
	}
}
