/*
 * Starts AdWebViewAct with an address placed in Session's act map under ad_linkUrl, and FilmAct
 * with none. It then checks, through Robolectric's WebView shadow, which URL each screen loaded
 * and which title string each header shows.
 */
package com.albeza.bpaybox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.albeza.bpaybox.film.FilmAct;
import com.albeza.bpaybox.home.AdWebViewAct;
import com.albeza.bpaybox.home.zft.R;
import com.albeza.bpaybox.pub.Session;

import org.junit.Test;

public class WebPagesTest extends AppTestBase {

	@Test
	public void adAndFilmPagesLoadTheirAddresses() throws Exception {
		String ad = server.baseUrl() + "/ad/spring.html";
		Session.getSession().getAct().set("ad_linkUrl", ad);
		AdWebViewAct a = start(AdWebViewAct.class, new Intent());
		assertEquals(ad, shadowOf(a.getWebView()).getLastLoadedUrl());
		assertEquals(a.getString(R.string.ad), text(a, R.id.home_head_title));
		FilmAct f = start(FilmAct.class, new Intent());
		// FilmAct is given no address, so this fixed one comes from the activity itself.
		assertEquals("http://m.maizuo.com/", shadowOf(f.getWebView()).getLastLoadedUrl());
		assertEquals(f.getString(R.string.mzw), text(f, R.id.home_head_title));
	}
}
