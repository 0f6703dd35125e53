package sollero.xsdzs.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import sollero.xsdzs.R;
import sollero.xsdzs.TestSupport;

/** Channel, category and broadcaster screens, answered by the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SpecialsTest {
	@Before
	public void startServer() {
		TestSupport.start();
	}

	/** Starts the screen the last click asked for, as the app does. */
	private static <T extends Activity> T next(Class<T> type) {
		Intent in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), in.getComponent().getClassName());
		return Robolectric.buildActivity(type, in).setup().get();
	}

	/** Waits for the grid to fill and gives the text of each cell's given view. */
	private static List<String> cells(Activity screen, int gridId, int textId) {
		GridView grid = (GridView) screen.findViewById(gridId);
		TestSupport.waitFor(() -> grid.getAdapter() != null);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			out.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(textId)).getText().toString());
		}
		return out;
	}

	@Test
	public void channelTileShowsItsCategoriesAndSpecialsAndACategoryItsOwn() {
		MainTabActivity main = TestSupport.openMain();
		main.getCurrentActivity().findViewById(R.id.lay_xiaoshuo).performClick();
		SpecialActivity channel = next(SpecialActivity.class);
		assertEquals("有声小说", ((TextView) channel.findViewById(R.id.sousuoView2)).getText().toString());
		assertEquals("[都市言情, 武侠江湖]", cells(channel, R.id.gridCagetory, R.id.luxianxqName).toString());
		assertEquals("[江湖往事, 城市之光, 都市夜话]", cells(channel, R.id.gridview_zhuanji, R.id.zhuanjiname).toString());

		GridView categories = (GridView) channel.findViewById(R.id.gridCagetory);
		categories.performItemClick(null, 1, 1);
		SpecialSubActivity category = next(SpecialSubActivity.class);
		assertEquals("武侠江湖", ((TextView) category.findViewById(R.id.sousuoView2)).getText().toString());
		assertEquals("[江湖往事]", cells(category, R.id.gridview_zhuanji1, R.id.zhuanjiname).toString());
	}

	@Test
	public void popularBroadcastersListAndOneShowsJustTheirSpecials() {
		MainTabActivity main = TestSupport.openMain();
		main.getCurrentActivity().findViewById(R.id.renqilay).performClick();
		RenqibozhuActivity vips = next(RenqibozhuActivity.class);
		assertEquals("[晨光主播, 书香小筑, 夜语电台]", cells(vips, R.id.gridview_dingyue, R.id.zhuanjiname).toString());

		((GridView) vips.findViewById(R.id.gridview_dingyue)).performItemClick(null, 1, 1);
		BozhuzhuanjiActivity own = next(BozhuzhuanjiActivity.class);
		assertEquals("书香小筑", ((TextView) own.findViewById(R.id.sousuoView2)).getText().toString());
		assertEquals("[健康生活小贴士, 科技早知道, 历史的回声, 古典音乐欣赏]",
				cells(own, R.id.gridview_dingyue, R.id.zhuanjiname).toString());
	}
}
