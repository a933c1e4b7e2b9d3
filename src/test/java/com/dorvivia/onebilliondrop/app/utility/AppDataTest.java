/*
 * Checks AppData's static helpers: filtering a drop list by location or category, and mapping
 * category or sub-category names to map pins, images and colours. Three drops share the filters;
 * two of them have the same city in different case.
 */
package com.dorvivia.onebilliondrop.app.utility;

import static com.dorvivia.onebilliondrop.app.utility.AppData.*;
import static org.junit.Assert.*;

import com.dorvivia.onebilliondrop.app.R;
import com.dorvivia.onebilliondrop.app.model.DropItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppDataTest {

    /**
     * Sets only the two fields the filters read.
     */
    private static DropItem drop(String category, String address) {
        DropItem d = new DropItem();
        d.category_name = category;
        d.address = address;
        return d;
    }

    private final DropItem a = drop("Zero Hunger", "Oslo"), b = drop("Climate Action", "Bergen"), c = drop("Life on Land", "OSLO");
    private final ArrayList<DropItem> all = new ArrayList<>(List.of(a, b, c));

    @Test
    public void searchesFilterInOrder() {
        // Matches ignore case and keep the list's original order.
        assertEquals(List.of(a, c), searchDropByLoc(all, "oslo"));
        // An empty location query returns a new list, while the category keyword all, in any case,
        // returns the very same list.
        assertNotSame(all, searchDropByLoc(all, ""));
        assertSame(all, searchDropByCategory(all, "aLL"));
        assertEquals(List.of(b), searchDropByCategory(all, "climate"));
    }

    @Test
    public void mapPinsMatchWholeNamesInAnyCase() {
        // Pin lookup needs the whole name with its punctuation but ignores case; a name missing
        // one comma, or null, gives 0.
        assertEquals(R.drawable.zero_hunger_map_icon, getMapPinImgByCategoryName("ZERO HUNGER"));
        assertEquals(R.drawable.peace_justice_map_icon, getMapPinImgByCategoryName("Peace, Justice, and Strong Institutions"));
        assertEquals(0, getMapPinImgByCategoryName("Peace, Justice and Strong Institutions"));
        assertEquals(0, getMapPinImgByCategoryName(null));
    }

    @Test
    public void imagesAndColoursFallBackToNoPoverty() {
        // Image lookups ignore case, and an unknown or null name falls back to the no_poverty
        // image.
        assertEquals(R.drawable.clean_waters, getImgByCategoryName("clean water and sanitation"));
        assertEquals(R.drawable.no_poverty, getImgByCategoryName("Music"));
        assertEquals(R.drawable.no_poverty, getImgByCategoryName(null));
        assertEquals(R.drawable.clean_water, getImgBySubCategoryName("Clean Water"));
        assertEquals(R.drawable.foster_are_for_orphans, getImgBySubCategoryName("foster care for orphans"));
        assertEquals(R.drawable.no_poverty, getImgBySubCategoryName(null));
        // Colours come back as ARGB ints; an unknown or null name gets the same fallback colour,
        // 0xFFEB1C2D.
        assertEquals(0xFF48773E, getColorByCategoryName("CLIMATE ACTION"));
        assertEquals(0xFFEB1C2D, getColorByCategoryName("Music"));
        assertEquals(0xFFEB1C2D, getColorByCategoryName(null));
    }
}
