package com.example.myschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.example.myschool.imageslider.ImageSlideAdapter;

import org.junit.Test;

public class SliderTest extends AppTest {

	@Test
	public void theServersSlidesShowAndMoveOnEveryFiveSeconds() {
		registerFirstChild();
		Studentselect list = start(new Intent(app, Studentselect.class));
		ViewPager pager = (ViewPager) list.findViewById(R.id.view_pager);
		assertEquals(ImageSlideAdapter.class, pager.getAdapter().getClass());
		assertEquals(3, pager.getAdapter().getCount());
		assertNotNull(((ImageView) pager.getChildAt(0).findViewById(R.id.image_display)).getDrawable());
		assertEquals(0, pager.getCurrentItem());
		idleFor(5);
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void offlineTheLocalImagesTakeTurns() throws InterruptedException {
		registerFirstChild();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Studentselect list = start(new Intent(app, Studentselect.class));
		ViewPager pager = (ViewPager) list.findViewById(R.id.view_pager);
		assertNull(pager.getAdapter());
		Thread.sleep(1500);
		idle();
		assertEquals(R.drawable.a, shadowOf(pager.getBackground()).getCreatedFromResId());
		Thread.sleep(4000);
		idle();
		assertEquals(R.drawable.b, shadowOf(pager.getBackground()).getCreatedFromResId());
	}
}
