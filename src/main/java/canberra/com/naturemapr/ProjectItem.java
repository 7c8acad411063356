/*
 * Holds one project's data exactly as passed to the constructor, without parsing or checks. Dates,
 * sighting count and cache date stay strings, and custodians stay a raw JSONArray.
 */
package canberra.com.naturemapr;

import org.json.JSONArray;

public class ProjectItem {
	protected String image;
	protected String title;
	protected String description;
	protected String projectID;
	protected String activeFromDate;
	protected String activeToDate;
	protected String sightingCount;
	protected String lastCachedDate;
	JSONArray custodians;
	
	public ProjectItem(String strImage, String strTitle, String strDescription,String pID,String activeFDate, String activeTDate, String sightCount,JSONArray pCustodians,String cacheDate) {
		image = strImage;
		title = strTitle;
		description = strDescription;
		projectID=pID;
		activeFromDate=activeFDate;
		activeToDate=activeTDate;
		sightingCount = sightCount;
		custodians = pCustodians;
		lastCachedDate =cacheDate;
	}
}
