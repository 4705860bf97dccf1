package com.branoto.chebbello;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void opensWithEachTrackNameInTheList() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ListView list = activity.findViewById(R.id.tracks_listView);
        String[] names = activity.getResources().getStringArray(R.array.tracks);
        assertEquals(4, list.getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], list.getItemAtPosition(i));
        }
    }
}
