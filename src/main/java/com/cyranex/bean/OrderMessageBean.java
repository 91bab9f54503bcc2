/*
 * Holds one order in full detail under a status and a doubly nested data object. It covers the
 * route and its times from ordering and carrying through to finish and payment, the goods and
 * pricing, the customer and producer phones with two evaluations and their scores, car and profile
 * details, consigner and consignee contacts, and a cancelReason.
 */
package com.cyranex.bean;

public class OrderMessageBean {
	public    int status;
	public    OrderMessageBean1 data;
	public    class OrderMessageBean1{
		public    OrderMessageBean2 data;
		public    class OrderMessageBean2{
			public    int orderId;
			public    int carId;
			public    int type;
			public    String phone;
			public    int orderType;
			public    long orderDatetime;
			public    long carryDatetime;
			public    String reachType;
			public    long reachedDate;
			public    String startLocation;
			public    double startLatitude;
			public    double startLongitude;
			public    String endLocation;
			public    double endLatitude;
			public    double endLongitude;
			public    long finishDatetime;
			public    String customerPhone;
			/**
			 * evaluation1 with score1 and evaluation2 with score2 are two separate evaluations
			 * with integer scores, while score is a double held apart from them.
			 */
			public    String evaluation1;
			public    String evaluation2;
			public    int score1;
			public    int score2;
			public    double score;
			public    String producerPhone;
			public    long addDatetime;
			public    int weight;
			public    String goodName;
			public    int goodsinfoId;
			public    String volume;
			public    double distance;
			public    double price;
			public    double servicePrice;
			/**
			 * promoFee and distanceToStart are ints here but doubles in MyOrderBean, so a value
			 * copied from there needs a cast that drops any fraction, for example 2.5 becomes 2.
			 */
			public    int promoFee;
			public    String promoCardId;
			public    int orderCount;
			public    String nickname;
			public    String portrait;
			public    String age;
			public    boolean authenticated;
			public    String hometown;
			public    String occupation;
			public    String occupationpicture;
			public    boolean requiredAuthentication;
			public    int distanceToStart;
			public    boolean gender;
			public    boolean freeFlag;
			public    String explainText;
			public    int thankFee;
			public    boolean carpoolFlag;
			public    String carpicture;
			public    String brand;
			public    String subBrand;
			public    String plateNumber;
			public    String color;
			public    int value;
			/**
			 * The order status as an int, separate from the outer response status.
			 */
			public    int status;
			public    int personCount;
			public    String pictures;
			public    String localZone;
			public    String carType;
			public    boolean rangeFlag;
			public    long launchDatetime;
			public    int launchDatetimeSupplement;
			public    String consignerName;
			public    String consignerAddressSupplement;
			public    String consignerPhone;
			public    String consigneeName;
			public    String consigneeAddressSupplement;
			public    String consigneePhone;
			public    String supplementInfo;
			public    String cancelReason;
			public    long payDatetime;
		}
	}
}
