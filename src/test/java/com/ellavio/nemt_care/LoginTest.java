/*
 * Covers the login screen: a good login with a picked vehicle, remember-me, each refusal path, and
 * the office contact buttons. Vehicle fetch, login and stub-server control come from
 * DispatchStubTest helpers. The stub's log file under target is read to see what reached the
 * server. A finished login is kept in UserDataSingleton, and a later LoginActivity forwards
 * straight to MainFragmentActivity.
 */
package com.ellavio.nemt_care;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ellavio.nemt_care.Activities.LoginActivity;
import com.ellavio.nemt_care.Activities.MainFragmentActivity;
import com.ellavio.nemt_care.SingletonClasses.UserDataSingleton;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends DispatchStubTest {

    @Test
    public void logsInWithAPickedVehicleAndIsNotAskedAgain() throws Exception {
        Path log = Path.of("target/stub-server.log");
        // Only the log text written after this point is searched, so entries from earlier tests
        // don't count.
        long logged = Files.size(log);
        MainFragmentActivity main = logIn("driver1", "secret1");
        // Checks that no request logged during this login contains the password.
        assertFalse("the password is in no URL", Files.readString(log).substring((int) logged).contains("secret1"));
        UserDataSingleton driver = UserDataSingleton.getInstance(main);
        assertEquals("D100", driver.drv_code);
        assertEquals("localhost", driver.domain);
        assertTrue(driver.isLoggedIn);

        // A fresh LoginActivity, with the session still marked logged in, starts
        // MainFragmentActivity and finishes itself.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainFragmentActivity.class.getName(), nextStartedActivity(again).getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void rememberMeFillsTheFieldsOnReturn() {
        // The permission is granted before setup, so the activity is created with it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.userNameET, "driver1");
        type(login, R.id.userPasswordET, "secret1");
        type(login, R.id.userDomainET, "localhost");
        ((CheckBox) login.findViewById(R.id.rememberMeCheckButton)).setChecked(true);
        // There is no waitFor after the click, because the fields are read back from a new
        // activity, so the remembered values must be stored by the click itself.
        click(login, R.id.loginButton);

        LoginActivity back = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("driver1", ((EditText) back.findViewById(R.id.userNameET)).getText().toString());
        assertEquals("secret1", ((EditText) back.findViewById(R.id.userPasswordET)).getText().toString());
        assertEquals("localhost", ((EditText) back.findViewById(R.id.userDomainET)).getText().toString());
        assertTrue(((CheckBox) back.findViewById(R.id.rememberMeCheckButton)).isChecked());
    }

    @Test
    public void wrongPasswordIsRefused() {
        // Vehicles are fetched and one is picked, so the refusal can only come from the wrong
        // password.
        LoginActivity login = fetchVehicles("driver1", "wrong");
        pickVehicle(login, 0);
        click(login, R.id.loginButton);
        waitFor("the refusal", () -> ShadowToast.showedToast("Invalid User ID/PASSWORD"));
        assertNull(nextStartedActivity(login));
        // A refused login leaves the singleton's isLoggedIn flag false.
        assertFalse(UserDataSingleton.getInstance(app).isLoggedIn);
    }

    @Test
    public void aVehicleMustBePicked() {
        LoginActivity login = fetchVehicles("driver1", "secret1");
        // With no vehicle picked, the toast shows at once and no activity starts.
        click(login, R.id.loginButton);
        assertTrue(ShadowToast.showedToast("Select a Vehicle First !"));
        assertNull(nextStartedActivity(login));
    }

    @Test
    public void gpsOffAsksToTurnItOn() {
        // GPS is switched off before the activity is built, so the login click meets it already
        // off.
        setGps(false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.loginButton);
        assertEquals("Enable GPS", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void serverDownIsReported() throws Exception {
        // With the server stopped, a domain is typed so the login request is actually attempted
        // and fails.
        stopServer();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.userDomainET, "localhost");
        click(login, R.id.loginButton);
        waitFor("the failure", () -> ShadowToast.showedToast("Internet/Domain Issue.Try Again! "));
    }

    @Test
    public void officeButtonsDialAndOpenTheWebsite() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btn_number);
        Intent dial = nextStartedActivity(login);
        // Dial and view intents are only recorded, not performed, so their action and data are
        // checked directly.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550100199", dial.getDataString());
        click(login, R.id.hybridWebLinkButton);
        Intent web = nextStartedActivity(login);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.company.example", web.getDataString());
    }
}
