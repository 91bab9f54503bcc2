/*
 * Holds a user's profile for reading: nickname, vehicle details, personal traits, counts, a score,
 * two flags and a list of UserPortrait entries. Every field is exposed through a getter, and
 * birthDay is the only one with a setter; it is kept as a millisecond timestamp and turned into a
 * date string on each read.
 */
package com.cyranex.extra.api;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PersonalDetailInfo {

    private String nickname;
    private String plateNumber;
    private String color;
    private String age;
    private String occupation;
    private String oftenAppear;
    private String portrait;
    private String signature;
    private String constellation;
    private String hometown;
    private String carpicture;
    private String subBrand;
    private String interesting;

    private int type;
    private int emotionalState;
    private double score;
    private int orderCount;
    private int evalutionCount;

    private boolean gender;
    private  boolean  authenticated;


    private List<UserPortrait> userPortraits;

    /**
     * Epoch milliseconds; 0 is the default and means no birthday, for which getBirthDay returns an
     * empty string.
     */
    private long birthDay = 0;

    public String getAge() {
        return age;

    }

    public String getConstellation() {
        return constellation;
    }


    public int getOrderCount() {
        return orderCount;
    }

    public double getScore() {
        return score;
    }



    public String getNickname() {
        return nickname;
    }

    public String getSignature() {
        return signature;
    }

    public int getEmotionalState() {
        return emotionalState;
    }

    public int getType() {
        return type;
    }

    public int getEvalutionCount() {
        return evalutionCount;
    }

    public boolean isGender() {
        return gender;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public String getOccupation() {
        return occupation;
    }

    public String getInteresting() {
        return interesting;
    }

    /**
     * Formats with a new SimpleDateFormat on each call, using the default locale and time zone, so
     * the same timestamp can give different days in different zones; for example 86400000 gives
     * "1970-01-02" in UTC. Negative values are formatted as dates before 1970.
     */
    public String getBirthDay() {
        return birthDay == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                .format(new Date(birthDay));
    }

    public String getOftenAppear() {
        return oftenAppear;
    }

    public String getHometown() {
        return hometown;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getCarpicture() {
        return carpicture;
    }

    public String getSubBrand() {
        return subBrand;
    }

    public String getColor() {
        return color;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    /**
     * Returns the stored list itself, which stays null when nothing has been assigned to the
     * field.
     */
    public List<UserPortrait> getUserPortraits() {
        return userPortraits;
    }

    public void setBirthDay(long birthDay) {
        this.birthDay = birthDay;
    }
}
