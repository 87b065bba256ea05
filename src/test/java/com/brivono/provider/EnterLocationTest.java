/*
 * Tests the manual coordinate screen. A valid pair is mocked on both providers, saved with flag 1,
 * sent to the host, and the screen closes. Each bad input shows its own error message and empties
 * both fields.
 */
package com.brivono.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class EnterLocationTest extends AppTest {

    /**
     * Fills both fields and clicks submit, as a user would; MapsActivityTest reuses it.
     */
    static void submit(EnterLocation screen, String latitude, String longitude) {
        ((TextView) screen.findViewById(R.id.edit_text_latitude)).setText(latitude);
        ((TextView) screen.findViewById(R.id.edit_text_longitude)).setText(longitude);
        screen.findViewById(R.id.button_submit).performClick();
    }

    @Test
    public void validPairIsMockedSavedSentAndCloses() {
        EnterLocation screen = Robolectric.buildActivity(EnterLocation.class).setup().get();
        // Spaces around the latitude are accepted, so the input is trimmed before it is parsed.
        submit(screen, " 12.5 ", "-3.25");
        assertMocked(12.5, -3.25);
        assertSaved(1, 12.5, -3.25);
        assertSent(12.5, -3.25);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void invalidInputShowsItsErrorAndClearsTheFields() {
        EnterLocation screen = Robolectric.buildActivity(EnterLocation.class).setup().get();
        // Each row holds a latitude, a longitude and the name of the expected error string. The
        // bounds are tested just outside ±90 and ±180, on both sides.
        String[][] cases = {{"", "1", "latitude_or_longitude_null"}, {"1", "east", "error_invalid_format"},
                {"90.5", "1", "error_invalid_latitude"}, {"-90.5", "1", "error_invalid_latitude"},
                {"1", "180.5", "error_invalid_longitude"}, {"1", "-180.5", "error_invalid_longitude"}};
        for (String[] c : cases) {
            submit(screen, c[0], c[1]);
            // Looks the string up by name, so the table can hold plain names instead of resource
            // ids.
            int id = screen.getResources().getIdentifier(c[2], "string", screen.getPackageName());
            assertEquals(screen.getString(id), ((TextView) screen.findViewById(R.id.text_view_error_msg)).getText().toString());
            assertEquals("", ((TextView) screen.findViewById(R.id.edit_text_latitude)).getText().toString());
            assertEquals("", ((TextView) screen.findViewById(R.id.edit_text_longitude)).getText().toString());
        }
        // After all the bad inputs, nothing was sent or mocked and the screen is still open.
        assertTrue(sentCommands().isEmpty());
        assertTrue(TestProviders.mocked.isEmpty());
        assertFalse(screen.isFinishing());
    }
}
