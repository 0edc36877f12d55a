/*
 * Shows a swipeable pager of two image pages followed by a FragmentFirstPage as the last page.
 * onCreate fills two static drawable lists before setting the adapter, because the static nested
 * Adapter and page classes read them to count and draw pages. Launch extras choose the starting
 * page and whether back leaves at once. A static reference to the live activity lets other code
 * close it through finishParentActivity.
 */
package com.cysatro.on_sho;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.viewpagerindicator.CirclePageIndicator;
import com.cysatro.on_sho.fragments.FragmentFirstPage;
import com.cysatro.on_sho.interfaces.IDismissDialog;

import java.util.ArrayList;

public class ActivityMyViewPager extends FragmentActivity implements
		IDismissDialog {

	private Adapter adapter;
	private ViewPager pager;
	/**
	 * Static so the static nested classes can read them. Both lists must have the same size,
	 * because a page indexes both with one position.
	 */
	private static ArrayList<Integer> images;
	private static ArrayList<Integer> layoutsBack;
	public boolean lastPage = false;
	public boolean closePage = false;
	public boolean isAboutAccess;
	Bundle bundle;
	/**
	 * Reassigned in onCreate and onResume, so finishParentActivity finishes the instance that was
	 * resumed most recently.
	 */
	private static FragmentActivity thisFragmentActivity;

	@Override
	protected void onResume() {
		thisFragmentActivity = this;
		G.currentActivity = this;
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_pager);
		thisFragmentActivity = this;
		bundle = getIntent().getExtras();

		images = new ArrayList<Integer>();
		images.add(R.drawable.splash_glass);
		images.add(R.drawable.slider_fp_content);

		layoutsBack = new ArrayList<Integer>();
		layoutsBack.add(R.drawable.splash_back);
		layoutsBack.add(R.drawable.slider_fp);

		pager = (ViewPager) findViewById(R.id.pager);
		adapter = new Adapter(getSupportFragmentManager());
		pager.setAdapter(adapter);

		final CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);

		OnPageChangeListener listener = new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Position 1, the second image page, turns the indicator red, and every other page
				// turns it white.
				if (position == 1) {
					indicator.setFillColor(Color.parseColor("#ff321f"));
					indicator.setStrokeColor(Color.parseColor("#ff321f"));
				} else {
					indicator.setFillColor(Color.WHITE);
					indicator.setStrokeColor(Color.WHITE);
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		};
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(listener);

		// an intent without extras reads as false for both
		boolean goToLogInFragment = getIntent().getBooleanExtra("goToLogInFragment", false);
		isAboutAccess = getIntent().getBooleanExtra("isAboutAccess", false);
		// With two images this asks for item 3, past the last index 2, and ViewPager clamps that
		// to the last page, the FragmentFirstPage. Without the extra, the pager opens on the
		// second image page.
		if (goToLogInFragment)
			pager.setCurrentItem(images.size() + 1);
		else {
			pager.setCurrentItem(1);
		}

	}

	@Override
	public void onBackPressed() {
		// With isAboutAccess, back leaves at once. Otherwise back steps one page left and leaves
		// only from page 0.
		if (isAboutAccess
				|| pager.getCurrentItem() <= 0) {
			super.onBackPressed();
		} else {
			pager.setCurrentItem(pager.getCurrentItem() - 1);
		}
	}

	public void call() {
		startActivity(new Intent(this, ActivitySignUpFirst.class));

	}

	@SuppressLint("ValidFragment")
	public static class page extends Fragment {

		int position;

		/** Used when the system recreates the page; the position comes back from its arguments. */
		public page() {
		}

		/**
		 * The position also goes into the arguments, which onCreateView reads instead of the
		 * field.
		 */
		public page(int position) {
			super();
			this.position = position;
			Bundle args = new Bundle();
			args.putInt("position", position);
			setArguments(args);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			// One position indexes both lists; for example, 0 gives splash_back behind
			// splash_glass.
			position = getArguments().getInt("position");
			View v = G.inflater.inflate(R.layout.adapter_pager, null);
			LinearLayout lay = (LinearLayout) v.findViewById(R.id.layoutRoot);
			lay.setBackgroundResource(0);
			lay.setBackgroundResource(layoutsBack.get(position));
			ImageView img = (ImageView) v.findViewById(R.id.imageView1);
			img.setImageBitmap(null);
			img.setImageResource(images.get(position));

			return v;
		} 

	}

	public static class Adapter extends FragmentPagerAdapter {

		public Adapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// A position equal to images.size(), 2 here, is the extra last page, and 0 and 1 are
			// image pages.
			if (position == images.size()) {
				return new FragmentFirstPage();
			} else {
				return new page(position);
			}

		}

		@Override
		public int getCount() {
			// One more than the image count, to fit the trailing FragmentFirstPage.
			return images.size() + 1;
		}

	}

	@Override
	public void dismissDialog() {

	}

	/**
	 * Does nothing when no instance has been created yet.
	 */
	public static void finishParentActivity() {
		if (thisFragmentActivity != null) {
			thisFragmentActivity.finish();
		}
	}

}
