/*
 * Drives voice 1's comment screen, PinglunActivity, with the voice id in the "special_id" extra,
 * and reads its rows back through the list adapter. The posting test follows the click into
 * PinglunhuifuActivity, submits a comment, then pauses and resumes the list screen so it shows
 * three rows with the new one on top. The last test covers the posting screen when the user is
 * signed out and the comment is empty.
 */
package sollero.xsdzs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sollero.xsdzs.activity.SignInTest.open;
import static sollero.xsdzs.activity.SignInTest.started;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import sollero.xsdzs.R;
import sollero.xsdzs.TestSupport;

/** A voice's comments, and posting one, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

	@Before
	public void setUp() {
		// Every test begins here, and the fixed counts asserted below (two comments, then three
		// after a post) depend on the state this sets up.
		TestSupport.start();
	}

	private static ActivityController<PinglunActivity> commentsOf(int voiceId) {
		Intent intent = new Intent().putExtra("special_id", voiceId);
		// setup() takes the activity through create, start and resume, but the list may still be
		// empty on return, so each test waits for its rows.
		return Robolectric.buildActivity(PinglunActivity.class, intent).setup();
	}

	/** The list's row as "commenter|text|time". */
	private static String row(PinglunActivity comments, int position) {
		ListView list = (ListView) comments.findViewById(R.id.list_pinglun);
		// Asking the adapter for a fresh view, with no convertView, works even for rows the
		// ListView has not laid out.
		View row = list.getAdapter().getView(position, null, list);
		return text(row, R.id.friendname) + "|" + text(row, R.id.content) + "|" + text(row, R.id.addtime);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int count(PinglunActivity comments) {
		return ((ListView) comments.findViewById(R.id.list_pinglun)).getAdapter().getCount();
	}

	@Test
	public void listsTheVoicesCommentsNewestFirst() {
		PinglunActivity comments = commentsOf(1).get();
		// Row 0 holds the later time, which is what shows the newest-first order.
		TestSupport.waitFor(() -> count(comments) == 2);
		assertEquals("听众小李|每晚都听。|2014-06-21 22:30:00", row(comments, 0));
		assertEquals("夜语电台|很好听，期待下一集！|2014-06-20 10:00:00", row(comments, 1));
	}

	@Test
	public void postedCommentShowsOnReturn() throws Exception {
		TestSupport.signIn("13800000003", "123456");
		ActivityController<PinglunActivity> controller = commentsOf(1);
		PinglunActivity comments = controller.get();
		TestSupport.waitFor(() -> count(comments) == 2);
		comments.findViewById(R.id.fabiaoBt).performClick();
		// open() checks that the click started PinglunhuifuActivity and builds it from that same
		// intent, so the extra checked next is the one the list screen passed.
		PinglunhuifuActivity post = open(PinglunhuifuActivity.class);
		assertEquals(1, post.getIntent().getIntExtra("special_id", 0));
		((EditText) post.findViewById(R.id.content)).setText("第一次听，很喜欢");
		post.findViewById(R.id.tijiaoBt).performClick();
		TestSupport.waitFor(post::isFinishing);
		// A pause and resume stands for coming back from the posting screen; the refreshed list
		// should go from 2 rows to 3.
		controller.pause().resume();
		TestSupport.waitFor(() -> count(comments) == 3);
		// Only the prefix is compared because the time is set when the comment is posted; the
		// whole row is the failure message.
		assertTrue(row(comments, 0), row(comments, 0).startsWith("书香小筑|第一次听，很喜欢|"));
	}

	@Test
	public void signedOutUserIsSentToSignInAndEmptyCommentToasts() {
		PinglunhuifuActivity post = Robolectric.buildActivity(PinglunhuifuActivity.class,
				new Intent().putExtra("special_id", 1)).setup().get();
		// Building the posting screen while signed out must start FirstOauthActivity, yet the
		// screen still answers an empty submit with its toast.
		started(FirstOauthActivity.class);
		post.findViewById(R.id.tijiaoBt).performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
	}
}
