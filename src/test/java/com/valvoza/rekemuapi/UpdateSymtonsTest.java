package com.valvoza.rekemuapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class UpdateSymtonsTest extends AppTestBase {

    private UpdateSymtons openUpdate() {
        storeDetails("2");
        launch(MainActivity.class).findViewById(R.id.fab).performClick();
        return follow(UpdateSymtons.class);
    }

    @Test
    public void theUpdateReachesTheServerAndTheHistoryListsIt() throws Exception {
        UpdateSymtons update = openUpdate();
        ((Switch) update.findViewById(R.id.switch_fever)).setChecked(true);
        ((Switch) update.findViewById(R.id.switch_sore_throat)).setChecked(true);

        update.findViewById(R.id.btnUpdate).performClick();
        await(update::isFinishing);

        Map<String, String> sent = server.received.get(0);
        assertArrayEquals(new String[]{"apid", "need", "nic_no", "location", "fever", "cough", "shortness_of_breath", "body_aches", "sore_throat"},
                sent.keySet().toArray());
        assertArrayEquals(new String[]{"YOUR_API_ID", "3", "901234567V", "6.9271,79.8612", "1", "0", "0", "0", "1"},
                sent.values().toArray());
        Intent back = shadowOf(app).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("901234567V"));

        main.findViewById(R.id.nav_history).performClick();
        shadowOf(main.getMainLooper()).idle();
        RecyclerView list = main.findViewById(R.id.history_recycler_view);
        await(() -> list.getChildCount() == 1);
        String[] row = new String[5];
        int[] ids = {R.id.history_fever, R.id.history_cough, R.id.history_shortness_of_breath, R.id.history_body_aches, R.id.history_sore_throat};
        for (int i = 0; i < ids.length; i++) {
            row[i] = ((TextView) list.getChildAt(0).findViewById(ids[i])).getText().toString();
        }
        assertArrayEquals(new String[]{"Fever: Yes", "Cough: No", "Shortness of Breath: No", "Body Aches: No", "Sore Throat: Yes"}, row);
    }

    @Test
    public void withTheServerDownTheErrorShows() throws Exception {
        UpdateSymtons update = openUpdate();
        server.stop();

        update.findViewById(R.id.btnUpdate).performClick();
        await(() -> "Error has occurred.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!update.isFinishing());
    }
}
