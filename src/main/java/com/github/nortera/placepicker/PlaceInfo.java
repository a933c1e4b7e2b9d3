package com.github.nortera.placepicker;

/**
 * This class is used to store information about a place: its Google Places
 * identifier, name and description.
 */

public class PlaceInfo {

    public boolean isLink = true;
    public String placeId;
    public String description;
    public String name;

    /**
     * Only this constructor leaves isLink true; placeId and description start empty, so
     * getDescription returns the name followed by a trailing ", ".
     */
    PlaceInfo(String name) {
        this.name = name;
        placeId = "";
        description = "";
    }

    public PlaceInfo(String placeId, String name, String description) {
        isLink = false;
        this.placeId = placeId;
        this.name = name;
        this.description = description;
    }

    public String getDescription() {
        return name + ", " + description;
    }

    @Override
    public String toString() {
        return placeId + ": <" + name + ">";
    }
}
