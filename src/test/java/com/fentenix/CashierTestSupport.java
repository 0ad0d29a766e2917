package com.fentenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.fentenix.interfaces.callback.IPayResultCallback;
import com.fentenix.sdk.main.CoolPadPay;
import com.unionpay.uppay.PayActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cashier.CashierServer;

/** An app activity, the in-process cashier stand-in and the waits that the SDK's threads need. */
@RunWith(RobolectricTestRunner.class)
public abstract class CashierTestSupport {

    /** What the app's callback received: code, sign, message. */
    public static class AppResult {
        public final int code;
        public final String sign;
        public final String msg;

        AppResult(int code, String sign, String msg) {
            this.code = code;
            this.sign = sign;
            this.msg = msg;
        }
    }

    public static final String BASE = CashierServer.BASE_URL;
    /** What the Alipay stand-in answers for a paid order. */
    public static final String ALIPAY_PAID = "resultStatus={9000};memo={};result={}";

    protected CashierServer server;
    protected Activity app;
    protected final List<AppResult> results = new ArrayList<>();
    /**
     * Results are kept in arrival order, one entry per callback call.
     */
    protected final IPayResultCallback callback = (code, sign, msg) -> results.add(new AppResult(code, sign, msg));

    @Before
    public void startCashier() {
        server = CashierServer.start();
        // Reset for each test, so orders and answers from an earlier test do not carry over.
        server.reset();
        // A bare Activity stands in for the embedding app; setup() takes it to the resumed state.
        app = Robolectric.buildActivity(Activity.class).setup().get();
    }

    public static String cpOrder(String waresName, int priceFen) {
        // A price of 0 or less leaves out the Price element. The nanoTime suffix gives each call a
        // different CpOrderID.
        return "<CpOrder><AppID>3000001</AppID><WaresName>" + waresName + "</WaresName>"
                + (priceFen > 0 ? "<Price>" + priceFen + "</Price>" : "")
                + "<CpOrderID>cp" + System.nanoTime() + "</CpOrderID></CpOrder>";
    }

    /** The app starts a payment, as an app embedding the SDK does. */
    protected void startPay(String waresName, int priceFen) {
        // The app id passed here is the same as the AppID inside the order.
        CoolPadPay.startPay(app, 1, "3000001", cpOrder(waresName, priceFen), callback);
    }

    /**
     * Runs the main looper until the condition holds (the SDK talks to the stand-in on its own threads).
     * The clock stays where it is; advanceUntil moves it on.
     */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // The 15-second limit is wall-clock time, apart from the looper clock, which idle() does
        // not move.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs the tasks already due on the main looper, including those posted from the SDK's
            // threads since the last turn.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked after the condition, so a condition met on the last turn still passes.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // A short real sleep gives the SDK's background threads time to make progress.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Like waitUntil, but the clock moves on half a second a turn, so the SDK's delayed query retries fall due. */
    public static void advanceUntil(String what, BooleanSupplier condition) {
        waitUntil(what, () -> {
            // Each turn moves the looper clock 500 ms and runs what falls due, so a retry delayed
            // by 2 s comes due after four turns.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return condition.getAsBoolean();
        });
    }

    /** Lets the SDK run on for a second and a half, the clock moving too, for anything that would still follow. */
    public static void settle() {
        long end = System.currentTimeMillis() + 1500;
        // Wall-clock time decides when to stop. At about 20 ms a turn that is at most about 75
        // turns, so the looper clock can move up to about 37 s.
        advanceUntil("a second and a half", () -> System.currentTimeMillis() > end);
    }

    /** Waits for the next activity that {@code from} starts and brings it up. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each start is seen only once;
        // the array carries it out of the lambda.
        waitUntil(type.getSimpleName() + " started", () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertNotNull(started[0]);
        // Compares class names, so the started intent must name an explicit component.
        if (!type.getName().equals(started[0].getComponent().getClassName())) {
            fail("expected " + type.getName() + " but " + started[0].getComponent().getClassName() + " started");
        }
        // Built from the started intent, so the new activity sees the extras that the SDK put
        // there.
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /**
     * Waits for the UnionPay plugin screen that caller starts for a result, and returns that start
     * (Robolectric lists plain starts there too, with request code -1).
     */
    public static ShadowActivity.IntentForResult waitForPlugin(Activity caller) {
        // Plain starts carry request code -1, so only an entry with a code of 0 or more counts.
        // Only the first entry of the list is checked.
        waitUntil("the UnionPay plugin", () -> shadowOf(caller).peekNextStartedActivityForResult() != null
                && shadowOf(caller).peekNextStartedActivityForResult().requestCode >= 0);
        // Takes the start off the list, so a later plugin start can be waited for.
        return shadowOf(caller).getNextStartedActivityForResult();
    }

    /** Runs the UnionPay plugin screen that caller started and hands its answer back to caller. */
    public static void unionPayAnswers(Activity caller) {
        Intent request = waitForPlugin(caller).intent;
        Activity plugin = next(caller, PayActivity.class); // off the started list too, or a later next() finds it
        // Hands the plugin's result code and data to caller as its activity result.
        shadowOf(caller).receiveResult(request, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
    }

    public static View view(Activity activity, String idName) {
        // Gives 0 when no id has that name; the lookup then fails and the assertion names the id.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View v = activity.findViewById(id);
        assertNotNull("no view " + idName, v);
        return v;
    }

    public static String text(Activity activity, String idName) {
        // Throws ClassCastException if the view is not a TextView.
        return ((TextView) view(activity, idName)).getText().toString();
    }

    /** Types text into the edit field idName, as the payer does. */
    public static void type(Activity activity, String idName, String text) {
        ((EditText) view(activity, idName)).setText(text);
    }

    /** All the non-empty texts shown under a view, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        // A view that is not VISIBLE hides its whole subtree, so only what the payer could see is
        // listed.
        if (root.getVisibility() != View.VISIBLE) {
            return out;
        }
        // EditText and Button are TextViews, so typed text and button labels are listed too.
        if (root instanceof TextView) {
            if (((TextView) root).getText().length() > 0) {
                out.add(((TextView) root).getText().toString());
            }
        } else if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                out.addAll(texts(g.getChildAt(i)));
            }
        }
        return out;
    }

    /** The dialog shown last. */
    public static Dialog dialog() {
        // This can be a dialog that was already dismissed; showing() checks isShowing where that
        // matters.
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        return d;
    }

    /** Whether the dialog shown last is up and shows message. */
    public static boolean showing(String message) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The message must equal the whole text of one view; a substring, or a message split over
        // views, is not found.
        return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains(message);
    }

    /** The dialog shown last, once one showing message is up; the clock moves on meanwhile (advanceUntil). */
    public static Dialog dialogSaying(String message) {
        // The clock moves on, so a dialog posted with a delay also shows up.
        advanceUntil("a dialog saying " + message, () -> showing(message));
        return dialog();
    }

    /** Taps the view under root whose text, spaces left out, is label. */
    public static void click(View root, String label) {
        // Spaces are dropped on both sides, so "Pay now" matches a view showing "Paynow". The
        // first match in depth-first order is tapped.
        View v = find(root, label.replace(" ", ""));
        assertNotNull("nothing labelled " + label + " in " + texts(root), v);
        v.performClick();
    }

    public static void click(Dialog d, String label) {
        click(d.getWindow().getDecorView(), label);
    }

    /** Taps the row under root that shows label: an item of a list or grid, else the label's parent. */
    public static void tapRow(View root, String label) {
        View hit = find(root, label.replace(" ", ""));
        assertNotNull("no row " + label + " in " + texts(root), hit);
        // Walks up from the text to the item that holds it, so performItemClick reaches the list's
        // OnItemClickListener as a tap would. Outside any list, the label's parent is clicked.
        for (View row = hit; row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        ((View) hit.getParent()).performClick();
    }

    /** The menu that the hub's account button (shown) opens. */
    public static View accountMenu(Activity hub) {
        View button = view(hub, "ll_right_activity_btn");
        // performClick works on a hidden view too, so visibility is checked first.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // Runs the work the click posted, so the popup is up before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The latest popup of the whole application, so no other popup may open in between.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** A type whose calls (void ones) are added to calls by name, with "@main" when on the main thread. */
    public static <T> T recorder(Class<T> type, List<String> calls) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            boolean main = Looper.myLooper() == Looper.getMainLooper();
            // The suffix shows which thread made the call: "@main" or "@" plus the thread name.
            calls.add(method.getName() + (main ? "@main" : "@" + Thread.currentThread().getName()));
            // Every call returns null, so only void methods can be recorded; a method returning a
            // primitive would throw NullPointerException when unboxed.
            return null;
        }));
    }

    /** Taps the row of the hub's pay type list that shows label. */
    public static void tapPayType(Activity hub, String label) {
        tapRow(view(hub, "ll_pay_list"), label);
    }

    private static View find(View root, String label) {
        // The whole text must match once spaces are removed; label must already be free of spaces.
        if (root instanceof TextView && ((TextView) root).getText().toString().replace(" ", "").equals(label)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            // Depth-first in child order, so the first match from the top wins.
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = find(g.getChildAt(i), label);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }
}
