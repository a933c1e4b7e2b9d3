package com.github.nortera.placepicker;

/**
 * A picked place: its Google Places identifier and, once fetched, its coordinates.
 */
public class PlaceDetail {

    public String placeId;
    public double latitude;
    public double longitude;
}
