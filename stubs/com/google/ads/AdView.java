// Stand-in for the banner ad SDK's AdView: no ad is fetched or shown; it is a plain grey box of
// its AdSize, so that the screens are laid out as they are with a banner.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
	private final AdSize tamano;

	public AdView(Activity actividad, AdSize tamano, String codigo) {
		super(actividad);
		this.tamano = tamano;
		setBackgroundColor(Color.GRAY);
	}

	@Override
	protected void onMeasure(int anchoSpec, int altoSpec) {
		float densidad = getResources().getDisplayMetrics().density;
		setMeasuredDimension((int) (tamano.anchoDp * densidad), (int) (tamano.altoDp * densidad));
	}

	/**
	 * Fetches no ad, unlike the SDK's loadAd.
	 */
	public void loadAd(AdRequest request) {
	}

	public void stopLoading() {
	}

	public void destroy() {
	}
}
