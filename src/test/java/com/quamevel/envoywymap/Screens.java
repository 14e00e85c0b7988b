package com.quamevel.envoywymap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;

import com.quamevel.backoffice.BackOffice;
import com.quamevel.constants.CommonConstants;
import com.quamevel.envoy.avance.SynchronisedManager;
import com.quamevel.envoywymap.storage.EnvoyDatabase;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Drives the app's own screens through the steps that several tests share, as a user would. */
final class Screens {
    private Screens() {}

    /** From the home screen, gives the activation address of this terminal; returns the activation
     * screen once it has finished or said why it could not. */
    static ActivationActivity activate(BackOffice backOffice, int hostNumber) {
        FullscreenActivity home = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
        home.findViewById(R.id.employee_name_text_view).performClick();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();

        ActivationActivity activation = Robolectric.buildActivity(ActivationActivity.class, request.intent).setup().get();
        Host.idle();
        ((EditText) activation.findViewById(R.id.activation_address)).setText(backOffice.activation.address(hostNumber));
        activation.findViewById(R.id.activate_button).performClick();
        Host.waitFor(() -> activation.isFinishing() || ShadowToast.getLatestToast() != null);
        return activation;
    }

    /** Activates this terminal, waits for the drivers to arrive, and opens the home screen the app relaunches. */
    static FullscreenActivity activatedHome(BackOffice backOffice, int hostNumber) {
        ActivationActivity activation = activate(backOffice, hostNumber);
        Host.waitFor(() -> SynchronisedManager.fetchAllEmployees().size() == backOffice.data.drivers.size());
        Intent relaunch = shadowOf(activation).getNextStartedActivity();
        shadowOf(Host.application()).clearNextStartedActivities();
        return Robolectric.buildActivity(FullscreenActivity.class, relaunch).setup().get();
    }

    /** On the home screen, picks the first driver whose name or code matches the search. */
    static void chooseEmployee(FullscreenActivity home, String search) {
        home.findViewById(R.id.employee_name_text_view).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.simple_search_edit)).setText(search);
        Host.idle();
        ListView drivers = dialog.findViewById(R.id.simple_search_list);
        drivers.getAdapter().getView(0, null, drivers).performClick();
    }

    /** Activates the terminal, chooses the driver, ticks both declarations and signs in; returns the jobs screen's intent. */
    static Intent signIn(BackOffice backOffice, int hostNumber, String search) {
        return signIn(activatedHome(backOffice, hostNumber), search);
    }

    /** On the home screen of an activated terminal, chooses the driver, ticks both declarations and signs in. */
    static Intent signIn(FullscreenActivity home, String search) {
        chooseEmployee(home, search);
        home.findViewById(R.id.declaration_point_1).performClick();
        home.findViewById(R.id.declaration_point_2).performClick();
        home.findViewById(R.id.sign_in_button).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    /** Activates the terminal, signs the driver in and opens the jobs screen. */
    static MainActivity mainScreen(BackOffice backOffice, int hostNumber, String driver) {
        return mainScreen(activatedHome(backOffice, hostNumber), driver);
    }

    /** On the home screen of an activated terminal, signs the driver in and opens the jobs screen. */
    static MainActivity mainScreen(FullscreenActivity home, String driver) {
        Intent jobs = signIn(home, driver);
        shadowOf(Host.application()).clearNextStartedActivities();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, jobs).setup().get();
        Host.idle();
        return main;
    }

    /** Adds the first synchronised customer matching the search to the driver's customers. */
    static void addCustomer(MainActivity main, String search) {
        click(main, "Add customer");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.simple_search_edit)).setText(search);
        Host.idle();
        ListView customers = dialog.findViewById(R.id.simple_search_list);
        customers.getAdapter().getView(0, null, customers).performClick();
        Host.idle();
    }

    /** The row of the driver's customer list, or of the runs list, that shows this text. */
    static View row(MainActivity main, int listId, String text) {
        ListView list = main.findViewById(listId);
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            ArrayList<View> found = new ArrayList<>();
            row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return row;
            }
        }
        throw new AssertionError("No row shows " + text);
    }

    /** Makes the customer on the driver's list the active one. */
    static void activateCustomer(MainActivity main, String name) {
        row(main, R.id.customer_list, name).findViewById(R.id.switch_to_customer_btn).performClick();
        Host.idle();
    }

    /** Creates a run of the kind on this button for the active customer, from the first depot matching the search. */
    static void createRun(MainActivity main, int kindButton, String depot) {
        click(main, "Add job");
        ShadowDialog.getLatestDialog().findViewById(kindButton).performClick();
        Dialog depots = ShadowDialog.getLatestDialog();
        ((EditText) depots.findViewById(R.id.simple_search_edit)).setText(depot);
        Host.idle();
        ListView list = depots.findViewById(R.id.simple_search_list);
        list.getAdapter().getView(0, null, list).performClick();
        Host.idle();
    }

    /** Allocates a run of this kind for Harbour Freight from the back office, and opens it from the jobs screen. */
    static <T extends Activity> T openAllocatedRun(BackOffice backOffice, MainActivity main, CommonConstants.AllocationType type, Class<T> screen) {
        addCustomer(main, "Harbour");
        activateCustomer(main, "Harbour Freight");
        int run = backOffice.allocateRun(1001, type, 701, 901).RemoteId;
        Host.waitFor(() -> count("SELECT COUNT(*) FROM WymapAllocation WHERE NetworkId = ?", run) == 1);
        row(main, R.id.wymap_run_list, "J" + run).performClick();
        T opened = Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup().get();
        Host.idle();
        return opened;
    }

    /** Allocates a point-to-point job for Harbour Freight from the back office; returns its server id once it is listed. */
    static int allocatePointToPoint(BackOffice backOffice, MainActivity main) {
        return allocatePointToPoint(backOffice, main, 1001);
    }

    /** The same, to the terminal with this host number. */
    static int allocatePointToPoint(BackOffice backOffice, MainActivity main, int hostNumber) {
        addCustomer(main, "Harbour");
        activateCustomer(main, "Harbour Freight");
        int job = backOffice.allocatePointToPoint(hostNumber, 701, 901, "CN7001", 3).RemoteId;
        Host.waitFor(() -> count("SELECT COUNT(*) FROM WymapAllocation WHERE NetworkId = ?", job) == 1);
        return job;
    }

    /** On a run screen, opens the air waybill on this row and clicks these buttons of its dialog in turn. */
    static void workAirWaybill(Activity runScreen, int row, int... buttons) {
        ListView airWaybills = runScreen.findViewById(android.R.id.list);
        shadowOf(airWaybills).populateItems();
        airWaybills.getChildAt(row).performClick();
        Dialog work = ShadowDialog.getLatestDialog();
        for (int button : buttons) {
            work.findViewById(button).performClick();
        }
        Host.idle();
    }

    /**
     * On an import or transfer run screen whose air waybills are included: lodges, loads all the pieces of the first
     * ones and finishes loading.
     */
    static void load(Activity runScreen, int airWaybills) {
        shadowOf(runScreen).clickMenuItem(R.id.lodge_air_waybills);
        Host.idle();
        for (int row = 0; row < airWaybills; row++) {
            workAirWaybill(runScreen, row, R.id.load_all_button, R.id.button_include);
        }
        shadowOf(runScreen).clickMenuItem(R.id.finish_loading);
        Host.idle();
    }

    /** On a run screen that has finished loading, arrives at the customer and completes the run with the receiver's name. */
    static void deliver(Activity runScreen) {
        Activity atCustomer = Robolectric.buildActivity(runScreen.getClass(), runScreen.getIntent()).setup().get();
        Host.idle();
        shadowOf(Host.application()).clearNextStartedActivities();
        shadowOf(atCustomer).clickMenuItem(R.id.arrive_at_customer);
        Intent complete = shadowOf(atCustomer).getNextStartedActivity();
        if (!complete.getComponent().getClassName().equals(CompleteRunActivity.class.getName())) {
            throw new AssertionError("Arriving at the customer opened " + complete);
        }
        completeRun(complete, "Dana Receiver");
    }

    /** Completes the run on the completion screen this intent opens, with the receiver's name. */
    static void completeRun(Intent complete, String receiver) {
        CompleteRunActivity completion = Robolectric.buildActivity(CompleteRunActivity.class, complete).setup().get();
        ((EditText) completion.findViewById(R.id.witness_name)).setText(receiver);
        shadowOf(completion).clickMenuItem(R.id.action_complete_delivery);
        Intent back = shadowOf(completion).getNextStartedActivity();
        if (!back.getComponent().getClassName().equals(MainActivity.class.getName())) {
            throw new AssertionError("Completing the run opened " + back);
        }
    }

    /**
     * Opens the point-to-point job as the jobs screen does and takes its next step (pickup, then delivery) from this
     * action bar item, or from the job's action button (0); returns the completion screen.
     */
    static CompleteMovementActivity openCompletion(Intent open, int menuItem) {
        PointToPointActivity p2p = Robolectric.buildActivity(PointToPointActivity.class, open).setup().get();
        Host.idle();
        if (menuItem == 0) {
            p2p.findViewById(R.id.job_action_button).performClick();
        } else {
            shadowOf(p2p).clickMenuItem(menuItem);
        }
        CompleteMovementActivity completion = Robolectric.buildActivity(CompleteMovementActivity.class, shadowOf(p2p).getNextStartedActivity()).setup().get();
        Host.idle();
        return completion;
    }

    /** The notes step that the completion screen opens with. */
    static View notesStep(CompleteMovementActivity completion) {
        return ((DialogFragment) completion.getSupportFragmentManager().findFragmentByTag("transfer_dialog")).getView();
    }

    /** Completes the pickup or delivery with the notes, a witness and a signature. */
    static void complete(CompleteMovementActivity completion, String witness, String notes) {
        ((EditText) notesStep(completion).findViewById(R.id.notes)).setText(notes);
        notesStep(completion).findViewById(R.id.next_button).performClick();
        ((TextView) completion.findViewById(R.id.witness_name)).setText(witness);
        sign(completion.findViewById(R.id.signature_view));
        boolean pickup = completion.getIntent().getBooleanExtra("PickupRequested", true);
        shadowOf(completion).clickMenuItem(pickup ? R.id.action_complete_pickup : R.id.action_complete_delivery);
        Host.idle();
    }

    private static void sign(View signature) {
        long now = SystemClock.uptimeMillis();
        signature.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        signature.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 40, 30, 0));
        signature.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_MOVE, 80, 20, 0));
        signature.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 90, 25, 0));
    }

    /** Opens the job from the jobs screen as its row does. */
    static PointToPointActivity openPointToPoint(MainActivity main, int job) {
        row(main, R.id.wymap_run_list, "J" + job).performClick();
        PointToPointActivity p2p = Robolectric.buildActivity(PointToPointActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Host.idle();
        return p2p;
    }

    /** Opens the job from the jobs screen and attaches a photograph to it through the damage report screen. */
    static DamageReportActivity attachPhoto(MainActivity main, int job) {
        PointToPointActivity p2p = openPointToPoint(main, job);
        click(p2p, "Actions");
        shadowOf(Host.application()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_add_photo).performClick();
        DamageReportActivity damage = Robolectric.buildActivity(DamageReportActivity.class, shadowOf(p2p).getNextStartedActivityForResult().intent).setup().get();
        Host.idle();
        ((GridView) damage.findViewById(R.id.damage_report_photos)).performItemClick(null, 0, 0);
        Host.takePicture(damage);
        damage.findViewById(R.id.damage_report_save).performClick();
        return damage;
    }

    /** In the air waybill dialog that is open, types the number, weight and pieces, and includes it. */
    static void includeAirWaybill(String number, String weight, String pieces) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.air_waybill_edit)).setText(number);
        ((EditText) dialog.findViewById(R.id.airwaybill_weight_edit_text)).setText(weight);
        ((EditText) dialog.findViewById(R.id.total_number_pieces_edit_text)).setText(pieces);
        dialog.findViewById(R.id.button_include).performClick();
        Host.idle();
    }

    /** Signs Bob in, makes Harbour Freight the active customer and creates an import run for it; waits for the back office's run. */
    static MainActivity mainScreenWithCreatedRun(BackOffice backOffice) {
        MainActivity main = mainScreen(backOffice, 1001, "Bob");
        addCustomer(main, "Harbour");
        activateCustomer(main, "Harbour Freight");
        createRun(main, R.id.button_import_run, "Airport");
        Host.waitFor(() -> count("SELECT COUNT(*) FROM WymapAllocation WHERE NetworkId = 5001") == 1);
        return main;
    }

    /** The action bar's search view in this view's tree. */
    static SearchView searchView(View view) {
        if (view instanceof SearchView) {
            return (SearchView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SearchView found = searchView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view in the activity that shows this text. */
    static void click(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
    }

    /** Runs a statement on the app's database, with these values for its parameters. */
    static void execute(String statement, Object... values) {
        SQLiteDatabase db = EnvoyDatabase.lock();
        try {
            db.execSQL(statement, values);
        } finally {
            EnvoyDatabase.release();
        }
    }

    /** The first column of the first row of a query on the app's database, with these values for its parameters. */
    static int count(String query, Object... values) {
        String[] arguments = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            arguments[i] = String.valueOf(values[i]);
        }
        SQLiteDatabase db = EnvoyDatabase.lock();
        try (Cursor cursor = db.rawQuery(query, arguments)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            EnvoyDatabase.release();
        }
    }
}
