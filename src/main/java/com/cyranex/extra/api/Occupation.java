/*
 * Read-only holder for an occupation entry, with the same id, name and parent id fields as
 * Industry but no picture.
 */
package com.cyranex.extra.api;

public class Occupation {
    private int industryId;
    private String name;
    private int parentId;

    public int getIndustryId() {
        return industryId;
    }

    public String getName() {
        return name;
    }

    public int getParentId() {
        return parentId;
    }
}
