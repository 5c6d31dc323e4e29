package com.velnevik.base.ui;

/**
 * Progress indicator modes; indeterminate and count together make up the indicator state.
 */
public enum ProgressMode{

	/**
	 * 不显示
	 */
	none,
	
	/**
	 * 不确定(和下面的共同组成指示器状态)
	 */
	indeterminate,
	
	/**
	 * 显示数量
	 */
	count
}
