/*
 * Mutable bean for one app entry: a link, a name, a picture URL, a description and an ad flag.
 * toMap exports the four text fields as string pairs.
 */
package app.model;

import java.util.HashMap;
import java.util.Map;

public class AppAd {


	private String appLink;
	private String name;
	private String appPicUrl;
	private String desc;
	private boolean ad = false;

	public String getAppLink() {
		return appLink;
	}



	public String getAppPicUrl() {
		return appPicUrl;
	}



	public String getDesc() {
		return desc;
	}



	public String getName() {
		return name;
	}



	public boolean isAd() {
		return ad;
	}



	public void setAd(boolean ad) {
		this.ad = ad;
	}



	public void setAppLink(String appLink) {
		this.appLink = appLink;
	}



	public void setAppPicUrl(String appPicUrl) {
		this.appPicUrl = appPicUrl;
	}



	public void setDesc(String desc) {
		this.desc = desc;
	}



	public void setName(String name) {
		this.name = name;
	}



	/**
	 * Keys are name, appLink, appURL (which holds the picture URL) and desc. The ad flag is left
	 * out, and unset fields go in as null values, which HashMap accepts.
	 */
	public Map<String,String> toMap()
	{
		Map<String,String> appMap = new HashMap<>();
		appMap.put("name",getName());
		appMap.put("appLink",getAppLink());
		appMap.put("appURL",getAppPicUrl());
		appMap.put("desc",getDesc());
		return appMap;
	}
	
	
}
