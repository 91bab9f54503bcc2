/*
 * Holds a list of orders, and each entry flattens several things into one object. These are the
 * order itself (type, route with start and end coordinates, times, weight, volume and goods), its
 * pricing (price, promoFee, servicePrice, thankFee, and the free and carpool flags), a user
 * profile with car details, consigner and consignee contacts, the latest chat message and a
 * blacklist flag.
 */
package com.cyranex.bean;

import java.util.List;

public class MyOrderBean {
	public    int status;
	public    long currentDate;
	public    MyOrderBean1 data;
	public    class MyOrderBean1{
		public    List<MyOrderBean2> data;
		public    class MyOrderBean2{
			public    int orderId;
			public    int orderType;
			public    String customerPhone;
			public    String producerPhone;
			public    long addDatetime;
			public    int value;
			public    long launchDatetime;
			/**
			 * An int kept beside the long launchDatetime; nothing in this class combines the two.
			 */
			public    int launchDatetimeSupplement;
			public    String startLocation;
			public    double startLatitude;
			public    double startLongitude;
			public    String endLocation;
			public    double endLatitude;
			public    double endLongitude;
			public    int orderCount;
			public    String message;
			public    int type;
			public    String nickname;
			public    String portrait;
			public    boolean authenticated;
			public    boolean requiredAuthentication;
			public    boolean gender;
			public    String hometown;
			public    String occupation;
			public    String age;
			public    String carpicture;
			public    String brand;
			public    String subBrand;
			public    String plateNumber;
			public    String color;
			public    String goodName;
			/**
			 * carId is a String here, while CarMessageBean and OrderMessageBean hold it as an int,
			 * so moving it between them needs a conversion.
			 */
			public    String carId;
			public    String carType;
			public    String volume;
			public    double distance;
			public    String reachType;
			public    long reachedDate;
			public    boolean rangeFlag;
			/**
			 * The money fields mix types: price, promoFee and servicePrice are doubles, while
			 * thankFee and value are ints, so any sum of them is computed in double.
			 */
			public    double price;
			public    double promoFee;
			public    double servicePrice;
			public    String promoCardId;
			public    boolean freeFlag;
			public    String explainText;
			public    int thankFee;
			public    boolean carpoolFlag;
			public    double distanceToStart;
			public    String consignerName;
			public    String consignerAddressSupplement;
			public    String consignerPhone;
			public    String consigneeName;
			public    String consigneeAddressSupplement;
			public    String consigneePhone;
			public    String supplementInfo;
			public    String pictures;
			public    String occupationpicture;
			public    String lastMessage;
			public    long lastMessageDate;
			public    int personCount;
			public    String localZone;
			public    int weight;
			/**
			 * The order's own status, separate from the outer response status.
			 */
			public    int status;
			public    boolean inBlackList;
			public    String vehicleLicense;
			public    String drivingLicense;
			public    int goodsinfoId;
		}
	}
	
}
