/*
 * Reads and writes the app's settings (color, file type, size, count, first-use flag and an
 * easy_gif value) in the private "image_effect" SharedPreferences file. Every method fetches that
 * file through getPrefs and stores it in the static prefs field before use, so prefs holds
 * whatever the last call fetched. Each save commits synchronously on the calling thread, and each
 * getter supplies a default when its key is absent.
 */
package imageeffect;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;

public class EffectPrefs {
	
	public static int currentIndex = 0;
	
	public static SharedPreferences prefs;
	
	public static SharedPreferences getPrefs(Context context){
		return context.getSharedPreferences("image_effect", Context.MODE_PRIVATE);
	}
	
	public static void saveColor(Context context,int color){
		prefs = getPrefs(context);
		Editor editor = prefs.edit();
		editor.putInt("color", color);
		editor.commit();
	}
	
	public static void saveType(Context context,String type){
		prefs = getPrefs(context);
		Editor editor = prefs.edit();
		editor.putString("type", type);
		editor.commit();
	}
	
	public static void saveFirstUse(Context context,boolean isFirstUse){
		prefs = getPrefs(context);
		Editor editor = prefs.edit();
		editor.putBoolean("first_use", isFirstUse);
		editor.commit();
	}
	
	public static void saveSize(Context context,int size){
		prefs = getPrefs(context);
		Editor editor = prefs.edit();
		editor.putInt("size", size);
		editor.commit();
	}
	
	public static boolean isFirstUse(Context context){
		prefs = getPrefs(context);
		// Defaults to true, so a fresh install reports first use until saveFirstUse stores false.
		return prefs.getBoolean("first_use", true);
	}
	
	public static int getColor(Context context){
		prefs = getPrefs(context);
		return prefs.getInt("color", Color.BLACK);
	}
	
	public static void saveCount(Context context,int count){
		prefs = getPrefs(context);
		Editor editor = prefs.edit();
		editor.putInt("count", count);
		editor.commit();
	}
	
	public static String getType(Context context){
		prefs = getPrefs(context);
		return prefs.getString("type", "png");
	}
	
	public static void saveEasyGif(Context context,int production){
		prefs = getPrefs(context);
		Editor editor = prefs.edit();
		editor.putInt("easy_gif", production);
		editor.commit();
	}
	
	public static int getSize(Context context){
		prefs = getPrefs(context);
		// The default of 1024 reaches loadBitmap, which passes it to computeSampleSize as the side
		// of a square pixel budget.
		return prefs.getInt("size", 1024);
	}
	
	public static int getCount(Context context){
		prefs = getPrefs(context);
		int count = prefs.getInt("count", 0);
		return count;
	}
	
	public static int getEasyGif(Context context){
		prefs = getPrefs(context);
		int production = prefs.getInt("easy_gif", 0);
		return production;
	}
}
