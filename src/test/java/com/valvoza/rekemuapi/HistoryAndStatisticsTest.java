/*
 * Checks the History tab and the Home statistics against ApiServer. Updates are placed on the
 * server directly through server.answer. The test then compares the tab's list rows, the tab's
 * behaviour with the server stopped, and the figures Home saves in the preferences against what
 * was stored or against the statistics.json file.
 */
package com.valvoza.rekemuapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HistoryAndStatisticsTest extends AppTestBase {

    /**
     * Builds an update form in the order its fields are listed and passes it to server.answer.
     * Only fever and location change between calls.
     */
    private void storeUpdate(String fever, String location) {
        Map<String, String> form = new LinkedHashMap<>();
        String[] fields = {"need", "3", "nic_no", "901234567V", "location", location, "fever", fever,
                "cough", "0", "shortness_of_breath", "0", "body_aches", "0", "sore_throat", "0"};
        for (int i = 0; i < fields.length; i += 2) {
            form.put(fields[i], fields[i + 1]);
        }
        server.answer(form);
    }

    private String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void historyListsEachStoredUpdate() throws Exception {
        storeUpdate("1", "6.9271,79.8612");
        storeUpdate("0", "7.2906,80.6337");
        storeDetails("2");
        MainActivity main = launch(MainActivity.class);

        main.findViewById(R.id.nav_history).performClick();
        shadowOf(main.getMainLooper()).idle();
        RecyclerView list = main.findViewById(R.id.history_recycler_view);
        await(() -> list.getChildCount() == 2);

        assertEquals("Fever: Yes", text(list, 0, R.id.history_fever));
        assertEquals("6.9271,79.8612", text(list, 0, R.id.history_location));
        assertEquals("Fever: No", text(list, 1, R.id.history_fever));
        assertEquals("7.2906,80.6337", text(list, 1, R.id.history_location));
        // Only the shape of the time stamp is checked (four-digit year, two-digit month and day,
        // then hours, minutes and seconds), because its value depends on when the update was
        // stored.
        assertTrue(text(list, 1, R.id.history_last_updated_date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void withTheServerDownHistoryShowsTheErrorAndNoRowAndNoLoadingBoxStays() throws Exception {
        storeDetails("2");
        server.stop();
        MainActivity main = launch(MainActivity.class);

        main.findViewById(R.id.nav_history).performClick();
        await(() -> ShadowToast.showedToast("Error has occurred."));
        // Two toasts must appear in all and the list must stay empty. The last wait ends only when
        // no dialog shown so far is still on screen, so a loading box left open fails the test.
        await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.history_recycler_view)).getChildCount());
        await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void homeKeepsTheFiguresOfTheStatisticsHost() throws Exception {
        // The expected figures come from stubs/statistics.json, read relative to the working
        // directory, so the test depends on the directory it runs from.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs", "statistics.json")), StandardCharsets.UTF_8))
                .getJSONObject("data");
        storeDetails("2");
        launch(MainActivity.class);

        // The wait ends when update_date_time appears. After that, every listed key must equal its
        // value in the file's data object.
        await(() -> prefs.contains("update_date_time"));
        for (String key : new String[]{"local_new_cases", "local_total_cases", "local_recovered", "local_deaths", "local_new_deaths", "update_date_time"}) {
            assertEquals(data.getString(key), prefs.getString(key, null));
        }
    }
}
