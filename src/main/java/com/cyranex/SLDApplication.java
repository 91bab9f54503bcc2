/*
 * Keeps a process-wide list of live activities so the app can close every screen at once. onCreate
 * stores the singleton and registers lifecycle callbacks that add each activity when it is created
 * and drop it when it is destroyed. exit() then finishes whatever is still listed and empties the
 * list.
 */
package com.cyranex;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 应用：记录打开的页面，退出时全部关闭
 */
public class SLDApplication extends Application {
	/**
	 * Assigned in onCreate, so getInstance returns null until that has run.
	 */
	private static SLDApplication instance;
	private final List<Activity> activityList = new ArrayList<Activity>();

	public static SLDApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// 每个创建的页面都登记，销毁时移除
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				addActivity(activity);
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				activityList.remove(activity);
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
	}

	/** 登记页面 */
	public void addActivity(Activity activity) {
		// The contains check keeps each activity listed at most once, because both the lifecycle
		// callback and direct callers of addActivity can register the same screen.
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	/** 退出程序：关闭所有页面 */
	public void exit() {
		// Iterates over a copy so that changes to activityList during the loop, such as the
		// destroy callback removing an entry, cannot cause a ConcurrentModificationException.
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			activity.finish();
		}
		activityList.clear();
	}
}
