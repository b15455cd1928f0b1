package com.dranevex.callmanage;

import com.dranevex.callmanage.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** Job 14: numbers in international form, by their country code or the app's default country. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void numbersTakeTheirCountrysInternationalForm() {
        Utils utils = new Utils(RuntimeEnvironment.getApplication());

        assertEquals("+1 415-555-0100", utils.getFormattedPhoneNumber("4155550100", "1"));
        assertEquals("+91 98765 43210", utils.getFormattedPhoneNumber("9876543210", null));
        assertEquals("+44 20 7946 0018", utils.getFormattedPhoneNumber("02079460018", "44"));
        assertEquals("9876543210", utils.getFormattedPhoneNumber("9876543210", "x"));
        assertEquals("abc", utils.getFormattedPhoneNumber("abc", "1"));
    }
}
