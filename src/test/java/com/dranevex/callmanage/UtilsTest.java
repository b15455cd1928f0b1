/*
 * Covers three Utils-area helpers: formatting a number by its country code, requesting permissions
 * under separate codes, and LetterTileProvider drawing tiles. Each test builds its helper directly
 * on the Robolectric application or activity, without starting the app. The tile test runs native
 * graphics so that real pixels are drawn and compared.
 */
package com.dranevex.callmanage;

import android.Manifest;
import android.graphics.Bitmap;

import com.dranevex.callmanage.activity.MainActivity;
import com.dranevex.callmanage.utils.LetterTileProvider;
import com.dranevex.callmanage.utils.Permission;
import com.dranevex.callmanage.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 14: numbers in international form, by their country code or the app's default country; the
 * contacts' letter tiles; and permission requests under their own codes.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void numbersTakeTheirCountrysInternationalForm() {
        Utils utils = new Utils(RuntimeEnvironment.getApplication());

        assertEquals("+1 415-555-0100", utils.getFormattedPhoneNumber("4155550100", "1"));
        // A null country code falls back to the app's default country, 91 in this case.
        assertEquals("+91 98765 43210", utils.getFormattedPhoneNumber("9876543210", null));
        // The national "0" prefix is dropped before the UK number is formatted.
        assertEquals("+44 20 7946 0018", utils.getFormattedPhoneNumber("02079460018", "44"));
        // An unparseable country code or number is returned unchanged.
        assertEquals("9876543210", utils.getFormattedPhoneNumber("9876543210", "x"));
        assertEquals("abc", utils.getFormattedPhoneNumber("abc", "1"));
    }

    @Test
    public void eachPermissionIsAskedUnderItsOwnCode() {
        // The activity is built but not created, which is enough for it to record permission
        // requests.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        Permission permission = new Permission(activity);

        // The permission is not yet granted, so the check issues a request with its own code.
        permission.isFineLocationPermissionGranted();
        assertEquals(Permission.REQUEST_GET_FINE_LOCATION_PERMISSION, Shadows.shadowOf(activity).getLastRequestedPermission().requestCode);
        permission.isCoarseLocationPermissionGranted();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, Shadows.shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(Permission.REQUEST_GET_COARSE_LOCATION_PERMISSION, Shadows.shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void letterTilesKeepTheirLookAfterALetterOnlyImage() {
        LetterTileProvider tiles = new LetterTileProvider(RuntimeEnvironment.getApplication());
        // A copy of the "AR" tile drawn before any letter-only image, to compare against later.
        Bitmap before = tiles.getLetterTile("AR", "1", 96, 96);

        tiles.getLetterOnly("B", 40, 96, 96);
        // Drawing a letter-only image in between must not change the tile. sameAs compares the two
        // bitmaps pixel by pixel.
        assertTrue(before.sameAs(tiles.getLetterTile("AR", "1", 96, 96)));
    }
}
