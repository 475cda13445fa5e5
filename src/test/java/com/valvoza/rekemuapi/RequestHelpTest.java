package com.valvoza.rekemuapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RequestHelpTest extends AppTestBase {

    private RequestHelp openHelp() {
        storeDetails("1");
        launch(MainActivity.class).findViewById(R.id.fab_request).performClick();
        return follow(RequestHelp.class);
    }

    @Test
    public void anEmptyRequestSendsNothing() {
        RequestHelp help = openHelp();

        help.findViewById(R.id.btnRequest).performClick();

        assertEquals("Please enter your required details", ShadowToast.getTextOfLatestToast());
        shadowOf(help.getMainLooper()).idle();
        assertTrue(server.received.isEmpty());
    }

    @Test
    public void theRequestReachesTheServer() throws Exception {
        RequestHelp help = openHelp();
        ((EditText) help.findViewById(R.id.txt_help)).setText("Food and medicine");

        help.findViewById(R.id.btnRequest).performClick();
        await(help::isFinishing);

        Map<String, String> sent = server.received.get(0);
        assertArrayEquals(new String[]{"apid", "need", "nic_no", "mobile_no", "name_with_initials", "location", "help"},
                sent.keySet().toArray());
        assertArrayEquals(new String[]{"YOUR_API_ID", "4", "901234567V", "0771234567", "A. B. Perera", "6.9271,79.8612", "Food and medicine"},
                sent.values().toArray());
        Intent back = shadowOf(app).getNextStartedActivity();
        assertTrue(back.getBooleanExtra("success", false));
        assertTrue(back.getStringExtra("msg").contains("Food and medicine"));
    }
}
