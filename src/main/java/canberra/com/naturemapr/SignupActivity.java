/*
 * Collects sign-up details from six text fields, checks them, and registers the user through a
 * background form post. onCreate styles the fields and wires the register button.
 * btnRegisterClicked runs checkEmptyFields, shows a loading indicator and starts registerTask,
 * whose onPostExecute passes the reply to processRegisterRespond on the main thread. A reply
 * holding "Message" is shown as a failure; otherwise the profile values are stored through
 * Utility, the login flag is set and MainActivity swaps in a new fragment. The static
 * sharedInstance points at the running activity from onCreate until its onDestroy.
 */
package canberra.com.naturemapr;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class SignupActivity extends Activity {

    /**
     * Each field is filled once in onCreate by its lazy getter, which looks up and styles the view
     * only while the field is still null.
     */
    private EditText username, firstname, lastname, email, password, confirmpass;
    /**
     * Static handle to the live activity; set at the end of onCreate and cleared in onDestroy.
     */
    public static SignupActivity sharedInstance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set first, because the getters below find their views in it.
        setContentView(R.layout.sign_up_user);

        username = getUsername();
        email = getEmail();
        firstname = getFirstname();
        lastname = getLastname();
        password = getPassword();
        confirmpass = getConfirmpass();

        TextView registerButton = (TextView) findViewById(R.id.doRegisterBtn);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                btnRegisterClicked();
            }
        });

        // Assigned only after the fields and listener are ready, so any user of the static handle
        // sees a set-up activity.
        sharedInstance = this;

    }

    /**
     * Nothing is sent unless checkEmptyFields passes; it has already shown the alert for the first
     * problem it found.
     */
    public void btnRegisterClicked() {

        if (checkEmptyFields()) {

            // The indicator is hidden again once the task finishes, in onPostExecute and in
            // processRegisterRespond.
            MainActivity.show_LoadingIndicator("Processing", this);

            // The fields go in the posted form, so the password never stands in a URL.
            new registerTask().execute("SiteID", String.valueOf(Utility.getSiteID()),
                    "Username", username.getText().toString(),
                    "Email", email.getText().toString(),
                    "FirstName", firstname.getText().toString(),
                    "LastName", lastname.getText().toString(),
                    "Password", password.getText().toString());
        }
    }

    /**
     * Posts the form off the main thread and wraps the reply body in a list for
     * processRegisterRespond.
     */
    private class registerTask extends AsyncTask<String, Void, List<String>> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected List<String> doInBackground(String... params) {
            String body = APIClass.postForm("Register", params);
            // A null body gives a null list, which processRegisterRespond reports as "Incomplete
            // Data."; otherwise the list has exactly one entry.
            List<String> result = body == null ? null : Collections.singletonList(body);

            return result;
        }

        @Override
        protected void onPostExecute(List<String> result)
        {
            super.onPostExecute(result);

            // Runs on the main thread, where the alerts and the fragment change must happen.
            MainActivity.hideLoading();

            processRegisterRespond(result);
        }
    }

    /**
     * Public so it can be called with any list of reply pieces; they are joined in order before
     * parsing.
     */
    public void processRegisterRespond(List<String> result) {

        MainActivity.hideLoading();

        JSONObject jsonObject = null;

        String strRespond = "";

        if (result != null) {
            // With the single-entry list from registerTask this loop just yields the body.
            for(int i = 0; i< result.size(); i++)
                strRespond += result.get(i);

            String errorMsg = null;
            try {
                jsonObject = new JSONObject(strRespond);
                // Example: a reply of {"Message":"Username taken"} parses, finds the key and is
                // shown as that failure text.
                errorMsg = jsonObject.getString("Message");

            } catch (Exception e) {
                e.printStackTrace();
                // A reply without "Message" is the profile; one that is not JSON is a failure.
                errorMsg = jsonObject == null ? "Incomplete Data." : null;
            }

            // Reached only when the reply parsed as JSON and had no "Message" key.
            if(errorMsg == null) {
                try {
                    // org.json getString turns numbers into text, so a numeric id or count is
                    // stored as its string form.
                    Utility.saveStringValue("USERID", jsonObject.getString("AuthorID"));
                    Utility.saveStringValue("USERNAME", jsonObject.getString("Username"));
                    Utility.saveStringValue("USERFNAME", jsonObject.getString("FirstName"));
                    Utility.saveStringValue("USERLNAME", jsonObject.getString("LastName"));
                    Utility.saveStringValue("USERPHOTOURL", jsonObject.getString("ProfileImageUrl"));
                    Utility.saveStringValue("USERSIGHTINGCOUNT", jsonObject.getString("SightingCount"));

                    // Set only after all six profile values are saved.
                    Utility.saveIntValue("isLoginCheck", 1);

                    // Leaves the sign-up screen by showing the upload fragment for the settings
                    // section number.
                    Fragment fragment = UploadViewFragment.newInstance(SettingFragment.mySectionNumber);
                    MainActivity.replaceNewFragment(fragment);

                } catch (Exception e) {
                    e.printStackTrace();
                    // A missing profile key lands here; values saved before that key stay stored.
                    MainActivity.showAlert(this, "Failure", "Incomplete Data.");
                }
            } else {
                MainActivity.showAlert(this, "Failure", errorMsg);
            }

        } else
            MainActivity.showAlert(this, "Failure", "Incomplete Data.");

    }

    @Override
    public void onDestroy() {

        // The check keeps a newer instance's handle from being cleared when an older activity is
        // destroyed.
        if (sharedInstance == this)
            sharedInstance = null;
        super.onDestroy();
    }

    /**
     * Tests the conditions in a fixed order and stops at the first failure, showing one alert;
     * returns true only if every check passes.
     */
    public boolean checkEmptyFields() {

        boolean checkEmpty = true;

        if (username.getText().toString().length() == 0) {
            MainActivity.showAlert(this, "Alert", "Please enter Username");
            checkEmpty = false;
        } else if (email.getText().toString().length() == 0) {
            MainActivity.showAlert(this, "Alert", "Please enter Email");
            checkEmpty = false;
        } else if (firstname.getText().toString().length() == 0) {
            MainActivity.showAlert(this, "Alert", "Please enter First Name");
            checkEmpty = false;
        } else if (lastname.getText().toString().length() == 0) {
            MainActivity.showAlert(this, "Alert", "Please enter Last Name");
            checkEmpty = false;
        } else if (password.getText().toString().length() == 0) {
            MainActivity.showAlert(this, "Alert", "Please enter Password");
            checkEmpty = false;
        } else if (confirmpass.getText().toString().length() == 0) {
            MainActivity.showAlert(this, "Alert", "Please enter Confirm Password");
            checkEmpty = false;
        }  else if (!password.getText().toString().equals(confirmpass.getText().toString())) {
            MainActivity.showAlert(this, "Alert", "Password and Confirm Password should be same");
            checkEmpty = false;
        }  else if (password.getText().toString().length() < 6) {
            MainActivity.showAlert(this, "Alert", "Password should be greater than or equal to 6 characters");
            checkEmpty = false;
        }  else if (!Utility.checkEmail(email.getText().toString())) {
            MainActivity.showAlert(this, "Alert", "Please enter valid Email Address");
            checkEmpty = false;
        }

        return checkEmpty;
    }

    /**
     * Looks up, hints, colours and fonts the view only on the first call; later calls return the
     * same field.
     */
    private EditText getUsername() {
        if (username == null) {
            username = (EditText)findViewById(R.id.signUserName);
            username.setHint("Username");
            username.setHintTextColor(Color.parseColor("#c0c0c0"));

            AssetManager am = getApplicationContext().getAssets();
            // The font is read from the app assets on each getter's first call, once per field.
            Typeface customFont = Typeface.createFromAsset(am, String.format(Locale.US, "fonts/%s", "HVD Fonts - BrandonGrotesque-Regular.otf"));
            username.setTypeface(customFont);

            // The float overload of setTextSize uses scaled pixels.
            username.setTextSize(14.0f);
        }

        return username;
    }

    private EditText getEmail() {
        if (email == null) {
            email = (EditText)findViewById(R.id.signEmail);
            email.setHint("Email");
            email.setHintTextColor(Color.parseColor("#c0c0c0"));

            AssetManager am = getApplicationContext().getAssets();
            Typeface customFont = Typeface.createFromAsset(am, String.format(Locale.US,  "fonts/%s", "HVD Fonts - BrandonGrotesque-Regular.otf"));
            email.setTypeface(customFont);

            email.setTextSize(14.0f);
        }

        return email;
    }

    private EditText getFirstname() {
        if (firstname == null) {
            firstname = (EditText)findViewById(R.id.signFirstname);
            firstname.setHint("First Name");
            firstname.setHintTextColor(Color.parseColor("#c0c0c0"));

            AssetManager am = getApplicationContext().getAssets();
            Typeface customFont = Typeface.createFromAsset(am, String.format(Locale.US, "fonts/%s", "HVD Fonts - BrandonGrotesque-Regular.otf"));
            firstname.setTypeface(customFont);

            firstname.setTextSize(14.0f);
        }

        return firstname;
    }

    private EditText getLastname() {
        if (lastname == null) {
            lastname = (EditText)findViewById(R.id.signLastName);
            lastname.setHint("Last Name");
            lastname.setHintTextColor(Color.parseColor("#c0c0c0"));

            AssetManager am = getApplicationContext().getAssets();
            Typeface customFont = Typeface.createFromAsset(am, String.format(Locale.US, "fonts/%s", "HVD Fonts - BrandonGrotesque-Regular.otf"));
            lastname.setTypeface(customFont);

            lastname.setTextSize(14.0f);
        }

        return lastname;
    }

    private EditText getPassword() {
        if (password == null) {
            password = (EditText)findViewById(R.id.signPassword);
            password.setHint("PassWorld");
            password.setHintTextColor(Color.parseColor("#c0c0c0"));

            AssetManager am = getApplicationContext().getAssets();
            Typeface customFont = Typeface.createFromAsset(am, String.format(Locale.US, "fonts/%s", "HVD Fonts - BrandonGrotesque-Regular.otf"));
            password.setTypeface(customFont);

            password.setTextSize(14.0f);
        }

        return password;
    }

    private EditText getConfirmpass() {
        if (confirmpass == null) {
            confirmpass = (EditText)findViewById(R.id.confirmPass);
            confirmpass.setHint("Confirm Password");
            confirmpass.setHintTextColor(Color.parseColor("#c0c0c0"));

            AssetManager am = getApplicationContext().getAssets();
            Typeface customFont = Typeface.createFromAsset(am, String.format(Locale.US, "fonts/%s", "HVD Fonts - BrandonGrotesque-Regular.otf"));
            confirmpass.setTypeface(customFont);

            confirmpass.setTextSize(14.0f);
        }

        return confirmpass;
    }


    /**
     * Closes this activity and returns to whatever screen started it.
     */
    public void goBack() {
        finish();
    }

}
