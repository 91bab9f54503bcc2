/*
 * Contract for a wheel picker: row count, adapter, data, click and loop settings, and linking
 * wheels through join and joinDatas, with constants 3, false and false for size, click and loop.
 */
package com.cyranex.extra.wheel.widget;

import com.cyranex.extra.wheel.adapter.BaseWheelAdapter;

import java.util.HashMap;
import java.util.List;

public interface IWheelView<T> {

	int WHEEL_SIZE = 3;
	boolean CLICKABLE = false;
	boolean LOOP = false;

	void setWheelSize(int wheelSize);
	void setWheelAdapter(BaseWheelAdapter<T> adapter);
	void setWheelClickable(boolean clickable);
	void setWheelData(List<T> data);
	void setLoop(boolean isLoop);
	void joinDatas(HashMap<String,List<T>> datas);
	void join(WheelView otherWheelView);
}
