/*
 * Checks that tools' R string ids equal the app R's ids and resolve to the same texts, running
 * under a plain Application so that the app's own Application class is not created.
 */
package com.garbevia.tools;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The hand-written ids of tools/R.java must name the same strings as the generated app R. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FixedStringIdsTest {

    @Test
    public void fixedIdsResolveToTheirTexts() {
        Context context = RuntimeEnvironment.getApplication();
        // Equal ids alone would not show what they resolve to, so the texts are compared too, one
        // against a literal and one against the app's own string.
        assertEquals(com.garbevia.bestring.R.string.failed, R.string.failed);
        assertEquals("Failed", context.getString(R.string.failed));
        assertEquals(context.getString(com.garbevia.bestring.R.string.title_firmware_update_result),
                context.getString(R.string.title_firmware_update_result));
    }
}
