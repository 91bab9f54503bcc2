/*
 * Holds app-wide static state: a shared activity list and a photo limit of nine.
 */
package com.cyranex.util.cameraalbum;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PublicWay {

	/**
	 *功能：活动列表
	 */
	public static List<Activity> activityList = new ArrayList<Activity>();

	/**
	 * 功能：用于限制拍照数目
	 */
	public static int num = 9;
}
