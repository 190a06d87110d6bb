package com.obvizo.v2.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvizo.flashpresse.R;
import com.obvizo.v2.views.sorting.SortingTab;
import com.obvizo.v2.views.sorting.SortingTabBlock;
import com.obvizo.v2.views.sorting.SortingTabCapsule;
import com.obvizo.v2.views.sorting.SortingTabMaterial;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SortingTabTest {

	static final int TITLE_OFF = Color.DKGRAY, BG_OFF = Color.LTGRAY, TITLE_ON = Color.WHITE, BG_ON = Color.BLUE;

	Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	SortingTab fill(SortingTab tab) {
		tab.setItems(Arrays.asList("Date", "Name", "Near"), TITLE_OFF, BG_OFF, TITLE_ON, BG_ON);
		activity.setContentView(tab);
		return tab;
	}

	static TextView item(SortingTab tab, int i) {
		return (TextView) ((ViewGroup) tab.getChildAt(0)).getChildAt(i);
	}

	/** The colours a background paints, bottom layer first. */
	static List<Integer> colours(Drawable d) {
		List<Integer> colours = new ArrayList<Integer>();
		if (d instanceof LayerDrawable) {
			for (int i = 0; i < ((LayerDrawable) d).getNumberOfLayers(); i++) {
				colours.addAll(colours(((LayerDrawable) d).getDrawable(i)));
			}
		} else if (d instanceof GradientDrawable) {
			colours.add(((GradientDrawable) d).getColor().getDefaultColor());
		} else {
			colours.add(((ColorDrawable) d).getColor());
		}
		return colours;
	}

	/** Each style lights exactly the selected item in its colours, and the light follows the selection. */
	@Test
	public void eachStyleLightsTheSelectedItem() {
		SortingTab[] tabs = {new SortingTabBlock(activity), new SortingTabCapsule(activity), new SortingTabMaterial(activity)};
		// Material shows the on colour only as a line under the off colour.
		List<List<Integer>> lit = Arrays.asList(Arrays.asList(BG_ON), Arrays.asList(BG_ON), Arrays.asList(BG_ON, BG_OFF));
		for (int t = 0; t < 3; t++) {
			SortingTab tab = fill(tabs[t]);
			assertEquals(3, ((ViewGroup) tab.getChildAt(0)).getChildCount());
			for (int selected : new int[] {0, 2}) {
				tab.setSelection(selected);
				for (int i = 0; i < 3; i++) {
					assertEquals(i == selected ? TITLE_ON : TITLE_OFF, item(tab, i).getCurrentTextColor());
					assertEquals(i == selected ? lit.get(t) : Arrays.asList(BG_OFF), colours(item(tab, i).getBackground()));
				}
			}
		}
	}

	/** Capsules are rounded; Material's line is the underline's height at the bottom. */
	@Test
	public void capsulesAreRoundedAndMaterialUnderlines() {
		SortingTab capsule = fill(new SortingTabCapsule(activity));
		capsule.setSelection(1);
		for (int i = 0; i < 2; i++) {
			assertTrue(((GradientDrawable) ((LayerDrawable) item(capsule, i).getBackground()).getDrawable(0)).getCornerRadius() > 0);
		}
		SortingTab material = fill(new SortingTabMaterial(activity));
		material.setSelection(1);
		LayerDrawable selected = (LayerDrawable) item(material, 1).getBackground();
		assertEquals(0, selected.getLayerInsetBottom(0));
		assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.sorting_tab_underline_height), selected.getLayerInsetBottom(1));
	}
}
