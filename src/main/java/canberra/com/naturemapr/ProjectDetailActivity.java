/*
 * Shows one project's details from the launching intent's extras: a title in an asset font, a logo
 * loaded by Picasso, and a WebView page built as HTML with status, description, sighting count and
 * custodians. An activate button appears only when Utility reports a fixed cache date for the
 * project. Tapping it makes this activity an observer of APIClass.sharedInstance and asks it to
 * fetch the site's data. When update later receives the project-table notification, the button is
 * hidden, and onDestroy removes the observer.
 */
package canberra.com.naturemapr;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

public class ProjectDetailActivity extends Activity implements Observer {

	TextView title;
	WebView infoView;
	ImageView logo;
	String imageUrl;
	TextView btn_activate;
	/**
	 * Holds the most recently created activity and is assigned at the end of onCreate. The click
	 * listener reads it when tapped, not when created, so it refers to this instance by then.
	 */
	public static ProjectDetailActivity sharedInstance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.project_detail);

		// The projectId extra must be put as a String holding a decimal integer, because parseInt
		// throws otherwise. It is final so the click listener below can capture it.
		final int activeSiteId = Integer.parseInt(getIntent().getStringExtra("projectId"));
		title = (TextView) findViewById(R.id.projectname);
		AssetManager am = getApplicationContext().getAssets();
		Typeface customFont = Typeface.createFromAsset(am,
				String.format(Locale.US, "fonts/%s", "Raleway-Medium.otf"));
		title.setTypeface(customFont);
		title.setTextSize((float) 14.0);
		// infoView is still null here, so this call builds and loads the HTML page once.
		infoView = getInfoView();

		logo = (ImageView) findViewById(R.id.logoImg);
		btn_activate =(TextView) findViewById(R.id.activethis);
		// The activate button is only offered while the project has not been cached yet
		if (Utility.getLastCacheDateForProjectWithProjectID(activeSiteId).equals("2015-01-01"))
		{
			btn_activate.setVisibility(View.VISIBLE);
		}
		else
		{
			btn_activate.setVisibility(View.GONE);
		}
		btn_activate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The context and observer are set before the fetch starts, so its completion
				// notification can reach this activity's update.
				APIClass.sharedInstance.myContext = sharedInstance;
				APIClass.sharedInstance.addObserver(sharedInstance);
				APIClass.sharedInstance.fetchAllInfoFromServerWithSiteID(activeSiteId);
				
			}
		});
		title.setText(getIntent().getStringExtra("title"));

		imageUrl = getIntent().getStringExtra("image");

		try
		{
			// Picasso shows the no_image drawable while the download is in progress.
			Picasso.with(getApplicationContext())
			.load(imageUrl)
			.placeholder(R.drawable.no_image)
			.into(logo);
		}

		catch (Exception e) {
			e.getMessage();
		}
		sharedInstance = this;
	}

	@Override
	protected void onDestroy() {
		// If the button was never tapped, deleteObserver has nothing to remove, because Observable
		// ignores observers it does not hold.
		APIClass.sharedInstance.deleteObserver(this);
		super.onDestroy();
	}

	@Override
	public void update(Observable observable, Object data) {
		// Every notification from APIClass must be a String, or this cast throws.
		String strResponse = (String) data;
		
	if (strResponse.equals(Constant.NatureMapProjectTableUpdateNotification))
	{
		btn_activate.setVisibility(View.GONE);
	}
		
	}
	/**
	 * Builds and loads the page only when infoView is null and returns the cached view otherwise.
	 */
	private android.webkit.WebView getInfoView() {
		if (infoView == null) {

			infoView = (WebView) findViewById(R.id.detailDescript);

			String htmlString = "<html><head><style type='text/css'>@font-face {\n" +
					"font-family: \"MyFont\";\n" +
					"src: url('file:///android_asset/fonts/Raleway-Medium.otf');\n" +
					"}" +
					"body { font: 10pt 'MyFont'; color: #666666; }" +
					"b { font: 10pt 'MyFont'; color: #666666; }" +
					"p.status { font: 10pt 'MyFont'; color: #6fb731; }" +
					"a {color:#6fb731;}" +
					"</style></head><body><p><b>STATUS</b></p>";
			// Both date extras must match the "d MMM yyyy" pattern used below, for example "5 Mar
			// 2016".
			String afDate = getIntent().getStringExtra("activeFDate");
			String aTDate = getIntent().getStringExtra("activeTDate");
			String sightCount = getIntent().getStringExtra("sightingCount"); 
			String descript = getIntent().getStringExtra("details");
			ArrayList<String> custodians = getIntent().getStringArrayListExtra("custodian");

			SimpleDateFormat format = new SimpleDateFormat("d MMM yyyy", Locale.US);
			Date today = new Date();
			Date openFromDate = null;
			Date openToDate = null;
			// If parsing fails, the stack trace is printed and the dates stay null for the range
			// check.
			try {

				openFromDate = format.parse(afDate);
				openToDate = format.parse(aTDate);

			}catch (Exception e)
			{
				e.printStackTrace();
			}



			// An empty from-date means there is no active window, so the status reads simply
			// "Open".
			if (afDate.length() == 0)
			{	htmlString+="      <p class='status'><font color='#6fb731'>Open</font></p>";}
			else {
				// Outside the window, the words "Open" and "to" are grey and only the dates are
				// green. Inside the window, the whole line is green.
				if (!Utility.dateIsBetween(today, openFromDate,openToDate)) {

					htmlString+= String.format("      <p class='status'><font color='#b8b8b8'>Open </font>" +"<font color='#6fb731'>%s </font>"+"<font color='#b8b8b8'>to</font> <font color='#6fb731'>%s </font></p>",afDate, aTDate);

				} else {
					htmlString+=String.format("      <p class='status'><font color='#6fb731'>Open %s" +" "+"to %s </font></p>",afDate, aTDate);
				}

			}
			
			// The description is inserted as raw HTML, so any markup in it is rendered. The
			// sighting count goes into its own paragraph.
			htmlString+=String.format("      <p><b>DESCRIPTION</b></p>" +
					"      %s" +
					"      <p><b>SIGHTINGS</b></p>" +
					"      <p>%s</p>" +
					"      <p><b>CUSTODIANS</b></p>",
					descript, sightCount);

			// Each custodian becomes one list item, and the list closes the body and html tags.
			String custodianListHtml = "<ul>";
			for (int i = 0; i < custodians.size(); i++) {
				custodianListHtml += "<li>";
				custodianListHtml += custodians.get(i);
				custodianListHtml += "</li>";
			}
			custodianListHtml += "</ul></body></html>";
			htmlString += custodianListHtml;

			// With a base URL the colours' "#" stays in the page and the asset font loads.
			infoView.loadDataWithBaseURL("file:///android_asset/", htmlString, "text/html", "utf-8", null);
		}
		return infoView;
	}

	/**
	 * Each URLSpan is replaced by a span that keeps its URL and its start and end offsets but
	 * draws no underline.
	 */
	private void stripUnderlines(TextView textView) {
		Spannable s = Spannable.Factory.getInstance().newSpannable(textView.getText());
		URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
		for (URLSpan span : spans) {
			int start = s.getSpanStart(span);
			int end = s.getSpanEnd(span);
			s.removeSpan(span);
			span = new URLSpanNoUnderline(span.getURL());
			s.setSpan(span, start, end, 0);
		}
		textView.setText(s);
	}

	/**
	 * super.updateDrawState applies the normal link styling first, and only then is the underline
	 * turned off.
	 */
	private class URLSpanNoUnderline extends URLSpan {
		public URLSpanNoUnderline(String url) {
			super(url);
		}
		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
		}
	}

	public void backButtonClicked(View v) {
		this.finish();
	}


}
