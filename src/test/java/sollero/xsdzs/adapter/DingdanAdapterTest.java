/*
 * Checks that DingdanAdapter shows each voice's special title in the friendname view, both on a
 * freshly made row and on a row passed back in for another position.
 */
package sollero.xsdzs.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import sollero.xsdzs.R;
import sollero.xsdzs.activity.BofangListActivity;
import sollero.xsdzs.model.VoiceModel;

@RunWith(RobolectricTestRunner.class)
public class DingdanAdapterTest {

	@Test
	public void eachRowShowsItsVoicesSpecialTitle() {
		// The activity is only built, never set up. It serves as the Context for the adapter's
		// rows.
		BofangListActivity activity = Robolectric.buildActivity(BofangListActivity.class).get();
		VoiceModel first = new VoiceModel();
		first.special_title = "第一辑";
		VoiceModel second = new VoiceModel();
		second.special_title = "第二辑";
		DingdanAdapter adapter = new DingdanAdapter(activity, Arrays.asList(first, second), null);
		FrameLayout parent = new FrameLayout(activity);
		// With no recycled view, the adapter has to make the row itself.
		View row = adapter.getView(1, null, parent);
		assertEquals("第二辑", ((TextView) row.findViewById(R.id.friendname)).getText().toString());
		// A recycled row is rebound to its new voice.
		assertEquals("第一辑", ((TextView) adapter.getView(0, row, parent).findViewById(R.id.friendname)).getText().toString());
	}
}
