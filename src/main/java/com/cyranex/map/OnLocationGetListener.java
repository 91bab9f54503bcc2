/*
 * Two callbacks, each handing a PositionEntity to the implementing listener.
 */
package com.cyranex.map;

public interface OnLocationGetListener {
	//定位
	public void onLocationGet(PositionEntity positionEntity);

	//编码
	public void onRegecodeGet(PositionEntity positionEntity);
}
