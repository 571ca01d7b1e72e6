/*
 * Feeds EtaCalculator.buildEta bus-location objects that Gson parses from inline JSON. It then
 * checks the text, color, minutes, formatted time and icon flag of each result.
 */
package com.didi.bus.page.realtime.eta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.didi.bus.R;
import com.didi.bus.net.location.DGPBusLocation;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ETA rules of the live arrival times that the transit stand-in's sample day does not reach. */
@RunWith(RobolectricTestRunner.class)
public class EtaCalculatorTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The realTime flag chooses the live path; the last case in the first test passes false with a
     * schedule instead.
     */
    private EtaCalculator.Eta eta(String json, boolean realTime) {
        return EtaCalculator.buildEta(context, new Gson().fromJson(json, DGPBusLocation.class), realTime);
    }

    /**
     * Builds a live line whose target stop has order 5. The first bus is at order 3.5 with the
     * given seconds and accuracy; the second is at order 6, beyond the target.
     */
    private EtaCalculator.Eta bus(int seconds, int accuracy) {
        return eta("{\"line\": {\"line_id\": \"L1\", \"state\": 0}, \"target_order\": 5, \"buses\": [{\"order\": 3.5, \"time\": "
                + seconds + ", \"accuracy\": " + accuracy + "}, {\"order\": 6, \"time\": 1}]}", true);
    }

    @Test
    public void missingOrStoppedDataShowsItsText() {
        int muted = context.getResources().getColor(R.color.dgc_color_gray_99_v5);
        // A null location gives the no-data text in the muted gray.
        EtaCalculator.Eta none = EtaCalculator.buildEta(context, null, true);
        assertEquals("暂无实时数据", none.text);
        assertEquals(muted, none.color);
        // The only bus, at order 3, is past target order 2, so the interrupted text is shown.
        assertEquals("实时数据中断", eta("{\"line\": {\"state\": 0}, \"target_order\": 2, \"buses\": [{\"order\": 3}]}", true).text);
        // State 2 shows the line's own description, in the muted gray.
        EtaCalculator.Eta stopped = eta("{\"line\": {\"state\": 2, \"description\": \"今日已收班\"}}", true);
        assertEquals("今日已收班", stopped.text);
        assertEquals(muted, stopped.color);
        // On the schedule path, a current stop of type 2 with no buses also gives the interrupted
        // text.
        assertEquals("实时数据中断", eta("{\"line\": {\"state\": 0}, \"schedule\": {\"current_stop\": {\"type\": 2, \"buses\": []}}}", false).text);
    }

    @Test
    public void liveBusTimeIsRoundedAndFormatted() {
        // 30 s gives 1 minute and 150 s gives 2. Accuracy 0 shows the icon; accuracy 1 hides it.
        EtaCalculator.Eta soon = bus(30, 0);
        assertEquals(1, soon.minutes);
        assertEquals("1分钟", soon.etaTime);
        assertTrue(soon.showIcon);
        assertFalse(bus(150, 1).showIcon);
        assertEquals(2, bus(150, 1).minutes);
        // 7200 s is 120 minutes, written as hours only; 9000 s is 150 minutes, written as hours
        // and minutes.
        assertEquals("2小时", bus(7200, 0).etaTime);
        assertEquals("2小时30分钟", bus(9000, 0).etaTime);
    }
}
