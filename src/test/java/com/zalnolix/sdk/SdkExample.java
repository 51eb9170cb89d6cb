package com.zalnolix.sdk;

import android.app.Activity;
import android.view.ViewGroup;

import com.zalnolix.open.sdk.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.miravo.Screens;
import stubs.StubServer;

/**
 * The SDK example: plays a host app's part against the stand-in server. It creates Zalnolix from its
 * activity, signs in on the SDK's login screen as a user would, asks for the user info and prints
 * what its listener receives. Run: mvn -B -q test -Dtest=SdkExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    private boolean answered;

    private final UListener print = new UListener() {
        @Override
        public void onComplete(JSONObject values) {
            System.out.println("   onComplete " + values);
            answered = true;
        }

        @Override
        public void onCancel() {
            System.out.println("   onCancel");
            answered = true;
        }

        @Override
        public void onError(UError e) {
            System.out.println("   onError " + e);
            answered = true;
        }
    };

    @Test
    public void signInAndUserInfo() throws Exception {
        StubServer.start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Zalnolix zalnolix = Zalnolix.createInstance(host);

        System.out.println("== Zalnolix " + zalnolix.getVersion() + ": login");
        zalnolix.login(host, "all", print);
        final Activity login = Screens.open(Screens.next());
        Screens.waitFor(() -> ((ViewGroup) login.findViewById(R.id.authority_linearLayout)).getChildCount() > 0);
        System.out.println("   " + login.getClass().getName() + " shows " + Screens.texts(login.findViewById(android.R.id.content)));
        Screens.type(login, R.id.account_editText, "13800000001");
        Screens.type(login, R.id.password_editText, "pass1234");
        login.findViewById(R.id.login_button).performClick();
        Screens.waitFor(() -> answered);

        answered = false;
        System.out.println("== getUserInfo");
        zalnolix.getUserInfo(host, print);
        Screens.waitFor(() -> answered);
    }
}
