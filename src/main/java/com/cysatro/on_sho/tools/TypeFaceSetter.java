/*
 * Static helpers that load a TTF from the app's assets and apply it to a TextView or EditText,
 * doing nothing for a null view. Every font-name field holds the same BYekan file name, so
 * setTypeFace and the Byekan, Normal, Medium, Black, Bold and Heavy helpers all apply one face,
 * and only the wakram and Mitra helpers load other files. Each call creates a fresh Typeface from
 * assets, with no caching.
 */
package com.cysatro.on_sho.tools;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.EditText;
import android.widget.TextView;

public class TypeFaceSetter {
	
	/**
	 * All other font-name fields copy this value once at class load, so editing this initializer
	 * changes every helper except the wakram and Mitra ones.
	 */
	private static String f_name = "BYekan.ttf";
	private static String font_name = f_name;
	private static String font_name_byekan = f_name;
	
	/**
	 * The swissra fields all receive the same file, so the weight-named helpers below give
	 * identical output.
	 */
	private static String font_name_swissra_normal =f_name;
	private static String font_name_swissra_medium=f_name;
	private static String font_name_swissra_black =f_name;
	private static String font_name_swissra_bold =f_name;
	private static String font_name_swissra_heavy=f_name;
	
	/**
	 * The name goes straight to createFromAsset, which throws if the asset is missing; a null view
	 * skips the load entirely.
	 */
	public static void setTypeFaceByWakram(Context context,TextView tvTitle)
	{
		if (tvTitle!=null)
		tvTitle.setTypeface(Typeface.createFromAsset(context.getAssets(), "wakram.ttf"));
	}
	
	
	public static void setTypeFaceByMitra(Context context,TextView tvTitle)
	{
		if (tvTitle!=null)
		tvTitle.setTypeface(Typeface.createFromAsset(context.getAssets(), "bMitra.ttf"));
	}

	public static void setTypeFace(Context context,TextView tvTitle)
	{
		if (tvTitle!=null)
		tvTitle.setTypeface(Typeface.createFromAsset(context.getAssets(), font_name));
	}
	public static void setTypeFaceByekan(Context context,TextView tvTitle)
	{
		if (tvTitle!=null)
		tvTitle.setTypeface(Typeface.createFromAsset(context.getAssets(), font_name_byekan));
	}
	/**
	 * EditText extends TextView, so these overloads behave exactly like their TextView
	 * counterparts.
	 */
	public static void setTypeFace(Context context,EditText tvTitle)
	{
		if (tvTitle!=null)
		tvTitle.setTypeface(Typeface.createFromAsset(context.getAssets(), font_name));
	}
	public static void setTypeFaceByekan(Context context,EditText tvTitle)
	{
		if (tvTitle!=null)
		tvTitle.setTypeface(Typeface.createFromAsset(context.getAssets(), font_name_byekan));
	}

	//Swissra
	
	public static void setTypeFaceNormal(Context context,TextView tvTitle)
	{
		if (tvTitle!=null)
			tvTitle.setTypeface(Typeface.createFromAsset(context.getAssets(), font_name_swissra_normal));
	}
	public static void setTypeFaceNormal(Context context,EditText tvTitle)
	{
		if (tvTitle!=null)
			tvTitle.setTypeface(Typeface.createFromAsset(context.getAssets(), font_name_swissra_normal));
	}

	
	public static void setTypeFaceMedium(Context context,TextView tvTitle)
	{
		if (tvTitle!=null)
			tvTitle.setTypeface(Typeface.createFromAsset(context.getAssets(), font_name_swissra_medium));
	}
	public static void setTypeFaceMedium(Context context,EditText tvTitle)
	{
		if (tvTitle!=null)
			tvTitle.setTypeface(Typeface.createFromAsset(context.getAssets(), font_name_swissra_medium));
	}

	
	public static void setTypeFaceBlack(Context context,TextView tvTitle)
	{
		if (tvTitle!=null)
			tvTitle.setTypeface(Typeface.createFromAsset(context.getAssets(), font_name_swissra_black));
	}
	public static void setTypeFaceBlack(Context context,EditText tvTitle)
	{
		if (tvTitle!=null)
			tvTitle.setTypeface(Typeface.createFromAsset(context.getAssets(), font_name_swissra_black));
	}

	
	public static void setTypeFaceBold(Context context,TextView tvTitle)
	{
		if (tvTitle!=null)
			tvTitle.setTypeface(Typeface.createFromAsset(context.getAssets(), font_name_swissra_bold));
	}
	public static void setTypeFaceBold(Context context,EditText tvTitle)
	{
		if (tvTitle!=null)
			tvTitle.setTypeface(Typeface.createFromAsset(context.getAssets(), font_name_swissra_bold));
	}

	
	public static void setTypeFaceHeavy(Context context,TextView tvTitle)
	{
		if (tvTitle!=null)
			tvTitle.setTypeface(Typeface.createFromAsset(context.getAssets(), font_name_swissra_heavy));
	}
	public static void setTypeFaceHeavy(Context context,EditText tvTitle)
	{
		if (tvTitle!=null)
			tvTitle.setTypeface(Typeface.createFromAsset(context.getAssets(), font_name_swissra_heavy));
	}

	
}
