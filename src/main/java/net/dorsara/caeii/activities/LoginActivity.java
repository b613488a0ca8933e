/*
 * Signs the user in from an email and password form. userLogin starts a background login task with
 * the typed values and shows a modal progress dialog; the task's listener then calls
 * loginSuccessful or loginFailed, and each of these dismisses the dialog. Success closes this
 * screen and opens the dashboard, while failure shows the error text in a toast and leaves the
 * form in place.
 */
package net.dorsara.caeii.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.parse.ParseAnalytics;

import net.dorsara.caeii.R;
import net.dorsara.caeii.tasks.login.LoginAuthHandler;
import net.dorsara.caeii.tasks.login.LoginUserTask;
import net.dorsara.caeii.tasks.login.LoginUserTaskCompleteListener;

public class LoginActivity extends Activity implements LoginAuthHandler {

    // View Controls
    private EditText _userEmail;
    private EditText _userPassword;

    // Progress Dialog
    private ProgressDialog _progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The field lookups need the layout set just above, or findViewById would find nothing.
        this.initializeControls();
        ParseAnalytics.trackAppOpened(getIntent());

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.login, menu);
        return true;
    }

    private void initializeControls() {

        _userEmail = (EditText) this.findViewById(R.id.login_email);
        _userPassword = (EditText) this.findViewById(R.id.login_pass);

    }

    public void userLogin(View v) {

        String email = _userEmail.getText().toString();
        String pass = _userPassword.getText().toString();

        LoginUserTask lut = new LoginUserTask(this, new LoginUserTaskCompleteListener(this));
        lut.execute(email, pass);

        // The dialog is indeterminate and can't be cancelled, so it stays up until one of the
        // callbacks dismisses it.
        _progressDialog = ProgressDialog.show(this, null, getString(R.string.pd_loading), true, false);

    }

    ////////////////////////////////////////////

    @Override
    public void loginSuccessful() {

        Log.v("Success", "Login Successful");

        // The check skips dismissing when the activity is finishing or when no dialog has been
        // shown.
        if (!isFinishing() && _progressDialog != null) {

            _progressDialog.dismiss();

        }

        // finish is called before starting the dashboard, so going back from there does not return
        // to the login form.
        this.finish();

        Intent intent = new Intent(this, DashboardActivity.class);
        startActivity(intent);

    }

    @Override
    public void loginFailed(String loginError) {

        Log.v("Error", "Login Failed");

        if (!isFinishing() && _progressDialog != null) {

            _progressDialog.dismiss();

        }

        Toast.makeText(getApplicationContext(), loginError, Toast.LENGTH_SHORT).show();

    }

}
