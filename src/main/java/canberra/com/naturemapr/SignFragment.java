/*
 * Runs the sign-up screen: it inflates the registration layout, styles six text fields once, and
 * wires the menu, background and register taps. A register tap hides the keyboard and validates
 * the fields in a fixed order. If they pass, it shows a loading indicator and starts
 * postRegisterTask, which posts the values as a UTF-8 form to the server's Register endpoint off
 * the main thread. The task's onPostExecute then hides the indicator. It either stores the
 * returned profile through Utility and opens UploadViewFragment, or shows the failure text. The
 * static sharedInstance gives other code a handle on the latest instance.
 */
package canberra.com.naturemapr;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class SignFragment extends Fragment {
    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Set both by newInstance and by onCreateView, so it holds whichever instance was created or
     * inflated most recently.
     */
    public static SignFragment sharedInstance;

    /**
     * Tapping mainBg hides the keyboard, and tapping menuItem opens the navigation drawer; both
     * are wired once in their getters.
     */
    LinearLayout mainBg;
    TextView titleBar;
    LinearLayout menuItem;
    private EditText username;
    private EditText email;
    private EditText firstname;
    private EditText lastname;
    private EditText password;
    private EditText confirmpass;

    /**
     * The section number goes into the arguments Bundle because onAttach reads it back from
     * getArguments(); a fragment built without this factory has no arguments there.
     */
    public static SignFragment newInstance(int sectionNumber) {
        SignFragment fragment = new SignFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        sharedInstance = fragment;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.sign_up_user, container, false);
        // Each getter looks up and configures its view only while the matching field is still
        // null, then stores it in that field.
        mainBg = getMainBg(rootView);
        menuItem = getMenuItem(rootView);
        titleBar = getTitleBar(rootView);

        username = getUsername(rootView);
        email = getEmail(rootView);
        firstname = getFirstname(rootView);
        lastname = getLastname(rootView);
        password = getPassword(rootView);
        confirmpass = getConfirmpass(rootView);

        // The register control is a TextView with a click listener, not a Button.
        TextView registerButton = (TextView)rootView.findViewById(R.id.doRegisterBtn);
        registerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                btnRegisterClicked();
            }
        });

        sharedInstance = this;
        return rootView;
    }
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        // The host activity must be a MainActivity, or the cast throws ClassCastException; the
        // stored section number is reported to it on attach.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(
                getArguments().getInt(ARG_SECTION_NUMBER));
    }

    /**
     * Nothing is sent unless checkEmptyFields returns true. The loading indicator shown here is
     * hidden later in postRegisterTask.onPostExecute.
     */
    public void btnRegisterClicked(){
        hideSoftKeyboard();
        if(checkEmptyFields()){
            MainActivity.show_LoadingIndicator("Processing", getActivity());
            // Constant.kURL is joined to "Register" with no separator added, so kURL supplies any
            // trailing slash.
            String urlString = String.format("%sRegister", Constant.kURL);
            postRegisterTask asyncHttpPost = new postRegisterTask();
            // The argument order is a contract with postRegisterTask.doInBackground: index 0 is
            // the URL, 1 the site id as a decimal string, then username, email, first name, last
            // name and password. The confirm field is only compared, never sent.
            asyncHttpPost.execute(urlString,
                    String.format("%d", Utility.getSiteID()),
                    username.getText().toString(),
                    email.getText().toString(),
                    firstname.getText().toString(),
                    lastname.getText().toString(),
                    password.getText().toString()
            );
        }
    }

    /**
     * The checks run in order, and only the first failing one shows an alert. Emptiness is tested
     * by length alone, so a field of spaces passes. Mismatch is tested before length, so "abc" and
     * "abd" get the "should be same" alert and not the length one. A matching 5-character password
     * fails, while 6 characters pass. The email format is checked last, by Utility.checkEmail.
     */
    public boolean checkEmptyFields() {
        boolean checkEmpty = true;
        if(username.getText().toString().length() == 0){
            MainActivity.showAlert(getActivity(), "Alert", "Please enter Username");
            checkEmpty = false;
        } else if(email.getText().toString().length() == 0){
            MainActivity.showAlert(getActivity(), "Alert", "Please enter Email");
            checkEmpty = false;
        } else if(firstname.getText().toString().length() == 0){
            MainActivity.showAlert(getActivity(), "Alert", "Please enter First Name");
            checkEmpty = false;
        } else if(lastname.getText().toString().length() == 0){
            MainActivity.showAlert(getActivity(), "Alert", "Please enter Last Name");
            checkEmpty = false;
        }  else if(password.getText().toString().length() == 0){
            MainActivity.showAlert(getActivity(), "Alert", "Please enter Password");
            checkEmpty = false;
        } else if(confirmpass.getText().toString().length() == 0){
            MainActivity.showAlert(getActivity(), "Alert", "Please enter Confirm Password");
            checkEmpty = false;
        } else if(!password.getText().toString().equals(confirmpass.getText().toString())) {
            MainActivity.showAlert(getActivity(), "Alert", "Password and Confirm Password should be same");
            checkEmpty = false;
        } else if (password.getText().toString().length() < 6) {
            MainActivity.showAlert(getActivity(), "Alert", "Password should be greater than or equal to 6 characters");
            checkEmpty = false;
        } else if (!Utility.checkEmail(email.getText().toString())) {
            MainActivity.showAlert(getActivity(), "Alert", "Please enter valid Email Address");
            checkEmpty = false;
        }
        return checkEmpty;
    }
    /**
     * The response chunks are joined before parsing. errorMsg defaults to "", so a reply without a
     * "Message" key, or with an empty one, takes the success path, and any non-empty "Message" is
     * shown as the failure text. A reply that is not JSON is a failure.
     */
    public void processRegisterRespond(List<String> result) {
        // The loading indicator is hidden before parsing, so it is gone on every path below.
        MainActivity.hideLoading();
        JSONObject jsonObject = null;
        String strRespond = "";
        // A null list, as opposed to an empty one, goes straight to the "Incomplete Data." alert.
        if(result != null) {
            // For example, the chunks ["{\"Message\":", "\"\"}"] join to {"Message":""}, which
            // parses and gives an empty message.
            for (int i = 0; i < result.size(); i++) {
                strRespond = strRespond + result.get(i);
            }

            String errorMsg = "";
            try {
                jsonObject = new JSONObject(strRespond);
                errorMsg = jsonObject.getString("Message");
            } catch (Exception e) {
                e.printStackTrace();
                // When the JSON parsed but "Message" was missing, jsonObject is non-null, so
                // errorMsg keeps its empty default and the success branch runs.
                if (jsonObject == null)
                    errorMsg = "Incomplete Data.";
            }
            if (errorMsg.length() == 0) {
                try {
                    // Each getString throws if its key is missing. Values saved before the missing
                    // key stay stored, while the catch below shows "Incomplete Data." and does not
                    // navigate.
                    Utility.saveStringValue("USERID", jsonObject.getString("AuthorID"));
                    Utility.saveStringValue("USERNAME", jsonObject.getString("Username"));
                    Utility.saveStringValue("USERFNAME", jsonObject.getString("FirstName"));
                    Utility.saveStringValue("USERLNAME", jsonObject.getString("LastName"));
                    Utility.saveStringValue("USERPHOTOURL", jsonObject.getString("ProfileImageUrl"));
                    Utility.saveStringValue("USERSIGHTINGCOUNT", jsonObject.getString("SightingCount"));
                    Utility.saveIntValue("isLoginCheck",1); //0: need to login, 1: already logined
                    // On success the screen moves to the upload view, reusing SettingFragment's
                    // section number.
                    Fragment fragment = UploadViewFragment.newInstance(SettingFragment.mySectionNumber);
                    MainActivity.replaceNewFragment(fragment);
                } catch (Exception e) {
                    e.printStackTrace();
                    MainActivity.showAlert(getActivity(), "Failure", "Incomplete Data.");
                }
            } else {
                MainActivity.showAlert(getActivity(), "Failure", errorMsg);
            }
        } else {
            MainActivity.showAlert(getActivity(), "Failure", "Incomplete Data.");
        }
    }

    /**
     * Each of the six field getters follows the same pattern. It finds the EditText by id, sets a
     * hint in grey #c0c0c0, loads the Brandon Grotesque font from the app's assets/fonts folder,
     * and sets a text size of 20 scaled pixels. Each getter creates its own Typeface, so the font
     * file is read six times per setup.
     */
    private EditText getUsername(View rootView){
        if(username == null){
            username = (EditText) rootView.findViewById(R.id.signUserName);
            username.setHint("Username");
            username.setHintTextColor(Color.parseColor("#c0c0c0"));
            AssetManager am = getActivity().getAssets();
            Typeface customFont = Typeface.createFromAsset(am, String.format(Locale.US, "fonts/%s", "HVD Fonts - BrandonGrotesque-Regular.otf"));
            username.setTypeface(customFont);
            username.setTextSize(20);
        }
        return username;
    }
    private EditText getEmail(View rootView){
        if(email == null){
            email = (EditText) rootView.findViewById(R.id.signEmail);
            email.setHint("Email");
            email.setHintTextColor(Color.parseColor("#c0c0c0"));
            AssetManager am = getActivity().getAssets();
            Typeface customFont = Typeface.createFromAsset(am, String.format(Locale.US, "fonts/%s", "HVD Fonts - BrandonGrotesque-Regular.otf"));
            email.setTypeface(customFont);
            email.setTextSize(20);
        }
        return email;
    }
    private EditText getFirstname(View rootView){
        if(firstname == null){
            firstname = (EditText) rootView.findViewById(R.id.signFirstname);
            firstname.setHint("First Name");
            firstname.setHintTextColor(Color.parseColor("#c0c0c0"));
            AssetManager am = getActivity().getAssets();
            Typeface customFont = Typeface.createFromAsset(am, String.format(Locale.US, "fonts/%s", "HVD Fonts - BrandonGrotesque-Regular.otf"));
            firstname.setTypeface(customFont);
            firstname.setTextSize(20);
        }
        return firstname;
    }
    private EditText getLastname(View rootView){
        if(lastname == null){
            lastname = (EditText) rootView.findViewById(R.id.signLastName);
            lastname.setHint("Last Name");
            lastname.setHintTextColor(Color.parseColor("#c0c0c0"));
            AssetManager am = getActivity().getAssets();
            Typeface customFont = Typeface.createFromAsset(am, String.format(Locale.US, "fonts/%s", "HVD Fonts - BrandonGrotesque-Regular.otf"));
            lastname.setTypeface(customFont);
            lastname.setTextSize(20);
        }
        return lastname;
    }
    private EditText getPassword(View rootView){
        if(password == null){
            password = (EditText) rootView.findViewById(R.id.signPassword);
            password.setHint("Password");
            password.setHintTextColor(Color.parseColor("#c0c0c0"));
            AssetManager am = getActivity().getAssets();
            Typeface customFont = Typeface.createFromAsset(am, String.format(Locale.US, "fonts/%s", "HVD Fonts - BrandonGrotesque-Regular.otf"));
            password.setTypeface(customFont);
            password.setTextSize(20);
        }
        return password;
    }
    private EditText getConfirmpass(View rootView){
        if(confirmpass == null){
            confirmpass = (EditText) rootView.findViewById(R.id.confirmPass);
            confirmpass.setHint("Confirm Password");
            confirmpass.setHintTextColor(Color.parseColor("#c0c0c0"));
            AssetManager am = getActivity().getAssets();
            Typeface customFont = Typeface.createFromAsset(am, String.format(Locale.US, "fonts/%s", "HVD Fonts - BrandonGrotesque-Regular.otf"));
            confirmpass.setTypeface(customFont);
            confirmpass.setTextSize(20);
        }
        return confirmpass;
    }
    /**
     * Returns to a new SettingFragment under its own section number instead of popping a back
     * stack.
     */
    public void goBack(){
        Fragment fragment = SettingFragment.newInstance(SettingFragment.mySectionNumber);
        MainActivity.replaceNewFragment(fragment);
    }
    ////menu bar and title bar
    private LinearLayout getMenuItem(View view){
        // The drawer is opened through NavigationDrawerFragment.sharedInstance, which must already
        // be set when the menu is tapped.
        if(menuItem == null){
            menuItem = (LinearLayout) view.findViewById(R.id.menu);
            menuItem.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v){
                    NavigationDrawerFragment.sharedInstance.OpenDrawer();
                }
            });
        }
        return menuItem;
    }
    private TextView getTitleBar(View view){
        if(titleBar == null){
            titleBar = (TextView) view.findViewById(R.id.title);
            // Utility.setTitleBar applies the shared title styling with the text "REGISTER".
            Utility.setTitleBar(getActivity(), titleBar, "REGISTER");
        }
        return titleBar;
    }
    private void hideSoftKeyboard() {
        // The keyboard is hidden for the window that holds the currently focused view, if any.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        // getCurrentFocus() returns null when no view has focus, so the call is skipped then.
        if (getActivity().getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
    }
    private LinearLayout getMainBg(View view){
        if(mainBg == null){
            mainBg = (LinearLayout) view.findViewById(R.id.container);
            // Tapping empty space on the screen dismisses the keyboard.
            mainBg.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    hideSoftKeyboard();
                }
            });
        }
        return mainBg;
    }

    /**
     * Posts nothing: it fetches params[0] through GetPublicProjects.getData and hands the list of
     * strings to processRegisterRespond on the main thread.
     */
    private class registerTask extends AsyncTask<String, Void, List<String>> {
        protected void onPreExecute()
        {
        }

        protected List<String> doInBackground(String... params) {
            List<String> result;
            result = GetPublicProjects.getData(params[0]);
            return result;
        }

        protected void onPostExecute(List<String> result) {
            super.onPostExecute(result);
            MainActivity.hideLoading();
            processRegisterRespond(result);
        }
    }
    /**
     * Being an inner, non-static class, the task can call the fragment's getActivity() in
     * onPostExecute, which runs on the main thread.
     */
    public class postRegisterTask extends AsyncTask<String, String, String> {
        int siteID;
        String strUsername;
        String strEmail;
        String strFirstName;
        String strLastName;
        String strPassword;
        private HashMap<String, String> mData = null;
        protected String doInBackground(String... params) {
            String str = "";
            // params[1] was produced with "%d" in btnRegisterClicked, so Integer.parseInt receives
            // a plain decimal string.
            siteID = Integer.parseInt(params[1]);
            strUsername = params[2];
            strEmail = params[3];
            strFirstName = params[4];
            strLastName = params[5];
            strPassword = params[6];
            // The values are the fields' plain text; UrlEncodedFormEntity below encodes them.

            HashMap<String,String> data = new HashMap<String,String>();
            // The keys are the form field names the server reads. A HashMap keeps no fixed order,
            // so the order of fields in the posted body is unspecified.
            data.put("SiteID", String.format("%d", siteID));
            data.put("Username", strUsername);
            data.put("Email", strEmail);
            data.put("FirstName", strFirstName);
            data.put("LastName", strLastName);
            data.put("Password", strPassword);
            mData = data;

            // The map is turned into name/value pairs because UrlEncodedFormEntity takes a list of
            // NameValuePair.
            ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

            for (Iterator<String> it= mData.keySet().iterator(); it.hasNext();)
            {
                String key=it.next();
                nameValuePair.add(new BasicNameValuePair(key,mData.get(key)));
                // never write the password to the log
                Log.e(key, "Password".equals(key) ? "***" : mData.get(key));
            }

            Gson gson = new GsonBuilder().create();
            gson.toJson(mData, Map.class);
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(params[0]);
            // The headers declare a form body in UTF-8 to match the entity encoding set below.
            httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset="+HTTP.UTF_8);
            httpPost.setHeader("Accept-Charset", "utf-8");
            try {
                // Form encoding in UTF-8 escapes reserved characters and turns spaces into '+', so
                // a first name of "Ann Lee" is sent as Ann+Lee.
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, HTTP.UTF_8));
                HttpResponse response = httpClient.execute(httpPost);
                StatusLine statusLine = response.getStatusLine();
                // Only a 200 reply has its body read. On any other status, or on an exception
                // below, str keeps its empty starting value. onPostExecute then fails to parse
                // that as JSON and shows "Sorry, please try again."
                if(statusLine.getStatusCode() == HttpStatus.SC_OK){
                    HttpEntity entity = response.getEntity();
                    str = EntityUtils.toString(entity);
                }
                else{
                    System.out.println("post_oper_To_Login bad response");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                System.out.println("post_oper_To_Login end unSuccess");
            }

            return str;
        }
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Hides the indicator shown by btnRegisterClicked before any result is handled.
            MainActivity.hideLoading();
            JSONObject jsonObject = null;
            if(result != null) {
                // errorMsg starts as null here. JSONObject.getString throws when "Message" is
                // missing, so the success branch runs only when the key is absent. A "Message"
                // that is present, even an empty one, counts as failure. This differs from
                // processRegisterRespond, which starts from "". A reply that is not JSON, such as
                // the empty one of a failed request, is a failure too.
                String errorMsg = null;
                try {
                    jsonObject = new JSONObject(result);
                    errorMsg = jsonObject.getString("Message");
                } catch (Exception e) {
                    e.printStackTrace();
                    // A non-null jsonObject here means parsing worked and only the "Message"
                    // lookup failed, so errorMsg stays null and the reply is treated as a success.
                    if (jsonObject == null)
                        errorMsg = "Sorry, please try again.";
                }
                if(errorMsg == null) {
                    try {
                        // Stored values feed the logged-in state elsewhere through Utility. A
                        // missing key part-way through leaves the earlier values saved and shows
                        // the retry alert without navigating.
                        Utility.saveStringValue("USERID", jsonObject.getString("AuthorID"));
                        Utility.saveStringValue("USERNAME", jsonObject.getString("Username"));
                        Utility.saveStringValue("USERFNAME", jsonObject.getString("FirstName"));
                        Utility.saveStringValue("USERLNAME", jsonObject.getString("LastName"));
                        Utility.saveStringValue("USERPHOTOURL", jsonObject.getString("ProfileImageUrl"));
                        Utility.saveStringValue("USERSIGHTINGCOUNT", jsonObject.getString("SightingCount"));
                        Utility.saveIntValue("isLoginCheck",1); //0: need to login, 1: already logined
                        Fragment fragment = UploadViewFragment.newInstance(SettingFragment.mySectionNumber);
                        MainActivity.replaceNewFragment(fragment);
                    } catch (Exception e) {
                        e.printStackTrace();
                        MainActivity.showAlert(getActivity(), "Failure", "Sorry, please try again.");
                    }
                } else {
                    MainActivity.showAlert(getActivity(), "Failure", errorMsg);
                }
            } else {
                // Uses MainActivity.sharedInstance as the alert context instead of this fragment's
                // getActivity().
                MainActivity.showAlert(MainActivity.sharedInstance, "Failure", "Sorry, please try again.");
            }
        }
    }
}
