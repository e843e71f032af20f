package com.pelvonor.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.laolaiyue.meetlive.R;
import com.pelvonor.stub.server.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Test support shared by the app's tests: launching as Android does, following screens, waiting on the server. */
public final class TestApp {
    private TestApp() {
    }

    /** Starts the stand-in server in-process on a free port and points the app at it; stop it after the test. */
    public static StubServer startServer() {
        StubServer server = StubServer.start(0);
        PreferenceManager.getInstance().setApiHost(server.url());
        return server;
    }

    /**
     * From the launcher, through the agreement and the phone login with the SMS code the server sent, to the
     * screen the login leads to: the register screen for a new user, the main screen for a complete one.
     */
    public static Activity loginByPhone(StubServer server, String phone) {
        Activity login = next(launch());
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree).performClick();
        login.findViewById(R.id.tv_agreement).performClick();
        login.findViewById(R.id.tv_phone).performClick();
        Activity phoneLogin = next(login);
        ((TextView) phoneLogin.findViewById(R.id.etPhone)).setText(phone);
        phoneLogin.findViewById(R.id.tvSendCode).performClick();
        waitUntil(() -> server.lastSmsCode(phone) != null);
        ((TextView) phoneLogin.findViewById(R.id.etCode)).setText(server.lastSmsCode(phone));
        phoneLogin.findViewById(R.id.tvLogin).performClick();
        waitUntil(phoneLogin::isFinishing);
        return next(login);
    }

    /** A new user logged in by phone who completed the register screen (male, default avatar): the main screen. */
    public static Activity newUserAtMain(StubServer server, String phone, String nickname) {
        Activity register = loginByPhone(server, phone);
        TextView name = register.findViewById(R.id.etNickName);
        register.findViewById(R.id.rb_gender_male).performClick();
        waitUntil(() -> name.length() > 0);
        name.setText(nickname);
        register.findViewById(R.id.tvNext).performClick();
        waitUntil(register::isFinishing);
        return next(register);
    }

    /** Starts the app from the manifest's launcher entry, as the home screen does. */
    public static Activity launch() {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
        ResolveInfo ri = ctx.getPackageManager().resolveActivity(main, 0);
        main.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
        return start(main);
    }

    /** Creates and resumes the activity the intent names. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the screen that the activity started last; fails when it started none. */
    public static Activity next(Activity from) {
        pump();
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) throw new AssertionError(from.getClass().getSimpleName() + " started no screen");
        return start(intent);
    }

    /** Runs what is due on the main looper. */
    public static void pump() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pumps the main looper (replies of the server arrive through it) until the condition holds; 20 s at most. */
    public static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            pump();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of the visible TextViews under the view, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) out.add(t.toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
