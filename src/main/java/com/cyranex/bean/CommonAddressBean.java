/*
 * Holds a list of saved addresses for a phone, each with an id, a street address, a house number,
 * a zone, a display name and a latitude and longitude pair held as doubles.
 */
package com.cyranex.bean;

import java.util.List;

public class CommonAddressBean {
	public    int status;
	public    CommonAddressBean1 data;
	public    class CommonAddressBean1{
		public    List<CommonAddressBean2> data;
		public    class CommonAddressBean2{
			public    double latitude;
			public    int id;
			public    String phone;
			public    String address;
			public    String houseNumber;
			public    String localZone;
			public    double longitude;
			public    String addressName;
		}
	}
}
