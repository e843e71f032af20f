/*
 * Runs against the stub server: two hosts go on air in different countries, then the country
 * picker opens. The test checks the label and text colour of the chip at position 1, before and
 * after a tap. It then follows the intent that the tap starts to a room list, which must hold only
 * that country's host. The rooms are created before the activity starts, so the chips and the room
 * list both load from data the server already has.
 */
package com.pelvonor.chat.modules.index;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.ServerTest;
import com.pelvonor.chat.TestApp;
import com.pelvonor.chat.modules.index.adpater.IndexLiveListItemAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CountrySelectedActivityTest extends ServerTest {
    @Test
    public void aCountryChipIsMarkedAndOpensTheRoomsOfThatCountry() throws Exception {
        // Three viewers for this host and one for the next; only the country codes matter for what
        // the test checks.
        IndexLiveListChildFragment3Test.onAir(server, "北京主播", 3, "CN");
        IndexLiveListChildFragment3Test.onAir(server, "纽约主播", 1, "US");
        TestApp.newUserAtMain(server, "13800000003", "游客");
        Activity countries = TestApp.start(new Intent(RuntimeEnvironment.getApplication(), CountrySelectedActivity.class));
        RecyclerView chips = countries.findViewById(R.id.recycler_view);
        // The chip at position 1 is the one checked below, so the test waits until all four chips
        // have arrived.
        TestApp.waitUntil(() -> chips.getAdapter().getItemCount() == 4);
        // Lets the bind run, so that findViewHolderForAdapterPosition returns a holder and not
        // null.
        TestApp.pump();
        TextView us = chips.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_country);
        assertEquals("美国", us.getText().toString());
        // This is the colour of an unmarked chip; the same chip turns white after the tap.
        assertEquals(0xffb94dff, us.getCurrentTextColor());

        chips.findViewHolderForAdapterPosition(1).itemView.performClick();
        TestApp.pump();
        // The holder is looked up again after the pump, so the check reads the row as it stands
        // after the rebind.
        TextView marked = chips.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_country);
        assertEquals(0xffffffff, marked.getCurrentTextColor());
        Intent open = shadowOf(countries).getNextStartedActivity();
        // The country code travels in the "type" extra.
        assertEquals("US", open.getStringExtra("type"));

        Activity usRooms = TestApp.start(open);
        RecyclerView list = usRooms.findViewById(R.id.recycler_view);
        // Only one host was put on air with "US", so the list settles at one item.
        TestApp.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("纽约主播", ((IndexLiveListItemAdapter) list.getAdapter()).getLiveListItem(0).nickname);
    }
}
