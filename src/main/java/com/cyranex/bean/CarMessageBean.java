/*
 * Holds one user's car profile response: an outer status and currentDate wrap a data object that
 * carries its own currentDate and a single record. The record mixes account details, profile text,
 * driving license, vehicle license and car picture paths, each with its own boolean status flag,
 * car brand and plate details, and a list of portrait pictures.
 */
package com.cyranex.bean;

import java.util.List;

public class CarMessageBean {
	public    int status;
	public    long currentDate;
	public    CarMessageBean1 data;
	public    class CarMessageBean1{
		public    long currentDate;
		public    CarMessageBean2 data;
		public    class CarMessageBean2{
			public    int userinfoId;
			public    String phone;
			public    long registerDate;
			public    boolean islocked;
			public    int orderCount;
			public    long lastLoginDate;
			public    int type;
			public    String portrait;
			public    String nickname;
			public    boolean gender;
			public    String signature;
			public    String hometown;
			public    String occupation;
			public    String age;
			public    String drivingLicense;
			public    boolean drivingLicenseStatus;
			public    boolean authenticated;
			public    String vehicleLicense;
			public    boolean vehicleLicenseStatus;
			public    String carpicture;
			public    boolean carpictureStatus;
			public    String brand;
			public    String subBrand;
			public    String plateNumber;
			public    String color;
			public    int carId;
			public    List<UserPortrait> userPortraits;
			/**
			 * Each portrait entry ties a picture to a phone and an integer tag.
			 */
			public    class UserPortrait{
				public    int id;
				public    int tag;
				public    String phone;
				public    String picture;
			}
		}
	}
}
