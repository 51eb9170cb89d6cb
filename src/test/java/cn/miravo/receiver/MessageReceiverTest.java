/*
 * Drives the app's push receiver from outside. Each test broadcasts a push text message through
 * push(), then reads what the receiver wrote to shared preferences through PreferenceUtils. The
 * first test shows a change_stock_state command copying data.is_trading into stock_is_trading. The
 * second shows that some messages leave the stored values as they were: one without a cmd, one
 * with a cmd the receiver does not act on, one without data, and one that is not JSON. It also
 * shows that st_invalid and tgt_invalid each clear only their own ticket key.
 */
package cn.miravo.receiver;

import android.content.Context;
import android.content.Intent;

import cn.miravo.AppTest;
import cn.miravo.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessageReceiverTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void changeStockStatePushSetsTheTradingFlag() {
        push("{\"cmd\":\"change_stock_state\",\"data\":{\"is_trading\":false,\"stock_state\":2}}");
        // Each read passes the opposite of the expected value as its default, so the check fails
        // if the key was never written instead of passing on the default.
        assertFalse(PreferenceUtils.getPrefBoolean(app, "stock_is_trading", true));
        push("{\"cmd\":\"change_stock_state\",\"data\":{\"is_trading\":true,\"stock_state\":1}}");
        assertTrue(PreferenceUtils.getPrefBoolean(app, "stock_is_trading", false));
    }

    @Test
    public void ticketPushesClearTheirTicketAndOtherMessagesChangeNothing() {
        PreferenceUtils.setPrefString(app, "basic_st", "ST-1");
        PreferenceUtils.setPrefString(app, "basic_tgt", "TGT-1");
        PreferenceUtils.setPrefBoolean(app, "stock_is_trading", false);
        // The stored false would turn true if any of these four messages were acted on.
        push("{\"data\":{\"is_trading\":true}}");
        push("{\"cmd\":\"change_user_info\",\"data\":{\"is_trading\":true}}");
        push("{\"cmd\":\"change_stock_state\"}");
        push("not json");
        assertEquals("ST-1", PreferenceUtils.getPrefString(app, "basic_st", ""));
        assertEquals("TGT-1", PreferenceUtils.getPrefString(app, "basic_tgt", ""));
        assertFalse(PreferenceUtils.getPrefBoolean(app, "stock_is_trading", true));

        push("{\"cmd\":\"st_invalid\"}");
        // With "x" as the default, the check fails if the read falls back to it, so the key must
        // read as an empty string.
        assertEquals("", PreferenceUtils.getPrefString(app, "basic_st", "x"));
        assertEquals("TGT-1", PreferenceUtils.getPrefString(app, "basic_tgt", ""));

        push("{\"cmd\":\"tgt_invalid\"}");
        assertEquals("", PreferenceUtils.getPrefString(app, "basic_tgt", "x"));
    }

    /** Delivers a push text message as the push stand-in does. */
    private void push(String content) {
        // setPackage keeps the broadcast inside this app. Idling the main looper delivers it
        // before the caller reads preferences.
        app.sendBroadcast(new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE")
                .setPackage(app.getPackageName()).putExtra("content", content));
        shadowOf(getMainLooper()).idle();
    }
}
