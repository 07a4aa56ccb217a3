/*
 * Keeps user settings in the same SharedPreferences file as Preferences, through its protected
 * getPreferences and getEditablePreferences. The settings cover project list ordering, usage
 * sharing, joystick and rendering options, and the debug and FPS display. Each getter supplies a
 * default when the key is absent: false for booleans, 0 for ints and RECENT for orderings. Each
 * setter commits at once. Orderings are stored as enum names, and the custom shader flag has no
 * key of its own but is derived from the light shadows quality.
 */
package com.calretor.domus3d360.dataPersistence;

import android.content.Context;

public class SettingsPreferences extends Preferences {
	private static final String KEY_ORDER_BY_LOCAL = "order_by_LOCAL";
	private static final String KEY_ORDER_BY_REMOTE = "order_by_REMOTE";

	private static final String KEY_SHARE_USAGE_STATS = "share_usage_stats";
	private static final String KEY_SWITCH_JOYSTICK = "unity_switch_joystick";
	private static final String KEY_LIGHT_SHADOWS_QUALITY = "unity_shadows_quality";
	
	private static final String KEY_ANISOTROPIC_FILTERING = "unity_anisotropic_filtering";
	private static final String KEY_GLOBAL_ILLUMINATION = "unity_global_illumination";
	private static final String KEY_REALTIME_REFLECTION_PROBES = "unity_realtime_reflection_probes";
	private static final String KEY_SHADOWS_CASCADE = "unity_shadows_cascade";
	private static final String KEY_SHADOW_PROJECTION = "unity_shadow_projection";
	private static final String KEY_TEXTURE_SIZE = "unity_texture_size";
	private static final String KEY_ANTI_ALIASING = "unity_anti_aliasing";

	private static final String KEY_NAVIGATION_QUALITY = "unity_navigation_quality";
	
	private static final String KEY_ENABLE_DEBUG = "enable_debug";
	private static final String KEY_ENABLE_FPS = "enable_fps";
	
	/**
	 * Stored as the constant's name, "RECENT", which getLocalOrder and getRemoteOrder turn back
	 * into an Order with valueOf.
	 */
	private static final String DEFAULT_ORDER_BY = Order.RECENT.toString();
	
	private static final boolean DEFAULT_SWITCH_JOYSTICK = false;
	private static final int DEFAULT_LIGHT_SHADOWS_QUALITY = 0;
	
	private static final int DEFAULT_ANISOTROPIC_FILTERING = 0;
	private static final boolean DEFAULT_GLOBAL_ILLUMINATION = false;
	private static final boolean DEFAULT_REALTIME_REFLECTION_PROBES = false;
	private static final int DEFAULT_SHADOWS_CASCADE = 0;
	private static final int DEFAULT_SHADOW_PROJECTION = 0;
	private static final int DEFAULT_TEXTURE_SIZE = 0;
	private static final int DEFAULT_ANTI_ALIASING = 0;
	
	private static final int DEFAULT_NAVIGATION_QUALITY = 0;
	
	private static final boolean DEFAULT_ENABLE_DEBUG = false;
	private static final boolean DEFAULT_ENABLE_FPS = false;
	
	private static final boolean DEFAULT_SHARE_USAGE_STATS = false;

	/**
	 * The constant names are what gets saved. Renaming or removing one makes Order.valueOf throw
	 * IllegalArgumentException for values saved under the old name.
	 */
	public static enum Order {
		DATE, RECENT, POPULAR
	}
	
	public SettingsPreferences(Context context){
		super(context);
	}
	
	/**
	 * Falls back to "RECENT" when nothing was saved. A stored string that is not exactly DATE,
	 * RECENT or POPULAR throws IllegalArgumentException.
	 */
	public Order getLocalOrder(){
		return Order.valueOf(getPreferences().getString(KEY_ORDER_BY_LOCAL, DEFAULT_ORDER_BY));
	}
	
	/**
	 * Writes order.toString(), so a null order throws NullPointerException before anything is
	 * committed.
	 */
	public void setLocalOrder(Order order){
		getEditablePreferences().putString(KEY_ORDER_BY_LOCAL, order.toString()).commit();
	}
	
	/**
	 * Same scheme as the local ordering but under its own key, so the local and remote lists can
	 * be ordered independently.
	 */
	public Order getRemoteOrder(){
		return Order.valueOf(getPreferences().getString(KEY_ORDER_BY_REMOTE, DEFAULT_ORDER_BY));
	}
	
	public void setRemoteOrder(Order order){
		getEditablePreferences().putString(KEY_ORDER_BY_REMOTE, order.toString()).commit();
	}
	
	public boolean getShareUsageStats(){
		return getPreferences().getBoolean(KEY_SHARE_USAGE_STATS, DEFAULT_SHARE_USAGE_STATS);
	}
	
	public void setShareUsageStats(boolean usage){
		getEditablePreferences().putBoolean(KEY_SHARE_USAGE_STATS, usage).commit();
	}

	public boolean getSwitchJoystick(){
		return getPreferences().getBoolean(KEY_SWITCH_JOYSTICK, DEFAULT_SWITCH_JOYSTICK);
	}
	
	public void setSwitchJoystick(boolean use){
		getEditablePreferences().putBoolean(KEY_SWITCH_JOYSTICK, use).commit();
	}
	
	/**
	 * Returns the stored int unchecked, 0 when unset. getCustomShader compares this value against
	 * 0.
	 */
	public int getLightShadowsQuality(){
		return getPreferences().getInt(KEY_LIGHT_SHADOWS_QUALITY, DEFAULT_LIGHT_SHADOWS_QUALITY);
	}
	
	/**
	 * Any int is accepted with no range check, and writing it also changes what getCustomShader
	 * reports.
	 */
	public void setLightShadowsQuality(int quality){
		getEditablePreferences().putInt(KEY_LIGHT_SHADOWS_QUALITY, quality).commit();
	}
	
	public int getNavigationQuality(){
		return getPreferences().getInt(KEY_NAVIGATION_QUALITY, DEFAULT_NAVIGATION_QUALITY);
	}
	
	public void setNavigationQuality(int quality){
		getEditablePreferences().putInt(KEY_NAVIGATION_QUALITY, quality).commit();
	}
	
	public int getAnisotropicFiltering(){
		return getPreferences().getInt(KEY_ANISOTROPIC_FILTERING, DEFAULT_ANISOTROPIC_FILTERING);
	}
	
	public void setAnisotropicFiltering(int filtering){
		getEditablePreferences().putInt(KEY_ANISOTROPIC_FILTERING, filtering).commit();
	}
	
	public int getAntiAliasing(){
		return getPreferences().getInt(KEY_ANTI_ALIASING, DEFAULT_ANTI_ALIASING);
	}
	
	public void setAntiAliasing(int filtering){
		getEditablePreferences().putInt(KEY_ANTI_ALIASING, filtering).commit();
	}
	
	public boolean getGlobalIllumination(){
		return getPreferences().getBoolean(KEY_GLOBAL_ILLUMINATION, DEFAULT_GLOBAL_ILLUMINATION);
	}
	
	public void setGlobalIllumination(boolean use){
		getEditablePreferences().putBoolean(KEY_GLOBAL_ILLUMINATION, use).commit();
	}
	
	public boolean getRealtimeReflectionProbes(){
		return getPreferences().getBoolean(KEY_REALTIME_REFLECTION_PROBES, DEFAULT_REALTIME_REFLECTION_PROBES);
	}
	
	public void setRealtimeReflectionProbes(boolean use){
		getEditablePreferences().putBoolean(KEY_REALTIME_REFLECTION_PROBES, use).commit();
	}
	
	public int getShadowsCascade(){
		return getPreferences().getInt(KEY_SHADOWS_CASCADE, DEFAULT_SHADOWS_CASCADE);
	}
	
	public void setShadowsCascade(int cascade){
		getEditablePreferences().putInt(KEY_SHADOWS_CASCADE, cascade).commit();
	}
	
	public int getShadowProjection(){
		return getPreferences().getInt(KEY_SHADOW_PROJECTION, DEFAULT_SHADOW_PROJECTION);
	}
	
	public void setShadowProjection(int projection){
		getEditablePreferences().putInt(KEY_SHADOW_PROJECTION, projection).commit();
	}
	
	public int getTextureSize(){
		return getPreferences().getInt(KEY_TEXTURE_SIZE, DEFAULT_TEXTURE_SIZE);
	}
	
	public void setTextureSize(int size){
		getEditablePreferences().putInt(KEY_TEXTURE_SIZE, size).commit();
	}
	
	/**
	 * Both the debug and FPS flags default to false. Because they live in the shared file,
	 * Preferences.clear resets them as well.
	 */
	public boolean isDebugEnabled(){
		return getPreferences().getBoolean(KEY_ENABLE_DEBUG, DEFAULT_ENABLE_DEBUG);
	}
	
	public void setDebugEnabled(boolean enabled){
		getEditablePreferences().putBoolean(KEY_ENABLE_DEBUG, enabled).commit();
	}
	
	public boolean showFPS(){
		return getPreferences().getBoolean(KEY_ENABLE_FPS, DEFAULT_ENABLE_FPS);
	}
	
	public void setShowFPS(boolean enabled){
		getEditablePreferences().putBoolean(KEY_ENABLE_FPS, enabled).commit();
	}
	
	/**
	 * Derived rather than stored: a quality of 0 gives false and any other value gives true, so a
	 * quality of 1 set directly also reads as a custom shader.
	 */
	public boolean getCustomShader(){
		return getLightShadowsQuality() != 0;
	}

	/**
	 * Enabling writes quality 2 and disabling writes 0, replacing whatever light shadows quality
	 * was stored. After setCustomShader(false), getLightShadowsQuality returns 0.
	 */
	public void setCustomShader(boolean use){
		if(use)
			setLightShadowsQuality(2);
		else
			setLightShadowsQuality(0);
	}
}
