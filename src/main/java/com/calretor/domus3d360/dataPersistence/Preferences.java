/*
 * Keeps app state in one private SharedPreferences file. It holds forced-update and sync flags for
 * local, remote and private remote projects, the times of the last remote syncs, the remote
 * refresh interval, the login credentials, and an authentication token with the time it was saved.
 * Every accessor reopens the file through the stored Context, and every write commits immediately.
 * setLogin must be called before setAuthentication will accept a token, and isAuthenticated
 * expires that token by its saved time. SettingsPreferences writes into the same file.
 */
package com.calretor.domus3d360.dataPersistence;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Date;

public class Preferences {
	private static final String PROJECT_FILE = "domus3d360";
	
	public static final String UPDATE_LOCAL_PROJECTS_FORCE = "update_local_project_force";

	public static final String UPDATE_REMOTE_PROJECTS_FORCE = "update_remote_project_force";
	public static final String SYNC_REMOTE_PROJECTS = "sync_remote_projects";
	public static final String UPDATE_REMOTE_PROJECTS_DATE = "update_remote_project_date";
	
	public static final String UPDATE_REMOTE_PRIVATE_PROJECTS_FORCE = "update_remote_private_project_force";
	public static final String SYNC_REMOTE_PRIVATE_PROJECTS = "sync_remote_private_projects";
	public static final String UPDATE_REMOTE_PRIVATE_PROJECTS_DATE = "update_remote_private_project_date";
	
	public static final String REMOTE_UPDATE_FREQUENCY = "remote_update_frequency"; // in milliseconds
	
	public static final String LOGIN_USERNAME = "login_username";
	public static final String LOGIN_PASSWORD = "login_password";
	
	public static final String AUTHENTICATION_TOKEN = "auth_token";
	public static final String AUTHENTICATION_TIME = "auth_time";
	
	private final Context context;
	
	public Preferences(Context context){
		this.context = context;
	}
	
	/**
	 * Protected so that subclasses store their own keys in this same named file.
	 */
	protected SharedPreferences getPreferences(){
		return context.getSharedPreferences(PROJECT_FILE, Context.MODE_PRIVATE);
	}
	
	protected SharedPreferences.Editor getEditablePreferences(){
		return getPreferences().edit();
	}
	
	/**
	 * Removes every key, including the settings SettingsPreferences keeps in this file. Afterwards
	 * the update flags read as their default true and the sync dates as 0.
	 */
	public void clear(){
		getEditablePreferences()
			.clear()
			.commit();
	}
	
	/**
	 * Defaults to true, so until updatedLocal runs once, a local update is reported as needed.
	 */
	public boolean needsLocalUpdate(){
		return getPreferences().getBoolean(UPDATE_LOCAL_PROJECTS_FORCE, true);
	}
	
	public void forceLocalUpdate(){
		getEditablePreferences()
			.putBoolean(UPDATE_LOCAL_PROJECTS_FORCE, true)
			.commit();
	}
	
	public void updatedLocal(){
		getEditablePreferences()
			.putBoolean(UPDATE_LOCAL_PROJECTS_FORCE, false)
			.commit();
	}
	
	public boolean needsRemoteUpdate(){
		return getPreferences().getBoolean(UPDATE_REMOTE_PROJECTS_FORCE, true);
	}
	
	public void forceRemoteUpdate(){
		getEditablePreferences()
			.putBoolean(UPDATE_REMOTE_PROJECTS_FORCE, true)
			.commit();
	}
	
	public void updatedRemote(){
		getEditablePreferences()
			.putBoolean(UPDATE_REMOTE_PROJECTS_FORCE, false)
			.commit();
	}
	
	/**
	 * True when a sync was forced or the last sync is older than the update frequency. With the
	 * default 6400000 and a last sync at 1000000, a current time of 7500000 gives 6500000 >
	 * 6400000, so a sync is due. With no date stored, the last update reads as 0 and the result is
	 * true.
	 */
	public boolean needsSyncRemote(){
		return 
				getPreferences().getBoolean(SYNC_REMOTE_PROJECTS, false) ||
				Calendar.getInstance().getTime().getTime() - getRemoteProjectsLastUpdate().getTime() > getRemoteUpdateFrequency();
	}
	
	public void forceRemoteSync(){
		getEditablePreferences()
			.putBoolean(SYNC_REMOTE_PROJECTS, true)
			.commit();
	}
	
	public void syncedRemote(){
		getEditablePreferences()
			.putBoolean(SYNC_REMOTE_PROJECTS, false)
			.commit();
	}
	
	/**
	 * Clears the force flag and records the date as two separate commits, so a read between them
	 * sees the cleared flag together with the old date.
	 */
	public void syncedRemote(Date date){
		syncedRemote();
		getEditablePreferences()
			.putLong(UPDATE_REMOTE_PROJECTS_DATE, date.getTime())
			.commit();
	}
	
	public Date getRemoteProjectsLastUpdate(){
		return new Date(getPreferences().getLong(UPDATE_REMOTE_PROJECTS_DATE, 0));
	}
	

	public boolean needsRemotePrivateUpdate(){
		return getPreferences().getBoolean(UPDATE_REMOTE_PRIVATE_PROJECTS_FORCE, true);
	}
	
	public void forceRemotePrivateUpdate(){
		getEditablePreferences()
			.putBoolean(UPDATE_REMOTE_PRIVATE_PROJECTS_FORCE, true)
			.commit();
	}
	
	public void updatedPrivateRemote(){
		getEditablePreferences()
			.putBoolean(UPDATE_REMOTE_PRIVATE_PROJECTS_FORCE, false)
			.commit();
	}
	
	public boolean needsSyncPrivateRemote(){
		return 
				getPreferences().getBoolean(SYNC_REMOTE_PRIVATE_PROJECTS, false) ||
				Calendar.getInstance().getTime().getTime() - getRemotePrivateProjectsLastUpdate().getTime() > getRemoteUpdateFrequency();
	}
	
	public void forceRemotePrivateSync(){
		getEditablePreferences()
			.putBoolean(SYNC_REMOTE_PRIVATE_PROJECTS, true)
			.commit();
	}
	
	public void syncedPrivateRemote(){
		getEditablePreferences()
			.putBoolean(SYNC_REMOTE_PRIVATE_PROJECTS, false)
			.commit();
	}
	
	public void syncedPrivateRemote(Date date){
		syncedPrivateRemote();
		getEditablePreferences()
			.putLong(UPDATE_REMOTE_PRIVATE_PROJECTS_DATE, date.getTime())
			.commit();
	}
	
	public Date getRemotePrivateProjectsLastUpdate(){
		return new Date(getPreferences().getLong(UPDATE_REMOTE_PRIVATE_PROJECTS_DATE, 0));
	}
	
	public long getRemoteUpdateFrequency(){
		// In milliseconds; 6400000 applies until setRemoteUpdateFrequency stores a value.
		return getPreferences().getLong(REMOTE_UPDATE_FREQUENCY, 6400000L);
	}
	
	public void setRemoteUpdateFrequency(long milliseconds){
		getEditablePreferences().putLong(REMOTE_UPDATE_FREQUENCY, milliseconds).commit();
	}
	
	/**
	 * Stores both values as given and returns true whatever the commit outcome.
	 */
	public boolean setLogin(String username, String password){
		getEditablePreferences()
			.putString(LOGIN_USERNAME, username)
			.putString(LOGIN_PASSWORD, password)
			.commit();
		
		return true;
	}
	
	/**
	 * Drops the credentials and the token but keeps the update flags, sync dates and frequency.
	 */
	public void logout(){
		getEditablePreferences()
			.remove(LOGIN_USERNAME)
			.remove(LOGIN_PASSWORD)
			.remove(AUTHENTICATION_TOKEN)
			.remove(AUTHENTICATION_TIME)
			.commit();
	}
	
	/**
	 * Joins the two values as "user:pass", for example "u" and "p" give "u:p". Returns null if
	 * either value is missing.
	 */
	public String getLogin(){
		String username = getUsername();
		String password = getPreferences().getString(LOGIN_PASSWORD, null);
		
		if(username != null && password != null)
			return username + ":" + password;
		else
			return null;
	}
	
	public String getUsername(){
		return getPreferences().getString(LOGIN_USERNAME, null);
	}
	
	/**
	 * Refuses the token and returns false until both username and password are stored. On success
	 * it also saves the current time, which isAuthenticated uses to age the token.
	 */
	public boolean setAuthentication(String token){
		if(getLogin() == null)
			return false;

		getEditablePreferences()
			.putString(AUTHENTICATION_TOKEN, token)
			.putLong(AUTHENTICATION_TIME, Calendar.getInstance().getTime().getTime())
			.commit();
		
		return true;
	}
	
	public String getAuthentication(){
		return getPreferences().getString(AUTHENTICATION_TOKEN, null);
	}
	
	public boolean isLogged(){
		return getLogin() != null;
	}
	
	/**
	 * True only while a token is stored and less than 3200000 ms have passed since it was saved. A
	 * token saved at 1000000 is valid at 4100000 (3100000 elapsed) and expired at 4300000. With no
	 * saved time, then is 0.
	 */
	public boolean isAuthenticated(){
		Long now = Calendar.getInstance().getTime().getTime();
		Long then = getPreferences().getLong(AUTHENTICATION_TIME, 0);
		
		return
				getAuthentication() != null &&
				now - then < 3200000L; 
	}
}
