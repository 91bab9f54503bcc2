/*
 * Read-only data holder for an industry entry, with id, picture, name and parent id, offering
 * getters and no setters.
 */
package com.cyranex.extra.api;

public class Industry {
    private int industryId;
    private String industryPic;
    private String name;
    private int parentId;

    public int getIndustryId() {
        return industryId;
    }

    public String getIndustryPic() {
        return industryPic;
    }

    public String getName() {
        return name;
    }

    public int getParentId() {
        return parentId;
    }

}
