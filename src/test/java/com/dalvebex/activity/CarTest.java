/*
 * Covers the car screens: the stored-car list, the add and edit forms, the province picker, the
 * car-type dialog and the plate drop-down on the search screen. Each test stores cars through
 * storeCar or a form, drives the screen with clicks and dialog picks, then checks toasts, list
 * adapters, started intents and rows read back through DBUtil_CarInfo. The list and edit screens
 * are always started with an index extra of 1.
 */
package com.dalvebex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dalvebex.entity.CarInfo;
import com.dalvebex.sql.DBUtil_CarInfo;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CarTest extends AppRunner {

	/**
	 * A new helper is made on each call, reading the same database the screens write to.
	 */
	private static DBUtil_CarInfo db() {
		return new DBUtil_CarInfo(RuntimeEnvironment.getApplication());
	}

	private static Activity cars() {
		return start(TrafficAidCarInfoActivity.class, intent(TrafficAidCarInfoActivity.class, "index", 1));
	}

	/**
	 * The frame and engine numbers are fixed; only the plate and the type code vary.
	 */
	private static Activity edit(String cph, String clx) {
		return start(TrafficAidCarEditActivity.class, intent(TrafficAidCarEditActivity.class,
				"cph", cph, "cjh", "123456", "fdj", "654321", "clx", clx, "index", 1));
	}

	/**
	 * Picks from the type dialog, as the tests show: index 0 shows 大型汽车 and stores code 01, index
	 * 1 shows 小型汽车 and stores 02, and index 2 shows 外籍汽车 and stores 06.
	 */
	private static void pickType(Activity a, int which) {
		click(a, R.id.car_clx);
		// No view is passed; the index serves as both position and id, and idle lets the pick's
		// effect reach the form.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, which, which);
		idle();
	}

	@Test
	public void managementListsNewestFirstDeletesAndOpensEdit() {
		Activity empty = cars();
		// With no stored cars the placeholder view is shown.
		assertEquals(View.VISIBLE, empty.findViewById(R.id.show).getVisibility());

		storeCar("粤A12345", "123456", "654321", "02", "2013-05-01 08:00:00");
		// The second car has the later time, so it must come out as row 0.
		storeCar("粤B54321", "654321", "123456", "01", "2013-05-02 08:00:00");
		Activity cars = cars();
		ListView list = (ListView) cars.findViewById(R.id.listfor_carinfo);
		assertEquals("粤B54321", ((CarInfo) list.getAdapter().getItem(0)).getCarcph());
		assertEquals(View.GONE, cars.findViewById(R.id.show).getVisibility());

		clickRow(cars, R.id.listfor_carinfo, 0);
		// Item 1 of the row's dialog deletes; the confirming MyDialog must then be accepted before
		// anything is removed.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(db().isExistData("粤B54321"));
		// The same adapter shrinks to one row without restarting the screen.
		assertEquals(1, list.getAdapter().getCount());

		clickRow(cars, R.id.listfor_carinfo, 0);
		// Item 0 of the row's dialog opens the edit screen with the remaining car's fields.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent edit = shadowOf(cars).getNextStartedActivity();
		assertEquals(TrafficAidCarEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("粤A12345", edit.getStringExtra("cph"));
		assertEquals("654321", edit.getStringExtra("fdj"));
		assertEquals("02", edit.getStringExtra("clx"));
	}

	@Test
	public void addStoresValidCarAndStopsWrongField() {
		Activity add = start(TrafficAidCarAddActivity.class, intent(TrafficAidCarAddActivity.class, "index", 1));
		type(add, R.id.car_cph, "粤A12345");
		// A five-digit frame number is rejected with a toast, and no screen starts.
		type(add, R.id.car_cjh, "12345");
		type(add, R.id.car_fdj, "654321");
		click(add, R.id.go_ok);
		assertEquals("车架号不足6位!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(add).getNextStartedActivity());

		type(add, R.id.car_cjh, "123456");
		click(add, R.id.go_ok);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		// The intent the add screen started is replayed so that the list it leads to can be
		// checked.
		Activity cars = start(TrafficAidCarInfoActivity.class, shadowOf(add).getNextStartedActivity());
		ListView list = (ListView) cars.findViewById(R.id.listfor_carinfo);
		assertEquals("654321", ((CarInfo) list.getAdapter().getItem(0)).getCarfdj());
	}

	@Test
	public void editStoresChangedPlateOnTheCarItWasOpenedFor() {
		storeCar("粤A12345", "123456", "654321", "02", "2013-05-01 08:00:00");
		Activity edit = edit("粤A12345", "02");
		// The stored code 02 is shown by its name, not as the code.
		assertEquals("小型汽车", text(edit, R.id.car_clx));
		type(edit, R.id.car_cph, "粤A54321");
		click(edit, R.id.go_ok);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		List<CarInfo> stored = db().getCarInfoList();
		// Exactly one row proves the plate change updated the car it was opened for rather than
		// adding a second one.
		assertEquals(1, stored.size());
		assertEquals("粤A54321", stored.get(0).getCarcph());
	}

	@Test
	public void provincePickReplacesFirstCharacterOnSearchAndAdd() {
		Activity serch = start(TrafficAidSerchActivity.class, null);
		Activity add = start(TrafficAidCarAddActivity.class, intent(TrafficAidCarAddActivity.class, "index", 1));
		// The same flow is run on both the search and the add screen.
		for (Activity screen : new Activity[] { serch, add }) {
			type(screen, R.id.car_cph, "粤A12345");
			click(screen, R.id.province);
			Intent pick = shadowOf(screen).getNextStartedActivity();
			Activity province = start(TrafficAidProvinceActivity.class, pick);
			GridView grid = (GridView) province.findViewById(R.id.gridview);
			// Cell 19 has the highlight colour while cell 0 stays white.
			assertEquals(Color.rgb(0x1E, 0x5A, 0xA8), ((ColorDrawable) grid.getAdapter().getView(19, null, grid).getBackground()).getColor());
			assertEquals(Color.WHITE, ((ColorDrawable) grid.getAdapter().getView(0, null, grid).getBackground()).getColor());
			grid.performItemClick(null, 0, 0);
			assertTrue(province.isFinishing());
			// Robolectric does not hand a finished activity's result to its caller, so the
			// picker's result is passed back by hand.
			shadowOf(screen).receiveResult(pick, shadowOf(province).getResultCode(), shadowOf(province).getResultIntent());
			// Only the first character is replaced: 粤A12345 becomes 京A12345.
			assertEquals("京A12345", text(screen, R.id.car_cph));
		}
	}

	@Test
	public void carTypeDialogShowsNameAndStoresCode() {
		Activity serch = start(TrafficAidSerchActivity.class, null);
		pickType(serch, 0);
		assertEquals("大型汽车", text(serch, R.id.car_clx));
		type(serch, R.id.car_cph, "粤A12345");
		type(serch, R.id.car_cjh, "123456");
		click(serch, R.id.serch_commit);
		// Committing a search stores the car with the code of the picked type, not its name.
		assertEquals("01", db().getInfoByCph("粤A12345").getCarclx());

		Activity add = start(TrafficAidCarAddActivity.class, intent(TrafficAidCarAddActivity.class, "index", 1));
		pickType(add, 2);
		assertEquals("外籍汽车", text(add, R.id.car_clx));
		type(add, R.id.car_cph, "粤B54321");
		type(add, R.id.car_cjh, "654321");
		type(add, R.id.car_fdj, "123456");
		click(add, R.id.go_ok);
		assertEquals("06", db().getInfoByCph("粤B54321").getCarclx());

		Activity edit = edit("粤B54321", "06");
		pickType(edit, 1);
		click(edit, R.id.go_ok);
		assertEquals("02", db().getInfoByCph("粤B54321").getCarclx());
	}

	@Test
	public void searchShowsNewestStoredCarAndKeepsItsType() {
		// Stored with an empty engine number, as search saves cars without one.
		storeCar("粤A12345", "123456", "", "02", "2013-05-01 08:00:00");
		storeCar("粤B54321", "654321", "", "01", "2013-05-02 08:00:00");
		Activity serch = start(TrafficAidSerchActivity.class, null);
		// The search form is prefilled from the car with the latest time.
		assertEquals("粤B54321", text(serch, R.id.car_cph));
		assertEquals("大型汽车", text(serch, R.id.car_clx));
		click(serch, R.id.serch_commit);
		// The type code is passed on to the next screen and kept unchanged in the database.
		assertEquals("01", shadowOf(serch).getNextStartedActivity().getStringExtra("carclx"));
		assertEquals("01", db().getInfoByCph("粤B54321").getCarclx());
	}

	@Test
	public void plateDropDownFillsTheFormAndDeletesCars() {
		storeCar("粤A12345", "123456", "", "02", "2013-05-01 08:00:00");
		storeCar("粤B54321", "654321", "", "01", "2013-05-02 08:00:00");
		Activity serch = start(TrafficAidSerchActivity.class, null);
		// Focus is reported first, as a window that has been shown would receive it, before the
		// drop-down is opened.
		serch.onWindowFocusChanged(true);
		click(serch, R.id.car_pull);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView plates = (ListView) popup.getContentView().findViewById(R.id.list_forpull);
		// Rows run newest first, so row 1 is the older car; tapping its text fills plate, frame
		// number and type.
		plates.getAdapter().getView(1, null, plates).findViewById(R.id.textview).performClick();
		idle();
		assertEquals("粤A12345", text(serch, R.id.car_cph));
		assertEquals("123456", text(serch, R.id.car_cjh));
		assertEquals("小型汽车", text(serch, R.id.car_clx));

		// Row 0's delete button removes the newest car, and the shown list drops to one row.
		plates.getAdapter().getView(0, null, plates).findViewById(R.id.delete).performClick();
		idle();
		assertEquals(1, plates.getAdapter().getCount());
		assertFalse(db().isExistData("粤B54321"));
		assertTrue(db().isExistData("粤A12345"));
	}
}
