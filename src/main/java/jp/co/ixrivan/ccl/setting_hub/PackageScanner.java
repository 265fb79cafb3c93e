/*
 * Finds setting screens that installed packages advertise and records them as rows in the settings
 * content provider. scanSettingInfo walks the installed packages, optionally narrowed to one. For
 * each activity it first lets setDefaultSettingActivities claim a few hard-coded class names.
 * Every other activity is checked for an XML meta-data resource whose start tags each describe one
 * entry. Each entry is reduced to a label, a description, a group id, and an action/category or
 * package/class pair, then passed to saveSettingActivity, which updates a matching row or inserts
 * a new one.
 */
package jp.co.ixrivan.ccl.setting_hub;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.io.IOException;
import java.util.List;

import jp.co.ixrivan.ccl.apps_center.R;
import jp.co.ixrivan.ccl.setting_hub.provider.SettingProvider;
import jp.co.ixrivan.util.Device;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PackageScanner {
	
	public static final String LOG_TAG="SettingHub";
	/**
	 * This is a constant true, so every debug log call below runs.
	 */
	public static final boolean DEBUG_FLAG=true;
	
	/**
	 * Meta-data key an activity must declare to point at its settings XML resource; it is read
	 * through loadXmlMetaData.
	 */
	private static final String META_DATA_NAME="jp.co.ixrivan.provider.apps_settings";
	/**
	 * Every attribute in that XML is looked up under this namespace; attributes in any other
	 * namespace read as null.
	 */
	private static final String XMLNS="http://schemas.c-lis.co.jp/apk/res/android";
	
	private static final String KEY_ACTION="action";
	private static final String KEY_CATEGORY="category";
	private static final String KEY_CLASS_NAME="class";
	private static final String KEY_DESCRIPTION="description";
	private static final String KEY_GROUP="group";
	private static final String KEY_LABEL="label";
	private static final String KEY_PACKAGE_NAME="package";
	private static final String KEY_ORDER="order";
	
	/**
	 * Written to every row this class saves, including updates, so an existing row's order is
	 * reset to 100 on each rescan.
	 */
	public static final int DEFAULT_ORDER=100;
	
	/**
	 * These are the values stored in the provider's group column; they match the GROUP_ constants
	 * in SettingProvider.
	 */
	private static final int GROUP_ID_APPLICATION=10;
	private static final int GROUP_ID_TOOL=20;
	private static final int GROUP_ID_WIDGET=25;
	private static final int GROUP_ID_GAME=30;
	private static final int GROUP_ID_OTHERS=-1;
	private static final String GROUP_NAME_APPLICATION="application";
	private static final String GROUP_NAME_TOOL="tool";
	private static final String GROUP_NAME_WIDGET="widget";
	private static final String GROUP_NAME_GAME="game";
	private static final String GROUP_NAME_OTHERS="others";
	private static final String CAMERA_SETTING_CLASS="com.android.camera.CameraSettings";
	private static final String WIKITUDE_SETTING_CLASS="com.mobilizy.wikitudepremium.WikitudeSettings";
	private static final String DEFAULT_SETTING_CLASS="com.android.settings.Settings";
	
	/**
	 * pName may be null to scan every installed package, or a package name, with or without a
	 * "package:" prefix, to handle only that one.
	 */
	public static final void scanSettingInfo(Context context, String pName) {
		
		if(DEBUG_FLAG) {
			Log.d(LOG_TAG, "package "+pName+" is being seeked...");
		}
		
		PackageManager pkgManager=context.getPackageManager();
		
		// GET_META_DATA is what fills each activity's meta-data bundle; without it loadXmlMetaData
		// finds nothing.
		List<PackageInfo> installedPkg=pkgManager.getInstalledPackages(
				PackageManager.GET_ACTIVITIES
				| PackageManager.GET_META_DATA
				| PackageManager.GET_INTENT_FILTERS
				);
		
		for(PackageInfo pkg : installedPkg){
			if(pName!=null){
				// Example: "package:com.example.app" becomes "com.example.app". Repeating this on
				// each iteration is harmless because the prefix is gone after the first pass.
				pName=pName.replaceFirst("package:", "");
				if(pkg.packageName.equals(pName)==false) {
					continue;
				}
			}
			// Stays null if the package's resources cannot be loaded; it is used only to resolve
			// label and description references.
			Resources resources=null;
			
			try {
				resources=pkgManager.getResourcesForApplication(pkg.applicationInfo);
			} catch (PackageManager.NameNotFoundException e) {
				if(DEBUG_FLAG){
					Log.d(LOG_TAG, e.getMessage());
				}
			}
			
			ActivityInfo[] activities=pkg.activities;
			if(activities==null){
				continue;
			}
			
			for(ActivityInfo activity : activities){
				if(activity==null){
					continue;
				}
				// A hard-coded activity is saved from this app's own strings, and its meta-data is
				// never read.
				if(setDefaultSettingActivities(context, activity)){
					continue;
				}
				
				XmlResourceParser xmlParser=activity.loadXmlMetaData(pkgManager, META_DATA_NAME);
				if(xmlParser==null){
					continue;
				}
				try{
					// Every start tag, whatever its element name, is treated as one entry, so a
					// wrapping root element without label and description is dropped by the null
					// check below.
					while(xmlParser.next()!=XmlPullParser.END_DOCUMENT){
						if(xmlParser.getEventType()!=XmlPullParser.START_TAG){
							// just ignored
						}else{
							String action=xmlParser.getAttributeValue(XMLNS, KEY_ACTION);
							String category=xmlParser.getAttributeValue(XMLNS, KEY_CATEGORY);
							String className=xmlParser.getAttributeValue(XMLNS, KEY_CLASS_NAME);
							String packageName=xmlParser.getAttributeValue(XMLNS, KEY_PACKAGE_NAME);
							String groupName=xmlParser.getAttributeValue(XMLNS, KEY_GROUP);
							int groupId=groupName2Id(groupName);
							
							// The value is -1 when the attribute is absent or not a resource
							// reference, and then the raw string is used instead:
							// label="@string/x" resolves through the package's resources, while
							// label="Sync" is taken as is.
							int labelReference=xmlParser.getAttributeResourceValue(XMLNS, KEY_LABEL, -1);
							int descReference=xmlParser.getAttributeResourceValue(XMLNS, KEY_DESCRIPTION, -1);
							
							String label=null;
							String description=null;
							if(labelReference!=-1) {
								label=String.valueOf(resources.getText(labelReference));
							}else{
								label=xmlParser.getAttributeValue(XMLNS, KEY_LABEL);
							}
							
							if(descReference!=-1) {
								description=String.valueOf(resources.getText(descReference));
							}else{
								description=xmlParser.getAttributeValue(XMLNS, KEY_DESCRIPTION);
							}
							
							// Entries lacking either a label or a description are dropped
							// silently.
							if(label!=null && description!=null){
								saveSettingActivity(context.getContentResolver(), label, description, groupId, action, category, className, packageName);
							}
						}
					}
				}catch(XmlPullParserException xppe){
					if(DEBUG_FLAG){
						Log.d(LOG_TAG, xppe.getMessage());
					}
				}catch(IOException ioe){
					if(DEBUG_FLAG){
						Log.d(LOG_TAG, ioe.getMessage());
					}
				}finally{
					// The parser is always closed, whether parsing ended normally or by exception.
					if(xmlParser!=null){
						xmlParser.close();
					}
				}
			}
		}
	}
	
	/**
	 * Writes one entry: it updates rows matched by package name when a package/class pair is
	 * present, otherwise by action when an action/category pair is present, and inserts when
	 * nothing matched.
	 */
	private static void saveSettingActivity(ContentResolver contentResolver, String label, String description,
			int groupId, String action, String category, String className, String packageName) {
		
		ContentValues contentValues=new ContentValues();
		contentValues.put(SettingProvider.COLUMN_LABEL, label);
		contentValues.put(SettingProvider.COLUMN_DESCRIPTION, description);
		contentValues.put(SettingProvider.COLUMN_GROUP, groupId);
		contentValues.put(SettingProvider.COLUMN_ORDER, DEFAULT_ORDER);
		
		boolean isAction=false;
		boolean isPkg=false;
		// Each pair is stored only when both halves are non-null; a lone action or a lone class
		// name is not written at all.
		if(action!=null && category!=null){
			contentValues.put(SettingProvider.COLUMN_ACTION, action);
			contentValues.put(SettingProvider.COLUMN_CATEGORY, category);
			isAction=true;
			
			if(DEBUG_FLAG){
				Log.d(LOG_TAG, "KEY_ACTION && KEY_CATEGORY");
			}
		}
		if(packageName!=null && className!=null){
			contentValues.put(SettingProvider.COLUMN_PACKAGE_NAME, packageName);
			contentValues.put(SettingProvider.COLUMN_CLASS_NAME, className);
			isPkg=true;
			
			if(DEBUG_FLAG){
				Log.d(LOG_TAG, "KEY_PACKAGE_NAME && KEY_CLASS_NAME");
			}
		}
		
		String where=null;
		String[] whereValues=null;
		// The package takes precedence over the action as the match key. Only the package name is
		// compared, so every existing row for that package receives these values.
		if(isPkg){
			where=SettingProvider.COLUMN_PACKAGE_NAME+" = ?";
			whereValues=new String[]{packageName};
		}else if(isAction){
			where=SettingProvider.COLUMN_ACTION+" = ?";
			whereValues=new String[]{action};
		}
		
		// With neither pair present there is no key, so each call inserts a new row. Example:
		// package com.example.app with class com.example.app.Prefs updates rows whose package_name
		// is com.example.app, and inserts only if the update reports 0.
		if(where==null || contentResolver.update(SettingProvider.CONTENT_URI, contentValues, where, whereValues)==0){
			contentResolver.insert(SettingProvider.CONTENT_URI, contentValues);
			
			if(DEBUG_FLAG){
				Log.d(LOG_TAG, "inserted...");
			}
			
		}else{
			
			if(DEBUG_FLAG){
				Log.d(LOG_TAG, "updated...");
			}
			
		}
	}
	
	/**
	 * Maps the XML group attribute to an id: "widget" gives 25, while null or any unrecognized
	 * name such as "misc" falls back to -1. Matching is case-sensitive.
	 */
	private static int groupName2Id(String groupName){
		if(GROUP_NAME_APPLICATION.equals(groupName)){
			return GROUP_ID_APPLICATION;
		}else if(GROUP_NAME_TOOL.equals(groupName)){
			return GROUP_ID_TOOL;
		}else if(GROUP_NAME_WIDGET.equals(groupName)){
			return GROUP_ID_WIDGET;
		}else if(GROUP_NAME_GAME.equals(groupName)){
			return GROUP_ID_GAME;
		}else{
			return GROUP_ID_OTHERS;
		}
	}
	
	
	/**
	 * Recognizes three fixed activity class names and saves a preset entry for the match using
	 * this app's string resources. It returns true so the caller skips that activity's meta-data.
	 */
	private static boolean setDefaultSettingActivities(Context context, ActivityInfo activity){
		String label=null;
		String description=null;
		int groupId=GROUP_ID_OTHERS;
		// Action and category stay null for every preset, so saveSettingActivity keys these rows
		// on the preset package name.
		String action=null;
		String category=null;
		String className=null;
		String pkgName=null;
		
		boolean isDefaultSetting=false;
		if(activity.name.equals(DEFAULT_SETTING_CLASS)){
			isDefaultSetting=true;
			groupId=GROUP_ID_OTHERS;
			
			label=String.valueOf(context.getText(R.string.settings_label));
			description=String.valueOf(context.getText(R.string.settings_desc));
			
			// Preset package names are fixed strings, not taken from the scanned package, and they
			// serve as the update key.
			pkgName="com.android.settings";
			className=DEFAULT_SETTING_CLASS;
		}
		// When the Device check returns true, this branch is skipped and the activity falls
		// through to normal meta-data scanning.
		if(activity.name.equals(CAMERA_SETTING_CLASS) && !Device.isXperia()){ // camera settings are not registered on Xperia devices
			isDefaultSetting=true;
			groupId=GROUP_ID_APPLICATION;
			
			label=String.valueOf(context.getText(R.string.camera_label));
			description=String.valueOf(context.getText(R.string.camera_desc));
			
			pkgName="com.android.camera";
			className=CAMERA_SETTING_CLASS;
		}
		if(activity.name.equals(WIKITUDE_SETTING_CLASS)){
			isDefaultSetting=true;
			groupId=GROUP_ID_APPLICATION;
			
			label=String.valueOf(context.getText(R.string.wikitude_label));
			description=String.valueOf(context.getText(R.string.wikitude_desc));
			
			pkgName="com.wikitude";
			className=WIKITUDE_SETTING_CLASS;
		}
		
		if(isDefaultSetting){
			saveSettingActivity(context.getContentResolver(), label, description, groupId, action, category, className, pkgName);
		}
		
		return isDefaultSetting;
	}

}
